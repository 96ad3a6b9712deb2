/*
 * Receives a payment's outcome: granted diamonds with transaction details, or a failure reason.
 */
package de.elvevio.railroad.payment;

public interface GamePaymentListener {
    void onSuccess(PaymentOption option, float diamonds, String transactionId, String shopname);
    void onFailure(String reason);
}
