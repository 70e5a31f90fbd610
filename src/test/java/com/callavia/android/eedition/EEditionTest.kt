/*
 * Drives the e-edition feature through the running app. Each test serves a copy of the server data
 * whose profile adds an e-edition tab, starts the app, selects that tab and checks the publication
 * list, the page viewer, taps on page regions, the PDF sheet or the print adapter. Tests that need
 * access rules pass a change that edits the profile before it is written. The @After hook points
 * the server back at the original folder and clears Picasso's singleton so the next test's
 * application can set its own.
 */
package com.callavia.android.eedition

import android.content.Intent
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.R
import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.eedition.adapter.PdfDocumentAdapter
import com.callavia.android.eedition.fragment.PageDetailFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class EEditionTest {
    /**
     * A relative path resolved against the test run's working directory; it is the source of every
     * copy and the folder restored after each test.
     */
    private val data: Path = Path.of("stubs/server/data")

    @After
    fun restore() {
        // Restoring first keeps a test that failed midway from leaving the next one on its edited
        // profile.
        AppDriver.useData(data)
        // The application object sets Picasso's singleton once a process; each test makes a new one.
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** A copy of the server data whose profile has an e-edition tab in place of the sections tab; [change] edits the profile more. */
    private fun eeditionData(change: (JsonObject) -> Unit = {}) {
        val dir = Files.createTempDirectory("eedition")
        // Files.walk yields the root first and each folder before its contents, so every directory
        // exists before files are copied into it; REPLACE_EXISTING lets the root land on the temp
        // folder already created.
        Files.walk(data).forEach { Files.copy(it, dir.resolve(data.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) }
        // Read from the original folder, not the copy, so every call starts from the unchanged
        // profile.
        val file = JsonParser.parseString(Files.readString(data.resolve("profile.json"))).asJsonObject
        val profile = file.getAsJsonObject("profile")
        // JsonObject.add replaces any existing tab2 entry; openEEdition then selects the new tab
        // by the tag eedition.
        profile.getAsJsonObject("navigation").getAsJsonObject("tabs").add("tab2",
            JsonParser.parseString("""{"title":"e-Edition","type":"eedition","click_url":""}"""))
        // Runs after the tab is added, so change sees the whole profile and can add access_rules
        // or anything else.
        change(profile)
        Files.writeString(dir.resolve("profile.json"), file.toString())
        AppDriver.useData(dir)
    }

    private fun rows(rv: RecyclerView): List<View> = rv.run {
        // A fixed 1080 by 4000 pixel box gives the list room to create a view for every row before
        // they are read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun openEEdition(change: (JsonObject) -> Unit = {}): FragmentActivity {
        eeditionData(change)
        val main = AppDriver.startApp<FragmentActivity>()
        AppDriver.selectTab(main, "eedition")
        // Waits for the edition date to be filled in, then lets another half second pass so the
        // lists finish binding.
        waitFor { main.findViewById<TextView>(R.id.tv_edition_date)?.text?.isNotEmpty() == true }
        waitFor(500) { false }
        return main
    }

    /**
     * The edition dates listed for the selected publication, read from freshly laid-out rows.
     */
    private fun dates(main: FragmentActivity) = rows(main.findViewById(R.id.recycler_view)).map { it.findViewById<TextView>(R.id.tv_date).text.toString() }

    @Test
    fun eEditionTabListsPublicationsAndTheirEditions() {
        val main = openEEdition()
        val publications = rows(main.findViewById(R.id.recycler_view_menu))
        assertEquals(listOf("The Daily Example", "Weekend Example"), publications.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        assertEquals("Jun 04, 2024", main.findViewById<TextView>(R.id.tv_edition_date).text.toString())
        assertEquals(listOf("Jun 04, 2024", "Jun 03, 2024"), dates(main))
        // Choosing the second publication is expected to replace both the edition list and the
        // headline date with its single edition.
        publications[1].performClick()
        waitFor { dates(main) == listOf("Jun 01, 2024") }
        assertEquals(listOf("Jun 01, 2024"), dates(main))
        assertEquals("Jun 01, 2024", main.findViewById<TextView>(R.id.tv_edition_date).text.toString())
    }

    /** Opens today's edition from the tab's thumbnail and waits for its first page. */
    private fun openEdition(change: (JsonObject) -> Unit = {}): EEditionPagesActivity {
        // The thumbnail only records an intent to the pages activity; follow launches it, and the
        // wait holds until a page fragment has its page detail.
        openEEdition(change).findViewById<View>(R.id.iv_thumbnail).performClick()
        val pages = AppDriver.follow<EEditionPagesActivity>()
        waitFor { page(pages)?.pageDetail != null }
        waitFor(500) { false }
        return pages
    }

    /**
     * The pager may hold several page fragments; the first one whose detail has loaded is treated
     * as the shown page.
     */
    private fun page(pages: EEditionPagesActivity) =
        pages.supportFragmentManager.fragments.filterIsInstance<PageDetailFragment>().firstOrNull { it.pageDetail != null }

    private fun pageLabel(pages: EEditionPagesActivity) = pages.findViewById<TextView>(R.id.tvPage).text.toString()

    @Test
    fun anEditionOpensAndPagesThrough() {
        val pages = openEdition()
        // The edition has two pages; forward from the last one hides the forward arrow.
        assertEquals("Page 1/2", pageLabel(pages))
        pages.findViewById<View>(R.id.ivForward).performClick()
        assertEquals("Page 2/2", pageLabel(pages))
        assertEquals(View.INVISIBLE, pages.findViewById<View>(R.id.ivForward).visibility)
        pages.findViewById<View>(R.id.ivBackward).performClick()
        assertEquals("Page 1/2", pageLabel(pages))
        // page B1 is in the puzzles section: the puzzle tab shows and jumps there
        val puzzles = pages.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!
        assertEquals(View.VISIBLE, puzzles.view.visibility)
        puzzles.select()
        assertEquals("Page 2/2", pageLabel(pages))
    }

    @Test
    fun tappingARegionOpensItsArticleOrImage() {
        val pages = openEdition()
        // Each region is a view in the page's image layout, tagged with its id.
        val layout = page(pages)!!.binding.imageViewLayout
        // the first tap marks the region, the second opens it
        layout.findViewWithTag<View>("a1").run { performClick(); performClick() }
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals("a1", next.getStringExtra("articleId"))
        // This second region opens the image dialog instead of an article, showing the image's
        // position, caption and byline.
        layout.findViewWithTag<View>("seg-a1-2").run { performClick(); performClick() }
        waitFor(500) { false }
        val dialog = pages.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        assertEquals(listOf("2/2", "Budget vote, in pictures", "Staff photo"),
            listOf(R.id.tvCount, R.id.tvCaption, R.id.tvByline).map { dialog.findViewById<TextView>(it).text.toString() })
        // its share sends the image's address (a cut-out picture would need the app's file provider)
        dialog.findViewById<View>(R.id.ivShare).performClick()
        // The chooser wraps the actual share intent, which carries the image's address as plain
        // text.
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://news-site.example/images/page.png", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", share.type)
    }

    @Test
    fun theEditionPdfIsPrintedSharedAndDownloaded() {
        val main = openEEdition()
        // The download button opens a sheet showing the PDF address; its copy action puts that
        // address on the clipboard.
        main.findViewById<View>(R.id.downloadLayout).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        val pdf = "https://news-site.example/images/edition.pdf"
        assertEquals(pdf, sheet.findViewById<TextView>(R.id.levelText).text.toString())
        sheet.findViewById<View>(R.id.textCopy).performClick()
        val clipboard = main.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals(pdf, clipboard.primaryClip!!.getItemAt(0).text.toString())
        main.findViewById<View>(R.id.downloadLayout).performClick()
        // getLatestDialog keeps returning the first sheet until another one shows, so the new
        // sheet is told apart by identity.
        waitFor { ShadowDialog.getLatestDialog() !== sheet && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textSave).performClick()
        val downloads = shadowOf(main.getSystemService(android.app.DownloadManager::class.java))
        // Saving queues exactly one DownloadManager request for the PDF, titled from the edition's
        // id.
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(pdf, request.uri.toString())
        assertEquals("eEdition_ed-0604", request.title.toString())
        // printing goes to the system's print service (Robolectric has none: PrintManager says so)
        main.findViewById<View>(R.id.printLayout).performClick()
        // The test settles for any PrintManager log line that mentions print.
        waitFor { ShadowLog.getLogsForTag("PrintManager").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("PrintManager").any { it.msg.contains("print") })
    }

    /** What the print framework hears back from the edition's print adapter, called as the framework calls it. */
    private fun print(url: String, into: java.io.File): AtomicReference<Any> {
        // The callback records the finishing thread or the word failed, so the caller can tell the
        // two outcomes apart and check where the write finished.
        val result = AtomicReference<Any>()
        val callback = object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<PageRange>) = result.set(Thread.currentThread())
            override fun onWriteFailed(error: CharSequence?) = result.set("failed")
        }
        java.io.FileOutputStream(into).use {
            // The descriptor belongs to the open stream, so the wait stays inside use; the file is
            // not closed while the adapter still writes to it.
            PdfDocumentAdapter(url).onWrite(arrayOf(PageRange.ALL_PAGES), ParcelFileDescriptor(it.fd), CancellationSignal(), callback)
            waitFor { result.get() != null }
        }
        return result
    }

    @Test
    fun thePrintedPdfIsDownloadedOffTheMainThreadAndAMissingOneFailsThePrint() {
        val out = Files.createTempFile("print", ".pdf").toFile()
        // The write must finish on a thread other than the main looper's and leave exactly the
        // served PDF's bytes in the file.
        val finished = print("https://news-site.example/images/edition.pdf", out).get()
        assertTrue(finished is Thread)
        assertNotEquals(Looper.getMainLooper().thread, finished)
        assertArrayEquals(Files.readAllBytes(data.resolve("images/edition.pdf")), out.readBytes())
        // Reuses the same file; a missing address must report failure instead of finishing.
        assertEquals("failed", print("https://news-site.example/images/gone.pdf", out).get())
    }

    @Test
    fun withoutAccessTheEditionStaysLocked() {
        // A block rule on editions and pages is expected to show the panel with its message on the
        // first page and disable the forward arrow.
        val pages = openEdition { it.add("access_rules", JsonParser.parseString(
            """[{"asset_types":["edition","page"],"wall_behavior":"block","paywall_message":"Subscribe to read the e-edition"}]""")) }
        val restricted = pages.findViewById<View>(R.id.clRestricted)
        assertEquals(View.VISIBLE, restricted.visibility)
        assertEquals("Subscribe to read the e-edition", restricted.findViewById<TextView>(R.id.tvRestrictedDescription).text.toString())
        assertFalse(pages.findViewById<View>(R.id.ivForward).isEnabled)
    }

    @Test
    fun aRuleOnSinglePagesOpensTheEditionAndLocksThePageTurnedTo() {
        // A rule on pages alone leaves the first page open; turning forward locks the page reached
        // and disables the backward arrow.
        val pages = openEdition { it.add("access_rules", JsonParser.parseString("""[{"asset_types":["page"],"wall_behavior":"block"}]""")) }
        val restricted = pages.findViewById<View>(R.id.clRestricted)
        assertEquals(View.GONE, restricted.visibility)
        pages.findViewById<View>(R.id.ivForward).performClick()
        assertEquals(View.VISIBLE, restricted.visibility)
        assertFalse(pages.findViewById<View>(R.id.ivBackward).isEnabled)
    }
}
