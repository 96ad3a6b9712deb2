package de.elvevio.railroad.payment;

/**
 * this Interface is used to provide a payment key that was fetched from a
 * remote service.
 */
public interface PaymentKeyConsumer {
	/**
	 * @param paymentKey
	 *            a paymentKey. The value "nokey" should be interpreted as
	 *            no-key-available.
	 */
	void providePaymentKey(String paymentKey);
}
