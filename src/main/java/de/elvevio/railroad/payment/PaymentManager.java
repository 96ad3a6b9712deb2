package de.elvevio.railroad.payment;

import com.badlogic.gdx.Gdx;

import de.elvevio.railroad.IPlatformSpecifics;
import de.elvevio.railroad.Translator;
import de.elvevio.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * this class manages the different payment options.
 *
 * with setDebug() you can turn the debug mode on or off. it is turned off by
 * default. with debug mode active, no payment is started, the payment is
 * reported as successful right away.
 *
 * a payment is started with doPayment(); the result is passed on to the
 * GamePaymentListener.
 */
public class PaymentManager implements PaymentOptionResultListener {

	private static final boolean ADD_TEST_PURCHASE_OPTION = false;

	public static final String ANDROID_TEST_PURCHASED = "android.test.purchased";

	/**
	 * Diamonds per watched rewarded ad.
	 */
	public static final float DEF_DIAMOND_REWARD = 0.5f;

	private static final String LOG_TAG = "LRM/PaymentManager";

	private final IPlatformSpecifics platformSpecifics;
	private AccountServerClient accountServer;
	private final String username;
	private final String deviceId;
	private final String country;
	private boolean debug = false;
	private final GamePaymentListener gamePaymentListener;
	private final Translator translator;

	private List<PaymentOption> paymentOptions;

	/**
	 * constructs a new PaymentManager.
	 *
	 * @param username used when notifying the accountServer about a payment.
	 * @param deviceId used when notifying the accountServer about a payment.
	 * @param gamePaymentListener notified about success or failure
	 */
	public PaymentManager(IPlatformSpecifics platformSpecifics, String username, String deviceId, String country, GamePaymentListener gamePaymentListener, Translator translator) {
		this.platformSpecifics = platformSpecifics;
		this.username = username;
		this.deviceId = deviceId;
		this.country = country;
		this.gamePaymentListener = gamePaymentListener;
		this.translator = translator;
		this.accountServer = new AccountServerClient();
		paymentOptions = new ArrayList<PaymentOption>();

		// The daily free option is always first, ahead of platform options. List order is the
		// order callers see and decides which option the find methods return first.
		paymentOptions.add(new DailyFreePaymentOption(platformSpecifics, this));

		Logger.log(LOG_TAG, "PaymentManager init");
		this.installPaymentOptions();
	}

	/**
	 * installs the default payment options for this platform.
	 */
	private void installPaymentOptions() {
		Logger.log(LOG_TAG, "now adding paymentOptions...");

		if (platformSpecifics.supportsPayment("admob")) {
			paymentOptions.add(new RewardedAdPaymentOption(platformSpecifics, this, DEF_DIAMOND_REWARD));
		}

		// The article codes "starter" and "extension1" come before the diamond packs. The packs
		// give 60 diamonds for 0.99 and 125 for 1.99.
		if (platformSpecifics.supportsPayment("android market")) {
			GIAP2Option packStarter = new GIAP2Option("starter",
					0.99f, "paymentoption_starter",
					"starter",
					translator.i8n("pack_starter", "Starter"),
					translator.i8n("pack_starter_descr", "descr"),
					platformSpecifics, this);
			GIAP2Option packExtension1 = new GIAP2Option("extension1",
					1.99f, "paymentoption_extension1",
					"extension1",
					translator.i8n("pack_extension1", "Extension"),
					translator.i8n("pack_extension1_descr", "descr"),
					platformSpecifics, this);

			GIAP2Option packSmall = new GIAP2Option("diamondpack100",
					0.99f, "paymentoption_small", 60, platformSpecifics, this);
			GIAP2Option packLarge = new GIAP2Option("diamondpack200",
					1.99f, "paymentoption_large", 125, platformSpecifics, this);

			paymentOptions.add(packStarter);
			paymentOptions.add(packExtension1);
			paymentOptions.add(packSmall);
			paymentOptions.add(packLarge);
		}

		if (platformSpecifics.supportsPayment("amazon")) {
			AmazonIAPaymentOption packSmall = new AmazonIAPaymentOption(
					"diamondpack100",
					0.99f, "paymentoption_small", 60, platformSpecifics, this);
			AmazonIAPaymentOption packLarge = new AmazonIAPaymentOption(
					"diamondpack200",
					1.99f, "paymentoption_large", 125, platformSpecifics, this);

			paymentOptions.add(packSmall);
			paymentOptions.add(packLarge);
		}

		// The bonus code option is added last on every platform.
		paymentOptions.add(new BonusCodePaymentOption(this, platformSpecifics));
	}

	public List<PaymentOption> getPaymentOptions() {
		// This is the live list, so changes by the caller change the manager's options.
		return paymentOptions;
	}

	/**
	 * Returns a new filtered list on each call; isAvailable is checked at call time.
	 */
	public List<PaymentOption> getAvailablePaymentOptions() {
		List<PaymentOption> result = new ArrayList<PaymentOption>();

		for (PaymentOption option : this.getPaymentOptions()) {
			if (option.isAvailable()) {
				result.add(option);
			}
		}

		return result;
	}

