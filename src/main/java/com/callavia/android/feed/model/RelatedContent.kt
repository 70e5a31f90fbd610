/*
 * Holds one related link's title, URL and identifier as a value.
 */
package com.callavia.android.feed.model

data class RelatedContent(
    val title: String,
    val url: String,
    val uuid: String
)
