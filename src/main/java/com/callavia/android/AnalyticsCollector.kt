/*
 * Sends app activity to Firebase, Segment, AppsFlyer, Chartbeat, Customer.io and Nielsen from one
 * singleton that holds no mutable state. Each method builds a payload for a service and hands it
 * to that service's SDK, reached through AppController or the SDK's own singleton. Most Firebase
 * traffic goes through sendFirebaseEvent, which adds user identifiers and trims string values
 * before logging. Each Segment track call goes through sendSegmentEvent. Methods such as
 * sendArticleEvent, loginUser and the in-app purchase helpers spread one user action across
 * several services in a fixed order, reading UserProfile and the config switches at call time.
 */
package com.callavia.android

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.chartbeat.androidsdk.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.articledetail.model.Article
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.Utility

import io.customer.sdk.CustomerIO

import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Analytic tracking class for collecting user activity data
 */
object AnalyticsCollector {
    /**
     * Category written into the Segment "Product Viewed" payload that sendArticleEvent builds when
     * an article is treated as a product.
     */
    const val CATEGORY_EDITORIAL = "editorial"
    @JvmField
    val CONTENT_DAILY_FIVE = "daily_five"
    @JvmField
    val CONTENT_SECTIONS = "sections"
    @JvmField
    val CONTENT_RELATED = "related_content"
    @JvmField
    val CONTENT_SEARCH = "search"
    @JvmField
    val CONTENT_BOOKMARK = "bookmarks"
    @JvmField
    val CONTENT_AUTHOR = "liked_author"
    @JvmField
    val CONTENT_ARTICLE_HISTORY = "reading_history"
    @JvmField
    val CONTENT_EEDITION = "e_edition"
    @JvmField
    val CONTENT_YOUR_STORIES = "your_stories"
    @JvmField
    val CONTENT_PUSH_NOTIFICATION = "push_notification"
    @JvmField
    val CONTENT_APP_LINK = "app_link"
    @JvmField
    val CONTENT_EMBEDDED = "embedded"

    /**
     * Follow-location labels, exported to Java as static fields in the same way as the content
     * labels above.
     */
    @JvmField
    val FOLLOW_ARTICLE = "Article detail"
    @JvmField
    val FOLLOW_PROFILE = "Profile page"

    /**
     * Send screen event to Firebase
     *
     * @param value Screen name for event
     */
    @JvmStatic
    fun sendScreenEvent(value: String?) {
        // value must be non-null: the !! assertion throws NullPointerException before any bundle
        // is built.
        Log.d("Screen Tracker", value!!)

        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, value)

        // Sent as Firebase's standard screen_view event through sendFirebaseEvent, so it also
        // picks up the PPID, the user fields and the 100-character trimming.
        sendFirebaseEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     * Send Firebase Analytics event
     * @param key The Firebase event to trigger
     * @param params Bundle of event params
     */
    @JvmStatic
    fun sendFirebaseEvent(key: String, params: Bundle) {
        // Every Firebase event carries the stored PPID, whether or not the user is logged in. The
        // caller's bundle is changed in place, so a bundle reused for another event keeps these
        // added keys.
        params.putString("user_ppid", Prefs.getPPID())

        // User fields are added only for logged-in users. Subscription and ad-free state are
        // encoded as the integers 1 or 0, not as booleans.
        if (UserProfile.isLoggedIn()) {
            params.putString("user_uuid", UserProfile.getUserId())
            params.putInt("user_subscription", if (UserProfile.isSubscriber()) 1 else 0)
            params.putInt("user_ad_free", if (UserProfile.isAdsFreeExperience) 1 else 0)
        }

        // Trim string params to 100 characters
        limitFirebaseEvents(params)

        // Builds a debug line such as key---a:x||b:y||. It runs after trimming, so it shows the
        // values exactly as they are sent.
        val eventString = StringBuilder()
        eventString.append(key).append("---")

        // Bundle.get returns values of any type, so ints and item lists are printed through their
        // toString.
        for (paramKey in params.keySet()) {
            eventString.append(paramKey).append(":").append(params.get(paramKey)).append("||")
        }

        Log.d("Firebase Tracker", eventString.toString())

        // Logging to Firebase is the last step, after all enrichment and trimming, on the shared
        // instance from AppController.
        AppController.getFirebaseAnalytics().logEvent(key, params)
    }

    @JvmStatic
    fun sendNotificationSubscribeEvent(
        source: String,
        name: String,
        id: String?,
        subscribe: Boolean
    ) {
        // The subscribe flag only picks between the two event names; the payload is the same
        // either way. A null id is stored as a null value and is skipped by the trimming step.
        val eventParams = Bundle()
        eventParams.putString("source", source)
        eventParams.putString("topic_name", name)
        eventParams.putString("topic_id", id)

        sendFirebaseEvent(
            if (subscribe) "notification_subscribe" else "notification_unsubscribe",
            eventParams
        )
    }

