package com.callavia.android.articledetail.model

/**
 * Class that represent the 'ArticleContents' object from the API
 */
class ArticleContents(
    var title: String = "",
    var content: String = "",
    var byline: String = "",
    var assetId: String = "",
    var resourceUrl: String = "",
    var assetType: String = "",
    var children: MutableList<String> = mutableListOf()
)
