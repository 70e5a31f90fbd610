/*
 * Holds the app configuration tied to one profileId as a single immutable value: display colors,
 * menu labels, about and legal links, ad unit identifiers with their intervals, weather settings,
 * and the feed content shown with them. Every field is a constructor val, so changing a setting
 * means building a new instance, for example through the generated copy.
 */
package com.callavia.android.config.model

import com.callavia.android.feed.model.Block
import com.callavia.android.sections.model.SectionTopic

/**
 * Only pinnedContent and breakingNews may be null, so readers must handle their absence; every
 * other field, including each list, must be supplied non-null, though a list may be empty. Most
 * colors are Int values, while menuColor, menuLabelColor and accentBar are kept as String.
 */
data class Config(
    val profileId: String,
    val launchAction: String,
    val launchAdUnit: String,
    val backgroundColor: Int,
    val textColor: Int,
    val headerColor: Int,
    val headerTextColor: Int,
    val menuColor: String,
    val menuLabelColor: String,
    val menuLabelTopics: String,
    val menuLabelMoreLinks: String,
    val menuLabelInformation: String,
    val menuTextColor: Int,
    val accentBar: String,
    val accentColor: Int,
    val accentTextColor: Int,
    val loginDisplay: String,
    val aboutText: String,
    val aboutURL: String,
    val feedbackEmail: String,
    val privacyTitle: String,
    val privacyURL: String,
    val termsTitle: String,
    val termsURL: String,
    val bannerAdUnit: String,
    val videoAdParams: String,
    val splashAd: String,
    val bannerAdInterval: Int,
    val bannerAdIntervalDisplay: String,
    val videoAdInterval: Int,
    val videoAdUnit: String,
    val weatherPageUrl: String,
    val weatherBug: Boolean,
    val topicAdUnit: String,
    val assetAdUnit: String,
    val interstitialAdUnit: String,
    val interstitialAdInterval: Int,
    val paywallDescription: String,
    val defaultZipcode: String,
    val nativeWeatherPage: Boolean,
    val pinnedContent: Block?,
    val breakingNews: Block?,
    val assetFeed: List<Block>,
    val topics: List<SectionTopic>,
    val moreLinks: List<SectionTopic>,
    val alertBanner: AlertBanner,
)
