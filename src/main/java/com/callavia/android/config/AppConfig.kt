/*
 * Holds the app-wide remote configuration and answers typed lookups on it with defaults. Most
 * getters read the Config held in memory, which setConfiguration fills from a response string and
 * getConfig otherwise parses lazily from the string stored in Prefs. When neither exists, those
 * getters return empty strings, 0, false or null. Topics, more links and the alert banner are
 * instead parsed again from the Prefs string through getMainConfig, and blockSections parses a
 * separate sections string, so a config given only to setConfiguration does not reach them. Main
 * topics and the alert banner are cached on first read, and continue-watching markers live only in
 * an in-memory list.
 */
package com.callavia.android.config

import android.graphics.Color
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.callavia.android.config.model.AlertBanner
import com.callavia.android.config.model.Config
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Marker
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.parseAppConfig
import com.callavia.android.utilities.network.parseBlockList
import kotlin.collections.emptyList
import kotlin.jvm.JvmStatic

object AppConfig {

    /**
     * Null until setConfiguration runs or getConfig finds a non-empty stored string.
     */
    private var config: Config? = null
    private var cachedAlertBanner: AlertBanner? = null
    private val continueWatching = mutableListOf<Marker>()
    private val cachedMainSectionTopics = mutableListOf<SectionTopic>()

    fun setConfiguration(response: String) {
        config = parseAppConfig(response)
    }

    /**
     * When nothing is in memory and the stored string is empty, this returns null and tries the
     * Prefs read again on the next call.
     */
    private fun getConfig(): Config? {
        if (config == null) {
            if (Prefs.getMainConfig().isNotEmpty())
                setConfiguration(Prefs.getMainConfig())
        }
        return config
    }

    private fun getMainConfig(): Config {
        return parseAppConfig(Prefs.getMainConfig())
    }

    val launchAdUnit: String
        get() = getConfig()?.launchAdUnit.orEmpty()
    val defaultTextColor: Int
        get() = run {
            // A stored 0 counts as unset, so 0 (fully transparent black) falls back to opaque
            // black from Color.rgb(0, 0, 0). The other colour getters below follow the same rule,
            // each with its own black or white default.
            val color = getConfig()?.textColor ?: 0
            if (color == 0)
                Color.rgb(0, 0, 0)
            else
                color
        }
    val defaultHeaderColor: Int
        get() = run {
            val color = getConfig()?.headerColor ?: 0
            if (color == 0)
                Color.rgb(255, 255, 255)
            else
                color
        }
    val defaultHeaderTextColor: Int
        get() = run {
            val color = getConfig()?.headerTextColor ?: 0
            if (color == 0)
                Color.rgb(0, 0, 0)
            else
                color
        }
    val defaultAccentColor: Int
        get() = run {
            val color = getConfig()?.accentColor ?: 0
            if (color == 0)
                Color.rgb(255, 255, 255)
            else
                color
        }
    val defaultAccentTextColor: Int
        get() = run {
            val color = getConfig()?.accentTextColor ?: 0
            if (color == 0)
                Color.rgb(0, 0, 0)
            else
                color
        }
    val defaultBackgroundColor: Int
        get() = run {
            val color = getConfig()?.backgroundColor ?: 0
            if (color == 0)
                Color.rgb(255, 255, 255)
            else
                color
        }
    val termsText: String
        get() = getConfig()?.termsTitle.orEmpty()

    val termsUrl: String
        get() = getConfig()?.termsURL.orEmpty()

    val aboutText: String
        get() = getConfig()?.aboutText.orEmpty()

    val aboutUrl: String
        get() = getConfig()?.aboutURL.orEmpty()

    val privacyText: String
        get() = getConfig()?.privacyTitle.orEmpty()

    val privacyUrl: String
        get() = getConfig()?.privacyURL.orEmpty()
    val feedBackEmail: String
        get() = getConfig()?.feedbackEmail.orEmpty()
    val labelMore: String
        get() = getConfig()?.menuLabelMoreLinks.orEmpty()
    val labelTopics: String
        get() = getConfig()?.menuLabelTopics.orEmpty()
    val accentBar: String
        get() = getConfig()?.accentBar.orEmpty()
    val bannerAdUnit: String
        get() = getConfig()?.bannerAdUnit.orEmpty()
    val videoAdParams: String
        get() = getConfig()?.videoAdParams.orEmpty()
    val splashAd: String
        get() = getConfig()?.splashAd.orEmpty()
    val videoAdUnit: String
        get() = getConfig()?.videoAdUnit.orEmpty()
    val bannerAdIntervalDisplay: String
        get() = getConfig()?.bannerAdIntervalDisplay.orEmpty()
    val weatherUrl: String
        get() = getConfig()?.weatherPageUrl.orEmpty()
    val bannerAdInterval: Int
        get() = run {
            // An interval of 0, whether configured or missing, becomes 1.
            val interval = getConfig()?.bannerAdInterval ?: 0
            if (interval == 0)
                1
            else
                interval
        }

