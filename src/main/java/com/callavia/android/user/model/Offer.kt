/*
 * Holds one purchasable offer shown to users, optionally linked to Play Billing product details.
 */
package com.callavia.android.user.model

import com.android.billingclient.api.ProductDetails

data class Offer(

    val id: String = "",
    val serviceId: String = "",
    val title: String = "",
    val description: String = "",
    val image: String = "",
    val buttonText: String = "",
    var priority: Int = 0,
    var productId: String = "", //sku Play Store
    var productDetails: ProductDetails? = null
) {
    /**
     * Builds an offer from billing data alone, leaving display fields empty and priority 0.
     */
    constructor(details: ProductDetails) : this(productId = details.productId, productDetails = details)
}
