package de.elvevio.railroad.payment;

import de.elvevio.railroad.IPlatformSpecifics;

/**
 * this implementation of PaymentOption notifies the platform of the intent to start a rewarded Ad.
 *
 * showing the ad is handled by the platform, so we just say "go".
 */
public class RewardedAdPaymentOption implements PaymentOption {

	public static final String SHOPNAME = "admob";

	private final IPlatformSpecifics platformSpecifics;
	private final PaymentOptionResultListener listener;
	/** how many diamonds are granted for a watched ad. */
	private float diamondReward;

	public RewardedAdPaymentOption(IPlatformSpecifics platformSpecifics, PaymentOptionResultListener listener, float diamondReward) {
		this.platformSpecifics = platformSpecifics;
		this.listener = listener;
		this.diamondReward = diamondReward;
	}

	@Override
	public String getElvevioArticleCode() {
		return SHOPNAME;
	}

	@Override
	public void provideData(PaymentOptionDataConsumer paymentOptionData) {
		// Float concatenation gives text such as "0.5 Æ/Vid".
		paymentOptionData.data("video_ads", diamondReward + " \u00c6/Vid", "paymentoption_admob", "");
	}

	@Override
	public void startPayment(int quantity) {
		// quantity is ignored; this only sends the command, and no result is reported from here.
		platformSpecifics.executeCommand("start_admob", null);
	}

	@Override
	public String getShop() {
		return SHOPNAME;
	}

	@Override
	public String getDomain() {
		return "Android";
	}

	@Override
	public float getDiamonds() {
		return diamondReward;
	}

	/**
	 * This changes what getDiamonds returns and provideData shows from then on.
	 */
	public void setDiamondReward(float diamondReward) {
		this.diamondReward = diamondReward;
	}

	@Override
	public String getPipe() {
		return "in-app";
	}

	@Override
	public float calcAmount(int quantity, float unitDiamonds) {
		return quantity * unitDiamonds;
	}

	@Override
	public String getPackId() {
		// Has no pack id, so callers must handle null.
		return null;
	}

	@Override
	public float getSalesPrice() {
		// The account-server notification reports price 0 for ads.
		return 0;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	@Override
	public void refresh(PaymentResultListener paymentResultListener) {
		// no refreshing needed
	}

	@Override
	public boolean saveToAccountServer() {
		// Combined with usePaymentKey false, this is notified through the queue, but only when the
		// truncated amount is above 0.
		return true;
	}

	@Override
	public boolean usePaymentKey() {
		return false;
	}

}
