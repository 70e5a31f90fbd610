/*
 * Runs the For You tab end to end. Each test serves a copy of the server data whose profile puts a
 * foryou tab in place of tab2, starts the app, selects that tab and inspects the fragment in
 * frMain. Helpers wait for the progress bar to go, force a RecyclerView to lay out at a fixed size
 * so its rows exist as children, and read the rows' titles. Topics are chosen either through the
 * topics list or through Prefs before start-up, and the fragment tagged "dialog" switches between
 * Recommended and the chosen topics. After each test the server is pointed back at the unchanged
 * data.
 */
package com.callavia.android.foryou

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.foryou.fragment.ForYouFragment
import com.callavia.android.foryou.fragment.FragmentForYouSection
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

@RunWith(RobolectricTestRunner::class)
class ForYouTest {
    /**
     * Relative to the working directory, the same folder the server reads by default.
     */
    private val data: Path = Path.of("stubs/server/data")

    @After
    fun restore() = AppDriver.useData(data)

    /** A copy of the server data whose profile has a For You tab in place of the sections tab; [change] edits the copy more. */
    private fun openForYou(change: (Path) -> Unit = {}): FragmentActivity {
        // Files.walk visits a directory before its contents, so each folder exists in the copy
        // before its files are copied in. Only the temporary copy is edited.
        val dir = Files.createTempDirectory("foryou")
        Files.walk(data).forEach { Files.copy(it, dir.resolve(data.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) }
        // The profile is read from the original folder. change runs after the write, so a change
        // may still rewrite the copy's profile.json.
        val file = JsonParser.parseString(Files.readString(data.resolve("profile.json"))).asJsonObject
        // Gson replaces the value under the existing tab2 key, so the For You tab keeps that tab's
        // place in the order.
        file.getAsJsonObject("profile").getAsJsonObject("navigation").getAsJsonObject("tabs").add("tab2",
            JsonParser.parseString("""{"title":"For You","type":"foryou","click_url":""}"""))
        Files.writeString(dir.resolve("profile.json"), file.toString())
        change(dir)
        // The server must see the copy before startApp, because start-up fetches the profile.
        AppDriver.useData(dir)
        val main = AppDriver.startApp<FragmentActivity>()
        AppDriver.selectTab(main, "foryou")
        idle(main)
        return main
    }

    private fun idle(main: FragmentActivity) {
        // This also passes when there is no fragment or no progress bar, since null is not
        // VISIBLE.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.frMain)?.view?.findViewById<View>(R.id.progressBar)?.visibility != View.VISIBLE }
        // The condition never holds, so this always spends the full 500 ms idling the main looper
        // and lets posted work finish.
        waitFor(500) { false }
    }

    private fun rows(rv: RecyclerView): List<View> = rv.run {
        // RecyclerView only creates children for rows that fit. Measuring 1080 by 8000 pixels
        // exactly and laying out at that size makes every row up to that height a child.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Rows without the given view are skipped.
     */
    private fun texts(rv: RecyclerView, id: Int) = rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /**
     * requireView throws if the fragment in frMain has no view yet.
     */
    private fun screen(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.frMain)!!.requireView()

    @Test
    fun forYouShowsTheChosenTopicsStoriesAndItsDialogSwitchesThem() {
        val main = openForYou()
        // no topic yet: the placeholder leads to the topics list, where Sports is chosen
        assertEquals(View.VISIBLE, screen(main).findViewById<View>(R.id.llPlaceholder).visibility)
        screen(main).findViewById<View>(R.id.bSelect).performClick()
        // A missing list counts as zero rows, so the wait continues until the topics list has
        // bound a row.
        waitFor { screen(main).findViewById<RecyclerView>(R.id.rvTopics)?.childCount ?: 0 > 0 }
        rows(screen(main).findViewById(R.id.rvTopics)).first { it.findViewById<TextView>(R.id.tvTopic).text == "Sports" }
            .findViewById<View>(R.id.switchSelect).performClick()
        // Half a second of looper time so the switch's change takes effect before going back.
        waitFor(500) { false }
        main.onBackPressed()
        idle(main)
        val forYou = screen(main)
        // Going back lands on ForYouFragment again, not the topics list.
        assertEquals(ForYouFragment::class.java, main.supportFragmentManager.findFragmentById(R.id.frMain)!!.javaClass)
        assertEquals(View.GONE, forYou.findViewById<View>(R.id.llPlaceholder).visibility)
        val list = forYou.findViewById<RecyclerView>(R.id.rvForYou)
        assertEquals(6, texts(list, R.id.titleTextView).size)
        // the topics dialog lists Recommended and the chosen topic; picking Sports shows its stories
        forYou.findViewById<View>(R.id.tvCurrentSection).performClick()
        waitFor(500) { false }
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById<RecyclerView>(R.id.rvTopics)
        assertEquals(listOf("Recommended", "Sports"), texts(dialog, R.id.tvTitle))
        // Row 0 is Recommended and row 1 is Sports.
        rows(dialog)[1].performClick()
        waitFor(500) { false }
        assertEquals("Sports", forYou.findViewById<TextView>(R.id.tvCurrentSection).text.toString())
        // Picking Sports shows its two stories in this order, and the header reads Sports.
        assertEquals(listOf("Highlights: Tigers clinch the title", "Tigers win state baseball title"), texts(list, R.id.titleTextView))
    }

    @Test
    fun aTopicWithMoreThanAPageLinksToTheRest() {
        // Set before start-up so the app opens with sports already chosen.
        Prefs.setForYouSections(listOf("sports"))
        // 18 more sports stories, one a day from May 1st: with a3 and v1, 20 in all
        val main = openForYou { dir ->
            val articles = JSONArray(dir.resolve("articles.json").toFile().readText())
            // The day is padded to two digits so start_time stays well formed. s1 is the oldest
            // and s18 the newest.
            for (i in 1..18) articles.put(JSONObject("""{"id":"s$i","type":"article","title":"Match $i","authors":[],
                "start_time":"2024-05-${"%02d".format(i)}T10:00:00-05:00","summary":"","tags":{"section":["sports"]},"content":[],
                "preview_image":{"url":"https://news-site.example/images/thumb.png"}}"""))
            dir.resolve("articles.json").toFile().writeText(articles.toString())
        }
        val forYou = screen(main)
        forYou.findViewById<View>(R.id.tvCurrentSection).performClick()
        waitFor(500) { false }
        rows(main.supportFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById(R.id.rvTopics))[1].performClick()
        waitFor(500) { false }
        // Twenty sports stories with 16 shown here leaves 4 for the section screen. These are the
        // oldest, Match 4 down to Match 1, newest first.
        assertEquals(16, texts(forYou.findViewById(R.id.rvForYou), R.id.titleTextView).size)
        val more = forYou.findViewById<TextView>(R.id.tvMore)
        assertEquals("View more stories in Sports", more.text.toString())
        more.performClick()
        idle(main)
        // The "view more" link replaces For You in frMain with the section screen.
        assertEquals(FragmentForYouSection::class.java, main.supportFragmentManager.findFragmentById(R.id.frMain)!!.javaClass)
        assertEquals(listOf("Match 4", "Match 3", "Match 2", "Match 1"), texts(screen(main).findViewById(R.id.rvSection), R.id.titleTextView))
    }

    @Test
    fun storiesWithoutAPictureShowInTheDailyTop() {
        val main = openForYou { dir ->
            val articles = JSONArray(dir.resolve("articles.json").toFile().readText())
            // Every article loses its preview image.
            for (i in 0 until articles.length()) articles.getJSONObject(i).remove("preview_image")
            dir.resolve("articles.json").toFile().writeText(articles.toString())
        }
        val top = texts(screen(main).findViewById(R.id.rvTopStories), R.id.titleTextView)
        assertTrue(top.isNotEmpty())
        // Each story in the daily top must also appear in the main For You list.
        assertTrue(top.all { it in texts(screen(main).findViewById(R.id.rvForYou), R.id.titleTextView) })
    }
}
