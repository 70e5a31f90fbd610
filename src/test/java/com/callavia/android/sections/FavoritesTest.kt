/*
 * Checks the Favourites screen, reached from the profile tab, and the home tab's topics slider it
 * controls, against the unchanged server data, whose sections are News and Sports. Rows are read
 * after forcing each RecyclerView to lay out at a fixed size. A row's text is the row itself when
 * it is a TextView, otherwise its tvTopic child.
 */
package com.callavia.android.sections

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.R
import com.callavia.android.db.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private fun rows(rv: RecyclerView): List<View> = rv.run {
        // A fixed 1080 by 4000 layout makes every row that fits a child of the list.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Handles both kinds of row, plain text views and rows holding a tvTopic.
     */
    private fun texts(rv: RecyclerView) = rows(rv).map { (it as? TextView ?: it.findViewById(R.id.tvTopic)).text.toString() }

    private fun tab(main: FragmentActivity, tag: String) {
        AppDriver.selectTab(main, tag)
        // The condition never holds, so this idles the main looper for 500 ms after the switch.
        waitFor(500) { false }
    }

    /** Opens Favourites from the profile tab and returns its [list] once it shows. */
    private fun openFavorites(main: FragmentActivity, list: Int): RecyclerView {
        tab(main, "profile")
        main.findViewById<View>(R.id.llFavorites).performClick()
        // Waits until the screen holding the list has a view, then lets it settle for another 300
        // ms.
        waitFor { main.findViewById<View>(list) != null }
        waitFor(300) { false }
        return main.findViewById(list)
    }

    @Test
    fun favouriteSectionsAreChosenAndTheSliderFollowsThem() {
        val main = AppDriver.startApp<FragmentActivity>()
        val available = openFavorites(main, R.id.rvAvailable)
        assertEquals(listOf("News", "Sports"), texts(available))
        // Row 1 is Sports. Adding it moves it from the available list to the selected one.
        rows(available)[1].findViewById<View>(R.id.bAdd).performClick()
        main.findViewById<CompoundButton>(R.id.cbSlider).isChecked = true
        assertEquals(listOf("Sports"), texts(main.findViewById(R.id.rvSelected)))
        assertEquals(listOf("News"), texts(available))
        // The choice reaches Prefs at once, without a save step.
        assertEquals(listOf("Sports"), Prefs.getSavedTopics())
        // the home slider shows the chosen section between Headlines and the settings entry
        tab(main, "home")
        val slider = main.findViewById<RecyclerView>(R.id.rvTopics)
        assertEquals(View.VISIBLE, slider.visibility)
        assertEquals(listOf(main.getString(R.string.headlines), "Sports", main.getString(R.string.edit_topics)), texts(slider))
    }

    @Test
    fun savedTopicsThatAreNoSectionStayAndTheSliderTurnsOff() {
        // Weather is no section: it is expected to stay saved but not to be listed.
        Prefs.saveTopics(listOf("Weather", "Sports"))
        Prefs.setShowFavoritesSlider(true)
        val main = AppDriver.startApp<FragmentActivity>()
        val selected = openFavorites(main, R.id.rvSelected)
        assertEquals(listOf("Sports"), texts(selected))
        // Removing Sports returns it to the available list, and Prefs keeps only Weather.
        rows(selected)[0].findViewById<View>(R.id.bRemove).performClick()
        assertEquals(listOf("News", "Sports"), texts(main.findViewById(R.id.rvAvailable)))
        assertEquals(listOf("Weather"), Prefs.getSavedTopics())
        main.findViewById<CompoundButton>(R.id.cbSlider).isChecked = false
        tab(main, "home")
        // With the slider turned off, the home tab hides the topics row.
        assertEquals(View.GONE, main.findViewById<View>(R.id.rvTopics).visibility)
    }
}
