/*
 * Holds one feed asset whose string fields default to empty and computes its derived values once,
 * at construction. The init block sets provider, banner status, publication date and display
 * image, which cannot change afterwards. getTimeStamp formats the stored date through
 * CustomizationConfig.
 */
package com.callavia.android.feed.model

import android.content.Context
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.utilities.Utility
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Card(

        val title: String = "",
        val uuid: String = "",
        val assetType: String = "",
        val type: String = "",
        val assetIcon: String = "",
        val source: String = "",
        val pubDate: String = "",
        val url: String = "",
        val keywords: String = "",
        val flags: String = "",
        val thumbnail: String = "",
        val thumbOrientation: String = "",
        val resourceUrl: String = "",
        val summary: String = "",
    val relatedContent: List<RelatedContent> = emptyList(),
    val candidates: List<RaceCandidate> = emptyList()
) {
    val date:Date
    val provider: String
    val isBanner: Boolean
    val imageUrl: String

    // Derives provider, banner flag, parsed date and display image from the raw fields
    init {
        // Any resourceUrl containing "field59" gives provider "field59"; every other value,
        // including an empty one, gives "BLOX".
        this.provider = when {
            resourceUrl.contains("field59") -> "field59"
            else -> "BLOX"
        }
        this.isBanner = assetType == "banner"
        // pubDate must match this English-locale pattern with a zone suffix; a null parse result
        // or any exception falls back to Date(1000).
        this.date = try {
            val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
            sdf.parse(pubDate) ?: Date(1000)
        } catch (e: Exception) {
            Date(1000)
        }
        // Uses resourceUrl only when Utility.isResourceImage accepts it, then thumbnail; with
        // neither, the literal "empty" is what the adapter hands to Picasso.
        this.imageUrl = when {
            resourceUrl.isNotEmpty() && Utility.isResourceImage(resourceUrl) -> resourceUrl
            thumbnail.isNotEmpty() -> thumbnail
            else -> "empty"
        }
    }

    fun getTimeStamp(context: Context): String {
        return CustomizationConfig.formatBlockDate(context, date)
    }

    fun hasIncumbentCandidate(): Boolean = candidates.any { it.incumbent }
}
