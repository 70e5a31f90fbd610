/*
 * Turns JSON text from the app's network calls into model objects using Gson. Functions that take
 * a String parse it with JsonParser and then read nested objects. The other functions take an
 * already parsed JsonObject or JsonArray, and they are called either by those entry points or by
 * outside callers. Configuration data goes through several levels: parseAppConfig passes block
 * arrays to parseBlockList or parseSingleBlockOrNull, each block goes through parseBlock to
 * parseCards, and each card goes through parseCard to parseRelatedContent and parseRaceCandidates.
 * No state is shared between calls, and only parseOffers catches exceptions; the others let parse
 * or type errors propagate to the caller.
 */
package com.callavia.android.utilities.network

import android.graphics.Color
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.model.Author
import com.callavia.android.articledetail.model.Content
import com.callavia.android.config.model.AlertBanner
import com.callavia.android.config.model.CardBadge
import com.callavia.android.config.model.Config
import com.callavia.android.config.model.Customization
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.config.model.Monetization
import com.callavia.android.config.model.Navigation
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.config.model.SiteExperiments
import com.callavia.android.config.model.TabSettings
import com.callavia.android.electiondetail.ElectionStats
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.feed.model.Marker
import com.callavia.android.feed.model.RaceCandidate
import com.callavia.android.feed.model.RelatedContent
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility

/**
 * Builds an Article from a JSON document whose root must be an object, because asJsonObject throws
 * IllegalStateException for any other root. Malformed text makes parseString throw before any
 * field is read.
 */
fun parseArticle(jsonString: String) : Article {
    val element = JsonParser.parseString(jsonString.toString())
    val json = element.asJsonObject

    val id = json.getString("id")
    val title = json.getString("title")
    val byline = json.getString("byline")
    val type = json.getString("type")
    val url = json.getString("url")
    val canonicalUrl = json.getString("canonical_url")
    val startTime = json.getString("start_time")
    // The content element is kept as a raw JsonElement rather than a string, because it may be a
    // plain string or an array of fragments. Gson's get returns null when the key is absent.
    // Flattening the content into a string is done separately, by parseArticleContent.
    val content = json.get("content")
    // Flags are read as a string array here, while parseCard reads its flags field as a single
    // string. The two payloads are not interchangeable.
    val flags = json.getStringArray("flags")
    val summary = json.getString("summary")
    val source = json.getString("source")
    val resourceUrl = json.getString("resource_url")
    val hideHeadlines = json.getBoolean("hide_headlines")
    // Always false for an article built here; nothing in the JSON sets it.
    val isIncremental = false
    val updateTime = json.getString("update_time")

    // Only the url inside preview_image and the type inside video_metadata are kept; every other
    // field of those objects is dropped.
    val previewImage = json.getJsonObject("preview_image")
    val previewImageUrl = previewImage.getString("url")
    val videoMetadata = json.getJsonObject("video_metadata")
    val videoMetadataType = videoMetadata.getString("type")
    val tags = json.getJsonObject("tags")
    // Keywords and sections are nested under the tags object, not at the root.
    val keywords = tags.getStringArray("keyword")
    val sections = tags.getStringArray("section")
    val relationships = json.getJsonObject("relationships")
    val childArray = relationships.getJsonArray("child")
    // Children come from relationships.child. Entries that are not objects are skipped, so a mixed
    // array gives fewer children than elements.
    val children = parseChildren(childArray)
    val authorsArray = json.getJsonArray("authors")
    val authors = parseAuthors(authorsArray)
    val access = json.getString("access")
    // Arguments are positional, so their order must match the Article constructor exactly.
    // Swapping two String arguments still compiles.
    return Article(id, title, byline, type, url, canonicalUrl, startTime, content, flags, summary, source, resourceUrl, hideHeadlines, isIncremental, updateTime, previewImageUrl, videoMetadataType, keywords, sections, children, authors, access)
}

/**
 * Keeps only object elements and reads id and asset_type from each. For example,
 * [{"id":"a","asset_type":"video"}, "x"] gives one Child.
 */
private fun parseChildren(json: JsonArray) : List<Article.Child>{
    val result = mutableListOf<Article.Child>()

    // The when has no else branch, so primitives, nulls and nested arrays are ignored silently
    // rather than failing.
    json.forEach { element ->
        when (element) {
            is JsonObject -> {
                val child = Article.Child(element.getString("id"), element.getString("asset_type"))
                result.add(child)
            }
        }
    }
    return result
}

/**
 * Works like parseChildren: each object element becomes one Author with seven string fields, and
 * anything else is skipped.
 */
private fun parseAuthors(json: JsonArray) : List<Author>{
    val result = mutableListOf<Author>()

    json.forEach { element ->
        when (element) {
            is JsonObject -> {
                // The seven values are positional and must follow the Author constructor order,
                // from id through avatar_url.
                val author = Author(element.getString("id"),
                    element.getString("screen_name"),
                    element.getString("first_name"),
                    element.getString("last_name"),
                    element.getString("email"),
                    element.getString("title"),
                    element.getString("avatar_url"))
                result.add(author)
            }
        }
    }
    return result
}

