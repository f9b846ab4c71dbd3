// Stand-in for the Play Billing library (1.x API, as the app calls it): no store is reachable here, so it holds no
// purchases and a purchase flow buys nothing. Only the members the app calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setType(String skuType) {
            return this;
        }

        public Builder setSku(String sku) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