	/**
	 * in case of a payment that cannot be issued by this PaymentManager, one
	 * can let the PaymentManager notify the accountServer.
	 */
	public void notifyOtherPayment(String productId, String orderId,
			int amount, float price, String domain, String shopname, String pipe) {

		Logger.log(LOG_TAG, "notify accountServer about payment for " + productId);
		// Only queued here; sending is left to the account server client.
		accountServer.addQueueItem(new PaymentDataQueueItem(username, productId,
				orderId, amount, deviceId, price, domain, shopname, pipe, country));
	}

	/**
	 * do the payment for a purchase.
	 *
	 * @param paymentOption
	 *            one payment option has to be provided.
	 * @param quantity
	 *            passed on to the payment option.
	 */
	public void doPayment(PaymentOption paymentOption, int quantity) {

		// Debug always reports quantity 1 and key "nokey", whatever quantity was asked for. It
		// still goes through onSuccess, so the account-server paths below run as well.
		if (debug) {
			Logger.log(LOG_TAG, "debug payment for "
					+ paymentOption.getShop());
			this.onSuccess(paymentOption,
					paymentOption.getDiamonds(), "test-"
							+ UUID.randomUUID().toString(), 1,
					"nokey");
		} else {
			// the paymentOption has to know what to do
			Logger.log(LOG_TAG, "starting payment");
			paymentOption.startPayment(quantity);
		}

	}

	public PaymentOption findPaymentOptionByShopname(String shopname) {
		for (PaymentOption on : paymentOptions) {
			// The first match wins. A null shopname never matches and yields null, but any option
			// whose getShop() returns null throws here.
			if (on.getShop().equals(shopname)) {
				return on;
			}
		}
		return null;
	}
	
	public PaymentOption findPaymentOptionByShopnameAndArticleId(String shopname, String articleId) {
		for (PaymentOption on : paymentOptions) {
			if (on.getShop().equals(shopname)
					&& on.getElvevioArticleCode().equals(articleId)) {
				return on;
			}
		}
		return null;
	}

	@Override
	public void onSuccess(final PaymentOption paymentOption, float unitDiamonds,
			final String transactionId, int quantity, String paymentKey) {

		// On this path the credited diamonds come from the server, not from unitDiamonds. The game
		// listener is called on the render thread through postRunnable. A server failure is only
		// logged, and gamePaymentListener.onFailure is not called.
		if(paymentOption.usePaymentKey()) {
			// notify the account server, then give gamePaymentListener notification

			Logger.log(LOG_TAG, "in-app payment success, checking with account server...");

			accountServer.finishPayment(username, paymentKey, paymentOption.getElvevioArticleCode(),
					transactionId, quantity, deviceId, paymentOption.getSalesPrice(),
					paymentOption.getDomain(), paymentOption.getShop(), country, (addedDiamonds,productId) -> {

						Logger.log(LOG_TAG, "payment server notification success, now adding " + addedDiamonds + " diamonds...");
						Gdx.app.postRunnable(
								() -> gamePaymentListener.onSuccess(paymentOption, addedDiamonds, transactionId, productId)
						);

					}, () -> {
						Logger.log(LOG_TAG, "payment server notification FAILURE, NOT adding diamonds.");
					});

			// Returning here keeps the game listener from also being credited by the local path
			// below.
			return; // important
		}

		// Unlike the key path, the game listener below is called right away on the calling thread,
		// whether or not the server is notified.
		if (paymentOption.saveToAccountServer()) {

			// The cast truncates. One ad at 0.5 diamonds gives 0, so nothing is reported to the
			// server for it.
			int ladiamonds = (int) paymentOption.calcAmount(quantity, unitDiamonds);

			if (ladiamonds > 0) {
				notifyOtherPayment(paymentOption.getElvevioArticleCode(),
						transactionId, ladiamonds, paymentOption.getSalesPrice(),
						paymentOption.getDomain(), paymentOption.getShop(),
						paymentOption.getPipe());
			}
		}

		// notify payment completed
		gamePaymentListener.onSuccess(paymentOption, quantity * unitDiamonds, transactionId, paymentOption.getElvevioArticleCode());
	}

	@Override
	public void onFailure(String message) {

		Logger.log(LOG_TAG, "payment failure: " + message);

		// Forwarded as-is on the calling thread.
		gamePaymentListener.onFailure(message);

	}

	/**
	 * sets the debug mode. if turned on (true), the PaymentManager does not
	 * initiate any Payment Processes, but reports the payment as successful. this way
	 * you can play / test without having to spend real money.
	 * 
	 * @param debug
	 *            true or false
	 */
	public void setDebug(boolean debug) {
		// Read on each doPayment call, so it takes effect for the next payment.
		this.debug = debug;
	}

}
