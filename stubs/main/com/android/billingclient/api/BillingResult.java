/* Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store; named in README.md. */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;
    /**
     * Always empty in this stub, whose builder cannot set it, unlike the library's, where Play can
     * supply a message.
     */
    private String debugMessage = "";

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult " + responseCode;
    }
}