/**
 * Flattens the content field into one string and collects display properties from several nested
 * objects. The first_asset, relationships and properties objects are all read, so the input needs
 * each of them.
 */
fun parseArticleContent(json: JsonObject) : Content {
    val contentElement = json.get("content")
    // A string is used as it is. An array is joined in order. Anything else, including an object,
    // JSON null or a missing key, becomes an empty string.
    val content = when (contentElement){
        is JsonPrimitive -> contentElement.asString
        is JsonArray -> {
            // Fragments are appended with no separator. For example, ["<p>a</p>",
            // {"content":"<p>b</p>"}] becomes "<p>a</p><p>b</p>".
            val sb = StringBuilder()
            contentElement.forEach { element ->
                val content = when (element){
                    is JsonPrimitive -> {
                        element.asString
                    }
                    else -> {
                        // Any element that is not a primitive is treated as an object with its own
                        // content field. A JSON null or a nested array here makes asJsonObject
                        // throw.
                        element.asJsonObject.getString("content")
                    }
                }
                sb.append(content)
            }
            sb.toString()
        }
        else -> ""
    }

    val type = json.getString("type")
    val title = json.getString("title")
    val format = json.getString("format")
    // The asset URL sits three levels deep, at first_asset.properties.resource_url.url.
    val firstAsset = json.getJsonObject("first_asset")
    val properties = firstAsset.getJsonObject("properties")
    val resourceUrl = properties.getJsonObject("resource_url")
    val firstAssetUrl = resourceUrl.getString("url")
    // Items are read as a string array, and so are the child relationship ids. Relationships are
    // not parsed into objects the way parseArticle does it.
    val items = json.getStringArray("items")
    val relationships = json.getJsonObject("relationships")
    val childRelationships = relationships.getStringArray("child")
    // The properties object is looked up again for each of the five values that follow. All of
    // them come from the same object.
    val assetType = json.getJsonObject("properties").getString("asset_type")
    val assetId = json.getJsonObject("properties").getString("asset_id")
    val resourceUrl2 = json.getJsonObject("properties").getString("resource_url")
    val propType = json.getJsonObject("properties").getString("type")
    val presentation = json.getJsonObject("properties").getString("presentation")
    val html = json.getJsonObject("properties").getString("html")
    // Constructor order differs from read order: presentation is passed before resourceUrl2 and
    // propType. That order must match Content's parameters.
    return Content(type, title, content, format, firstAssetUrl, items, childRelationships, assetType, assetId, presentation, resourceUrl2, propType, html)
}

/**
 * Builds the app Config from the full configuration document. Most fields come from the setup
 * object; paywall, weather, block feeds, topics, links and the alert banner come from their own
 * top-level objects.
 */
