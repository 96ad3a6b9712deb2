/*
 * Describes one way to obtain diamonds: its shop and article identity, price and reward, how a
 * payment starts, and flags that steer how results are reported.
 */
package de.elvevio.railroad.payment;

/**
 * payment plan.
 */
public interface PaymentOption {

	String getPackId();
	String getElvevioArticleCode();
	String getShop();
	float getSalesPrice();
	String getDomain();
	String getPipe();
	float getDiamonds();
	float calcAmount(int quantity, float unitDiamonds);

	void startPayment(int quantity);

	boolean isAvailable();
	/** was the item just added? */
	boolean isNew();

	void provideData(PaymentOptionDataConsumer paymentOptionData);

	void refresh(PaymentResultListener paymentResultListener);

	boolean saveToAccountServer();

	boolean usePaymentKey();
}
