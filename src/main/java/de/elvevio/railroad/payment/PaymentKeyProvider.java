package de.elvevio.railroad.payment;

/**
 * implementors of this interface have means to request a paymentKey from some
 * remote system. The paymentKey should be provided in a callback to the caller.
 */
public interface PaymentKeyProvider {
	/**
	 * The result goes to the consumer callback, as "nokey" when no key is available.
	 */
	void fetchPaymentKey(String shopname, PaymentKeyConsumer paymentKeyConsumer);
}
