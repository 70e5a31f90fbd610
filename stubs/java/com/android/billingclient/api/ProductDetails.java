// Stand-in for Play Billing's ProductDetails: a subscription with one offer of one pricing phase.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String productId, title;
    private final List<SubscriptionOfferDetails> offers;

    /** For tests: a product for BillingClient.addProductForTest. The billing period is ISO 8601, e.g. "P1M". */
    public ProductDetails(String productId, String title, String offerToken, String formattedPrice,
            long priceAmountMicros, String priceCurrencyCode, String billingPeriod) {
        this.productId = productId;
        this.title = title;
        // Each product here is a subscription with exactly one offer and one pricing phase,
        // whereas Play Billing's ProductDetails comes from the store and can list several offers
        // and phases, such as a free trial before the paid phase.
        offers = List.of(new SubscriptionOfferDetails(offerToken,
                new PricingPhase(formattedPrice, priceAmountMicros, priceCurrencyCode, billingPeriod)));
    }

    public String getProductId() { return productId; }

    public String getTitle() { return title; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) { this.offerToken = offerToken; phases = new PricingPhases(List.of(phase)); }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final String formattedPrice, priceCurrencyCode, billingPeriod;
        private final long priceAmountMicros;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String billingPeriod) {
            this.formattedPrice = formattedPrice; this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode; this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        public String getBillingPeriod() { return billingPeriod; }
    }
}