fun parseAppConfig(jsonString: String) : Config {
    val element = JsonParser.parseString(jsonString.toString())
    val json = element.asJsonObject
    val setup = json.getJsonObject("setup")
    val launchAction = setup.getString("launch_action")
    val launchAdUnit = setup.getString("launch_ad_unit")

    val backgroundConfigColor = setup.getString("background_color")
    // Background, header and both accent colors are converted by Utility.parseColor, while
    // menu_color and menu_label_color stay raw strings.
    val backgroundColor = Utility.parseColor(backgroundConfigColor)
    val textConfigColor = setup.getString("text_color")
    // Only the exact string "dark" gives black text. Any other value, such as "light", "Dark" or
    // an empty value, gives white. The same rule applies to header and menu text colors below.
    val textColor = if (textConfigColor == "dark") Color.BLACK else Color.WHITE
    val headerConfigColor = setup.getString("header_color")
    val headerColor = Utility.parseColor(headerConfigColor)
    val headerTextConfigColor = setup.getString("header_text_color")
    val headerTextColor = if (headerTextConfigColor == "dark") Color.BLACK else Color.WHITE
    val menuColor = setup.getString("menu_color")
    val menuLabelColor = setup.getString("menu_label_color")
    val menuLabelTopics = setup.getString("menu_label_topics")
    val menuLabelMoreLinks = setup.getString("menu_label_more_links")
    val menuLabelInfo = setup.getString("menu_label_info")
    val menuConfigColor = setup.getString("menu_text_color")
    val menuTextColor = if (menuConfigColor == "dark") Color.BLACK else Color.WHITE
    val accentBgConfigColor = setup.getString("accent_color")
    val accentBgColor = Utility.parseColor(accentBgConfigColor)
    val accentTextConfigColor = setup.getString("accent_color_text")
    val accentTextColor = Utility.parseColor(accentTextConfigColor)
    val accentBar = setup.getString("accent_bar")
    val loginDisplay = setup.getString("login_display")
    val aboutText = setup.getString("about_text")
    val aboutUrl = setup.getString("about_url")
    val submitFeedbackEmail = setup.getString("submit_feedback_email")
    val privacyText = setup.getString("privacy_text")
    val privacyUrl = setup.getString("privacy_url")
    val termsText = setup.getString("terms_text")
    val termsUrl = setup.getString("terms_url")
    val bannerAdUnit = setup.getString("banner_ad_unit")
    val videoAdParams = setup.getString("video_ad_params")
    val splashAd = setup.getString("splash_ad")
    // The banner interval is read as an int, and its display value is read separately as a string.
    val bannerAdInterval = setup.getInt("banner_ad_interval")
    val bannerAdIntervalDisplay = setup.getString("banner_ad_interval_display")
    val videoAdInterval = setup.getInt("video_ad_interval")
    val videoAdUnit = setup.getString("video_ad_unit")
    val weatherPageUrl = setup.getString("weather_page_url")
    val weatherBug = setup.getBoolean("weather_bug")
    // Sticky and interstitial ad settings are nested objects within setup, not flat keys.
    val stickyAd = setup.getJsonObject("sticky_ad")
    val stickyTopicAdUnit = stickyAd.getString("topic_ad_unit")
    val stickyAssetAdUnit = stickyAd.getString("asset_ad_unit")
    val interstitialAd = setup.getJsonObject("interstitial_ad")
    val interstitialUnit = interstitialAd.getString("unit")
    val interstitialInterval = interstitialAd.getInt("interval")
    val paywall = json.getJsonObject("paywall")
    val paywallDescription = paywall.getString("paywall_description")
    val weather = json.getJsonObject("weather")
    val weatherZipcode = weather.getString("zipcode")
    val weatherNativePage = weather.getBoolean("native_page")
    val pinnedContent = json.getJsonObject("pinned_content")
    // Pinned content and breaking news each hold a blocks array, but only its first element is
    // used, through parseSingleBlockOrNull below.
    val pinnedBlocks = pinnedContent.getJsonArray("blocks")

    val breakingNews = json.getJsonObject("breaking_news")
    val breakingNewsBlocks = breakingNews.getJsonArray("blocks")

    val assetFeed = json.getJsonObject("asset_feed")
    // The asset feed keeps every object block in its array, in order.
    val assetFeedBlocks = assetFeed.getJsonArray("blocks")

    val sectionTopics = json.getJsonArray("topics")
    // Topics and more_links share one shape, so both go through parseSectionTopics.
    val moreLinks = json.getJsonArray("more_links")
    val alertBanner = json.getJsonObject("alert_banner")

    // The first argument is a fixed literal rather than a value from the JSON. All other arguments
    // are positional and must stay in the Config constructor order.
    return Config("e436b1ac-76f8-11ed-b63a-2397e4fbc341", launchAction, launchAdUnit, backgroundColor, textColor, headerColor,
        headerTextColor,
        menuColor, menuLabelColor, menuLabelTopics, menuLabelMoreLinks, menuLabelInfo, menuTextColor, accentBar, accentBgColor, accentTextColor, loginDisplay, aboutText, aboutUrl,
        submitFeedbackEmail, privacyText, privacyUrl, termsText, termsUrl, bannerAdUnit, videoAdParams, splashAd, bannerAdInterval, bannerAdIntervalDisplay, videoAdInterval,
        videoAdUnit, weatherPageUrl, weatherBug, stickyTopicAdUnit, stickyAssetAdUnit, interstitialUnit, interstitialInterval, paywallDescription,
        weatherZipcode, weatherNativePage, parseSingleBlockOrNull(pinnedBlocks), parseSingleBlockOrNull(breakingNewsBlocks),
        parseBlockList(assetFeedBlocks), parseSectionTopics(sectionTopics), parseSectionTopics(moreLinks), parseAlertBanner(alertBanner))
}
/**
 * Maps thirteen string fields of the alert banner object, in a fixed positional order, to
 * AlertBanner. No field is converted or defaulted here.
 */
fun parseAlertBanner(json: JsonObject) : AlertBanner{
    return  AlertBanner(
        json.getString("feed"),
        json.getString("url"),
        json.getString("audio_url"),
        json.getString("background"),
        json.getString("color"),
        json.getString("text"),
        json.getString("label_text"),
        json.getString("label_color"),
        json.getString("label_background"),
        json.getString("inactive_text"),
        json.getString("inactive_color"),
        json.getString("inactive_background"),
        json.getString("video_player"))
}
/**
 * Turns each object in a topics or links array into a SectionTopic and skips elements that are not
 * objects.
 */
fun parseSectionTopics(array: JsonArray) : List<SectionTopic>{
    val result = mutableListOf<SectionTopic>()

    array.forEach { element ->
        when (element) {
            is JsonObject -> {
                val title = element.getString("title")
                val url = element.getString("url")
                val feedUrl = element.getString("feed_url")
                val webkitView = element.getBoolean("webkit_view")
                val webkitViewDisplay = element.getString("webkit_view_display")
                val icon = element.getString("icon")
                // feedUrl is passed before url, which differs from the order in which they are
                // read, so this order follows the SectionTopic constructor.
                result.add(SectionTopic(title, feedUrl, url, webkitView, webkitViewDisplay, icon))
            }
        }
    }
    return result
}

/**
 * Parses every object element as a Block, in order. Non-object elements are dropped, so an empty
 * or all-primitive array gives an empty list.
 */
