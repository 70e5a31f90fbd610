/*
 * Checks the app's core layers under Robolectric against the served data. Repositories from
 * AppModule fetch the profile, the main config and an article. The JSON parsers turn tabs and
 * article lists into models, DbUtil keeps bookmarks and reading history, and analytics events
 * reach Segment and Firebase. Server calls go through await, which runs them on the IO dispatcher
 * while the test thread keeps the main looper turning through AppDriver.waitFor. In the first test
 * the profile must be stored in Prefs before the main config is fetched, because that request's
 * endpoint comes from CustomizationConfig.
 */
package com.callavia.android

import android.os.Bundle
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.db.Prefs
import com.callavia.android.db.model.Bookmark
import com.callavia.android.di.AppModule
import com.callavia.android.di.ViewModelModule
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.network.parseArticle
import com.callavia.android.utilities.network.parseTabSettings
import com.google.gson.JsonParser
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEvent
import com.segment.analytics.kotlin.core.TrackEvent
import com.segment.analytics.kotlin.core.platform.EventPlugin
import com.segment.analytics.kotlin.core.platform.Plugin
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application, its component and database, the server's data as the app reads it, analytics. */
@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The block runs on a background dispatcher while this thread idles the main looper, so
     * main-thread work the block waits on can still run. It fails with "no answer" after waitFor's
     * default 10 seconds. getCompleted is only called once check has seen completion, and it
     * rethrows any exception the block threw.
     */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        check(AppDriver.waitFor { result.isCompleted }) { "no answer" }
        return result.getCompleted()
    }

    @Test
    fun `the app's repositories read the profile, the main feed and an article from the server`() {
        // One request queue serves both the main repository and the article repository.
        val queue = AppModule.provideRequestQueue(app)
        val main = AppModule.provideMainRepository(queue)
        // as AppSetupViewModel does: profile, then the main config from the profile's endpoint
        Prefs.setProfileConfig(await { main.getProfile(0) })
        // The endpoint passed here is read after the profile has been stored on the previous line.
        AppConfig.setConfiguration(await { main.getMainConfig(CustomizationConfig.getCustomEndpoint()) })
        // The top block is picked by its "mega" style, not by its position in the feed.
        val top = AppConfig.assetFeed.first { it.style == "mega" }
        assertEquals("Top stories", top.title)
        assertTrue(top.assets.isNotEmpty())
        assertEquals(listOf("News", "Sports"), AppConfig.sectionTopics.map { it.title })
        // The article is fetched by the uuid of the feed's first asset, and its title must match
        // the feed's.
        val article = await { ViewModelModule.provideArticleDetailRepository(queue).getArticle(top.assets[0].uuid) }
        assertEquals(top.assets[0].title, article.title)
    }

    @Test
    fun `parsers keep the configured tabs in order and drop those without a type`() {
        // tab2 has an empty type, so the test expects it to be dropped while Home and Web keep
        // their order.
        val tabs = JsonParser.parseString(
            """{"tab1":{"title":"Home","type":"home"},"tab2":{"title":"Gone","type":""},"tab3":{"title":"Web","type":"webkit","click_url":"https://news-site.example/"}}"""
        ).asJsonObject
        assertEquals(listOf("Home", "Web"), parseTabSettings(tabs).map { it.title })
        // With tab2 dropped, index 1 is the Web tab, which carries the click_url.
        assertEquals("https://news-site.example/", parseTabSettings(tabs)[1].url)
        // The authors array holds a non-object entry and flags holds a null, and the parser is
        // expected to skip both.
        val article = parseArticle("""{"id":"x","title":"T","authors":[{"id":"u1","first_name":"Ann"},"junk"],"flags":["premium",null]}""")
        assertEquals(listOf("Ann"), article.authors.map { it.firstName })
        assertEquals(listOf("premium"), article.flags)
    }

    @Test
    fun `bookmarks and reading history are saved and read through DbUtil`() {
        // The test expects Robolectric to build the manifest's application class.
        assertTrue(app is AppController)
        val bookmark = Bookmark("a1", "Council approves new city budget", "2026-12-01", "", "article", "")
        DbUtil.saveBookmark(bookmark, false)
        assertTrue(DbUtil.isBookmarked("a1"))
        assertEquals(listOf("a1"), DbUtil.getUnsyncedBookmarks().map { it.id })
        // Once marked synced, the bookmark leaves the unsynced list but stays bookmarked until it
        // is deleted.
        DbUtil.setBookmarkSynced(bookmark)
        assertTrue(DbUtil.getUnsyncedBookmarks().isEmpty())
        DbUtil.deleteBookmark(bookmark, false)
        assertFalse(DbUtil.isBookmarked("a1"))

        // history keeps the newest 30 visits, the latest first
        for (i in 1..31) {
            // Thirty-one saves against a limit of 30: h1 is expected to drop out and h31 to come
            // first. The sleep spaces the saves apart in clock time.
            DbUtil.saveArticleHistory(parseArticle("""{"id":"h$i","title":"Story $i","type":"article"}"""))
            Thread.sleep(2)
        }
        val history = DbUtil.getArticleHistory()
        assertEquals(30, history.size)
        assertEquals("h31", history.first().id)
        assertFalse(history.any { it.id == "h1" })
        DbUtil.clearArticleHistory()
        assertTrue(DbUtil.getArticleHistory().isEmpty())
    }

    @Test
    fun `analytics events reach Segment and Firebase as the app sends them`() {
        // Guarded by synchronized because the plugin's track may run on a thread other than the
        // test's.
        val tracked = mutableListOf<String>()
        // A Before plugin sees each track event before it goes on, and it passes the payload
        // through unchanged.
        AppController.getSegmentAnalytics().add(object : EventPlugin {
            override val type = Plugin.Type.Before
            override lateinit var analytics: Analytics
            override fun track(payload: TrackEvent): BaseEvent {
                synchronized(tracked) { tracked += payload.event }
                return payload
            }
        })
        // Login is expected to produce "Logged In" in Segment and "login" in Firebase.
        AnalyticsCollector.loginUser(app, "profile")
        AnalyticsCollector.sendFirebaseEvent("asset_list_save", Bundle())
        // Segment delivers asynchronously, so the test waits for the event. The Firebase log is
        // read directly afterwards.
        assertTrue(AppDriver.waitFor { synchronized(tracked) { "Logged In" in tracked } })
        val firebase = AppController.getFirebaseAnalytics().loggedEvents.map { it.first }
        assertTrue(firebase.containsAll(listOf("login", "asset_list_save")))
    }
}
