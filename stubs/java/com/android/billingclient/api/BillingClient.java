// Stand-in for Play Billing 7's BillingClient (not served here). The store it talks to holds no products
// and no purchases, and a purchase flow buys nothing; only the *ForTest methods (for tests) add any.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final List<ProductDetails> products = new CopyOnWriteArrayList<>();
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static volatile Purchase nextFlowPurchase;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /** For tests only: the store offers this product. */
    public static void addProductForTest(ProductDetails product) { products.add(product); }

    /** For tests only: the account already owns this purchase. */
    public static void addPurchaseForTest(Purchase purchase) { purchases.add(purchase); }

    /** For tests only: the next purchase flow buys this, and reports it to the PurchasesUpdatedListener. */
    public static void buyOnNextFlowForTest(Purchase purchase) { nextFlowPurchase = purchase; }

    /** For tests only: an empty store again. */
    public static void resetForTest() { products.clear(); purchases.clear(); nextFlowPurchase = null; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private static void later(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    /**
     * Setup here always succeeds and never disconnects, unlike Play Billing, which can report a
     * failure.
     */
    public void startConnection(BillingClientStateListener stateListener) { later(() -> stateListener.onBillingSetupFinished(ok())); }

    public void endConnection() {}

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails p : products)
            for (QueryProductDetailsParams.Product wanted : params.productList)
                if (wanted.productId.equals(p.getProductId())) found.add(p);
        later(() -> l.onProductDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // The product type in params is ignored and every owned purchase is returned, unlike Play
        // Billing, which returns only the asked type.
        List<Purchase> owned = new ArrayList<>(purchases);
        later(() -> l.onQueryPurchasesResponse(ok(), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
                later(() -> l.onAcknowledgePurchaseResponse(ok()));
                return;
            }
        }
        later(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
    }

    /** There is no Play Store purchase sheet here: unless a test set up a purchase, the flow ends in ERROR with none. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = nextFlowPurchase;
        nextFlowPurchase = null;
        BillingResult result = bought == null
                ? new BillingResult(BillingResponseCode.ERROR, "No purchase sheet here: nothing was bought") : ok();
        List<Purchase> updated = null;
        if (bought != null) {
            purchases.add(bought);
            updated = new ArrayList<>(List.of(bought));
        }
        List<Purchase> reported = updated;
        later(() -> listener.onPurchasesUpdated(result, reported));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String SUBS = "subs";
    }
}
