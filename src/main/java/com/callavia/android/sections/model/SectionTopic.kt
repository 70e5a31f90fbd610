package com.callavia.android.sections.model

data class SectionTopic(
    val title: String = "",
    private val feedUrl: String = "",
    private val url: String = "",
    val webkitView: Boolean = false,
    var webkitViewDisplay: String = "",
    var icon: String = ""
) {
    // Falls back to the feed URL when no explicit URL is set
    fun getUrl(): String = if (url.isEmpty()) feedUrl else url

    // Equality only considers the title and the two URLs
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SectionTopic
        if (title != other.title) return false
        if (feedUrl != other.feedUrl) return false
        return url == other.url
    }

    /**
     * Hashes the same three fields equals compares, keeping hash-based collections consistent.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + feedUrl.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
}
