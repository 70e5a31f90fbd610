/*
 * Robolectric tests for the Profile tab and the prompts the profile configures: text size, reading
 * mode, link rows, review prompts, and the hidden menu for choosing a profile version. A test that
 * needs other settings edits the served profile JSON through AppDriver.serveProfileWith before
 * starting the app, so the edit is read at start-up. Screens are reached by selecting tabs and
 * clicking rows. Helpers then wait for the fragment in the frMain container, or for a dialog
 * fragment found by tag. Started activities are read from Robolectric's queue of started intents.
 */
package com.callavia.android.settings

import android.content.Intent
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.AppDriver.find
import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.AppSetupActivity
import com.callavia.android.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.fragment.ProfileFragment
import com.callavia.android.mainactivity.fragment.TextSettingFragment
import com.callavia.android.onboarding.fragment.ReadingExperienceFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * After each test, points AppDriver back at its base data.
     */
    @After fun restore() = AppDriver.useData(AppDriver.data)

    /**
     * The screen a tab or row opens replaces the fragment in frMain, so this is how a test knows
     * which screen is current.
     */
    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.frMain)

    private inline fun <reified T : Fragment> waitScreen(main: MainActivity): View {
        // Requires both the fragment type and a created view, since a fragment can be attached
        // before its view exists. The message names the screen that was found, to help when the
        // wait fails.
        assertTrue("at ${screen(main)}", AppDriver.waitFor { screen(main) is T && screen(main)!!.view != null })
        return screen(main)!!.requireView()
    }

    /**
     * Matches tabs by their visible title. first() throws if no tab has that title.
     */
    private fun select(main: MainActivity, title: String) = main.findViewById<TabLayout>(R.id.tabLayout).run {
        (0 until tabCount).map { getTabAt(it)!! }.first { it.text == title }.select()
    }

    private fun openProfile(): MainActivity {
        val main = AppDriver.startApp<MainActivity>()
        select(main, "Profile")
        waitScreen<ProfileFragment>(main)
        return main
    }

    /**
     * Asserts that the row is shown before clicking, so a row the profile hides fails the test
     * instead of being clicked unseen.
     */
    private fun tap(main: MainActivity, id: Int) = main.findViewById<View>(id).run { assertTrue(isShown); performClick() }

    /** The view of the dialog [tag] in [fm], once it shows [text]. */
    private fun dialog(fm: FragmentManager, text: String, tag: String = "dialog"): View {
        // Waits for the tag to point at a dialog whose texts include [text]. A new dialog that
        // reuses the same tag therefore passes only once its own text appears. The text doubles as
        // the failure message.
        assertTrue(text, AppDriver.waitFor { fm.findFragmentByTag(tag)?.view?.let { text in AppDriver.texts(it) } == true })
        return fm.findFragmentByTag(tag)!!.requireView()
    }

    private fun rows(list: RecyclerView): List<View> = list.run {
        // The list is measured and laid out at a fixed 1080 by 2000 size so that RecyclerView
        // creates its row views. Until layout runs, childCount stays 0.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Removes and returns the oldest started activity intent, or null when none is queued.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun textSizeSetInTheProfileIsUsedByArticles() {
        val main = openProfile()
        tap(main, R.id.llTextSettings)
        val settings = waitScreen<TextSettingFragment>(main)
        val bar = settings.findViewById<SeekBar>(R.id.seekBar)
        // Each right-arrow press moves the seek bar up by one step.
        repeat(2) { bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        // Converts a dp size to pixels for the test display, because TextView.textSize is reported
        // in pixels.
        val dp = { size: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, main.resources.displayMetrics) }
        // After two steps, the preview is 15 + 2 * 4 = 23 dp. The asserted value therefore implies
        // a 4 dp change per step from a 15 dp base.
        assertEquals(dp(15f + 2 * 4), settings.findViewById<TextView>(R.id.tvTemplate).textSize, 0.01f)

        select(main, "Home")
        val title = "Council approves new city budget"
        var card: View? = null
        assertTrue(AppDriver.waitFor { card = find(main.window.decorView, title); card != null })
        // The title text itself has no click listener, so the loop climbs to the nearest parent
        // that has one, which is the view that opens the article.
        while (!card!!.hasOnClickListeners()) card = card!!.parent as View
        card!!.performClick()
        val article = AppDriver.follow<ArticleDetailActivity>()
        var header: View? = null
        assertTrue(AppDriver.waitFor { header = find(article.binding.rvContent, title); header != null })
        // The same two steps reach the article header: 24 + 2 * 4 = 32 dp. This shows that the
        // saved setting is applied outside the settings screen.
        assertEquals(dp(24f + 2 * 4), (header as TextView).textSize, 0.01f)
    }

    @Test
    fun readingExperienceSwitchesBetweenDigitalAndEEdition() {
        AppDriver.serveProfileWith { p ->
            val nav = p.getAsJsonObject("navigation")
            // Adds an e-edition tab, and the test then expects the reading experience row to let
            // the reader choose between digital and e-edition.
            nav.getAsJsonObject("tabs").add("tab4", JsonParser.parseString("""{"title":"E-edition","type":"eedition","click_url":""}"""))
            nav.getAsJsonObject("reader_experience").addProperty("reader_appearance", 1)
        }
        val main = openProfile()
        tap(main, R.id.llReadingExperience)
        val reading = waitScreen<ReadingExperienceFragment>(main)
        // While the reading experience screen is open, the tab bar is hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabLayout).visibility)
        reading.findViewById<View>(R.id.tvEEdition).performClick()
        // Each choice is written to Prefs straight away, without any confirm step.
        assertTrue(Prefs.isEEdition())
        reading.findViewById<View>(R.id.tvDigital).performClick()
        assertFalse(Prefs.isEEdition())
    }

    @Test
    fun profileLinksOpenTheirPagesAndTheContactMail() {
        // Turns on newsletter subscriptions so the newsletter row is shown; tap() asserts that it
        // is visible.
        AppDriver.serveProfileWith { p -> p.getAsJsonObject("customization").getAsJsonObject("general_settings").addProperty("enable_newsletter_subscriptions", 1) }
        val main = openProfile()
        // Each tap is followed at once by next(), so every intent is paired with the row that
        // started it, and the list keeps the rows' order.
        val pages = listOf(R.id.llAbout, R.id.llTerms, R.id.llPolicy, R.id.llNewsletter).map { row ->
            tap(main, row)
            // All four rows open the in-app web view and pass the page in its "url" extra.
            next().also { assertEquals(ExternalWebViewActivity::class.java.name, it.component!!.className) }.getStringExtra("url")
        }
        assertEquals(listOf("https://news-site.example/about/", "https://news-site.example/terms/", "https://news-site.example/privacy/",
            "https://newspaper.example/newsletters/"), pages)
        tap(main, R.id.llContact)
        val chooser = next()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent is wrapped inside the chooser's EXTRA_INTENT.
        @Suppress("DEPRECATION") val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The address is sent in EXTRA_EMAIL rather than in the mailto: data, which stays bare.
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("feedback@news-site.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun reviewPromptShowsOnItsTriggerAndStoresTheAnswer() {
        AppDriver.serveProfileWith { p ->
            p.getAsJsonObject("prompts").add("reviews", JsonParser.parseString("""{"enabled":1,"prompt_id":"rev","require_upgrade":0,
                "trigger":{"action_occurs":0,"days_after_install":0},"title":"Enjoying the news?","description":"Tell us",
                "simple_mode":0,"days_after_dismiss":7,"positive_title":"Rate us","positive_description":"A review helps"}"""))
        }
        val main = AppDriver.startApp<MainActivity>()
        // Yes on the first question leads to a second dialog with the positive title. Its Yes is
        // the answer that gets stored.
        dialog(main.supportFragmentManager, "Enjoying the news?").findViewById<View>(R.id.bYes).performClick()
        dialog(main.supportFragmentManager, "Rate us").findViewById<View>(R.id.bYes).performClick()
        assertTrue(Prefs.isPromptShown("rev"))
        // Answered prompts do not come back on the next start.
        val again = AppDriver.startApp<MainActivity>()
        // The condition never holds, so this only lets the second start run for a while before the
        // check.
        AppDriver.waitFor(1500) { false }
        assertEquals(null, again.supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun debugMenuListsProfileVersionsAndRestartsOnTheChosenOne() {
        val main = openProfile()
        // A down event with no matching up event counts as a press that is still held. The wait of
        // up to 15 seconds below gives the hold time to pass.
        main.findViewById<View>(R.id.tvAbout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val fm = main.supportFragmentManager
        assertTrue(AppDriver.waitFor(15_000) { fm.findFragmentByTag("debug")?.view != null })
        fm.findFragmentByTag("debug")!!.requireView().findViewById<View>(R.id.tvSelectProfile).performClick()
        // Waits for a filled adapter rather than just the view, since the list is checked only
        // once it has rows.
        assertTrue(AppDriver.waitFor { (fm.findFragmentByTag("appmanVersions")?.view?.findViewById<RecyclerView>(R.id.rvVersion)?.adapter?.itemCount ?: 0) > 0 })
        val versions = fm.findFragmentByTag("appmanVersions")!!
        val rows = rows(versions.requireView().findViewById(R.id.rvVersion))
        // Each row shows its version label and its description. The active version is marked and
        // listed first, so rows[1] is version 1.
        assertEquals(listOf(listOf("version 2(active)", "June layout"), listOf("version 1", "First release")), rows.map { AppDriver.texts(it) })
        rows[1].performClick()
        // The confirm dialog belongs to the versions dialog's own child fragment manager, not the
        // activity's. Yes restarts start-up through AppSetupActivity.
        dialog(versions.childFragmentManager, main.getString(R.string.the_app_will_now_crash)).findViewById<View>(R.id.bYes).performClick()
        AppDriver.follow<AppSetupActivity>()
        AppDriver.follow<MainActivity>(20_000)
        // After the restart, the chosen version is the active one.
        assertEquals(1, ProfileConfig.activeProfileVersion)
    }

    @Test
    fun declinedReviewPromptWaitsForItsDelayThenOpensTheFeedbackPage() {
        // With days_after_dismiss set to 0, a dismissal delays nothing, and a feedback link is set
        // for the negative branch.
        AppDriver.serveProfileWith { p ->
            p.getAsJsonObject("prompts").add("reviews", JsonParser.parseString("""{"enabled":1,"prompt_id":"rev","require_upgrade":0,
                "trigger":{"action_occurs":0,"days_after_install":0},"title":"Enjoying the news?","description":"Tell us","simple_mode":0,
                "days_after_dismiss":0,"negative_title":"What can we improve?","negative_description":"Send feedback",
                "feedback_link":"https://news-site.example/feedback/"}"""))
        }
        val first = AppDriver.startApp<MainActivity>().supportFragmentManager
        // No leads to the negative dialog. Its neutral button dismisses without answering, which
        // records a dismiss date but does not mark the prompt as shown.
        dialog(first, "Enjoying the news?").findViewById<View>(R.id.bNo).performClick()
        dialog(first, "What can we improve?").findViewById<View>(R.id.bNeutral).performClick()
        assertTrue(Prefs.getPromptDismissDate("rev") > 0)
        assertFalse(Prefs.isPromptShown("rev"))
        // With no dismiss delay, the next start asks again.
        val second = AppDriver.startApp<MainActivity>().supportFragmentManager
        dialog(second, "Enjoying the news?").findViewById<View>(R.id.bNo).performClick()
        // Yes on the negative dialog opens the feedback link and marks the prompt as shown.
        // startsWith allows anything to be appended after the link.
        dialog(second, "What can we improve?").findViewById<View>(R.id.bYes).performClick()
        assertTrue(next().getStringExtra("url")!!.startsWith("https://news-site.example/feedback/"))
        assertTrue(Prefs.isPromptShown("rev"))
    }

    @Test
    fun debugMenuNeedsTheFullHold() {
        val main = openProfile()
        val about = main.findViewById<View>(R.id.tvAbout)
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        AppDriver.waitFor(2000) { false }
        // Releases at event time 2000, two seconds after the press. The long wait after that gives
        // a late-opening menu time to appear, and the test asserts that none does.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppDriver.waitFor(8000) { false }
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("debug"))
    }
}