fun parseBlockList(array: JsonArray) : List<Block>{
    val result = mutableListOf<Block>()
    array.forEach { element ->
        when (element){
            is JsonObject -> {
                val block = parseBlock(element)
                result.add(block)
            }
        }
    }
    return result
}

/**
 * Returns null for an empty array or when the first element is not an object. Otherwise it parses
 * only that first element, and any later elements are ignored. For example, [{...}, {...}] gives
 * one Block built from the first object.
 */
fun parseSingleBlockOrNull(array: JsonArray) : Block? {
    return if (array.isEmpty) null
    else {
        when (array[0]){
            is JsonObject -> parseBlock(array[0].asJsonObject)
            else -> null
        }
    }
}

/**
 * Builds a Block from one block object: styling strings, an ad_unit object, three enabled flags,
 * notification topic names and the block's cards.
 */
fun parseBlock(json: JsonObject) : Block {
    val id = json.getString("id")
    val title = json.getString("title")
    val subtitle = json.getString("subtitle")
    val style = json.getString("style")
    val backgroundColor = json.getString("background_color")
    val textColor = json.getString("text_color")
    val accentBar = json.getString("accent_bar")
    val accentColor = json.getString("accent_color")
    val accentColorText = json.getString("accent_color_text")
    val position = json.getString("pos")
    val unit = json.getString("unit")
    val textColorSecondary = json.getString("text_color_secondary")
    val textColorCondition = json.getString("text_color_condition")
    val textColorValue = json.getString("text_color_value")
    val textRectSelected = json.getString("text_rectangle_selected")
    val textRectUnselected = json.getString("text_rectangle_unselected")
    val bgRectSelected = json.getString("bg_rectangle_selected")
    val bgRectUnselected = json.getString("bg_rectangle_unselected")
    val bgDetails = json.getString("bg_details")
    val textDetails = json.getString("text_details")
    val arrowColor = json.getString("arrow_color")
    val cardColor = json.getString("card_color")
    val textTitle = json.getString("text_title")
    val textTitleAlign = json.getString("text_title_align")
    val text = json.getString("text")
    val link = json.getString("link")
    val textTitleColor = json.getString("text_title_color")
    val img = json.getString("img")
    // The ad_unit object must be present; its unit, video_ad_unit and interval become the block's
    // ad settings.
    val adUnit = json.getJsonObject("ad_unit")
    val unit2 = adUnit.getString("unit")
    val videoAdUnit = adUnit.getString("video_ad_unit")
    val interval = adUnit.getInt("interval")
    // Only the exact string "enabled" counts as true. "disabled", "Enabled" or any other value
    // gives false.
    val showRelated = json.getString("show_related") == "enabled"
    val showProfile = json.getString("show_profile") == "enabled"
    val showImg = json.getString("show_img") == "enabled"
    val barColor1 = json.getString("bar_color_primary")
    val barColor2  = json.getString("bar_color_secondary")
    val barColor3 = json.getString("bar_color_tertiary")
    val topics = json.getJsonArray("notification_topics")
    // Keeps only the topic string of each entry. Every entry must be an object, because
    // asJsonObject throws on a primitive or null, unlike the array parsers that skip such
    // elements.
    val notificationTopics = topics.map {
        it.asJsonObject.getString("topic")
    }
    val assets = json.getJsonArray("assets")
    // Cards are copied into a mutable list, so the resulting Block holds a list that can be
    // changed.
    val cards = parseCards(assets).toMutableList()
    return Block(id,
        title,
        subtitle,
        style,
        backgroundColor,
        textColor,
        accentBar,
        accentColor,
        accentColorText,
        position,
        unit,
        textColorSecondary,
        textColorCondition,
        textColorValue,
        textRectSelected,
        textRectUnselected,
        bgRectSelected,
        bgRectUnselected,
        bgDetails,
        textDetails,
        arrowColor,
        cardColor,
        textTitle,
        textTitleAlign,
        text,
        link,
        textTitleColor,
        img,
        unit2,
        videoAdUnit,
        interval,
        showRelated,
        showProfile,
        showImg,
        barColor1,
        barColor2,
        barColor3,
        notificationTopics,
        cards)

}

/**
 * Turns each object in the assets array into one Card. Other elements map to an empty list, so
 * flatMap leaves them out.
 */
fun parseCards(array: JsonArray) : List<com.callavia.android.feed.model.Card>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> {
                val card = parseCard(element)
                listOf(card)
            }
            else -> listOf()
        }
    }
}

/**
 * Builds a Card from string fields plus two nested lists. Keywords and flags are single strings
 * here, and the publish date key is camel-case pubDate.
 */
fun parseCard(json: JsonObject): Card{
    return Card(json.getString("title"),
        json.getString("uuid"),
        json.getString("asset_type"),
        json.getString("type"),
        json.getString("asset_icon"),
        json.getString("source"),
        json.getString("pubDate"),
        json.getString("url"),
        json.getString("keywords"),
        json.getString("flags"),
        json.getString("thumbnail"),
        json.getString("thumb_orientation"),
        json.getString("resource_url"),
        json.getString("summary"),
        parseRelatedContent(json.getJsonArray("related_content")),
        parseRaceCandidates(json.getJsonArray("children")))
}

