package com.callavia.android.feed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.db.Prefs
import com.callavia.android.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.callavia.android.AppDriver
import com.callavia.android.R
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
    private val original = Path.of(System.getProperty("stubserver.data", "stubs/server/data"))

    private fun useData(dir: Path) = AppDriver.useData(dir)

    @After fun restore() = useData(original)

    /** A copy of the data folder the test may change. */
    private fun ownData(): File {
        val dir = Files.createTempDirectory("feed-data").toFile()
        original.toFile().copyRecursively(dir)
        useData(dir.toPath())
        return dir
    }

    private fun shows(a: MainActivity, text: String) = AppDriver.waitFor { AppDriver.texts(a.window.decorView).any { text in it } }

    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the visible text as a user would: on the nearest view that listens for clicks. */
    private fun tap(a: MainActivity, text: String) {
        check(AppDriver.waitFor { find(a.window.decorView, text) != null }) { "no '$text' on screen" }
        var v: View = find(a.window.decorView, text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun tab(a: MainActivity, tag: String) {
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == tag }.select()
    }

    @Test
    fun homeFeedShowsCardsAndBreakingNews() {
        val dir = ownData()
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main, "Top stories"))
        println(AppDriver.texts(main.window.decorView))
        assertTrue(shows(main, "Council approves new city budget"))
    }

    @Test
    fun pullToRefreshLoadsTheFeedAgain() {
        val dir = ownData()
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main, "Top stories"))
        val index = File(dir, "feeds/zallerio/index.json")
        index.writeText(index.readText().replace("Top stories", "Fresh stories"))
        val sw = main.findViewById<SwipeRefreshLayout>(R.id.swRefresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val seen = shows(main, "Fresh stories")
        println("toast: " + ShadowToast.getTextOfLatestToast())
        assertTrue(seen)
        assertTrue(!sw.isRefreshing)
    }

    @Test
    fun topicOpensSectionFeedAndSubSectionsSwitch() {
        val dir = ownData()
        val news = File(dir, "feeds/zallerio/news/index.json")
        news.writeText(news.readText().replace("\"topics\":[]",
            "\"topics\":[{\"title\":\"Local\",\"url\":\"https://news-site.example/zallerio/sports/index.json\",\"feed_url\":\"\",\"webkit_view\":false,\"icon\":\"\"}]"))
        Prefs.setShowFavoritesSlider(true)
        val main = AppDriver.startApp<MainActivity>()
        tap(main, "News")
        assertTrue(shows(main, "Latest news"))
        tap(main, "Local")
        assertTrue(shows(main, "Latest sports"))
    }

    @Test
    fun tappingACardOpensItsArticle() {
        val main = AppDriver.startApp<MainActivity>()
        tap(main, "Tigers win state baseball title")
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals("a3", next.getStringExtra(ArticleDetailActivity.ARTICLE_ID))
    }

    @Test
    fun alertBannerShowsWithItsLiveSchedule() {
        val dir = ownData()
        File(dir, "feeds/live.xml").writeText("<channel><schedule><instance begin=\"09:00\" end=\"10:00\" title=\"Morning show\" key=\"m\" url=\"https://news-site.example/live/m\"/>" +
            "<instance begin=\"18:00\" end=\"19:00\" title=\"Evening news\" key=\"e\" url=\"https://news-site.example/live/e\"/></schedule></channel>")
        val index = File(dir, "feeds/zallerio/index.json")
        index.writeText(index.readText().replace("\"alert_banner\":{\"feed\":\"\",\"url\":\"\",\"text\":\"\",\"label_text\":\"\"",
            "\"alert_banner\":{\"feed\":\"https://news-site.example/live.xml\",\"url\":\"https://news-site.example/live/stream\",\"text\":\"Watch the council live\",\"label_text\":\"LIVE\""))
        AppConfig::class.java.getDeclaredField("cachedAlertBanner").apply { isAccessible = true }.set(AppConfig, null)
        try {
            val main = AppDriver.startApp<MainActivity>()
            assertTrue(shows(main, "Watch the council live"))
            assertTrue(shows(main, "LIVE"))
            AppDriver.waitFor { AppConfig.alertBanner.scheduleList.size == 2 }
            assertEquals(listOf("Morning show", "Evening news"), AppConfig.alertBanner.scheduleList.map { it.title })
        } finally {
            AppConfig::class.java.getDeclaredField("cachedAlertBanner").apply { isAccessible = true }.set(AppConfig, null)
        }
    }
}
