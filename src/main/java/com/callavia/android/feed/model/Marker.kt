/*
 * Holds one media asset's fields as an immutable value with data-class equality and copy.
 */
package com.callavia.android.feed.model

data class Marker(
    val resourceUrl: String,
    val assetUpdateTime: String,
    val assetId: String,
    val videoProvider: String,
    val duration: Int,
    val seconds: Int,
    val assetTitle: String,
    val assetSummary: String,
    val previewUrl: String
)