    /**
     * Unlike bannerAdInterval, a 0 or missing value is returned as 0.
     */
    val videoAdInterval: Int
        get() = getConfig()?.videoAdInterval ?: 0

    val weatherBug: Boolean
        get() = getConfig()?.weatherBug ?: false
    val topicAdUnit: String
        get() = getConfig()?.topicAdUnit.orEmpty()
    val assetAdUnit: String
        get() = getConfig()?.assetAdUnit.orEmpty()
    val interstitialAdUnit: String
        get() = getConfig()?.interstitialAdUnit.orEmpty()
    val interstitialAdInterval: Int
        get() = getConfig()?.interstitialAdInterval ?: 0

    val zipcode: String
        get() {
            // A zipcode saved in Prefs takes priority, and an empty saved value falls through to
            // the configured defaultZipcode.
            val zipcode = Prefs.getZipcode()
            if (zipcode.isNotEmpty())
                return zipcode

            return getConfig()?.defaultZipcode.orEmpty()
        }

    val paywallDescription: String
        get() = getConfig()?.paywallDescription.orEmpty()


    val nativeWeatherTopicIfExists: SectionTopic?
        get() {
            // Only when the config flags a native weather page does this return a topic: the first
            // main topic, in list order, whose URL contains the weather index path. In every other
            // case it returns null.
            if (getConfig()?.nativeWeatherPage == true) {
                for (topic in mainSectionTopics) {
                    if (topic.getUrl().contains("/weather/index.json")) {
                        return topic
                    }
                }
            }
            return null
        }

    val pinnedContent: Block?
        get() = getConfig()?.pinnedContent

    val breakingNews: Block?
        get() = getConfig()?.breakingNews

    val assetFeed: List<Block>
        get() = getConfig()?.assetFeed.orEmpty()

    val sectionTopics: List<SectionTopic>
        get() = getConfig()?.topics.orEmpty()

    val mainSectionTopics: List<SectionTopic>
        get() = cachedMainSectionTopics.apply {
            if (isEmpty()) addAll(getMainConfig().topics.orEmpty())
        }

    fun getTopicIfExists(url: String): SectionTopic? {
        for (topic in mainSectionTopics) {
            // Matches by prefix in list order, so the first topic whose URL starts with url wins,
            // and an empty url matches the first topic.
            if (topic.getUrl().startsWith(url)) {
                return topic
            }
        }
        return null
    }

    /**
     * Parsed again from the Prefs string on every read, with no caching.
     */
    val moreLinks: List<SectionTopic>
        get() = getMainConfig().moreLinks

    val alertBanner: AlertBanner
        get() {
            // Read once from the Prefs string and reused afterwards, so later changes to the
            // stored config do not reach it.
            if (cachedAlertBanner == null)
                cachedAlertBanner = getMainConfig().alertBanner

            return cachedAlertBanner!!
        }

    @JvmStatic
    val blockSections: List<Block>
        get() {
            // Reads the blocks array under asset_feed in the stored sections string. Any exception
            // thrown while parsing prints its stack trace and yields an empty list.
            val sectionConfig = Prefs.getSectionsConfig()
            val emptyList = emptyList<Block>()

            return try {
                val json: JsonObject = JsonParser.parseString(sectionConfig).asJsonObject
                val assetFeed: JsonObject? = getJsonObject(json, "asset_feed")
                parseBlockList(getJsonArray(assetFeed, "blocks"))
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList
            }
        }


    fun setContinueWatching(markers: List<Marker>) {
        // Clears before adding, so the list holds exactly the latest markers.
        continueWatching.clear()
        continueWatching.addAll(markers)
    }

    /**
     * Returns the live backing list, not a copy, so a later setContinueWatching changes what
     * earlier callers are holding.
     */
    val continueWatchingMarkers: List<Marker>
        get() = continueWatching

}
