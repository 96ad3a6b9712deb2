package de.elvevio.railroad.payment;

/**
 * Listener that is informed when a purchase is completed.
 */
public interface PaymentResultListener {
    /**
     * Passed to PaymentOption.refresh; RewardedAdPaymentOption never calls it.
     */
    void onPurchaseCompleted(String productId, int quantity);
}
