package com.callavia.android.config

import android.content.Context
import android.widget.ImageView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.model.SiteExperiments
import com.callavia.android.db.Prefs
import com.callavia.android.foryou.model.ForYouTopic
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.network.getInt
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getString
import com.callavia.android.utilities.network.parseSiteExperiments
import kotlin.jvm.JvmStatic

/**
 * Utility class to retrieve data from the stored profile JSON
 */
object ProfileConfig {
    private val forYouTopicList: MutableList<ForYouTopic> = mutableListOf()
    private val productIds: MutableList<String> = mutableListOf()
    private var siteExperiments: SiteExperiments? = null

    private fun getSiteExperiments(): SiteExperiments? {
        // A null parse result is never cached, so the profile is parsed again on each call until
        // it yields experiments.
        if (siteExperiments == null) {
            val profile = Prefs.getProfileConfig()
            siteExperiments = parseSiteExperiments(profile)
        }
        return siteExperiments
    }

    @JvmStatic
    val forYouTopics: List<ForYouTopic>
        get() {
            // check to make sure the topics list isn't empty
            if (forYouTopicList.isEmpty()) {
                try {
                    val profileJsonObject =
                        JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
                    val selectedTopicsArray = getJsonArray(
                        getJsonObject(profileJsonObject, "personalization"), "select_topics"
                    )
                    for (topicElement in selectedTopicsArray) {
                        if (topicElement !is JsonObject) continue

                        // A parent topic is added with its own name as the parent, just before its
                        // sub-topics, which carry that same name as their parent.
                        val topicName = getString(topicElement, "topic")
                        // add the parent topic to the list
                        forYouTopicList.add(
                            ForYouTopic(
                                topicName,
                                getString(topicElement, "alternate_name"),
                                true,
                                topicName
                            )
                        )
                        // add the sub-topics to the list
                        val subTopicsArray = getJsonArray(topicElement, "sub_topics")
                        for (subElement in subTopicsArray) {
                            if (subElement !is JsonObject) continue

                            forYouTopicList.add(
                                ForYouTopic(
                                    getString(subElement, "topic"),
                                    getString(subElement, "alternate_name"),
                                    false,
                                    topicName
                                )
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return forYouTopicList
        }

    /**
     * Get the proper name for a topic
     *
     * @param context Context
     * @param topic String
     * @return String
     */
    @JvmStatic
    fun getTopicLabel(context: Context, topic: String): String {
        if (topic == "recommended") return context.getString(R.string.recommended)

        for (lookupTopic in forYouTopics) {
            if (lookupTopic.systemName == topic) return lookupTopic.label
        }
        // An empty string is returned when no topic has a matching system name.
        return ""
    }

    /**
     * Get the list of Google Play Store product ids to use with In App Purchases.
     *
     * @return List<String>
     */
    @JvmStatic
    val subscribeProducts: List<String>
        get() {
            // The ids are cached after the first read; an empty product_ids array means the config
            // is parsed again on every access.
            if (productIds.isEmpty()) {
                try {
                    val jsonElement =
                        JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
                    val productsJsonArray = getJsonArray(
                        getJsonObject(
                            getJsonObject(jsonElement, "platforms"), "android"
                        ), "product_ids"
                    )
                    // A non-string element in product_ids throws here, leaving only the ids added
                    // before it.
                    for (productId in productsJsonArray) productIds.add(productId.asString)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            return productIds
        }

    /**
     * Get the version of the active profile
     *
     * @return Int
     */
    val activeProfileVersion: Int
        get() {
            // Version 0 is returned when the profile is missing or cannot be parsed.
            var version = 0
            try {
                val profile = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
                version = getInt(getJsonObject(profile, "package"), "version")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return version
        }

    /**
     * Get the action for the URL, if there is one, otherwise returns null
     *
     * @param url String
     * @return String?
     */
    fun getAppLinkingAction(url: String): String? {
        // Suffix checks run before the config is read, so any URL that ends in "subscribe" or
        // "login" maps to these actions even when universal_linking says otherwise.
        if (url.endsWith("subscribe")) return "subscribe"
        else if (url.endsWith("login")) return "sign-in"

        try {
            val jsonObject = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
            val appLinkingArray = getJsonArray(jsonObject, "universal_linking")
            for (element in appLinkingArray) {
                if (element !is JsonObject) continue

                val appLinkingUrl = getString(element, "url")
                // a trailing '*' matches any URL that starts with the path
                if (appLinkingUrl.endsWith("*")) {
                    val siteUrl = appLinkingUrl.substring(1, appLinkingUrl.length - 1)
                    if (url.startsWith("https://news-site.example/" + siteUrl)) return getString(
                        element, "action"
                    )
                } else {
                    val siteUrl = appLinkingUrl.substring(1)
                    if (url == "https://news-site.example/" + siteUrl) return getString(element, "action")
                }
            }
        } catch (e: Exception) {
            // A malformed profile here makes the call throw, unlike the other getters in this
            // object, which print the error and return a default.
            throw RuntimeException(e)
        }
        return null
    }

    /**
     * Get the current header logo URL from the profile
     *
     * @return String
     */
    private val headerLogoUrl: String
        get() {
            val profile = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
            return getString(getJsonObject(profile, "package"), "header_logo")
        }

    /**
     * Get the current alternate header logo URL from the profile
     *
     * @return String
     */
    private val alternativeHeaderLogoUrl: String
        get() {
            val profile = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
            return getString(getJsonObject(profile, "package"), "alternative_header_logo")
        }

    /**
     * Load the header logo into this ImageView
     */
    fun loadHeader(view: ImageView): Unit = with(view) {
        // preload with default logo
        setImageResource(R.drawable.header)

        val alternateLogoUrl = alternativeHeaderLogoUrl
        val defaultLogoUrl = headerLogoUrl

        // The alternative logo is used only for ads-free users whose config provides one;
        // otherwise the default header URL is tried.
        if (UserProfile.isAdsFreeExperience && alternateLogoUrl.isNotEmpty()) {
            Picasso.get().load(alternateLogoUrl).into(this)
        } else if (defaultLogoUrl.isNotEmpty()) {
            Picasso.get().load(defaultLogoUrl).into(this)
        }
    }

    /**
     * Check whether to show native login sheet option for the site
     *
     * @return Boolean
     */
    fun showNativeLogin(): Boolean {
        // Native login defaults to on when no experiments are available; every other experiment
        // flag defaults to off.
        return getSiteExperiments()?.nativeLogin ?: true
    }

    /**
     * Check whether to show native marketing option for the site
     *
     * @return Boolean
     */
    fun showYourStoriesMarketing(): Boolean {
        return getSiteExperiments()?.nativeMarketingYourStories ?: false
    }

    /**
     * Check whether to send shopping cart article events
     * for the site
     *
     * @return Boolean
     */
    fun sendArticleShoppingCartEvents(): Boolean {
        return getSiteExperiments()?.nativeArticleShoppingCartEvent ?: false
    }

    /**
     * Check whether to use Nielsen native tracking for the site
     *
     * @return Boolean
     */
    fun useNativeNielsenTracking(): Boolean {
        return getSiteExperiments()?.nativeNielsenTracking ?: false
    }

    /**
     * Check whether to use default Customer IO software for the site
     *
     * @return Boolean
     */
    fun useDefaultCustomerIO(): Boolean {
        return getSiteExperiments()?.nativeCustomerIO ?: false
    }

    /**
     * Check whether to hide the live indicator for the applicable video player
     *
     * @return Boolean
     */
    fun hideLiveIndicator(): Boolean {
        return getSiteExperiments()?.nativeHideLiveIndicator ?: false
    }

    /**
     * Check whether to show the request login link button
     *
     * @return Boolean
     */
    fun showRequestLoginLinkButton(): Boolean {
        return getSiteExperiments()?.nativeShowRequestLoginButton ?: false
    }

    /**
     * Check whether to use the native ads-free experience for the site
     *
     * @return Boolean
     */
    fun useNativeAdsFreeExperience(): Boolean {
        return getSiteExperiments()?.nativeAdFreeExperienceLee ?: false
    }

    /**
     * Check whether to disable automatic login for users with an active session
     *
     * @return Boolean
     */
    fun disableAutoLogin(): Boolean {
        return getSiteExperiments()?.nativeDisableAutomaticLogin ?: false
    }

    /**
     * Check whether to show static HTML for Collections item types
     *
     * @return Boolean
     */
    fun showHtmlCollections(): Boolean {
        return getSiteExperiments()?.nativeCollectionsHtml ?: false
    }

    /**
     * Clear the config data
     *
     */
    fun clearData() {
        // clearData resets the cached lists and experiments so they are read again from the stored
        // profile, and passes the reset on to the other config objects.
        forYouTopicList.clear()
        productIds.clear()
        siteExperiments = null

        NotificationConfig.clearData()
        PromptConfig.clearData()
        CustomizationConfig.clearData()
        MonetizationConfig.clearData()
        NavigationConfig.clearData()
    }
}
