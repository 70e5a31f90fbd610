/*
 * Exercises the article page end to end under Robolectric. Each test starts the app through
 * AppDriver, taps a headline on the main screen, follows the started ArticleDetailActivity and
 * checks its content list, action bar or restricted panel. Tests that need other content copy the
 * server's data folder, rewrite text in it and point the server at the copy. The @After hook
 * points the server back at the original folder and clears the SDK's user access, so no test
 * leaves data or a login behind for the next. The main screen is kept in a field so later steps,
 * such as opening another headline or switching tabs, reuse it.
 */
package com.callavia.android.articledetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.author.AuthorActivity
import com.callavia.android.db.Prefs
import com.callavia.android.sections.DbUtil
import com.callavia.bloxsdk.AccessControl
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * Read once at construction, before any test repoints the server, so restore can always return
     * to the unchanged folder.
     */
    private val original = AppDriver.data
    /**
     * Set only by open; openFrom and the saved-tab test use it, so they depend on an earlier open
     * in the same test.
     */
    private lateinit var main: Activity

    /**
     * Runs after every test, failing ones included; without clearing access, the subscriber login
     * in one test could unlock paywalled articles in the next.
     */
    @After fun restore() { AppDriver.useData(original); AccessControl.clearUserAccess() }

    /** A copy of the data folder with [edit] applied to the named files' text. */
    private fun ownData(vararg edit: Pair<String, (String) -> String>) {
        // Each edit is a whole-text transform of one named file in the copy, applied in argument
        // order; a missing file makes readText throw, so the test fails before the app starts.
        val dir = Files.createTempDirectory("article-data").toFile()
        // Directories that already exist, such as the fresh temp folder itself, are merged into
        // rather than treated as conflicts.
        original.toFile().copyRecursively(dir)
        // A replace that matches nothing leaves the file unchanged without any error, so a changed
        // fixture quietly turns an edit into a no-op.
        edit.forEach { (name, f) -> File(dir, name).run { writeText(f(readText())) } }
        // Must happen before open, because the app reads this data while it starts up.
        AppDriver.useData(dir.toPath())
    }

    /**
     * Unlike AppDriver.find, this trims the text, so a text view padded with spaces or line breaks
     * still matches; hidden views and everything under them are skipped.
     */
    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString().trim() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun click(root: View, text: String) {
        var v: View? = null
        // Polls with AppDriver's default timeout; if the text never shows, the failure lists every
        // visible text under root.
        check(AppDriver.waitFor { v = find(root, text); v != null }) { "no '$text' in ${AppDriver.texts(root)}" }
        // Climbs from the text view to the nearest ancestor with a click listener, as a real tap
        // would reach it; if none has one, the climb ends in a failed cast at the window root.
        while (!v!!.hasOnClickListeners()) v = v!!.parent as View
        v!!.performClick()
    }

    /**
     * The tap only records an intent, so follow launches the article by hand. The wait covers both
     * the adapter and the loaded article so the list has rows to read; its result is not checked,
     * so a slow load surfaces in the later assertions instead.
     */
    private fun openFrom(title: String): ArticleDetailActivity {
        click(main.window.decorView, title)
        val article = AppDriver.follow<ArticleDetailActivity>()
        AppDriver.waitFor { article.binding.rvContent.adapter != null && article.viewModel().article.value != null }
        return article
    }

    private fun open(title: String): ArticleDetailActivity {
        main = AppDriver.startApp()
        return openFrom(title)
    }

    /**
     * Asking the activity as owner for the same class returns the instance the activity itself
     * holds.
     */
    private fun ArticleDetailActivity.viewModel() = ViewModelProvider(this)[ArticleDetailViewModel::class.java]
    /**
     * The bookmark, share and text-size buttons sit in the action bar's custom view, not in the
     * content layout.
     */
    private fun ArticleDetailActivity.bar(id: Int) = supportActionBar!!.customView.findViewById<View>(id)
    private fun ArticleDetailActivity.shown(text: String) = AppDriver.waitFor { AppDriver.texts(window.decorView).any { text in it } }
    /**
     * The visibility of this panel's root is how every test tells a locked article from an open
     * one.
     */
    private fun ArticleDetailActivity.restricted() = binding.clRestricted.root

    /** Lays the list out tall enough to hold every row. */
    private fun RecyclerView.layoutAll() {
        // Rows below the visible area are not created until laid out; an at-most height of 20000
        // pixels lets the list create a view for every row, so texts() can read them all.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    @Test
    fun readsHeaderBodyAndAuthors() {
        val a = open("Council approves new city budget")
        // Waits for the author row, which is bound after the header, before reading; the byline is
        // expected with a leading "By" and the author card with the bare name.
        AppDriver.waitFor { "Jamie Rivera" in AppDriver.texts(a.binding.rvContent) }
        val seen = AppDriver.texts(a.binding.rvContent).map { it.trim() }
        assertTrue(seen.toString(), seen.containsAll(listOf("Council approves new city budget", "By Jamie Rivera", "Jamie Rivera",
            "The city council approved a \$2.1 billion budget on Monday night after a four-hour meeting.")))
        // A free article keeps the restricted panel gone.
        assertEquals(View.GONE, a.binding.clRestricted.root.visibility)
    }

    @Test
    fun showsRelatedItems() {
        val a = open("Council approves new city budget")
        val rv = a.binding.rvContent
        // Related items come after the body, so the list is laid out again on every poll until the
        // last related title appears.
        assertTrue(AppDriver.waitFor { rv.layoutAll(); AppDriver.texts(rv).contains("Photos: budget night at city hall") })
        val seen = AppDriver.texts(rv)
        assertTrue(seen.toString(), seen.containsAll(listOf("Recommended", "Inside the budget talks: what changed at the last minute")))
        // The article's own title appears exactly once, so it is not repeated among its related
        // items.
        assertEquals(1, seen.count { it == "Council approves new city budget" })
    }

    @Test
    fun lockedArticleShowsThePaywall() {
        val a = open("Inside the budget talks: what changed at the last minute")
        // In the unchanged data this article is locked: the panel shows with its shade and no
        // close button, so it cannot be dismissed.
        assertTrue(AppDriver.waitFor { a.restricted().visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, a.restricted().findViewById<View>(R.id.vShade).visibility)
        assertEquals(View.GONE, a.restricted().findViewById<View>(R.id.ivClose).visibility)
        assertTrue(AppDriver.texts(a.restricted()).toString(), AppDriver.texts(a.restricted()).containsAll(listOf("This story is for subscribers", "Subscribe for full access to every story.", "Subscribe", "Log in with an existing account")))
    }

    @Test
    fun freeArticlesLeaveTheMeterWhichShowsItsMessageThenThePaywall() {
        // Makes the 09:00 and 21:00 articles metered by blanking their access value, and adds one
        // meter rule on budget and baseball with a limit of 1. Worked through: the still-free
        // budget article leaves the meter alone; the photos story uses the single allowance, so
        // the meter message reads 0 left with no shade; the baseball story then exceeds the limit
        // and gets the shaded paywall message.
        ownData("articles.json" to { listOf("09:00", "21:00").fold(it) { t, h -> t.replace("$h:00-05:00\",\"access\":\"free\"", "$h:00-05:00\",\"access\":\"\"") } },
            "profile.json" to { it.replace("\"profile\":{", "\"profile\":{\"access_rules\":[{\"keywords\":[\"budget\",\"baseball\"],\"wall_behavior\":\"meter\"," +
                "\"meter_limit\":1,\"meter_message\":\"{remaining} free stories left\",\"paywall_message\":\"Your free stories are used up\"}],") })
        val free = open("Council approves new city budget")
        // A one-second wait on a never-true condition just lets time pass, so the check below sees
        // the settled panel rather than passing before any access check has run.
        AppDriver.waitFor(1_000) { false }
        assertEquals(View.GONE, free.restricted().visibility)
        // Finishing returns to the kept main screen, whose headline openFrom taps next.
        free.finish()
        val metered = openFrom("Photos: budget night at city hall")
        assertTrue(AppDriver.waitFor { metered.restricted().visibility == View.VISIBLE })
        assertTrue(AppDriver.texts(metered.restricted()).toString(), AppDriver.texts(metered.restricted()).contains("0 free stories left"))
        assertEquals(View.GONE, metered.restricted().findViewById<View>(R.id.vShade).visibility)
        // The meter message's close button hides the panel at once, leaving the article readable.
        metered.restricted().findViewById<View>(R.id.ivClose).performClick()
        assertEquals(View.GONE, metered.restricted().visibility)
        metered.finish()
        val b = openFrom("Tigers win state baseball title")
        assertTrue(AppDriver.waitFor { b.restricted().visibility == View.VISIBLE })
        assertTrue(AppDriver.texts(b.restricted()).toString(), AppDriver.texts(b.restricted()).contains("Your free stories are used up"))
        assertEquals(View.VISIBLE, b.restricted().findViewById<View>(R.id.vShade).visibility)
    }

    @Test
    fun nagRuleShowsTheUpgradeOffer() {
        // Locks only the 21:00 article and adds a nag rule for baseball carrying an offer title
        // and message.
        ownData("articles.json" to { it.replace("21:00:00-05:00\",\"access\":\"free\"", "21:00:00-05:00\",\"access\":\"\"") },
            "profile.json" to { it.replace("\"profile\":{", "\"profile\":{\"access_rules\":[{\"keywords\":[\"baseball\"],\"wall_behavior\":\"nag\"," +
                "\"offer_config\":{\"title\":\"Go unlimited\",\"message\":\"Every story, every day\"}}],") })
        val a = open("Tigers win state baseball title")
        // Under a nag rule the offer fills fContainer inside the restricted panel and the plain
        // subscribe button stays gone.
        val offer = a.restricted().findViewById<View>(R.id.fContainer)
        assertTrue(AppDriver.waitFor { offer.isShown && AppDriver.texts(offer).contains("Every story, every day") })
        assertTrue(AppDriver.texts(offer).any { "Go unlimited" in it })
        assertEquals(View.GONE, a.restricted().findViewById<View>(R.id.bSubscribe).visibility)
    }

    @Test
    fun subscriberWhoLogsInFromThePaywallReadsTheLockedArticle() {
        val title = "Inside the budget talks: what changed at the last minute"
        val a = open(title)
        assertTrue(AppDriver.waitFor { a.restricted().visibility == View.VISIBLE })
        // The paywall's login link starts LoginActivity; the test expects the subscription to be
        // reported once the login answer arrives.
        click(a.restricted(), "Log in with an existing account")
        val login = AppDriver.follow<com.callavia.android.user.LoginActivity>()
        login.findViewById<TextView>(R.id.etEmail).text = "subscriber@example.com"
        login.findViewById<TextView>(R.id.etPassword).text = "paid4news"
        login.findViewById<View>(R.id.bLogin).performClick()
        assertTrue(AppDriver.waitFor { AccessControl.hasSubscription() })
        // Both screens are closed so the article opens afresh from main, where the access check
        // now sees the subscription.
        login.finish()
        a.finish()
        val b = openFrom(title)
        AppDriver.waitFor(1_000) { false }
        assertEquals(View.GONE, b.restricted().visibility)
    }

    @Test
    fun textSizeButtonEnlargesTheBody() {
        val a = open("Council approves new city budget")
        val body = "The city council approved a \$2.1 billion budget on Monday night after a four-hour meeting."
        assertTrue(a.shown(body))
        // textSize is in pixels; one step of the text-size button is expected to add 4 pixels and
        // store font setting 1.
        val before = (find(a.binding.rvContent, body) as TextView).textSize
        a.bar(R.id.tvTextSize).performClick()
        // The list is laid out on every poll because the larger size only shows once the body row
        // is bound again.
        assertTrue(AppDriver.waitFor { a.binding.rvContent.layoutAll(); (find(a.binding.rvContent, body) as TextView?)?.textSize == before + 4 })
        assertEquals(1, Prefs.getFontSetting())
    }

    @Test
    fun bookmarkedArticleShowsInSaved() {
        val a = open("Council approves new city budget")
        a.bar(R.id.ivBookmark).performClick()
        // The bookmark is stored under the article's id as soon as the button is clicked, before
        // any screen changes.
        assertTrue(DbUtil.isBookmarked("a1"))
        a.finish()
        AppDriver.selectTab(main, "saved")
        // rvBookmarks may not exist until the saved tab's content is built, hence the null-safe
        // call compared with true.
        assertTrue(AppDriver.waitFor { main.findViewById<RecyclerView>(R.id.rvBookmarks)?.run { layoutAll(); "Council approves new city budget" in AppDriver.texts(this) } == true })
    }

    @Test
    fun shareOpensTheChooserWithTheLink() {
        val a = open("Council approves new city budget")
        a.bar(R.id.ivShare).performClick()
        // Sharing records a chooser that wraps an ACTION_SEND intent carrying the article's web
        // address as text and its title as subject.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://news-site.example/news/article_a1.html", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Council approves new city budget", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun galleryOpensTheCollectionImages() {
        val a = open("Photos: budget night at city hall")
        val rv = a.binding.rvContent
        var images: RecyclerView? = null
        val vm = a.viewModel()
        // Each poll lays out the article list so the gallery row gets bound, then looks for the
        // nested image list and checks that it has items.
        fun loaded() = AppDriver.waitFor(5_000) { rv.layoutAll(); images = a.findViewById(R.id.rvImageCollection); (images?.adapter?.itemCount ?: 0) > 0 }
        // The holder skips loading while the article's own load is still flagged; the page rebinds its rows on return (onStart).
        if (!loaded()) rv.adapter!!.notifyDataSetChanged()
        assertTrue("the collection's images did not load", loaded())
        // The nested list also needs its own layout before its first thumbnail exists as a child.
        images!!.layoutAll()
        images!!.getChildAt(0).findViewById<View>(R.id.ivThumb).performClick()
        // Lets the dialog fragment's transaction run before it is looked up by tag.
        AppDriver.waitFor(1_000) { false }
        val dialog = a.supportFragmentManager.findFragmentByTag("dialog") as androidx.fragment.app.DialogFragment
        assertTrue(AppDriver.waitFor { dialog.view?.findViewById<TextView>(R.id.tvCaption)?.text.toString().startsWith("Council members vote") })
        // a rotation keeps the gallery on the same image
        val rotated = AppDriver.rotate(a)
        // Looked up again on the new activity, because recreate restores the dialog fragment into
        // the new instance's fragment manager.
        assertTrue(AppDriver.waitFor { rotated.supportFragmentManager.findFragmentByTag("dialog")?.view?.findViewById<TextView>(R.id.tvCaption)?.text.toString().startsWith("Council members vote") })
    }

    @Test
    fun authorPageListsStoriesAndFollows() {
        val a = open("Council approves new city budget")
        a.binding.rvContent.layoutAll()
        // Tapping the author's name opens AuthorActivity; the page is expected to list recent
        // stories and the bio, and following stores the author's id and switches the button to the
        // following label.
        click(a.binding.rvContent, "Jamie Rivera")
        val author = AppDriver.follow<AuthorActivity>()
        val root = author.window.decorView
        val list = author.findViewById<RecyclerView>(R.id.rvRecentlyPublished)
        assertTrue(AppDriver.waitFor { list.layoutAll(); "Inside the budget talks: what changed at the last minute" in AppDriver.texts(list) })
        assertTrue(AppDriver.texts(list).contains("Council approves new city budget"))
        assertTrue(AppDriver.texts(root).contains("Covers city hall and local government."))
        author.findViewById<View>(R.id.tvFollow).performClick()
        assertTrue(Prefs.isAuthorFollowed("au1"))
        assertEquals(author.getString(R.string.following), author.findViewById<TextView>(R.id.tvFollow).text.toString())
    }

    @Test
    fun unknownArticleIdShowsTheError() {
        // A link with an unknown article id still opens the article screen, which shows an Error
        // toast and leaves the article empty.
        AppDriver.startApp<Activity>("https://news-site.example/article_x/nope")
        val a = AppDriver.follow<ArticleDetailActivity>()
        assertTrue(AppDriver.waitFor { ShadowToast.getLatestToast() != null })
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertNull(a.viewModel().article.value)
    }
}
