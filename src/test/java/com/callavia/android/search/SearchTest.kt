/*
 * Drives the search tab under Robolectric and checks the results list, the count line, the type
 * tabs and the filters sheet. Each test opens the tab with openSearch, enters a query with search,
 * and calls idle before reading views, because results arrive asynchronously. list lays the
 * results out at a fixed, oversized height so that titles can read every loaded row as a child
 * view. Tests that need more articles build a temporary copy of the data with harborData and
 * switch to it. restore switches back after every test.
 */
package com.callavia.android.search

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.articledetail.ArticleDetailActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /** The running server stand-in lives outside the sandbox: its data folder is switched there. */
    private fun useData(dir: Path) = AppDriver.useData(dir)

    /**
     * Runs after every test, so a data folder switched by harborData never carries over into the
     * next test.
     */
    @After
    fun restore() = useData(Path.of("stubs/server/data"))

    /**
     * Callers get an activity whose search views already exist and whose first load has finished.
     */
    private fun openSearch(): FragmentActivity {
        val main = AppDriver.startApp<FragmentActivity>()
        AppDriver.selectTab(main, "search")
        idle(main)
        return main
    }

    /**
     * Waits until the progress bar is hidden or absent. The second wait's condition never holds,
     * so waitFor always spends its full 500 ms, giving queued work time to settle before views are
     * read.
     */
    private fun idle(main: FragmentActivity) {
        AppDriver.waitFor { main.findViewById<View>(R.id.progressBar)?.visibility == View.GONE }
        AppDriver.waitFor(500) { false }
    }

    /**
     * Measures and lays out the list at 1080 by 20000 pixels, tall enough that every loaded row in
     * these tests gets a child view. Without a layout pass the RecyclerView has no children, and
     * titles would return an empty list.
     */
    private fun list(main: FragmentActivity): RecyclerView = main.findViewById<RecyclerView>(R.id.rvSearchItems).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    /**
     * Reads the titles in child order, which is top-to-bottom order. It sees only the rows that
     * list's layout created.
     */
    private fun titles(main: FragmentActivity): List<String> = list(main).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() }
    }

    private fun search(main: FragmentActivity, q: String) {
        // Passing true submits the query, as pressing search on the keyboard does.
        main.findViewById<SearchView>(R.id.searchView).setQuery(q, true)
        idle(main)
    }

    private fun count(main: FragmentActivity) = main.findViewById<TextView>(R.id.tvCount).text.toString()

    @Test
    fun searchShowsMatchingArticles() {
        val main = openSearch()
        search(main, "budget")
        assertEquals(listOf("Inside the budget talks: what changed at the last minute", "Council approves new city budget"), titles(main))
        // The count line gives the total number of matches and, in brackets, how many rows are
        // loaded.
        assertEquals("2 results found (2 shown)", count(main))
    }

    /** The test's own data: 14 "harbor" articles, one a day from May 1st. */
    private fun harborData() {
        // Copies the current data folder into a temporary directory and appends the articles
        // there, so the shared data files stay unedited.
        val dir = Files.createTempDirectory("search")
        AppDriver.data.toFile().copyRecursively(dir.toFile())
        val articles = JSONArray(dir.resolve("articles.json").toFile().readText())
        // Article i gets id "hi", title "Harbor day i" and a start time on May i, 2024. The day is
        // zero-padded, so day 3 becomes "2024-05-03".
        for (i in 1..14) articles.put(org.json.JSONObject("""{"id":"h$i","type":"article","title":"Harbor day $i","authors":[],
            "start_time":"2024-05-${"%02d".format(i)}T10:00:00-05:00","summary":"harbor","tags":{"section":["news"]},"content":[]}"""))
        dir.resolve("articles.json").toFile().writeText(articles.toString())
        // The switch comes after the file is written, so the app reads the enlarged list when
        // openSearch starts it.
        useData(dir)
    }

    @Test
    fun scrollingLoadsMoreAndTheFiltersChangeTheOrder() {
        harborData()
        val main = openSearch()
        search(main, "harbor")
        // Only the first page of 10 out of the 14 matches is loaded.
        assertEquals("14 results found (10 shown)", count(main))
        // scroll to the end: the next page comes
        list(main).scrollBy(0, 100_000)
        idle(main)
        assertEquals("14 results found (14 shown)", count(main))

        main.findViewById<View>(R.id.ivFilters).performClick()
        idle(main)
        // The filters open as a dialog; it is the most recently shown one, so getLatestDialog
        // returns it.
        val sheet = ShadowDialog.getLatestDialog()
        // Choosing ascending and pressing search reloads from the first page. The list then holds
        // the ten earliest days, day 1 through day 10, in that order.
        sheet.findViewById<View>(R.id.tvAscending).performClick()
        sheet.findViewById<View>(R.id.bSearch).performClick()
        idle(main)
        assertEquals((1..10).map { "Harbor day $it" }, titles(main))
    }

    @Test
    fun aRotationWithTheFiltersOpenKeepsTheAppRunning() {
        val main = openSearch()
        main.findViewById<View>(R.id.ivFilters).performClick()
        idle(main)
        // Rotation recreates the activity while the filters dialog is showing. The check only
        // needs known text in the new window to show that the app is still running.
        val rotated = AppDriver.rotate(main)
        assertTrue(AppDriver.shows(rotated.window.decorView, "Top stories"))
    }

    @Test
    fun openingAResultShowsTheArticle() {
        val main = openSearch()
        search(main, "tigers")
        // Robolectric records a started activity instead of launching it, so nextStartedActivity
        // exposes the intent that this click produced.
        list(main).getChildAt(0).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals("a3", next.getStringExtra("articleId"))
    }

    @Test
    fun aSearchWithoutMatchShowsAnEmptyResult() {
        val main = openSearch()
        search(main, "nothingmatchesthis")
        assertEquals(listOf<String>(), titles(main))
        // With no matches, the count line leaves out the "(n shown)" part.
        assertEquals("0 results found", count(main))
    }

    private fun type(main: FragmentActivity, label: String) {
        // Lays the tab strip out 3000 pixels wide so every label gets a child view. It then clicks
        // the tab whose label equals [label]; first throws if no tab matches.
        main.findViewById<RecyclerView>(R.id.rvAssetTypes).run {
            measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 3000, 200)
            (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvAssetType).text == label }.performClick()
        }
        idle(main)
    }

    @Test
    fun theTypeTabsNarrowTheResults() {
        val main = openSearch()
        search(main, "tigers")
        // The tab selected at start shows only the article. Videos shows only the video, and All
        // shows both.
        assertEquals(listOf("Tigers win state baseball title"), titles(main))
        type(main, "Videos")
        assertEquals(listOf("Highlights: Tigers clinch the title"), titles(main))
        type(main, "All")
        assertEquals(listOf("Highlights: Tigers clinch the title", "Tigers win state baseball title"), titles(main))
    }

    @Test
    fun aTabPickedWhileASearchLoadsShowsOnlyItsOwnResults() {
        val main = openSearch()
        // The query is set without idle, so the tab click arrives while that search may still be
        // loading. The list must hold the Videos results alone.
        main.findViewById<SearchView>(R.id.searchView).setQuery("tigers", true)
        type(main, "Videos")
        assertEquals(listOf("Highlights: Tigers clinch the title"), titles(main))
    }

    /** Picks [day] of May 2024 in the date dialog that [field] of the filters sheet opens. */
    private fun pick(sheet: android.app.Dialog, field: Int, day: Int) {
        sheet.findViewById<View>(field).performClick()
        // Clicking the date field opens a DatePickerDialog, which becomes the latest dialog.
        val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // updateDate counts months from zero, so 4 is May.
        picker.updateDate(2024, 4, day)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Spends 300 ms so the sheet can show the chosen date before the next field is used.
        AppDriver.waitFor(300) { false }
    }

    @Test
    fun theFilterDatesNarrowTheResults() {
        harborData()
        val main = openSearch()
        search(main, "harbor")
        main.findViewById<View>(R.id.ivFilters).performClick()
        idle(main)
        val sheet = ShadowDialog.getLatestDialog()
        pick(sheet, R.id.tvFrom, 3)
        pick(sheet, R.id.tvTo, 5)
        // The field shows the date as month/day/year.
        assertEquals("05/03/2024", sheet.findViewById<TextView>(R.id.tvFrom).text.toString())
        sheet.findViewById<View>(R.id.bSearch).performClick()
        idle(main)
        assertEquals("3 results found (3 shown)", count(main))
        // Days 3 to 5 inclusive give three matches. They are listed newest first, the order used
        // when ascending is not chosen.
        assertEquals(listOf("Harbor day 5", "Harbor day 4", "Harbor day 3"), titles(main))
    }
}