    /**
     * Initialize Segment user tracker
     */
    @JvmStatic
    fun segmentIdentify() {
        // Traits are read from UserProfile at call time, with the profile user name sent under the
        // email key. Identify ties them to UserProfile.getUserId(), so the profile must already
        // hold the logged-in user when this runs.
        val traits = Builders.buildJsonObject {
            it.put("email", UserProfile.getUserName())
            it.put("screenName", UserProfile.getScreenName())
            it.put("isSubscriber", UserProfile.isSubscriber())
        }

        Log.d("Identify Tracker", traits.toString())

        AppController.getSegmentAnalytics().identify(UserProfile.getUserId(), traits)
    }


    /**
     * Send an event to Segment tracker
     *
     * @param event  Segment event to trigger
     * @param properties JSON Object for event properties
     */
    @JvmStatic
    fun sendSegmentEvent(event: String, properties: JsonObject) {
        // Pass-through used by every Segment track call in this object. It logs the event name and
        // properties joined by a slash, then tracks them on the shared Segment instance.
        Log.d("Segment Tracker", "$event/$properties")

        val analytics = AppController.getSegmentAnalytics()
        analytics.track(event, properties)

    }

    /**
     * Send segment screen (Android activity) to segment tracker
     *
     * @param screen Screen name to set
     */
    @JvmStatic
    fun sendSegmentScreenEvent(screen: String) {
        // Records a screen name with no properties. Article screens go through
        // sendSegmentArticleScreenEvent instead, which attaches article metadata.
        Log.d("Segment Screen Tracker", screen)
        val analytics = AppController.getSegmentAnalytics()
        analytics.screen(screen)
    }

