// Stand-in for Play Billing's AcknowledgePurchaseParams.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String token;

        public Builder setPurchaseToken(String token) { this.token = token; return this; }

        /**
         * No check that a token was set, unlike Play Billing, which throws.
         */
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(token); }
    }
}
