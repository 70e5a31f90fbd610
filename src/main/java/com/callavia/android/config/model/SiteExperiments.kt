/*
 * Holds one on/off flag per native feature experiment; no parameter has a default, so every flag
 * must be passed when it is built.
 */
package com.callavia.android.config.model

data class SiteExperiments(
    val nativeLogin: Boolean,
    val nativeMarketingYourStories: Boolean,
    val nativeArticleShoppingCartEvent: Boolean,
    val nativeNielsenTracking: Boolean,
    val nativeCustomerIO: Boolean,
    val nativeHideLiveIndicator: Boolean,
    val nativeShowRequestLoginButton: Boolean,
    val nativeAdFreeExperienceLee: Boolean,
    val nativeDisableAutomaticLogin: Boolean,
    val nativeCollectionsHtml: Boolean
)