    /**
     * Send article view event to Segment, Chartbeat and Firebase trackers
     *
     * @param context Context
     * @param article Article to send
     * @param whereFrom Where the article view originated from
     * @param position List position of the article when opened (if possible)
     */
    fun sendArticleEvent(
        context: Context, article: Article, whereFrom: String, position: Int
    ) {
        // The shopping-cart "Product Viewed" event is optional per ProfileConfig. It models the
        // article as a product with quantity 0, price 0.01, an empty currency and the editorial
        // category.
        if (ProfileConfig.sendArticleShoppingCartEvents()) {
            val articleParams = Builders.buildJsonObject {
                it.put("product_id", article.id)
                it.put("name", article.title)
                it.put("url", article.url)
                it.put("position", position)
                it.put("image_url", article.previewImage)
                it.put("quantity", 0)
                it.put("category", CATEGORY_EDITORIAL)
                it.put("price", 0.01)
                it.put("brand", article.source)
                it.put("currency", "")
            }

            sendSegmentEvent("Product Viewed", articleParams)
        }

        // The Segment and Firebase screen events always run, and they run before Chartbeat. The
        // Segment helper catches its own errors; the Firebase helper does not, so an exception
        // there propagates and Chartbeat is then skipped.
        sendSegmentArticleScreenEvent(article)
        sendFirebaseArticleScreenEvent(article, whereFrom)

        if (CustomizationConfig.enableChartBeatAnalytics()) {
            // Chartbeat sits behind both a config switch and a catch-all, so any Chartbeat failure
            // is only printed.
            try {
                sendChartBeatArticleScreenEvent(context, article)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Send article view event to Chartbeat tracker
     *
     * @param context Context
     * @param article Article to send
     */
    private fun sendChartBeatArticleScreenEvent(context: Context, article: Article) {
        // Records the view by URL and title, then sets section tags and author names through
        // separate static calls on the Chartbeat Tracker.
        Log.d("Chartbeat Tracker", "${article.url}/${article.title}")

        // Send analytics to ChartBeat
        Tracker.trackView(context, article.url, article.title)
        Tracker.setSections(article.sectionTags)

        // Chartbeat 'Author' = "First Name" + " " + "Last Name"
        val authors = ArrayList<String>()
        // Each author becomes first name, one space, last name. An article with no authors sends
        // an empty list.
        article.authors.forEach {
            authors.add(it.firstName + " " + it.lastName)
        }

        Tracker.setAuthors(authors)
    }

    /**
     * Set user status in Chartbeat
     */
    @JvmStatic
    fun sendChartBeatUserStatus() {
        // Subscriber is checked first, so a user who is both subscribed and logged in is reported
        // as paid. Anonymous is the fallback when neither check holds, and any Chartbeat exception
        // is printed and swallowed.
        try {
            if (UserProfile.isSubscriber()) {
                Tracker.setUserPaid()
            } else if (UserProfile.isLoggedIn()) {
                Tracker.setUserLoggedIn()
            } else {
                Tracker.setUserAnonymous()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Send article view event to Firebase
     *
     * @param article Article to send
     * @param whereFrom Where the article view originated from
     */
    private fun sendFirebaseArticleScreenEvent(article: Article, whereFrom: String?) {
        val params = Bundle()
        // The screen name here is the article title rather than a screen class, and whereFrom is
        // reported under the "content" key.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, article.title)
        params.putString("content", whereFrom)

        // Keywords become one comma-separated string: ["a", "b"] builds "a,b," and the trailing
        // comma is removed to give "a,b". No keywords give an empty string.
        val keywords = StringBuilder()
        for (keyword in article.keywords) {
            keywords.append(keyword).append(",")
        }

        if (keywords.toString().endsWith(",")) {
            keywords.deleteCharAt(keywords.toString().length - 1)
        }

        params.putString("tags", keywords.toString())

        // Flags are joined with the same trailing-comma trim used for keywords.
        val flags = StringBuilder()
        for (flag in article.flags) {
            flags.append(flag).append(",")
        }

        if (flags.toString().endsWith(",")) {
            flags.deleteCharAt(flags.toString().length - 1)
        }

        params.putString("asset_flags", flags.toString())

        // Starts empty so that a URL that fails to parse still yields an empty asset_section_path
        // instead of aborting the event. Otherwise it holds only the path part of the URL, such as
        // /news/story.
        var path = ""
        try {
            path = URI(article.url).path
        } catch (e: Exception) {
            e.printStackTrace()
        }

        params.putString("asset_section_path", path)

        // Only the first author is reported. The email goes through Utility.sha256Hash before
        // being added, so the raw address is not placed in the bundle.
        if (article.authors.isNotEmpty()) {
            val author = article.authors[0]
            params.putString("author_eh", Utility.sha256Hash(author.email))
            params.putString("author_first_name", author.firstName)
            params.putString("author_last_name", author.lastName)
            params.putString("author_id", author.id)
            params.putString("author_title", author.title)
        }

        // Canonical URL and ID are added only when the article is flagged canonical.
        if (article.isUrlCanonical) {
            params.putString("canonical_url", article.canonicalUrl)
            params.putString("canonical_content_id", article.canonicalId)
        }

        params.putString("category", article.section)
        params.putString("content_id", article.id)
        params.putString("content_publish_date", article.startTime)
        // The hostname is a fixed string, not taken from the article URL.
        params.putString("hostname", "https://news.example/")
        params.putString("url", article.url)

        // Routed through sendFirebaseEvent, which adds user fields and cuts each string, the title
        // included, to 100 characters.
        sendFirebaseEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     * Send segment article view event to segment tracker
     *
     * @param article Article to send
     */
    private fun sendSegmentArticleScreenEvent(article: Article) {
        // The whole build sits inside a catch-all: any failure skips the Segment screen call,
        // leaving only a printed stack trace.
        try {
            val authors = ArrayList<JsonObject>()
            for (author in article.authors) {
                // Each author is built in its own try block. An author whose entry throws is left
                // out while the others are still reported.
                try {
                    authors.add(
                        Builders.buildJsonObject {
                            it.put("eh", Utility.sha256Hash(author.email))
                            it.put("first_name", author.firstName)
                            it.put("last_name", author.lastName)
                            it.put("id", author.id)
                            it.put("title", author.title)
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Keywords go in as a real JSON array here, unlike the comma-joined string sent to
            // Firebase.
            val tags = Builders.buildJsonArray {
                for (tag in article.keywords) {
                    it.add(tag)
                }
            }

            // Carries the same article fields as the Firebase event, but with every author instead
            // of only the first, plus content_type.
            val eventJson = Builders.buildJsonObject {
                it.put("authors", JsonArray(authors))
                it.put("category", article.section)
                it.put("content_id", article.id)
                it.put("content_publish_date", article.startTime)
                it.put("content_type", article.type)
                it.put("hostname", "https://news.example/")
                it.put("tags", tags)
                it.put("url", article.url)

                if (article.isUrlCanonical) {
                    it.put("canonical_url", article.canonicalUrl)
                    it.put("canonical_content_id", article.canonicalId)
                }
            }

            Log.d("Segment Article Tracker", eventJson.toString())

            val analytics = AppController.getSegmentAnalytics()
            // Sent as a Segment screen named by the article title with the metadata as properties,
            // rather than as a track event.
            analytics.screen(article.title, eventJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Send event to AppsFlyer
     * @param context Context
     * @param event Event to send
     * @param params Map of event params
     */
    @JvmStatic
    fun sendAppsFlyerEvent(context: Context?, event: String, params: Map<String, Any>) {
        // Context may be null and is passed to the AppsFlyer SDK unchanged.
        Log.d("AppsFlyer Tracker", "$event||$params")
        AppsFlyerLib.getInstance().logEvent(context, event, params)
    }

    /**
     * Set customer AppsFlyer customer ID
     *
     * @param context Context
     */
    @JvmStatic
    fun setAppsFlyerCustomerId(context: Context?) {
        with(AppsFlyerLib.getInstance()) {
            val customerId = UserProfile.getUserId()
            // context must be non-null here: the !! throws before the customer ID is set or the
            // LOGIN event is sent.
            setCustomerIdAndLogSession(customerId, context!!)

            val params = HashMap<String, Any>()
            params["is_subscriber"] = UserProfile.isSubscriber()

            // Logs an AppsFlyer LOGIN event carrying the subscriber flag, right after the customer
            // ID is set.
            sendAppsFlyerEvent(context, AFInAppEventType.LOGIN, params)
        }
    }

    /**
     * Initialize Login, AppsFlyer, Customer IO and Segment trackers
     *
     * @param context Context
     * @param calledFrom Where login was triggered
     */
    @JvmStatic
    fun loginUser(context: Context, calledFrom: String) {
        // Firebase
        val params = Bundle()
        // Every step below reads UserProfile, so the profile must already hold the logged-in user.
        // That is also why this Firebase login event gets user_uuid and subscription fields, even
        // though setUserId runs later.
        params.putString(FirebaseAnalytics.Param.METHOD, "app")
        params.putString(FirebaseAnalytics.Param.LOCATION, calledFrom)
        sendFirebaseEvent(FirebaseAnalytics.Event.LOGIN, params)

        // AppsFlyer
        setAppsFlyerCustomerId(context)

        // Segment
        segmentIdentify()

        // Customer IO
        customerIdentify(context)


        // Firebase user ID
        AppController.getFirebaseAnalytics().setUserId(UserProfile.getUserId())

        // Segment "Logged In" is the final step and carries the AppController session ID under
        // "context".
        val parameters = Builders.buildJsonObject {
            it.put("username", UserProfile.getScreenName())
            it.put("email", UserProfile.getUserName())
            it.put("context", AppController.getSessionId())
        }
        sendSegmentEvent("Logged In", parameters)
    }

    /**
     * Initialize Signup tracker
     *
     * @param context Context
     * @param calledFrom Where signup was triggered
     * @param username Email of new user
     * @param screenName Username of new user
     */
    @JvmStatic
    fun signupUser(context: Context?, calledFrom: String?, username: String?, screenName: String?) {
        // Firebase
        val params = Bundle()
        // Unlike loginUser, identity comes from the arguments rather than UserProfile, and no
        // identify or user-ID call is made on any service. The Firebase bundle still gets user
        // fields if UserProfile already reports a login.
        params.putString(FirebaseAnalytics.Param.METHOD, "app")
        params.putString(FirebaseAnalytics.Param.LOCATION, calledFrom)
        sendFirebaseEvent(FirebaseAnalytics.Event.SIGN_UP, params)

        // AppsFlyer
        val eventParams: MutableMap<String, Any> = HashMap()
        // AppsFlyer COMPLETE_REGISTRATION with the registration method fixed to "app". The
        // nullable context is forwarded as given.
        eventParams[AFInAppEventParameterName.REGISTRATION_METHOD] = "app"
        sendAppsFlyerEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventParams)

        // Segment
        val parameters = Builders.buildJsonObject {
            // The signup type is always "organic" for this event.
            it.put("type", "organic")
            it.put("email", username)
            it.put("username", screenName)
            it.put("context", AppController.getSessionId())
        }
        sendSegmentEvent("Signed up", parameters)
    }

    /**
     * Initialize user login in Customer IO analytics
     *
     * @param context Context
     */
    fun customerIdentify(context: Context) {
        // Customer.io is identified by the profile user name, the same value Segment receives as
        // email, with the user ID kept as a trait. Any exception, including one from the
        // notification check, is printed and ignored.
        try {
            val traits = HashMap<String, Any?>()
            traits["id"] = UserProfile.getUserId()
            traits["screenName"] = UserProfile.getScreenName()
            traits["isSubscriber"] = UserProfile.isSubscriber()
            // Read fresh from the OS settings on each call, so it reflects the current system
            // state.
            traits["enabledNotifications"] = areNotificationsEnabled(context)

            CustomerIO.instance().identify(UserProfile.getUserName(), traits)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Check to see if notifications are enabled from the OS settings
     *
     * @param context Context
     *
     * @return <code>true</code>  if notifications are enabled, <code>false</code> if otherwise
     */
    private fun areNotificationsEnabled(context: Context): Boolean {
        // From Android O on, notifications count as enabled only if the app-level switch is on and
        // no channel is blocked. For example, with three channels of which one has
        // IMPORTANCE_NONE, the loop returns false. Older versions use only the compat app-level
        // check.
        var enabled: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // "notification" is the value of Context.NOTIFICATION_SERVICE, so the cast to
            // NotificationManager holds.
            val notificationManager =
                context.getSystemService("notification") as NotificationManager

            enabled = notificationManager.areNotificationsEnabled()
            if (enabled) {
                for (channel in notificationManager.notificationChannels) {
                    if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                        return false
                    }
                }
            }
        } else {
            enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        return enabled
    }

    /**
     * Track following/unfollowing event
     *
     * @param id Author ID
     * @param follow <code>true</code> if followed, <code>false</code> if otherwise
     * @param whereFrom Where the event was triggered
     */
    @JvmStatic
    fun followAuthor(id: String, follow: Boolean, whereFrom: String?) {
        // The author ID and location go in unchanged; the follow flag only picks between two event
        // names that contain spaces.
        val params = Bundle()
        params.putString("author_uuid", id)
        params.putString(FirebaseAnalytics.Param.LOCATION, whereFrom)

        sendFirebaseEvent(if (follow) "Author followed" else "Author unfollowed", params)
    }

    /**
     * Initialize Nielsen channel info
     *
     * @param url URL to load as media URL
     */
    fun loadNielsenChannelInfo(url: String?) {
        // Each Nielsen method is a no-op unless ProfileConfig enables native Nielsen tracking.
        // Here the channel name is sent empty and the URL as given. A JSONException is printed and
        // the play call is skipped.
        if (ProfileConfig.useNativeNielsenTracking()) {
            try {
                val obj = JSONObject()
                    .put("channelName", "")
                    .put("mediaURL", url)

                Log.d("Nielsen Tracker Play", obj.toString())

                AppController.getNielsenAppSdkInstance().play(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Initialize Nielsen media metadata
     *
     * @param card Card of media
     * @param videoLength Length of video
     */
    fun loadNielsenMetaData(card: Card, videoLength: Long) {
        if (ProfileConfig.useNativeNielsenTracking()) {
            try {
                // program is the title cut to 25 characters. title is the title cut to 29
                // characters, a space and the MM-dd-yyyy air date, so it is at most 40 characters.
                // length goes through Utility.convertMillisToSec and is truncated to Int.
                val obj = JSONObject()
                    .put("type", "content")
                    .put("assetid", card.uuid)
                    .put("program", getNielsenContentLength(card.title, 25))
                    .put(
                        "title", getNielsenContentLength(card.title, 29)
                                + " " + formatNielsenDate(card.pubDate)
                    )
                    .put("crossId1", "")
                    .put("crossId2", "")
                    .put("length", Utility.convertMillisToSec(videoLength).toInt())
                    .put("isfullepisode", "y")
                    .put("airdate", formatNielsenDate(card.pubDate))
                    .put("adloadtype", "2")
                    .put("segB", "")
                    .put("segC", "")

                Log.d("Nielsen Tracker Load", obj.toString())

                AppController.getNielsenAppSdkInstance().loadMetadata(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Initialize Nielsen pre roll ad info
     *
     * @param assetId Ad asset ID
     * @param title Ad title
     */
    fun loadPreRollAdData(assetId: String?, title: String?) {
        if (ProfileConfig.useNativeNielsenTracking()) {
            try {
                // Preroll ad metadata uses the same loadMetadata call as content, told apart only
                // by the "preroll" type.
                val obj = JSONObject()
                    .put("type", "preroll")
                    .put("assetid", assetId)
                    .put("title", title)

                Log.d("Nielsen Tracker Ad", obj.toString())

                AppController.getNielsenAppSdkInstance().loadMetadata(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Set Nielsen playhead position
     *
     * @param progress Position to set
     */
    fun setNielsenPlayHeadPosition(progress: Int) {
        if (ProfileConfig.useNativeNielsenTracking()) {
            Log.d("Nielsen Tracker Progress", progress.toString())
            // The Int progress is widened to Long for the SDK call.
            AppController.getNielsenAppSdkInstance().setPlayheadPosition(progress.toLong())
        }
    }

    /**
     * Stop Nielsen tracker
     */
    fun stopNielsen() {
        if (ProfileConfig.useNativeNielsenTracking()) {
            Log.d("Nielsen Tracker Stop", "Stopped")
            // Stops the Nielsen session through the AppController SDK instance, only when native
            // tracking is on.
            AppController.getNielsenAppSdkInstance().stop()
        }
    }

    /**
     * End Nielsen tracker
     */
    fun endNielsen() {
        if (ProfileConfig.useNativeNielsenTracking()) {
            Log.d("Nielsen Tracker End", "Ended")
            // Ends the Nielsen session, gated by the same ProfileConfig switch as the other
            // Nielsen calls.
            AppController.getNielsenAppSdkInstance().end()
        }
    }

    /**
     * Limit Firebase events to 100 max characters
     *
     * @param bundle Bundle of params to send
     */
    private fun limitFirebaseEvents(bundle: Bundle) {
        // Only String values are touched. Ints, doubles, parcelable item arrays and null strings
        // fail the is String check and pass through. Strings inside nested item bundles are not
        // trimmed.
        for (param in bundle.keySet()) {
            if (bundle.get(param) is String) {
                var param_string = bundle.getString(param)

                // A 150-character value is replaced by its first 100 characters; values of 100 or
                // fewer are written back unchanged.
                if (param_string!!.length > 100) {
                    param_string = param_string.substring(0, 100)
                }

                // Writing back under an existing key replaces the value without adding keys to the
                // bundle.
                bundle.putString(param, param_string)
            }
        }
    }

    /**
     * Limit Nielsen string lengths
     *
     * @param nielsenText String to parse
     * @param count Max character length
     *
     * @return Formatted string
     */
    private fun getNielsenContentLength(nielsenText: String, count: Int): String {
        var nielsenText = nielsenText
        // Plain prefix cut: a 40-character title with count 25 returns its first 25 characters,
        // and strings at or under count come back unchanged.
        if (nielsenText.length > count) {
            nielsenText = nielsenText.substring(0, count)
        }
        return nielsenText
    }

    /**
     * Format article pub date to Nielsen
     *
     * @param articlePubDate Date to format
     * @return Formatted date string
     */
    private fun formatNielsenDate(articlePubDate: String?): String {
        // Defaults to the current time, so a null or unparseable date yields today's date in the
        // output format.
        var parsedDate = Date()

        // New SimpleDateFormat instances are built on every call. That class is not thread-safe,
        // and this way concurrent calls never share one.
        val knownPatterns = ArrayList<SimpleDateFormat>()

        // Patterns are tried in order: first an RFC-style date with English day and month names
        // under Locale.US, then an ISO-like timestamp with a zone offset.
        knownPatterns.add(SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US))

        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()))

        if (articlePubDate != null) {
            for (pattern in knownPatterns) {
                try {
                    // The loop stops at the first pattern that parses without throwing. A pattern
                    // that throws prints its trace and the next pattern is tried.
                    val parsed = pattern.parse(articlePubDate)
                    if (parsed != null) {
                        parsedDate = parsed
                    }
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val format = "MM-dd-yyyy"
        // Output is month-day-year with dashes, used for both the airdate field and the title
        // suffix in loadNielsenMetaData.
        val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())

        return simpleDateFormat.format(parsedDate)
    }

    /**
     * Track Products From IAP list
     *
     * @param calledFrom Where the IAP method was triggered
     * @param products Products to load
     * @param context Context
     */
    fun sendIAPProductList(calledFrom: String, products: List<ProductDetails>, context: Context) {
        // One pass over the products fills three outputs: a JSON array for Segment, item bundles
        // for Firebase and a comma list of IDs for AppsFlyer.
        val arraySegment = JSONArray()
        val items = ArrayList<Bundle>()
        val productsIds = StringBuilder()

        // Segment
        val parameters = Builders.buildJsonObject {
            // Maps the calling screen to the Segment method value: paywall stays paywall, profile
            // becomes organic, onboarding becomes landing_page, and anything else is empty.
            val offerMessage = when (calledFrom) {
                "paywall" -> {
                    "paywall"
                }

                "profile" -> {
                    "organic"
                }

                "onboarding" -> {
                    "landing_page"
                }

                else -> ""
            }

            // The loop runs inside the builder lambda, which executes before buildJsonObject
            // returns. So items and productsIds are filled by the time the Firebase and AppsFlyer
            // parts read them. A JSONException partway through keeps the products already added.
            try {
                for (index in 0 until products.size) {
                    val subProduct: ProductDetails = products[index]
                    // Pricing comes from the first phase of the first subscription offer. A
                    // product with no subscription offers gives null, so price falls back to "0"
                    // and variant and currency to empty strings.
                    val pricingPhase =
                        subProduct.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

                    val productObj = JSONObject()
                    productObj.put("product_id", subProduct.productId)
                    productObj.put("sku", subProduct.productId)
                    productObj.put("name", subProduct.title)
                    // Position is the zero-based index in the list as passed in, and it is used
                    // for both Segment and Firebase.
                    productObj.put("position", index)
                    productObj.put("quantity", 1)
                    productObj.put("category", "in_app_purchase")
                    productObj.put("price", pricingPhase?.formattedPrice ?: "0")
                    productObj.put("variant", pricingPhase?.billingPeriod ?: "")
                    productObj.put("brand", context.getString(R.string.app_name))
                    productObj.put("currency", pricingPhase?.priceCurrencyCode ?: "")

                    arraySegment.put(productObj)

                    val item = Bundle()
                    item.putString(FirebaseAnalytics.Param.ITEM_ID, subProduct.productId)
                    item.putString(FirebaseAnalytics.Param.ITEM_NAME, subProduct.title)
                    item.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store")
                    item.putInt(FirebaseAnalytics.Param.INDEX, index)
                    item.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
                    item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "in_app_purchase")
                    item.putString(FirebaseAnalytics.Param.PRICE, pricingPhase?.formattedPrice ?: "0")
                    item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, pricingPhase?.billingPeriod ?: "")
                    item.putString(FirebaseAnalytics.Param.ITEM_BRAND, context.getString(R.string.app_name))
                    item.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
                    items.add(item)

                    productsIds.append(subProduct.productId).append(",")
                }
            } catch (je: JSONException) {
                je.printStackTrace()
            }

            // The product field holds the array serialized as one JSON string, not a nested array.
            it.put("list_id", "appman_android_offers_3.0")
            it.put("category", "in_app_purchase")
            it.put("paywall_display", "inline")
            it.put("method", offerMessage)
            it.put("product", arraySegment.toString())
        }

        // The Segment list event goes first, followed by Firebase and then AppsFlyer, each using
        // data gathered in the single loop above.
        sendSegmentEvent("Product List Viewed", parameters)

        // Firebase
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_LIST_ID, "appman_android_offers_3.0")
        params.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, "Product List Viewed")
        // All item bundles go into the one VIEW_ITEM_LIST event as a parcelable list.
        params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)

        sendFirebaseEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)

        // AppsFlyer
        var productsIdsStr = productsIds.toString()
        // Drops the trailing comma: IDs a and b build "a,b," and then "a,b". An empty product list
        // stays an empty string.
        if (productsIdsStr.endsWith(",")) {
            productsIdsStr = productsIdsStr.substring(0, productsIdsStr.length - 1)
        }

        val eventParams: MutableMap<String, Any> = HashMap()
        eventParams[AFInAppEventParameterName.CONTENT_TYPE] = "IAP"
        eventParams[AFInAppEventParameterName.CONTENT_LIST] = productsIdsStr

        // AppsFlyer LIST_VIEW with content type "IAP" and the joined product IDs.
        sendAppsFlyerEvent(context, AFInAppEventType.LIST_VIEW, eventParams)
    }

    /**
     * Send IAP event when a product is added to the cart
     *
     * @param product Product added
     * @param position Position in the list
     * @param context Context
     */
    fun sendIAPAddToCartEvent(product: ProductDetails, position: Int, context: Context) {
        // Same first-offer, first-phase lookup as the product list, but missing price data falls
        // back to an empty string here.
        val pricingPhase =
            product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

        // Segment
        val properties = Builders.buildJsonObject {
            it.put("product_id", product.productId)
            it.put("sku", product.productId)
            it.put("name", product.title)
            it.put("position", position)
            it.put("quantity", 1)
            it.put("category", "in_app_purchase")
            it.put("price", pricingPhase?.formattedPrice ?: "")
            it.put("variant", pricingPhase?.billingPeriod ?: "")
            it.put("brand", context.getString(R.string.app_name))
            it.put("currency", pricingPhase?.priceCurrencyCode ?: "")
            // cart_id is the AppController session ID, so events in the same session share one
            // cart ID.
            it.put("cart_id", AppController.getSessionId())
        }

        // The same properties object is sent as three Segment events in this order, so one
        // add-to-cart action is recorded as clicked, viewed and added.
        sendSegmentEvent("Product Clicked", properties)
        sendSegmentEvent("Product Viewed", properties)
        sendSegmentEvent("Product Added", properties)

        // Firebase
        val params = Bundle()
        val item = Bundle()

        try {
            item.putString(FirebaseAnalytics.Param.ITEM_ID, product.productId)
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, product.title)
            item.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store")
            item.putInt(FirebaseAnalytics.Param.INDEX, position)
            item.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "in_app_purchase")
            item.putString(FirebaseAnalytics.Param.PRICE, pricingPhase?.formattedPrice ?: "")
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, pricingPhase?.billingPeriod ?: "")
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, context.getString(R.string.app_name))
            item.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
        } catch (je: JSONException) {
            je.printStackTrace()
        }

        params.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
        // priceAmountMicros counts millionths of the currency unit, so 4,990,000 becomes 4.99.
        // With no pricing phase the value is 0.0.
        params.putDouble(
            FirebaseAnalytics.Param.VALUE, (pricingPhase?.priceAmountMicros?.toDouble() ?: 0.0) / 1000000
        )
        // Items are wrapped in a one-element array because each cart event concerns a single
        // product.
        params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(item))

        sendFirebaseEvent(FirebaseAnalytics.Event.ADD_TO_CART, params)

        // AppsFlyer
        val eventParams = HashMap<String, Any>()
        // AppsFlyer gets the formatted price text, not a number, along with the product ID as both
        // content and content ID.
        eventParams[AFInAppEventParameterName.PRICE] = pricingPhase?.formattedPrice ?: ""
        eventParams[AFInAppEventParameterName.CONTENT] = product.productId
        eventParams[AFInAppEventParameterName.CONTENT_ID] = product.productId
        eventParams[AFInAppEventParameterName.CONTENT_TYPE] = "Subscription"

        eventParams[AFInAppEventParameterName.CURRENCY] = pricingPhase?.priceCurrencyCode ?: ""
        eventParams[AFInAppEventParameterName.QUANTITY] = 1

        sendAppsFlyerEvent(context, AFInAppEventType.ADD_TO_CART, eventParams)
    }

    /**
     * Send IAP event when a product is cancelled or removed from the cart
     *
     * @param product Product removed
     * @param position Position in the list
     * @param context Context
     */
    fun sendIAPCancelledEvent(product: ProductDetails, position: Int, context: Context) {
        // The whole method is inside a catch-all: a failure stops the services that come after it
        // but never reaches the caller. The order is Segment, then AppsFlyer, then Firebase.
        try {
            val pricingPhase =
                product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

            // Segment
            val properties = Builders.buildJsonObject {
                it.put("cart_id", AppController.getSessionId())
                it.put("product_id", product.productId)
                it.put("sku", product.productId)
                it.put("name", product.title)
                it.put("position", position)
                it.put("quantity", 1)
                it.put("category", "in_app_purchase")
                it.put("price", pricingPhase?.formattedPrice ?: "")
                it.put("variant", pricingPhase?.billingPeriod ?: "")
                it.put("brand", context.getString(R.string.app_name))
                it.put("currency", pricingPhase?.priceCurrencyCode ?: "")
            }

            sendSegmentEvent("Product Removed", properties)

            // AppsFlyer
            val eventParams = HashMap<String, Any>()
            eventParams[AFInAppEventParameterName.CONTENT_ID] = product.productId
            eventParams[AFInAppEventParameterName.CONTENT_TYPE] = "Subscription"
            // AppsFlyer receives a plain "remove_from_cart" event name rather than an
            // AFInAppEventType constant, with only the content ID and type.
            sendAppsFlyerEvent(context, "remove_from_cart", eventParams)

            // Firebase
            val params = Bundle()
            val item = Bundle()

            try {
                item.putString(FirebaseAnalytics.Param.ITEM_ID, product.productId)
                item.putString(FirebaseAnalytics.Param.ITEM_NAME, product.title)
                item.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store")
                item.putInt(FirebaseAnalytics.Param.INDEX, position)
                item.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
                item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "in_app_purchase")
                item.putString(FirebaseAnalytics.Param.PRICE, pricingPhase?.formattedPrice ?: "")
                item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, pricingPhase?.billingPeriod ?: "")
                item.putString(FirebaseAnalytics.Param.ITEM_BRAND, context.getString(R.string.app_name))
                item.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
            } catch (je: JSONException) {
                je.printStackTrace()
            }

            params.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
            // Same micros-to-units conversion as add-to-cart: 4,990,000 becomes 4.99, and a
            // missing phase gives 0.0.
            params.putDouble(FirebaseAnalytics.Param.VALUE, (pricingPhase?.priceAmountMicros?.toDouble() ?: 0.0) / 1000000)
            params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(item))

            // Firebase REMOVE_FROM_CART mirrors the add-to-cart bundle, with currency, value and
            // the single item.
            sendFirebaseEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Send IAP event when checkout is started
     *
     * @param product Product to check out
     * @param position Position in the list
     * @param context Context
     */
    fun sendIAPCheckoutEvent(product: ProductDetails, position: Int, context: Context) {
        val pricingPhase =
            product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

        // Segment
        val parameters = Builders.buildJsonObject {
            val products = JSONArray()
            try {
                val prod = JSONObject()
                prod.put("product_id", product.productId)
                prod.put("sku", product.productId)
                prod.put("name", product.title)
                prod.put("position", position)
                prod.put("quantity", 1)
                prod.put("category", "in_app_purchase")
                prod.put("price", pricingPhase?.formattedPrice ?: "")
                prod.put("variant", pricingPhase?.billingPeriod ?: "")
                prod.put("brand", context.getString(R.string.app_name))
                prod.put("currency", pricingPhase?.priceCurrencyCode ?: "")

                products.put(prod)
            } catch (je: JSONException) {
                je.printStackTrace()
            }
            // order_id is the session ID, the same value used as cart_id in the cart events, so
            // one session's events can be matched.
            it.put("order_id", AppController.getSessionId())
            it.put("affiliation", "Play Store")

            // value and revenue carry the formatted price text rather than a number, unlike the
            // numeric VALUE sent to Firebase elsewhere.
            it.put("value", pricingPhase?.formattedPrice ?: "")
            it.put("revenue", pricingPhase?.formattedPrice ?: "")
            // Products are sent as a JSON string holding a one-element array.
            it.put("products", products.toString())
        }

        sendSegmentEvent("Checkout Started", parameters)
    }

    /**
     * Send IAP event when checkout is completed
     *
     * @param purchase Purchase result
     * @param product Product purchased
     * @param position Position in the list
     * @param context Context
     */
    fun sendIAPCompletedEvent(
        purchase: Purchase,
        product: ProductDetails,
        position: Int,
        context: Context
    ) {
        val pricingPhase =
            product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

        // Segment
        val parameters = Builders.buildJsonObject {
            val products = JSONArray()
            try {
                val prod = JSONObject()
                prod.put("product_id", product.productId)
                prod.put("sku", product.productId)
                prod.put("name", product.title)
                prod.put("position", position)
                prod.put("quantity", 1)
                prod.put("category", "in_app_purchase")
                prod.put("price", pricingPhase?.formattedPrice ?: "")
                prod.put("variant", pricingPhase?.billingPeriod ?: "")
                prod.put("brand", context.getString(R.string.app_name))
                prod.put("currency", pricingPhase?.priceCurrencyCode ?: "")

                products.put(prod)
            } catch (je: JSONException) {
                je.printStackTrace()
            }
            it.put("order_id", AppController.getSessionId())
            it.put("affiliation", "Play Store")

            it.put("value", pricingPhase?.formattedPrice ?: "")
            it.put("revenue", pricingPhase?.formattedPrice ?: "")
            it.put("products", products.toString())
        }

        // Segment "Order Completed" is sent before the Firebase purchase event.
        sendSegmentEvent("Order Completed", parameters)

        // Firebase
        val params = Bundle()
        val item = Bundle()

        try {
            item.putString(FirebaseAnalytics.Param.ITEM_ID, product.productId)
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, product.title)
            item.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store")
            item.putInt(FirebaseAnalytics.Param.INDEX, position)
            item.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "in_app_purchase")
            item.putString(FirebaseAnalytics.Param.PRICE, pricingPhase?.formattedPrice ?: "")
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, pricingPhase?.billingPeriod ?: "")
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, context.getString(R.string.app_name))
            item.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
        } catch (je: JSONException) {
            je.printStackTrace()
        }

        params.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase?.priceCurrencyCode ?: "")
        // The purchase value uses the same micros conversion, so 4,990,000 is reported as 4.99.
        params.putDouble(FirebaseAnalytics.Param.VALUE, (pricingPhase?.priceAmountMicros?.toDouble() ?: 0.0) / 1000000)
        // The transaction ID is the only field taken from the Purchase; every other field comes
        // from the product details.
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.orderId)
        params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(item))

        // Sent as Firebase's standard PURCHASE event, which also gets user fields and string
        // trimming from sendFirebaseEvent.
        sendFirebaseEvent(FirebaseAnalytics.Event.PURCHASE, params)
    }
}
