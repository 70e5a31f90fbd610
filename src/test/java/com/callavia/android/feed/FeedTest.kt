/*
 * Exercises the home and section feeds through the main screen: tests start the app, read the
 * texts its views show and tap them as a user does. Tests that edit feeds first copy the server's
 * data folder and point the server at the copy; the @After hook points it back at the original. An
 * edit made after start-up only shows once the feed is loaded again, which pullToRefresh triggers
 * by calling the refresh listener directly instead of simulating the drag.
 */
package com.callavia.android.feed

import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.db.Prefs
import com.callavia.android.config.AppConfig
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.AppDriver.shows
import com.callavia.android.AppDriver.tap
import com.callavia.android.mainactivity.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Read before any test repoints the server, so restore returns to the unchanged folder.
     */
    private val original = AppDriver.data

    private fun useData(dir: Path) = AppDriver.useData(dir)

    @After fun restore() = useData(original)

    /** A copy of the data folder the test may change. */
    private fun ownData(): File {
        // Returns the copy so a test can rewrite its feed files, before or after start-up.
        val dir = Files.createTempDirectory("feed-data").toFile()
        original.toFile().copyRecursively(dir)
        useData(dir.toPath())
        return dir
    }

    /** Pulls the shown feed down as a user does to refresh it; returns its refresh layout. */
    private fun pullToRefresh(main: MainActivity): SwipeRefreshLayout {
        val sw = main.findViewById<SwipeRefreshLayout>(R.id.swRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return sw
    }

    /** Gives the News section one sub-topic, [title] at [url], and opens News; returns the screen and the News feed file. */
    private fun openNewsWithSubTopic(title: String, url: String): Pair<MainActivity, File> {
        val news = File(ownData(), "feeds/zallerio/news/index.json")
        // The replace only applies while the News feed holds an empty topics array; the added
        // topic has an empty feed address and its web-view flag off.
        news.writeText(news.readText().replace("\"topics\":[]",
            "\"topics\":[{\"title\":\"$title\",\"url\":\"$url\",\"feed_url\":\"\",\"webkit_view\":false,\"icon\":\"\"}]"))
        // Stored before start-up, so the main screen reads it while building.
        Prefs.setShowFavoritesSlider(true)
        val main = AppDriver.startApp<MainActivity>()
        // Waits for the News feed's heading before returning, so the topic is on screen when the
        // caller taps it.
        tap(main.window.decorView, "News")
        assertTrue(shows(main.window.decorView, "Latest news"))
        return main to news
    }

    @Test
    fun homeFeedShowsCardsAndBreakingNews() {
        val dir = ownData()
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main.window.decorView, "Top stories"))
        assertTrue(shows(main.window.decorView, "Council approves new city budget"))
    }

    @Test
    fun pullToRefreshLoadsTheFeedAgain() {
        val dir = ownData()
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main.window.decorView, "Top stories"))
        val index = File(dir, "feeds/zallerio/index.json")
        // Rewritten after the first load, so the new heading can only appear through the refresh;
        // afterwards the spinner must have stopped.
        index.writeText(index.readText().replace("Top stories", "Fresh stories"))
        val sw = pullToRefresh(main)
        val seen = shows(main.window.decorView, "Fresh stories")
        println("toast: " + ShadowToast.getTextOfLatestToast())
        assertTrue(seen)
        assertTrue(!sw.isRefreshing)
    }

    @Test
    fun topicOpensSectionFeedAndSubSectionsSwitch() {
        val (main) = openNewsWithSubTopic("Local", "https://news-site.example/zallerio/sports/index.json")
        tap(main.window.decorView, "Local")
        assertTrue(shows(main.window.decorView, "Latest sports"))
    }

    @Test
    fun aSubTopicThatIsAWebPageOpensOutsideAndTheFeedKeepsItsTopic() {
        val (main, news) = openNewsWithSubTopic("Events", "https://news-site.example/events.html")
        tap(main.window.decorView, "Events")
        // A web-page topic starts an activity carrying its address instead of switching the feed;
        // the refresh afterwards must still load the News feed.
        assertEquals("https://news-site.example/events.html", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url"))
        // back from the web page, a refresh reloads the section's own feed
        news.writeText(news.readText().replace("Latest news", "Fresh news"))
        pullToRefresh(main)
        assertTrue(shows(main.window.decorView, "Fresh news"))
    }

    @Test
    fun tappingACardOpensItsArticle() {
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, "Tigers win state baseball title")
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        // a3 is the id the served home feed gives this headline.
        assertEquals("a3", next.getStringExtra(ArticleDetailActivity.ARTICLE_ID))
    }

    @Test
    fun alertBannerShowsWithItsLiveSchedule() {
        val dir = ownData()
        // Writes a two-entry live schedule and points the home feed's empty alert banner at it,
        // with a text and a label.
        File(dir, "feeds/live.xml").writeText("<channel><schedule><instance begin=\"09:00\" end=\"10:00\" title=\"Morning show\" key=\"m\" url=\"https://news-site.example/live/m\"/>" +
            "<instance begin=\"18:00\" end=\"19:00\" title=\"Evening news\" key=\"e\" url=\"https://news-site.example/live/e\"/></schedule></channel>")
        val index = File(dir, "feeds/zallerio/index.json")
        index.writeText(index.readText().replace("\"alert_banner\":{\"feed\":\"\",\"url\":\"\",\"text\":\"\",\"label_text\":\"\"",
            "\"alert_banner\":{\"feed\":\"https://news-site.example/live.xml\",\"url\":\"https://news-site.example/live/stream\",\"text\":\"Watch the council live\",\"label_text\":\"LIVE\""))
        // AppConfig keeps the alert banner cached for the whole process; clearing it before makes
        // this test load the new banner, and clearing it again in finally leaves none for later
        // tests.
        AppConfig::class.java.getDeclaredField("cachedAlertBanner").apply { isAccessible = true }.set(AppConfig, null)
        try {
            val main = AppDriver.startApp<MainActivity>()
            assertTrue(shows(main.window.decorView, "Watch the council live"))
            assertTrue(shows(main.window.decorView, "LIVE"))
            // The schedule is awaited separately because it is only checked after the banner is
            // already showing; its titles are expected in file order.
            AppDriver.waitFor { AppConfig.alertBanner.scheduleList.size == 2 }
            assertEquals(listOf("Morning show", "Evening news"), AppConfig.alertBanner.scheduleList.map { it.title })
        } finally {
            AppConfig::class.java.getDeclaredField("cachedAlertBanner").apply { isAccessible = true }.set(AppConfig, null)
        }
    }
}
