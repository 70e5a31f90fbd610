// Stand-in for Play Billing 7's BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Each setter here drops its argument, so the built params carry none of the product or
         * update details that Play Billing's keep.
         */
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { return this; }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(); }
    }

    public static final class ProductDetailsParams {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails details) { return this; }

            public Builder setOfferToken(String offerToken) { return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(); }
        }
    }

    public static final class SubscriptionUpdateParams {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            public Builder setOldPurchaseToken(String token) { return this; }

            public Builder setSubscriptionReplacementMode(int mode) { return this; }

            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(); }
        }

        public interface ReplacementMode {
            int CHARGE_FULL_PRICE = 5;
        }
    }
}
