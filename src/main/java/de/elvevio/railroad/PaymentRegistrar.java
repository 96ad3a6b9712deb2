/*
 * Callbacks for reporting a completed coin purchase and coins granted by a sponsor.
 */
package de.elvevio.railroad;

public interface PaymentRegistrar {
    void onPurchaseCompleted(int coins, String orderId, String orderToken, String packageName, float price);
    void notifySponsoredCoins(int coins, String sponsor);
}