/**
 * Keeps title, url and uuid of each related content object and skips elements that are not
 * objects.
 */
fun parseRelatedContent(array: JsonArray) : List<RelatedContent>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> listOf(RelatedContent(element.getString("title"), element.getString("url"), element.getString("uuid")))
            else -> listOf()
        }
    }
}
/**
 * Builds a RaceCandidate from each object in the card's children array. Incumbency, vote count and
 * percentage come from the nested vote_totals object, which must be present for each candidate.
 */
fun parseRaceCandidates(array: JsonArray) :List<RaceCandidate>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> listOf(
                RaceCandidate(
                    element.getString("uuid"),
                    element.getString("title"),
                    element.getString("candidate_image"),
                    element.getJsonObject("vote_totals").getBoolean("incumbent"),
                    element.getJsonObject("vote_totals").getInt("votes_tot"),
                    element.getJsonObject("vote_totals").getDouble("votes_pct")
                ))
            else -> listOf()
        }
    }
}

/**
 * Turns each schedule object into a LiveSchedule with end, title, begin, key and url, in that
 * order. Entries that are not objects are dropped.
 */
fun parseLiveSchedule(array: JsonArray) : List<LiveSchedule>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> listOf(
                LiveSchedule(
                    element.getString("end"),
                    element.getString("title"),
                    element.getString("begin"),
                    element.getString("key"),
                    element.getString("url")))
            else -> listOf()
        }
    }
}

/**
 * Turns each object into a NotificationTopic. user_segment is read as an int, and sections is
 * passed on as a raw JsonArray without parsing.
 */
fun parseNotificationTopics(array: JsonArray) : List<NotificationTopic>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> listOf(
                NotificationTopic(
                    element.getString("id"),
                    element.getString("label"),
                    element.getString("description"),
                    element.getInt("user_segment"),
                    element.getJsonArray("sections")))
            else -> listOf()
        }
    }
}
/**
 * Builds one Marker per object entry. duration and seconds are ints, so a watch position is kept
 * in whole units as the JSON gives it.
 */
fun parseContinueWatchingMarkers(array: JsonArray) : List<Marker>{
    return array.flatMap { element ->
        when (element){
            is JsonObject -> listOf(
                Marker(
                    element.getString("resource_url"),
                    element.getString("resource_update_time"),
                    element.getString("asset_id"),
                    element.getString("video_provider"),
                    element.getInt("duration"),
                    element.getInt("seconds"),
                    element.getString("asset_title"),
                    element.getString("asset_summary"),
                    element.getString("preview_url")
                )
            )
            else -> listOf()
        }
    }
}

/**
 * Builds Customization from eight groups under the customization object. Most on/off settings are
 * ints where only 1 means true, so 0, 2 or -1 all read as off.
 */
