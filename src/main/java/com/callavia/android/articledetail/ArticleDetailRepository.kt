/*
 * Declares suspending lookups for one article by id and for related items by a key string.
 */
package com.callavia.android.articledetail

import com.callavia.android.articledetail.model.Article
import com.callavia.android.mainactivity.model.SearchItem

interface ArticleDetailRepository {

    suspend fun getArticle(id: String): Article

    suspend fun getRelatedContent(keys: String): List<SearchItem>
}
