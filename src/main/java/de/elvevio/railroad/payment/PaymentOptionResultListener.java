package de.elvevio.railroad.payment;

/**
 * Listener for results from a PaymentOption.
 */
public interface PaymentOptionResultListener {

	/**
	 * The game is credited quantity times unitDiamonds unless the option uses a payment key.
	 */
	void onSuccess(PaymentOption paymentOption, float unitDiamonds,
				   String transactionId, int quantity, String paymentKey);

	void onFailure(String message);

}
