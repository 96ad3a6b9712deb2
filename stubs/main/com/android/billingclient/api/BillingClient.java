/* Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store; named in README.md. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A billing client that connects and sells nothing: a purchase flow ends as cancelled by the user
 * and no purchases are owned. Like the real client it answers later, on the main thread. Only a test's own call to {@link #completePurchase} puts a
 * purchase through, as the Play Store would after the player paid.
 */
public class BillingClient {

    /** The stand-in's own price list. */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();
    static {
        PRICES.put("starter", "€0.99");
        PRICES.put("extension1", "€1.99");
        PRICES.put("diamondpack100", "€0.99");
        PRICES.put("diamondpack200", "€1.99");
    }

    private static BillingClient current;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
        int FEATURE_NOT_SUPPORTED = -2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PRICES.containsKey(sku)) details.add(new SkuDetails(sku, PRICES.get(sku), sku));
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** Nobody pays here: the flow ends as if the player cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.emptyList()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    /**
     * For tests only: the player paid for sku in the Play Store, which reports the purchase with
     * the given order id to the app's listener.
     */
    public static Purchase completePurchase(String sku, String orderId) {
        Purchase purchase = new Purchase(sku, orderId);
        post(() -> current.listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return purchase;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
