package com.callavia.android.articledetail.model

/** One entry of an article's content array (see parseArticleContent). */
data class Content(
    val type: String,
    val title: String,
    val content: String,
    val format: String,
    val firstAssetUrl: String,
    val items: List<String>,
    val children: List<String>,
    val assetType: String,
    val assetId: String,
    val presentation: String,
    val resourceUrl: String,
    val propertiesType: String,
    val html: String
)
