/* Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store; named in README.md. */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
