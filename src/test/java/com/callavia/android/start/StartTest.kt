/*
 * Robolectric tests for start-up and navigation: which tabs the profile yields, what each tab
 * opens, deep links matched against the profile's link rules, and the dialogs shown when the
 * server fails or the app version is too old. Most tests edit the served profile with
 * AppDriver.serveProfileWith, then start MainActivity directly. Tests about start-up failures
 * instead launch the package's launcher intent, because that path can stop on a dialog with no
 * next screen. Started activities are read from Robolectric's queue of started intents, and @After
 * resets AppDriver's data.
 */
package com.callavia.android.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.AppDriver.find
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.base.WebkitFragment
import com.callavia.android.config.AppSetupActivity
import com.callavia.android.feed.fragments.HomeFragment
import com.callavia.android.feed.fragments.SectionFeedFragment
import com.callavia.android.mainactivity.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After fun restore() = AppDriver.useData(AppDriver.data)

    /**
     * The tab bar belongs to MainActivity, so every tab lookup goes through it.
     */
    private fun tabs(main: MainActivity) = main.findViewById<TabLayout>(R.id.tabLayout)!!
    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.frMain)
    /**
     * Matches tabs by their visible title. first() throws if no tab has that title.
     */
    private fun select(main: MainActivity, title: String) =
        (0 until tabs(main).tabCount).map { tabs(main).getTabAt(it)!! }.first { it.text == title }.select()

    /** The launcher as the user starts it, when start-up stops on a dialog and opens no next screen. */
    private fun launchSetup(): AppSetupActivity {
        val context = RuntimeEnvironment.getApplication()
        // Uses the package's launch intent, so the test starts from the same activity a user
        // tapping the app icon would reach.
        return AppDriver.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    private fun dialog(a: FragmentActivity): View {
        // Matches the "dialog" tag only when it holds a DialogSimpleMessage with a created view.
        // Some other fragment with the same tag would keep the wait running.
        assertTrue(AppDriver.waitFor { (a.supportFragmentManager.findFragmentByTag("dialog") as? DialogSimpleMessage)?.view != null })
        return a.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
    }

    @Test
    fun startUpShowsTheProfileTabs() {
        val main = AppDriver.startApp<MainActivity>()
        val tabs = tabs(main)
        // The default profile yields exactly these five tabs, in this order, and the first one is
        // shown at start.
        assertEquals(listOf("Home", "Sections", "Search", "Saved", "Profile"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("HomeFragment", screen(main)!!.javaClass.simpleName)
    }

    @Test
    fun switchingTabsOpensEachTabsScreen() {
        val main = AppDriver.startApp<MainActivity>()
        // Home is selected last, so every tab, including the first, is checked after a real
        // switch.
        val shown = listOf("Sections", "Search", "Saved", "Profile", "Home").map { title ->
            select(main, title)
            // Waits until the fragment's tag equals the selected tab's tag. Without this, the
            // class name below could still belong to the screen being replaced.
            AppDriver.waitFor { screen(main)?.view != null && screen(main)!!.tag == tabs(main).getTabAt(tabs(main).selectedTabPosition)!!.tag }
            screen(main)!!.javaClass.simpleName
        }
        assertEquals(listOf("SectionsFragment", "SearchFragment", "BookmarksFragment", "ProfileFragment", "HomeFragment"), shown)
    }

    @Test
    fun sectionDeepLinkOpensTheSection() {
        AppDriver.serveProfileWith { p ->
            p.getAsJsonArray("universal_linking").add(JsonParser.parseString("""{"url":"/zallerio/*","action":"section"}"""))
        }
        val main = AppDriver.startApp<MainActivity>("https://news-site.example/zallerio/news/")
        assertTrue(AppDriver.waitFor { screen(main) is SectionFeedFragment })
        assertTrue(AppDriver.waitFor { find(main.window.decorView, "News") != null })
        // A section opened from a link hides the tab bar.
        assertEquals(View.GONE, tabs(main).visibility)
    }

    @Test
    fun webTabAndExternalLinkLoadTheirUrl() {
        AppDriver.serveProfileWith { p ->
            p.getAsJsonObject("navigation").getAsJsonObject("tabs")
                .add("tab4", JsonParser.parseString("""{"title":"Web","type":"webkit","click_url":"https://news-site.example/web/"}"""))
        }
        val main = AppDriver.startApp<MainActivity>()
        select(main, "Web")
        assertTrue(AppDriver.waitFor { screen(main) is WebkitFragment && screen(main)!!.view != null })
        assertEquals("https://news-site.example/web/", shadowOf(screen(main)!!.requireView() as WebView).lastLoadedUrl)

        select(main, "Sections")
        assertTrue(AppDriver.waitFor { screen(main)?.view?.findViewById<RecyclerView>(R.id.rvMore)?.adapter != null })
        val more = main.findViewById<RecyclerView>(R.id.rvMore).apply {
            // AT_MOST lets the list take only the height its rows need, and layout then creates
            // the rows that are read below.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
        }
        val link = more.getChildAt(0)
        // The first row of the more-links list has the single text "Contact us".
        assertEquals(listOf("Contact us"), AppDriver.texts(link))
        link.performClick()
        val web = AppDriver.follow<ExternalWebViewActivity>()
        // The web view is the first child of the activity's content view.
        val view = (web.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
        assertEquals("https://news-site.example/contact/", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun serverFailingAtStartShowsTheErrorDialogAndRetries() {
        // An empty directory gives the server no profile to serve, so start-up fails with the
        // server error.
        AppDriver.useData(Files.createTempDirectory("no-profile"))
        val setup = launchSetup()
        val dialog = dialog(setup)
        assertEquals(setOf(setup.getString(R.string.error), setup.getString(R.string.server_error), setup.getString(R.string.retry)), AppDriver.texts(dialog).toSet())
        // The real data is restored before Retry is pressed, so the retry finds a profile and
        // start-up can reach MainActivity.
        AppDriver.useData(AppDriver.data)
        dialog.findViewById<View>(R.id.bYes).performClick()
        AppDriver.follow<MainActivity>(20_000)
    }

    @Test
    fun profileRequiringANewerVersionShowsTheUpdateDialog() {
        AppDriver.serveProfileWith { p ->
            p.getAsJsonObject("customization").getAsJsonObject("general_settings").addProperty("android_min_version", "99.0")
            p.getAsJsonObject("prompts").add("upgrade", JsonParser.parseString("""{"enabled":1,"prompt_id":"up","require_upgrade":1,
                "title":"Update required","description":"This version is no longer supported","trigger":{"action_occurs":0,"days_after_install":0}}"""))
        }
        val setup = launchSetup()
        val dialog = dialog(setup)
        assertEquals(setOf("Update required", "This version is no longer supported", setup.getString(R.string.update)), AppDriver.texts(dialog).toSet())
        dialog.findViewById<View>(R.id.bYes).performClick()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Update opens the store page for this package.
        assertEquals("market://details?id=" + setup.packageName, store.dataString)
        // Nothing else is started after the store, so start-up does not continue past the blocking
        // prompt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun deepLinksFollowTheProfilesLinkRules() {
        // Adds a rule that sends links starting with /search to the search screen, with the rest
        // of the path as the query.
        AppDriver.serveProfileWith { p -> p.getAsJsonArray("universal_linking").add(JsonParser.parseString("""{"url":"/search*","action":"search"}""")) }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The profile's "/article_*" rule opens the asset the link's last segment names.
        AppDriver.startApp<MainActivity>("https://news-site.example/article_2024/a1")
        // The article opens as a separate activity, with the id passed in the "articleId" extra.
        assertEquals("a1", app.nextStartedActivity.getStringExtra("articleId"))
        val search = AppDriver.startApp<MainActivity>("https://news-site.example/search/storm")
        // The search query comes from the path segment after /search/.
        assertTrue(AppDriver.waitFor { screen(search)?.view?.findViewById<SearchView>(R.id.searchView)?.query?.toString() == "storm" })
        // A link ending in "subscribe" asks a signed-out reader to sign in first.
        AppDriver.startApp<MainActivity>("https://news-site.example/subscribe")
        // The login screen is told why it was opened through the "called_from" extra.
        assertEquals("subscription_new_account", app.nextStartedActivity.getStringExtra("called_from"))
        // A link no rule matches stays on the first tab.
        val home = AppDriver.startApp<MainActivity>("https://news-site.example/weather/")
        assertTrue(AppDriver.waitFor { screen(home) is HomeFragment })
        // The queue is empty here, which also shows that the unmatched link started no activity.
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun sectionListFailingDoesNotStopTheStart() {
        val dir = Files.createTempDirectory("no-sections")
        AppDriver.data.toFile().copyRecursively(dir.toFile(), overwrite = true)
        // Removes only the section list index from a copy of the data. The test passes as long as
        // MainActivity still starts.
        Files.delete(dir.resolve("feeds/zallerio/sections/index.json"))
        AppDriver.useData(dir)
        AppDriver.startApp<MainActivity>()
    }

    @Test
    fun updateIsRequiredOnlyBelowTheMinimumVersion() {
        for ((minimum, required) in listOf("9.13.2" to false, "9.12.5.1" to false, "9.13.10" to true)) {
            AppDriver.serveProfileWith { p ->
                p.getAsJsonObject("customization").getAsJsonObject("general_settings").addProperty("android_min_version", minimum)
                p.getAsJsonObject("prompts").add("upgrade", JsonParser.parseString("""{"enabled":1,"prompt_id":"up","require_upgrade":1,"title":"Update required"}"""))
            }
            val setup = launchSetup()
            // Start-up either finishes the setup activity and moves on, or stops on a dialog. The
            // wait lasts until one of the two happens.
            assertTrue(AppDriver.waitFor { setup.isFinishing || setup.supportFragmentManager.findFragmentByTag("dialog") != null })
            // The minimum version is used as the failure message. The update is required exactly
            // when setup is still open.
            assertEquals(minimum, required, !setup.isFinishing)
            // Takes one started intent off the queue, so one iteration's intent is not seen as the
            // next one's.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
    }
}