fun parseCustomization(profileConfig: String) : Customization {
    val element = JsonParser.parseString(profileConfig.toString())
    val json = element.asJsonObject
    val customization = json.getJsonObject("customization")
    val blockCardSettings = customization.getJsonObject("block_card_settings")
    val sectionSettings = customization.getJsonObject("section_settings")
    val navigationElementSettings = customization.getJsonObject("navigation_element_settings")
    val articleDetailSettings = customization.getJsonObject("article_detail_settings")
    val collectionSettings = customization.getJsonObject("collection_settings")
    val generalSettings = customization.getJsonObject("general_settings")
    val analyticsSettings = customization.getJsonObject("analytics_settings")
    // The key is wrapped in extra parentheses, which does not change the lookup.
    val eedition = customization.getJsonObject(("eedition"))
    val cardBadges = blockCardSettings.getJsonArray("card_badges")
    // For example, "enable_settings": 1 gives true, while "enable_settings": 2 gives false.
    val cardEnableSettings = blockCardSettings.getInt("enable_settings") == 1
    val viewColor = blockCardSettings.getString("view_color")
    val cardBgColor = blockCardSettings.getString("card_bg_color")
    val primaryColor = blockCardSettings.getString("primary_color")
    val secondaryColor = blockCardSettings.getString("secondary_color")
    val blockTitleColor = blockCardSettings.getString("block_title_color")
    val accentColor = blockCardSettings.getString("accent_color")
    val timestampSetting = blockCardSettings.getInt("timestamp_setting")
    val sourceAppearance = blockCardSettings.getInt("source_appearance")
    val accentBarAppearance = blockCardSettings.getInt("accent_bar_appearance")
    val sectionsEnabled = sectionSettings.getInt("enable_settings") == 1
    val sectionsViewColor = sectionSettings.getString("view_color")
    val sectionsTextColor = sectionSettings.getString("text_color")
    val sectionsHeaderText = sectionSettings.getString("header_text_color")
    val sectionsCellColor = sectionSettings.getString("cell_fill_color")
    // The indicator color is read as an int, while the other section colors are strings.
    val sectionsIndicator = sectionSettings.getInt("indicator_color")
    val navigationElementsEnabled = navigationElementSettings.getInt("enable_settings") == 1
    val navigationBarFillColor = navigationElementSettings.getString("nav_bar_bg_color")
    val navigationBarTextColor = navigationElementSettings.getString("nav_bar_text_color")
    val tabBarFillColor = navigationElementSettings.getString("tab_bar_bg_color")
    val tabBarSelected = navigationElementSettings.getString("tab_bar_icon_selected_color")
    val tabBarUnselected = navigationElementSettings.getString("tab_bar_icon_unselected_color")
    val stickyAdFillColor = navigationElementSettings.getString("sticky_ad_bg_color")
    val buttonFillColor = navigationElementSettings.getString("button_color")
    val buttonTextFillColor = navigationElementSettings.getString("button_text_color")
    val articleEnabled = articleDetailSettings.getInt("enable_settings") == 1
    val articleFontStyle = articleDetailSettings.getString("font_style")
    val articleFontColor = articleDetailSettings.getString("primary_text_color")
    val articleBackground = articleDetailSettings.getString("article_background_color")
    val articleLinks = articleDetailSettings.getString("secondary_link_color")
    val articleEmbeddedBgColor = articleDetailSettings.getString("embedded_content_bg_color")
    val articleEmbeddedTextColor = articleDetailSettings.getString("embedded_content_text_color")
    val articleFooter = articleDetailSettings.getString("footer_embedded_content")
    // Related content display stays an int instead of becoming a flag, so callers can tell more
    // than two values apart.
    val articleRelated = articleDetailSettings.getInt("show_related_content")
    val articleHideAssetFlags = articleDetailSettings.getInt("hide_asset_flags") == 1
    val collectionEnabled = collectionSettings.getInt("enable_settings") == 1
    val collectionBgColor = collectionSettings.getString("background_color")
    val collectionBodyTextColor = collectionSettings.getString("body_text_color")
    val collectionCaptionTextColor = collectionSettings.getString("caption_text_color")
    val collectionGridButtonBgColor = collectionSettings.getString("grid_button_background_color")
    val collectionGridButtonIconColor = collectionSettings.getString("grid_button_icon_color")
    val collectionCellFillColor = collectionSettings.getString("grid_cell_fill_color")
    val collectionCellStrokeColor = collectionSettings.getString("grid_cell_stroke_color")
    val generalNativeNetwork = generalSettings.getInt("use_native_endpoint") == 1
    val generalNewsletters = generalSettings.getInt("enable_newsletter_subscriptions") == 1
    val generalCustomEndpoint = generalSettings.getInt("enable_custom_endpoint") == 1
    val generalCustomEndpointUrl = generalSettings.getString("custom_endpoint_url")
    val generalEnableWebLogin = generalSettings.getInt("enable_web_login") == 1
    val enableSectionSlider = generalSettings.getInt("enable_section_slider") == 1
    // The status bar is dark only for the exact string "dark".
    val showDarkStatusBar = generalSettings.getString("status_bar_appearance") == "dark"
    val androidMinVersion = generalSettings.getString("android_min_version")
    val htmlMode = generalSettings.getInt("html_mode") == 1
    val enableChartbeat = analyticsSettings.getInt("enable_chartbeat_analytics") == 1
    val chartbeatAnalyticsId = analyticsSettings.getString("chartbeat_analytics_id")
    val chartbeatAnalyticsDomain = analyticsSettings.getString("chartbeat_analytics_domain")
    val enableJourneysAnalytics = analyticsSettings.getInt("enable_customer_io") == 1
    val customerIoSiteId = analyticsSettings.getString("customer_io_site_id")
    val customerIoJourneysApiKey = analyticsSettings.getString("customer_io_journeys_api_key")
    val enableOsana = analyticsSettings.getInt("enable_osana") == 1
    val AdobeAnalyticsCustomerId = analyticsSettings.getString("osana_customer_id")
    val AdobeAnalyticsAppName = analyticsSettings.getString("osana_configuration_id")
    val AdobeAnalyticsEndpoint = analyticsSettings.getString("osana_consent_domain")
    val hidePrintShare = eedition.getInt("hide_print_share") == 1
    // Badges are parsed last, from the card_badges array of block_card_settings.
    val badges = parseCardBadges(cardBadges)
    // Arguments are positional: articleLinks comes before articleBackground, and the endpoint URL
    // comes before its enable flag, so this order must match the constructor rather than the order
    // of the reads above.
    return Customization(
        cardEnableSettings,
        viewColor,
        cardBgColor,
        primaryColor,
        secondaryColor,
        blockTitleColor,
        accentColor,
        timestampSetting,
        sourceAppearance,
        accentBarAppearance,
        sectionsEnabled,
        sectionsViewColor,
        sectionsTextColor,
        sectionsHeaderText,
        sectionsCellColor,
        sectionsIndicator,
        navigationElementsEnabled,
        navigationBarFillColor,
        navigationBarTextColor,
        tabBarFillColor,
        tabBarSelected,
        tabBarUnselected,
        stickyAdFillColor,
        buttonFillColor,
        buttonTextFillColor,
        articleEnabled,
        articleFontStyle,
        articleFontColor,
        articleLinks,
        articleBackground,
        articleEmbeddedBgColor,
        articleEmbeddedTextColor,
        articleFooter,
        articleRelated,
        articleHideAssetFlags,
        collectionEnabled,
        collectionBgColor,
        collectionBodyTextColor,
        collectionCaptionTextColor,
        collectionGridButtonBgColor,
        collectionGridButtonIconColor,
        collectionCellFillColor,
        collectionCellStrokeColor,
        generalNativeNetwork,
        generalCustomEndpointUrl,
        generalCustomEndpoint,
        generalNewsletters,
        generalEnableWebLogin,
        enableSectionSlider,
        androidMinVersion,
        showDarkStatusBar,
        htmlMode,
        enableChartbeat,
        chartbeatAnalyticsId,
        chartbeatAnalyticsDomain,
        enableJourneysAnalytics,
        customerIoSiteId,
        customerIoJourneysApiKey,
        enableOsana,
        AdobeAnalyticsCustomerId,
        AdobeAnalyticsAppName,
        AdobeAnalyticsEndpoint,
        hidePrintShare,
        badges
    )
}
/**
 * Maps each badge object to a CardBadge, with cb_active == 1 as the active flag. Every entry must
 * be an object, because asJsonObject throws on anything else.
 */
