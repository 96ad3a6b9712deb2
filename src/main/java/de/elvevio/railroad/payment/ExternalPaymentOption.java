/*
 * A payment option completed by an outside store, which reports the result back through these
 * callbacks.
 */
package de.elvevio.railroad.payment;

public interface ExternalPaymentOption extends PaymentOption {
    void handleExternalPaymentSuccess(String externalToken, PaymentInfo action);

    void handleExternalPaymentFailure();
}
