/*
 * Checks the saved tab under Robolectric. It covers bookmarks put straight into the local database
 * through DbUtil, their grouping by asset type, removal from a row, date display under another
 * default locale, and two-way sync with the server for a logged-in reader. A second device is
 * imitated with plain HTTP form posts to the same webservice the app uses, and the server's state
 * is reset before each test.
 */
package com.callavia.android.sections

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.db.model.Bookmark
import com.callavia.android.user.UserProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SavedTest {
    /**
     * The webservice root the app talks to; call appends the endpoint path to it.
     */
    private val w = "https://news-site.example/tncms/webservice/v1/"

    @Before
    fun reset() { ClassLoader.getSystemClassLoader().loadClass("stubserver.NewsServer").getMethod("reset").invoke(null) }

    /** A request to the server stand-in, as another device of the reader would make it. */
    private fun call(path: String, vararg form: Pair<String, String>): String {
        val c = URL(w + path).openConnection() as java.net.HttpURLConnection
        // Every call is a form POST, even a read of the bookmark list. Values are URL-encoded as
        // UTF-8, and keys are sent as written.
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { o -> o.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        // Reads the whole body as text. An error status makes getInputStream throw, which fails
        // the test.
        return c.inputStream.bufferedReader().readText()
    }

    private fun openSaved(): FragmentActivity {
        val main = AppDriver.startApp<FragmentActivity>()
        AppDriver.selectTab(main, "saved")
        // rvBookmarks exists only once the tab's fragment is shown, so its null check comes before
        // the progress bar is read.
        AppDriver.waitFor { main.findViewById<View>(R.id.rvBookmarks) != null && main.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        AppDriver.waitFor(500) { false }
        return main
    }

    private fun rows(main: FragmentActivity, id: Int) = main.findViewById<RecyclerView>(id).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun titles(main: FragmentActivity) = rows(main, R.id.rvBookmarks).map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }

    private fun type(main: FragmentActivity, label: String) {
        rows(main, R.id.rvAssetTypes).first { it.findViewById<TextView>(R.id.tvAssetType).text == label }.performClick()
        AppDriver.waitFor(300) { false }
    }

    @Test
    fun savedTabListsBookmarksByTypeAndRemovesOne() {
        DbUtil.saveBookmark(Bookmark("a1", "Council approves new city budget", "2024-06-04T10:00:00-05:00", "", "article", null), false)
        DbUtil.saveBookmark(Bookmark("v1", "Highlights: Tigers clinch the title", "2024-06-03T22:15:00-05:00", "", "video", null), false)
        DbUtil.saveBookmark(Bookmark("a3", "Tigers win state baseball title", "2024-06-03T21:00:00-05:00", "", "article", null), false)
        val main = openSaved()
        // Only the two articles appear at first, because the type list starts with Articles and
        // the list shows that type.
        assertEquals(listOf("Articles", "Videos"), rows(main, R.id.rvAssetTypes).map { it.findViewById<TextView>(R.id.tvAssetType).text.toString() })
        assertEquals(listOf("Tigers win state baseball title", "Council approves new city budget"), titles(main))
        type(main, "Videos")
        assertEquals(listOf("Highlights: Tigers clinch the title"), titles(main))
        // Tapping the save button on the only video row removes that bookmark locally, leaving the
        // two articles.
        rows(main, R.id.rvBookmarks)[0].findViewById<View>(R.id.saveButton).performClick()
        assertFalse(DbUtil.isBookmarked("v1"))
        assertEquals(listOf("a1", "a3"), DbUtil.getBookmarks().map { it.id })
    }

    @Test
    fun anEnglishBookmarkDateReadsOnAnyDeviceLanguage() {
        val default = Locale.getDefault()
        // The default locale changes before the app starts, so the app formats dates under German.
        // finally restores it even when the assertion fails.
        Locale.setDefault(Locale.GERMANY)
        try {
            // The date is in English RFC 1123 form, which the row must parse under any default
            // locale. The assertion checks only the end of the displayed text, so the month's
            // spelling doesn't matter.
            DbUtil.saveBookmark(Bookmark("a1", "Council approves new city budget", "Tue, 04 Jun 2024 15:00:00 GMT", "", "article", null), false)
            val date = rows(openSaved(), R.id.rvBookmarks)[0].findViewById<TextView>(R.id.dateTextView).text.toString()
            assertTrue(date, date.endsWith("04 2024"))
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun savedItemsSyncWithTheServerWhenLoggedIn() {
        // Logs in at the server as another device would, then stores a2 there before the app
        // starts.
        val token = JSONObject(call("user/authenticate", "user" to "reader@example.com", "password" to "secret123")).getJSONObject("authtoken").getString("value")
        call("user/bookmarks/add", "authtoken" to token, "id" to "a2", "date" to "2024-06-04T15:30:00-05:00")
        // Setting the token makes the app treat the reader as logged in from the first screen.
        UserProfile.setAuthToken(token, 0)
        // v1 is saved only here, so the sync has to send it.
        DbUtil.saveBookmark(Bookmark("v1", "Highlights: Tigers clinch the title", "2024-06-03T22:15:00-05:00", "", "video", null), false)
        val main = openSaved()
        // No unsynced rows left means every local bookmark received a successful add answer.
        AppDriver.waitFor { DbUtil.getUnsyncedBookmarks().isEmpty() }
        // the server's bookmark came here, the local one went there
        assertEquals(listOf("Inside the budget talks: what changed at the last minute"), titles(main))
        val server = { JSONObject(call("user/bookmarks", "authtoken" to token)).getJSONArray("bookmarks").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } } }
        assertEquals(listOf("a2", "v1"), server())
        // removing it here removes it there
        rows(main, R.id.rvBookmarks)[0].findViewById<View>(R.id.saveButton).performClick()
        AppDriver.waitFor { server() == listOf("v1") }
        assertEquals(listOf("v1"), server())
    }
}
