/*
 * Wraps the injected application Context so callers can check the screen size class, read string
 * resources, fire analytics events and build a billing client without holding a Context
 * themselves. Each analytics method forwards its arguments, plus the stored context, to the
 * matching AnalyticsCollector call. provideBillingClient returns a new client on every call, wired
 * to the given purchase listener.
 */
package com.callavia.android.utilities

import android.content.Context
import android.content.res.Configuration
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.callavia.android.AnalyticsCollector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ContextUtil @Inject constructor(@ApplicationContext val context: Context) {
    /**
     * True when the screen layout's size bits, isolated with SCREENLAYOUT_SIZE_MASK, equal LARGE
     * or XLARGE, so SMALL, NORMAL and UNDEFINED read as false. It is recomputed on each read, so
     * it follows the current configuration.
     */
    val isTablet: Boolean
        get() = (context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (context.resources.configuration.screenLayout and
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE

    fun getString(resId: Int): String {
        return context.getString(resId)
    }

    fun fireLoginAnalyticsEvents(calledFrom: String) {
        AnalyticsCollector.loginUser(context, calledFrom)
    }

    fun fireSignUpAnalyticsEvents(calledFrom: String, username: String, screenName: String) {
        AnalyticsCollector.signupUser(context, calledFrom, username, screenName)
    }

    fun fireIAPListAnalyticsEvent(calledFrom: String, list: List<ProductDetails>) {
        AnalyticsCollector.sendIAPProductList(calledFrom, list, context)
    }

    fun fireIAPAddToCartEvent(product: ProductDetails, position: Int) {
        AnalyticsCollector.sendIAPAddToCartEvent(product, position, context)
    }

    fun fireIAPCancelledEvent(product: ProductDetails, position: Int) {
        AnalyticsCollector.sendIAPCancelledEvent(product, position, context)
    }

    fun fireIAPCheckoutEvent(product: ProductDetails, position: Int) {
        AnalyticsCollector.sendIAPCheckoutEvent(product, position, context)
    }

    fun fireIAPCompletedEvent(purchase: Purchase, product: ProductDetails, position: Int) {
        AnalyticsCollector.sendIAPCompletedEvent(purchase, product, position, context)
    }

    fun fireAppsFlyerEvent(key: String, map: Map<String, Any>) {
        AnalyticsCollector.sendAppsFlyerEvent(context, key, map)
    }

    /**
     * Builds a fresh BillingClient on each call, with pending purchases enabled. The returned
     * client is not yet connected, so the caller must start its connection before querying
     * products or launching purchases.
     */
    fun provideBillingClient(listener: PurchasesUpdatedListener): BillingClient {
        return BillingClient.newBuilder(context)
            .setListener(listener)
            .enablePendingPurchases()
            .build()
    }
}
