// Stand-in for Play Billing's Purchase; only tests make one (see BillingClient's *ForTest methods).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String productId, purchaseToken, orderId;
    volatile boolean acknowledged;

    public Purchase(String productId, String purchaseToken, String orderId) {
        this.productId = productId; this.purchaseToken = purchaseToken; this.orderId = orderId;
    }

    public List<String> getProducts() { return List.of(productId); }

    public String getPurchaseToken() { return purchaseToken; }

    public String getOrderId() { return orderId; }

    /**
     * Always PURCHASED here; Play Billing's Purchase can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
