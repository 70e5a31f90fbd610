/*
 * Checks the weather and election features under Robolectric: the home feed's weather and election
 * blocks, the Manage Weather screen in the profile tab, and the candidate detail page. views
 * flattens a view tree. feedShows uses it to find the home feed list and scroll through it
 * position by position until some window text matches, since rows that are not laid out carry no
 * text. updateZip and openProfile walk through the screens to the point each test checks. Two
 * tests edit a temporary copy of the data and switch to it with AppDriver.useData.
 */
package com.callavia.android.weather

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.startApp
import com.callavia.android.AppDriver.texts
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.mainactivity.MainActivity
import android.widget.EditText
import com.callavia.android.AppDriver.launch
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.electiondetail.ElectionDetailActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class WeatherElectionTest {
    /**
     * Depth-first with the root first, each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Scrolls the home feed until a visible text satisfies [match]; true when found. */
    private fun feedShows(main: MainActivity, match: (String) -> Boolean): Boolean {
        val root = main.window.decorView
        // Waits for a RecyclerView backed by MainFeedAdapter that has items, and returns false if
        // none appears within waitFor's default time.
        if (!waitFor { views(root).any { it is RecyclerView && it.adapter is MainFeedAdapter && it.adapter!!.itemCount > 0 } }) return false
        val feed = views(root).first { it is RecyclerView && it.adapter is MainFeedAdapter } as RecyclerView
        // Scrolls to each adapter position in turn and allows up to 1.5 s per position. texts
        // searches the whole window, so a match outside the feed also counts.
        for (i in 0 until feed.adapter!!.itemCount) {
            feed.scrollToPosition(i)
            if (waitFor(1_500) { texts(root).any(match) }) return true
        }
        return false
    }

    @Test
    fun weatherBlockShowsStoredZipForecast() {
        val main = startApp<MainActivity>()
        // On failure, the message lists every text in the window.
        assertTrue(texts(main.window.decorView).toString(), feedShows(main) { it == "New York, NY" })
    }

    /** Opens Profile -> Manage Weather, enters [zip] and presses Update. */
    private fun updateZip(zip: String): MainActivity {
        val main = startApp<MainActivity>()
        val tabs = views(main.window.decorView).first { it is TabLayout } as TabLayout
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == "profile" }.select()
        assertTrue(waitFor { main.findViewById<View>(R.id.llWeather)?.isShown == true })
        main.findViewById<View>(R.id.llWeather).performClick()
        // Profile shows the stored zip's city as "New York,NY", without the space the feed block
        // uses.
        assertTrue(waitFor { main.findViewById<TextView>(R.id.tvCity)?.text.toString() == "New York,NY" })
        main.findViewById<EditText>(R.id.etZipcode).setText(zip)
        main.findViewById<View>(R.id.bUpdate).performClick()
        return main
    }

    @Test
    fun manageWeatherShowsNewZipForecast() {
        val main = updateZip("60601")
        assertTrue(waitFor { main.findViewById<TextView>(R.id.tvCity).text.toString() == "Chicago,IL" })
        assertTrue(texts(main.window.decorView).toString(), waitFor { texts(main.window.decorView).any { it.contains("65") } })
        // The accepted zip is saved in Prefs.
        assertEquals("60601", Prefs.getZipcode())
    }

    @Test
    fun unknownZipIsStoredAndKeepsLastForecast() {
        val main = updateZip("99999")
        // Waits the full 3 s for any reply. The unknown zip is still saved, but the city shown
        // stays the previous one.
        waitFor(3_000) { false }
        assertEquals("99999", Prefs.getZipcode())
        assertEquals("New York,NY", main.findViewById<TextView>(R.id.tvCity).text.toString())
    }

    @Test
    fun zipOfWrongLengthIsRefused() {
        val main = updateZip("1234")
        waitFor(1_000) { false }
        // A four-digit zip is not saved, and a dialog shows the invalid_zipcode message.
        assertEquals("", Prefs.getZipcode())
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.invalid_zipcode)))
    }

    @Test
    fun electionBlocksShowCandidatesAndResults() {
        val main = startApp<MainActivity>()
        assertTrue(feedShows(main) { it == "Pat Lindqvist" })
        assertTrue(feedShows(main) { it == "10,412 votes (55.40%)" })
        assertTrue(feedShows(main) { it == "8,377 votes (44.60%)" })
    }

    /** Clicks "view profile" of [candidate] in the feed's candidates block and opens the page it starts. */
    private fun openProfile(candidate: String): ElectionDetailActivity {
        val main = startApp<MainActivity>()
        assertTrue(feedShows(main) { it == candidate })
        // Among shown views, picks the "view profile" link whose row, found by item, contains the
        // candidate's name. This way the click hits that candidate's link and no other.
        views(main.window.decorView).first { it.id == R.id.tvViewProfile && it.isShown && texts(item(it)).contains(candidate) }.performClick()
        // Robolectric only records the start, so AppDriver.launch turns the recorded intent into a
        // running activity.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun electionDetailShowsCandidate() {
        val detail = openProfile("Alex Moreno")
        assertTrue(waitFor { detail.title == "Alex Moreno" })
        assertTrue(texts(detail.window.decorView).contains("Two-term mayor running on transit and parks."))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.clCandidate).visibility)
    }

    @Test
    fun electionDetailOfUnknownAssetShowsError() {
        val detail = openProfile("Pat Lindqvist")
        // For this candidate the detail load fails; the page shows an "Error" toast and hides its
        // progress bar.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertTrue(waitFor { detail.findViewById<View>(R.id.progressBar).visibility == View.GONE })
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }

    @After fun restore() = AppDriver.useData(AppDriver.data)

    @Test
    fun swipingAnEmptyHourlyForecastLeavesTheFeedShowing() {
        val dir = Files.createTempDirectory("weather-data").toFile()
        AppDriver.data.toFile().copyRecursively(dir)
        val weather = File(dir, "weather.json")
        // In a copy of weather.json, empties the hourly list of the 10001 entry.
        weather.writeText(JSONObject(weather.readText()).apply { getJSONObject("10001").put("hourly", JSONArray()) }.toString())
        val index = File(dir, "feeds/zallerio/index.json")
        // Inserts a weather_hourly block as the first feed block by plain text replacement. This
        // needs the index to contain that exact, unspaced prefix.
        index.writeText(index.readText().replace("\"asset_feed\":{\"blocks\":[", "\"asset_feed\":{\"blocks\":[{\"id\":\"hours\",\"title\":\"Next hours\",\"style\":\"weather_hourly\"},"))
        AppDriver.useData(dir.toPath())
        val main = startApp<MainActivity>()
        assertTrue(waitFor { texts(main.window.decorView).contains("New York, NY") })
        val strip = main.findViewById<RecyclerView>(R.id.rvWeatherHours)
        val t = SystemClock.uptimeMillis()
        // A leftward swipe from x 500 to 100, with events 20 ms apart that all share one down
        // time, dispatched straight to the hourly strip.
        listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEachIndexed { i, (action, x) -> strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, 10f, 0)) }
        AppDriver.passTime(1_000)
        // After a second, the empty strip must be idle again and the feed still showing.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, strip.scrollState)
        assertTrue(texts(main.window.decorView).contains("New York, NY"))
    }

    @Test
    fun candidateWithoutPhotoKeepsNameAndProfileLink() {
        val dir = Files.createTempDirectory("elections")
        AppDriver.data.toFile().copyRecursively(dir.toFile())
        val file = dir.resolve("elections.json")
        // Clears the image of the candidate whose entry contains this exact text. The profile link
        // must still open the page with that candidate's id.
        Files.writeString(file, Files.readString(file).replace(
            "\"candidate_image\":\"https://news-site.example/images/thumb.png\",\"incumbent\":false", "\"candidate_image\":\"\",\"incumbent\":false"))
        AppDriver.useData(dir)
        val detail = openProfile("Pat Lindqvist")
        assertEquals("cand-2", detail.intent.getStringExtra(ElectionDetailActivity.UUID))
    }

    /**
     * Climbs the parents of [v] to the view whose parent is a RecyclerView, that is, the list row
     * holding [v]. first throws if [v] is not inside a list.
     */
    private fun item(v: View) = generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView }
}