fun parseCardBadges(cardBadges: JsonArray) :List<CardBadge> {
    return cardBadges.map {
        val badge = it.asJsonObject
        val id = badge.getString("id")
        val image = badge.getString("cb_image")
        val title = badge.getString("cb_title")
        val active = badge.getInt("cb_active") == 1
        val keyword = badge.getString("cb_keyword")
        val description = badge.getString("cb_description")
        val imageUrl = badge.getString("cb_image_url")

        CardBadge(id, image, title, active, keyword, description, imageUrl)
    }
}

/**
 * Reads ad settings for article, media and e-edition pages from the monetization object. Each
 * group has its own enable_settings flag, where 1 means on.
 */
fun parseMonetization(config: String) : Monetization {
    val element = JsonParser.parseString(config)
    val json = element.asJsonObject
    val monetizationJson = json.getJsonObject("monetization")
    val articlePageAds = monetizationJson.getJsonObject("article_page_ads")
    val mediaPageAds = monetizationJson.getJsonObject("media_page_ads")
    val eeditionPageAds = monetizationJson.getJsonObject("eedition_page_ads")
    // Each group gives an enable flag, an ad unit string and an int interval; the article group
    // also gives an ad type.
    return Monetization(articlePageAds.getInt("enable_settings") == 1,
        articlePageAds.getString("inline_article_ad_unit"),
        articlePageAds.getInt("inline_article_interval"),
        articlePageAds.getString("inline_article_type"),
        mediaPageAds.getInt("enable_settings") == 1,
        mediaPageAds.getString("collection_page_ad_unit"),
        mediaPageAds.getInt("collection_page_interval"),
        eeditionPageAds.getInt("enable_settings") == 1,
        eeditionPageAds.getString("eedition_reader_sticky_ad_unit"),
        eeditionPageAds.getInt("eedition_reader_sticky_ad_interval")
    )
}

/**
 * Reads feature flags from the site_experiments object. The first flag has a default value; every
 * other flag is read directly, so it depends on the key being present in the JSON.
 */
fun parseSiteExperiments(config: String) : SiteExperiments {
    val element = JsonParser.parseString(config)
    val json = element.asJsonObject
    val experiments = json.getJsonObject("site_experiments")
    return SiteExperiments(
        // native login is on unless the config explicitly provides the flag
        if (experiments.has("native_login")) experiments.getBoolean("native_login") else true,
        experiments.getBoolean( "native_marketing_your_stories"),
        experiments.getBoolean( "native_article_shopping_cart_event"),
        experiments.getBoolean( "native_nielsen_tracking"),
        experiments.getBoolean( "native_customer_io"),
        experiments.getBoolean( "native_hide_live_indicator"),
        experiments.getBoolean( "native_show_request_login_btn"),
        experiments.getBoolean( "native_ad_free_experience_lee"),
        experiments.getBoolean( "native_disable_automatic_login"),
        experiments.getBoolean( "native_collections_html"),
    )
}

/**
 * Builds Navigation from eight objects under navigation: tabs, general, login, notification,
 * topics, weather, reader experience and subscription. Each appearance setting is an int where
 * only 1 means shown.
 */
