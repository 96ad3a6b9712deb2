/* Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store; named in README.md. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken = UUID.randomUUID().toString();
    /**
     * Never true in this stub, even after acknowledgePurchase, unlike the library, which reports
     * the state Play holds.
     */
    private final boolean acknowledged = false;

    Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " " + orderId;
    }
}
