package com.callavia.android.weather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver.startApp
import com.callavia.android.AppDriver.texts
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.mainactivity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherElectionTest {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Scrolls the home feed until a visible text satisfies [match]; true when found. */
    private fun feedShows(main: MainActivity, match: (String) -> Boolean): Boolean {
        val root = main.window.decorView
        if (!waitFor { views(root).any { it is RecyclerView && it.adapter is MainFeedAdapter && it.adapter!!.itemCount > 0 } }) return false
        val feed = views(root).first { it is RecyclerView && it.adapter is MainFeedAdapter } as RecyclerView
        for (i in 0 until feed.adapter!!.itemCount) {
            feed.scrollToPosition(i)
            if (waitFor(1_500) { texts(root).any(match) }) return true
        }
        return false
    }

    @Test
    fun weatherBlockShowsStoredZipForecast() {
        val main = startApp<MainActivity>()
        assertTrue(texts(main.window.decorView).toString(), feedShows(main) { it == "New York, NY" })
        println(texts(main.window.decorView))
    }
}
