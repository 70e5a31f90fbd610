/*
 * Reads ad units and intervals for articles, collections and the e-edition from the profile stored
 * in Prefs. getMonetization parses on first need and caches the result. Each public getter goes
 * through a private area getter, which passes the settings on only when that area's enabled flag
 * is set.
 */
package com.callavia.android.config

import com.callavia.android.config.model.Monetization
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.network.parseMonetization

/**
 * Ad settings from the stored profile, parsed once until clearData(). An area whose settings are
 * off gets no ad unit and an interval of 0.
 */
object MonetizationConfig {
    private var monetization: Monetization? = null

    private fun getMonetization(): Monetization? {
        // If parsing returns null, nothing is cached and the next call parses again.
        if (monetization == null) monetization = parseMonetization(Prefs.getProfileConfig())
        return monetization
    }

    private val article get() = getMonetization()?.takeIf { it.articleSettingsEnabled }
    private val collection get() = getMonetization()?.takeIf { it.collectionSettingsEnabled }
    private val eEdition get() = getMonetization()?.takeIf { it.eEditionSettingsEnabled }

    val articleAdUnit get() = article?.articleAdUnit ?: ""
    fun getArticleAdInterval() = article?.articleAdInterval ?: 0
    /**
     * False whenever article settings are off, since null never equals "paragraph".
     */
    fun isArticleParagraphAds() = article?.articleAdType == "paragraph"
    val collectionAdUnit get() = collection?.collectionAdUnit ?: ""
    val collectionAdInterval get() = collection?.collectionAdInterval ?: 0
    fun getEEditionAdUnit() = eEdition?.eEditionAdUnit ?: ""
    fun getEEditionAdInterval() = eEdition?.eEditionAdInterval ?: 0

    fun clearData() {
        monetization = null
    }
}
