// Stand-in for Play Billing's QueryProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) { this.productList = productList; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> productList = List.of();

        public Builder setProductList(List<Product> productList) { this.productList = productList; return this; }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(productList); }
    }

    public static final class Product {
        final String productId;

        private Product(String productId) { this.productId = productId; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String productId;

            public Builder setProductId(String productId) { this.productId = productId; return this; }

            /**
             * The type is dropped here, unlike Play Billing, which sends it with the query, so
             * products match by ID alone.
             */
            public Builder setProductType(String type) { return this; }

            public Product build() { return new Product(productId); }
        }
    }
}
