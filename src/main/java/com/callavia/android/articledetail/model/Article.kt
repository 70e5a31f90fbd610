/*
 * Article holds the fields of one article and derives display values from them; nothing is cached,
 * so each getter recomputes its result on every read. The raw content JSON may be a string, JSON
 * null or an array: contentAsList parses array entries, contentAsString joins only the paragraph
 * entries into HTML, and contentAsHtml renders that string. The children getter drops any child
 * already referenced by an image or asset entry in contentAsList, then puts videos first.
 * isImageCollection builds on children, while the remaining getters format flags, keywords,
 * section and canonical URL parts.
 */
package com.callavia.android.articledetail.model

import android.text.Html
import android.text.Spanned
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.callavia.android.utilities.network.getString
import com.callavia.android.utilities.network.parseArticleContent
import java.util.Locale

/**
 * Represents the article information
 */
class Article(
    var id: String = "",
    var title: String = "",
    var byline: String = "",
    var type: String = "",
    var url: String = "",
    var canonicalUrl: String = "",
    var startTime: String = "",
    /**
     * content can either be a string or array
     */
    private val content: JsonElement? = null,
    var flags: List<String> = emptyList(),
    var summary: String = "",
    var source: String = "",
    var resourceUrl: String = "",
    var hideHeadlines: Boolean = false,
    var hideDetails: Boolean = false,
    var updateTime: String = "",
    var previewImage: String = "",
    val videoType: String = "",
    var keywords: List<String> = emptyList(),
    var sectionTags: List<String> = emptyList(),
    private val allChildren: List<Child> = emptyList(),
    var authors: List<Author> = emptyList(),
    var access: String = ""
) {

    val isImageCollection: Boolean get() {
        if (type != "collection") {
            return false
        }
        // True only for a collection whose remaining children are all images; a collection with no
        // remaining children also gives true, because none on an empty list is true.
        return children.none { it.assetType != "image" }
    }

    /**
     * @return list of all children in the article that are not a part of the content
     */
    val children: List<Child> get() {
        val childrenList = mutableListOf<Child>()
        allChildren.forEach {
            // Each call to isAssetInContent parses the whole content array again, so the work
            // grows with children times content entries.
            if (!isAssetInContent(it.id)) {
                childrenList.add(it)
            }
        }
        // place videos first in the list
        childrenList.sortWith(Comparator { o1, o2 ->
            if (o1.assetType == "video" && o2.assetType != "video") {
                // Two videos or two non-videos compare as 0, and sortWith is stable, so each group
                // keeps its order: [image A, video B, image C] becomes [B, A, C].
                return@Comparator -1
            } else if (o1.assetType != "video" && o2.assetType == "video") {
                return@Comparator 1
            }
            return@Comparator 0
        })
        return childrenList
    }

    /**
     * Checks of the asset with given id is part of the content list
     */
    private fun isAssetInContent(assetId: String): Boolean {
        contentAsList.forEach {
            if ((it.type == "image" || it.type == "asset") && it.assetId == assetId) {
                return true
            }
        }
        return false
    }

    val contentAsList: List<Content> get() {
        val contentList = mutableListOf<Content>()
        // Only array content yields entries; string, JSON null or null content gives an empty
        // list, so no child counts as part of the content.
        if (content is JsonArray) {
            content.forEach {
                try {
                    contentList.add(parseArticleContent(it.asJsonObject))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return contentList
    }

    /**
     * Create a string out of the paragraphs to be rendered as HTML.
     */
    val contentAsString: String get() {
        try {
            // A Kotlin null content matches none of these checks and reaches the final
            // empty-string return.
            if (content is JsonNull) {
                return ""
            }
            // 'content' was a paragraph
            else if (content is JsonPrimitive) {
                return content.asString
            }
            // 'content' was an array
            else if (content is JsonArray) {
                val contentString = StringBuilder()

                content.forEach {
                    // determine if it's paragraph or image
                    val type = it.asJsonObject.getString("type")

                    // currently only using the paragraphs
                    if (type == "para") {
                        contentString.append(it.asJsonObject.getString("content"))
                        contentString.append("<br><br>")
                    }
                }

                // remove the break lines at the end
                if (content.size() > 0 && contentString.endsWith("<br><br>")) {
                    // 8 is the length of "<br><br>": paragraphs "A" and "B" build
                    // "A<br><br>B<br><br>", which is trimmed to "A<br><br>B".
                    contentString.delete(contentString.length - 8, contentString.length)
                }

                return contentString.toString()
            }
        } catch (e: Exception) {
            // An entry that is not an object makes asJsonObject throw, and the whole result
            // becomes an empty string rather than a partial one.
            e.printStackTrace()
        }
        return ""
    }

    val contentAsHtml: Spanned get() {
        // FROM_HTML_MODE_COMPACT and this overload need API level 24 or newer.
        return Html.fromHtml(contentAsString, Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * canonical url's contain unique id's
     * canonical has to contain underscores and dashes
     */
    val isUrlCanonical: Boolean get() {
        return if (canonicalUrl.isNullOrEmpty() || !canonicalUrl.contains("/")
            || !canonicalUrl.endsWith(".html")) {
            false
        } else {
            // The segment keeps its leading slash: ".../story_ab-cd.html" yields
            // "/story_ab-cd.html", which holds both an underscore and a dash, so the result is
            // true.
            val url = canonicalUrl.substring(canonicalUrl.lastIndexOf("/"))
            url.contains("_") && url.contains("-")
        }
    }

    val canonicalId: String get() {
        if (canonicalUrl.isNullOrEmpty() || !canonicalUrl.contains("_")) {
            return ""
        }

        // id -> c7bfb710-b9da-11e9-8328-3f334aec7d99
        return try {
            // Takes the 36 characters after the last underscore, the length of a hyphenated UUID;
            // if fewer remain, substring throws, and the catch returns an empty string.
            canonicalUrl.substring(canonicalUrl.lastIndexOf("_") + 1, canonicalUrl.lastIndexOf("_") + 1 + 36)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    val section: String get() {
        // Only the first tag is used as the section.
        return if (sectionTags.isNullOrEmpty()) "" else sectionTags[0]
    }

    val flagsString: String get() {
        val flagsString = StringBuilder()

        // an empty list means that there are no 'flags'
        if (flags.isNotEmpty()) {
            flags.forEach {
                // ["breaking_news", "live"] becomes "BREAKING NEWS, LIVE" once the trailing
                // separator is removed.
                flagsString.append(it.uppercase(Locale.getDefault()).replace("_", " "))
                flagsString.append(", ")
            }
            // remove the ', ' at the end of the flags sting
            if (flagsString.toString().endsWith(", ")) {
                // Two deletions remove both characters of the trailing ", ".
                flagsString.deleteCharAt(flagsString.toString().length - 1)
                flagsString.deleteCharAt(flagsString.toString().length - 1)
            }
            return flagsString.toString()
        }
        return ""
    }

    val keywordsString: String get() {
        val keywordsString = StringBuilder()

        if (keywords.isNotEmpty()) {
            keywords.forEach {
                keywordsString.append(it)
                keywordsString.append(",")
            }
            if (keywordsString.toString().endsWith(",")) {
                // Keywords are joined with a bare comma, so ["a", "b"] gives "a,b", unlike the ",
                // " used between flags.
                keywordsString.deleteCharAt(keywordsString.toString().length - 1)
            }
        }
        return keywordsString.toString()
    }

    val isBannerAd: Boolean get() {
        return type == "banner"
    }

    /**
     * Child ids are matched against content asset ids, and assetType drives both the video-first
     * sort and the image collection check.
     */
    data class Child(
        val id: String = "",
        val assetType: String = ""
    )
}
