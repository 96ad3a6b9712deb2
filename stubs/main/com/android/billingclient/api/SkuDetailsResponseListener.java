/* Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store; named in README.md. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
