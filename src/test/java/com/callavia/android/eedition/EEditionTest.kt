package com.callavia.android.eedition

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

@RunWith(RobolectricTestRunner::class)
class EEditionTest {
    private val data: Path = Path.of("stubs/server/data")

    @After
    fun restore() {
        AppDriver.useData(data)
        // The application object sets Picasso's singleton once a process; each test makes a new one.
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** A copy of the server data whose profile has an e-edition tab in place of the sections tab; [change] edits the profile more. */
    private fun eeditionData(change: (JsonObject) -> Unit = {}) {
        val dir = Files.createTempDirectory("eedition")
        Files.walk(data).forEach { Files.copy(it, dir.resolve(data.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) }
        val file = JsonParser.parseString(Files.readString(data.resolve("profile.json"))).asJsonObject
        val profile = file.getAsJsonObject("profile")
        profile.getAsJsonObject("navigation").getAsJsonObject("tabs").add("tab2",
            JsonParser.parseString("""{"title":"e-Edition","type":"eedition","click_url":""}"""))
        change(profile)
        Files.writeString(dir.resolve("profile.json"), file.toString())
        AppDriver.useData(dir)
    }

    private fun rows(rv: RecyclerView): List<View> = rv.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun openEEdition(): FragmentActivity {
        eeditionData()
        val main = AppDriver.startApp<FragmentActivity>()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == "eedition" }.select()
        waitFor { main.findViewById<TextView>(R.id.tv_edition_date)?.text?.isNotEmpty() == true }
        waitFor(500) { false }
        return main
    }

    private fun dates(main: FragmentActivity) = rows(main.findViewById(R.id.recycler_view)).map { it.findViewById<TextView>(R.id.tv_date).text.toString() }

    @Test
    fun eEditionTabListsPublicationsAndTheirEditions() {
        val main = openEEdition()
        val publications = rows(main.findViewById(R.id.recycler_view_menu))
        assertEquals(listOf("The Daily Example", "Weekend Example"), publications.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        assertEquals("Jun 04, 2024", main.findViewById<TextView>(R.id.tv_edition_date).text.toString())
        assertEquals(listOf("Jun 04, 2024", "Jun 03, 2024"), dates(main))
        publications[1].performClick()
        waitFor { dates(main) == listOf("Jun 01, 2024") }
        assertEquals(listOf("Jun 01, 2024"), dates(main))
        assertEquals("Jun 01, 2024", main.findViewById<TextView>(R.id.tv_edition_date).text.toString())
    }
}
