/*
 * Robolectric tests for the Sections tab: opening a section, listing and clearing reading history,
 * and showing the error when a section's feed cannot be loaded. Each test starts MainActivity
 * through AppDriver and finds or taps views by their visible text. A test that needs other feed
 * data copies the data directory, edits it, and points AppDriver at the copy. It must then clear
 * AppConfig's cached topic list so the edited topics are read. The @After step undoes both changes
 * for the next test.
 */
package com.callavia.android.sections

import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.shows
import com.callavia.android.AppDriver.tap
import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.config.AppConfig
import com.callavia.android.mainactivity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SectionsTest {
    /**
     * Captured when the test class is built, before any test changes the data, so restore() can
     * always return to it.
     */
    private val original = AppDriver.data

    /** AppConfig keeps the main topics it read once; a test with other topics clears them. */
    private fun forgetTopics() = (AppConfig::class.java.getDeclaredField("cachedMainSectionTopics").apply { isAccessible = true }.get(AppConfig) as MutableList<*>).clear()

    /**
     * Runs after every test. It restores the data and also empties the topic cache, so a list read
     * from edited data cannot leak into later tests.
     */
    @After fun restore() { AppDriver.useData(original); forgetTopics() }

    private fun openSections(): MainActivity {
        // Sections is not the first tab, so each caller starts the app and then switches tabs.
        val main = AppDriver.startApp<MainActivity>()
        AppDriver.selectTab(main, "sections")
        return main
    }

    @Test
    fun sectionsListOpensASection() {
        val main = openSections()
        assertTrue(shows(main.window.decorView, "News"))
        tap(main.window.decorView, "Sports")
        assertTrue(shows(main.window.decorView, "Latest sports"))
    }

    @Test
    fun readingHistoryListsReadArticlesAndClears() {
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, "Council approves new city budget")
        AppDriver.follow<ArticleDetailActivity>()
        // Waits until the visit is stored before leaving the article. Otherwise the history screen
        // could open while it is still empty.
        assertTrue(AppDriver.waitFor { DbUtil.getArticleHistory().isNotEmpty() })
        AppDriver.selectTab(main, "sections")
        tap(main.window.decorView, "Reading history")
        assertTrue(shows(main.window.decorView, "Council approves new city budget"))
        tap(main.window.decorView, "Clear history")
        // Clearing asks for confirmation first, so the test waits for that dialog before pressing
        // Yes in it.
        AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        assertTrue(shows(main.window.decorView, "You have no reading history yet."))
        // Checks the stored history as well as the screen, so a view that only hides rows would
        // fail.
        assertEquals(0, DbUtil.getArticleHistory().size)
    }

    @Test
    fun sectionWhoseFeedFailsShowsTheError() {
        val dir = Files.createTempDirectory("sections-data").toFile()
        original.toFile().copyRecursively(dir)
        val index = File(dir, "feeds/zallerio/index.json")
        // Prepends an Obituaries topic whose index URL has no file in the copied data. The replace
        // only works if the index contains the exact text "topics":[ with no spaces; otherwise
        // nothing is added and the tap on Obituaries fails.
        index.writeText(index.readText().replace("\"topics\":[", "\"topics\":[{\"title\":\"Obituaries\",\"url\":\"https://news-site.example/zallerio/obits/index.json\",\"feed_url\":\"\",\"webkit_view\":false,\"icon\":\"\"},"))
        AppDriver.useData(dir.toPath())
        // Must come after useData, so the next read of main topics sees the added entry.
        forgetTopics()
        val main = openSections()
        tap(main.window.decorView, "Obituaries")
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() != null })
        // The toast carries only the URL path of the missing index, not the host.
        assertEquals("Not found: /zallerio/obits/index.json", ShadowToast.getTextOfLatestToast())
    }
}