fun parseNavigation(config: String) : Navigation {
    val element = JsonParser.parseString(config)
    val json = element.asJsonObject
    val navigation = json.getJsonObject("navigation")
    val tabs = navigation.getJsonObject("tabs")
    val general = navigation.getJsonObject("general")
    val loginSubscribe = navigation.getJsonObject("login_subscribe")
    val notification = navigation.getJsonObject("notification")
    val selectTopics = navigation.getJsonObject("select_topics")
    val enableWeather = navigation.getJsonObject("enable_weather")
    val readerExperience = navigation.getJsonObject("reader_experience")
    val subscription = navigation.getJsonObject("subscription")
    // The onboarding screens share a field pattern: cover image, header title and description,
    // call-to-action title and subtitle, and button text. These are passed positionally, so their
    // order must match the Navigation constructor.
    return Navigation(
        parseTabSettings(tabs),
        general.getInt("on_boarding") == 1,
        general.getInt("require_account") == 1,
        loginSubscribe.getInt("login_appearance") == 1,
        loginSubscribe.getString("login_title"),
        loginSubscribe.getString("login_description"),
        loginSubscribe.getString("remember_me"),
        notification.getInt("notification_appearance") == 1,
        notification.getString("cover_image"),
        notification.getString("header_title"),
        notification.getString("header_description"),
        notification.getString("ctr_title"),
        notification.getString("ctr_subtitle"),
        notification.getString("notification_register_button_text"),
        selectTopics.getInt("topics_appearance") == 1,
        selectTopics.getString("cover_image"),
        selectTopics.getString("header_title"),
        selectTopics.getString("header_description"),
        selectTopics.getString("ctr_title"),
        selectTopics.getString("ctr_subtitle"),
        selectTopics.getString("topics_register_button_text"),
        enableWeather.getInt("weather_appearance") == 1,
        enableWeather.getString("cover_image"),
        enableWeather.getString("header_title"),
        enableWeather.getString("header_description"),
        enableWeather.getString("ctr_title"),
        enableWeather.getString("ctr_subtitle"),
        enableWeather.getString("weather_register_button_text"),
        readerExperience.getInt("reader_appearance") == 1,
        readerExperience.getString("landing_1_title"),
        readerExperience.getString("landing_1_description"),
        readerExperience.getString("landing_2_title"),
        readerExperience.getString("landing_2_description"),
        subscription.getString("cover_image"),
        subscription.getString("subscribe_title"),
        subscription.getString("subscribe_subtitle"),
        subscription.getString("offer_page_style"),
        subscription.getString("details_title"),
        subscription.getString("details_subtitle"),
        subscription.getString("disclaimer"),
    )
}
/**
 * Collects tabs from the fixed keys tab1 to tab5, in that order. Missing keys and tabs with an
 * empty type are left out, and keys beyond tab5 are ignored.
 */
fun parseTabSettings(json: JsonObject) : List<TabSettings>{
    val result = mutableListOf<TabSettings>()
    if (json.has("tab1")) {
        val tab1= parseTab(json.getJsonObject("tab1"))
        // For example, if tab1 has type "home" and tab2 has type "", the result holds only tab1
        // and has size 1.
        if (tab1.type.isNotEmpty()) result.add(tab1)
    }
    if (json.has("tab2")){
        val tab2=  parseTab(json.getJsonObject("tab2"))
        if (tab2.type.isNotEmpty()) result.add(tab2)
    }
    if (json.has("tab3")){
        val tab3=  parseTab(json.getJsonObject("tab3"))
        if (tab3.type.isNotEmpty()) result.add(tab3)
    }
    if (json.has("tab4")){
        val tab4 =  parseTab(json.getJsonObject("tab4"))
        if (tab4.type.isNotEmpty()) result.add(tab4)
    }
    if (json.has("tab5")){
        val tab5 = parseTab(json.getJsonObject("tab5"))
        if (tab5.type.isNotEmpty()) result.add(tab5)
    }
    return result
}
/**
 * Reads the title, type and click_url strings of one tab object.
 */
fun parseTab(json: JsonObject) : TabSettings {
    return TabSettings(
        json.getString("title"), json.getString("type"), json.getString(("click_url"))
    )
}

/**
 * Builds ElectionStats from identity fields and the preview image's url, width and height. The
 * image size is read as ints.
 */
fun parseElectionStats(json: JsonObject) : ElectionStats{

    val previewImage = json.getJsonObject("preview_image")
    return ElectionStats(json.getString("uuid"), json.getString("type"), json.getString("title"), json.getString("description"),
        previewImage.getString("url"), previewImage.getInt("width"), previewImage.getInt("height")
    )
}

/**
 * Returns a list of offers, and never throws for bad input. An empty string gives an empty list
 * without parsing.
 */
fun parseOffers(json: String) : List<Offer>{
    val result = mutableListOf<Offer>()
    if (json.isEmpty()) {
        return result
    } else {
        // Malformed JSON, a missing offer_config object or a non-object offer entry throws inside
        // this block. The error is printed and the offers parsed so far are returned, so a failure
        // at the third offer still gives the first two.
        try {
            val offerConfig = JsonParser.parseString(json).asJsonObject
            val offers = offerConfig.getJsonObject("offer_config").getJsonArray("offers")
            // Each entry must be an object; asJsonObject throws for any other entry, which ends
            // the loop through the catch below.
            offers.forEach {
                val element = it.asJsonObject
                val id = element.getString("id")
                val serviceId = element.getString("service_id")
                val title = element.getString("title")
                val description = element.getString("description")
                val image = element.getString("image")
                val buttonText = element.getString("button_text")
                val offer = Offer(id, serviceId, title, description, image, buttonText)
                result.add(offer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    // Holds every offer parsed before any failure, in array order.
    return result
}
