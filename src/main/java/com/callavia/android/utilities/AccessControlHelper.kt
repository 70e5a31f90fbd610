/*
 * Wraps an article, an e-edition page or a feed card in an anonymous AccessControl.BLOXAsset and
 * passes it, with the current login state, to AccessControl.verifyAsset to get an access Result.
 * Each verifier parses its own date format once up front. When parsing fails it falls back to the
 * current time, so a bad date never stops the check. isNagPaywall is then read from a returned
 * Result to tell whether its rule asks for a nag-style wall.
 */
package com.callavia.android.utilities

import com.google.gson.JsonParser
import com.callavia.android.articledetail.model.Article
import com.callavia.android.eedition.model.PageModel
import com.callavia.android.feed.model.Card
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.network.getString
import com.callavia.bloxsdk.AccessControl
import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun verifyArticle(article: Article) : AccessControl.Result {

    // Access Type
    val accessType: BLOXAsset.AccessType = try {
        // An empty or unknown access string makes valueOf throw, and the catch falls back to
        // DEFAULT.
        BLOXAsset.AccessType.valueOf(article.access.uppercase())
    } catch (e: Exception) {
        e.printStackTrace()
        BLOXAsset.AccessType.DEFAULT
    }

    // Pub Date
    val pubDate = try {
        // Expects a timestamp with a zone offset. The Date is parsed once, so every getDateAccess
        // call returns the same value.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        dateFormat.parse(article.startTime) ?: Date()
    } catch (e: Exception) {
        e.printStackTrace()
        Date()
    }

    val bloxAsset = object : AccessControl.BLOXAsset {
        override fun getAssetTypeAccess(): String {
            return article.type
        }

        override fun getDateAccess(): Date {
            return pubDate
        }

        override fun getFlagsAccess(): List<String> {
            return article.flags
        }

        override fun getIdAccess(): String {
            return article.id
        }

        override fun getKeywordsAccess(): List<String> {
            return article.keywords
        }

        override fun getTypeAccess(): BLOXAsset.AccessType {
            return accessType
        }

        override fun getUrlAccess(): String {
            return article.url
        }

    }

    return AccessControl.verifyAsset(bloxAsset, UserProfile.isLoggedIn())
}

fun verifyEdition(dateString: String, page: PageModel, editionOpen: Boolean): AccessControl.Result {
    // Pub Date
    val pubDate = try {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.parse(dateString) ?: Date()
    } catch (e: Exception) {
        e.printStackTrace()
        Date()
    }

    val bloxAsset = object : AccessControl.BLOXAsset {
        override fun getAssetTypeAccess(): String {
            // Open editions are checked as a whole "edition" asset, otherwise as a single "page".
            return if (editionOpen) "edition" else "page"
        }

        override fun getDateAccess(): Date {
            return pubDate
        }

        override fun getFlagsAccess(): List<String> {
            return emptyList()
        }

        override fun getIdAccess(): String {
            return page.id
        }

        override fun getKeywordsAccess(): List<String> {
            return emptyList()
        }

        override fun getTypeAccess(): BLOXAsset.AccessType {
            return BLOXAsset.AccessType.DEFAULT
        }

        override fun getUrlAccess(): String {
            // Rebuilt on every call, and an empty string when the page has no section.
            return createEEditionUrl(page)
        }
    }

        return AccessControl.verifyAsset(bloxAsset, UserProfile.isLoggedIn())
}

fun verifyCard(card: Card) : AccessControl.Result {

    // Pub Date
    val pubDate = try {
        // Day and month names are matched in the device's default locale, so names such as "Mon"
        // or "Jan" parse only when that locale uses them; otherwise the date falls back to now.
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.getDefault())
        dateFormat.parse(card.pubDate) ?: Date()
    } catch (e: Exception) {
        e.printStackTrace()
        Date()
    }

    // Flags
    val flags = mutableListOf<String>()
    val cardFlags = card.flags
    if (cardFlags.isNotEmpty()) {
        // The card's flags string is kept whole as one lowercase entry, not split.
        flags.add(cardFlags.lowercase(Locale.getDefault()))
    }

    val keywords: List<String> = if (card.keywords.isNotEmpty()) {
        val keywordsInList = card.keywords
        if (keywordsInList.contains(",")) {
            // Splits only on a comma followed by a space: "news, sports, " gives [news, sports]
            // once trailing empties are dropped, while "news,sports" stays one entry.
            listOf(*keywordsInList.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        } else {
            listOf(keywordsInList)
        }
    } else {
        emptyList()
    }
    
    val bloxAsset = object : AccessControl.BLOXAsset {
        override fun getAssetTypeAccess(): String {
            return card.assetType
        }

        override fun getDateAccess(): Date {
            return pubDate
        }

        override fun getFlagsAccess(): List<String> {
            return flags
        }

        override fun getIdAccess(): String {
            return card.uuid
        }

        override fun getKeywordsAccess(): List<String> {
            return keywords
        }

        override fun getTypeAccess(): BLOXAsset.AccessType {
            return BLOXAsset.AccessType.DEFAULT
        }

        override fun getUrlAccess(): String {
            return card.url
        }

    }

    return AccessControl.verifyAsset(bloxAsset, UserProfile.isLoggedIn())
}

private fun createEEditionUrl(page: PageModel?): String {
    var eEditionLink = ""
    // Generate E editon URL
    if (page?.section != null && page.section.isNotEmpty()) {
        // With section[0] "A", page 3 and id "x" this yields the fixed prefix followed by
        // "A/page-3/page_x.html".
        eEditionLink = String.format(
            "%s%s/page-%s/page_%s.html",
            "https://publisher.example/",
            page.section[0],
            page.page,
            page.id
        )
    }
    return eEditionLink
}

fun AccessControl.Result.isNagPaywall(): Boolean {
    // Parse and cast errors are not caught here and reach the caller.
    val jsonObject = JsonParser.parseString(ruleJson).asJsonObject
    val wallBehavior = jsonObject.getString("wall_behavior")

    // Only the exact value "nag" counts; any other value, including a different case, returns
    // false.
    return (wallBehavior == "nag")
}
