package com.callavia.android.articledetail.model

/**
 * One element of an article's content, as parseArticleContent reads it.
 */
class Content(
    val type: String,
    val title: String,
    val content: String,
    val format: String,
    val firstAssetUrl: String,
    val items: List<String>,
    children: List<String>,
    val assetType: String,
    val assetId: String,
    val presentation: String,
    val resourceUrl: String,
    val propertiesType: String,
    val html: String
) {
    // ArticleContents keeps the children in a mutable list
    val children = children.toMutableList()
}
