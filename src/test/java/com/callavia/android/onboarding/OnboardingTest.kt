/*
 * Walks the onboarding flow under Robolectric against a copy of the server data whose profile
 * turns on onboarding, its topics, weather and reader steps, and the login button. Before writes
 * that copy and points the server at it. After points the server back and clears Picasso's
 * singleton. A page is the last fragment in OnboardingActivity's fragment manager, waitPage waits
 * until a page of the wanted type has a view, and the activity's bSkip button moves on. The tests
 * check that the choices reach Prefs, that a finished onboarding is not shown on the next start,
 * and the message for an unknown email.
 */
package com.callavia.android.onboarding

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.mainactivity.fragment.NotificationsListFragment
import com.callavia.android.onboarding.fragment.*
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * Relative to the working directory.
     */
    private val data: Path = Paths.get("stubs/server/data")

    /** A copy of the server data whose profile turns onboarding and all its steps on. */
    @Before
    fun onboardingData() {
        val dir = Files.createTempDirectory("onboarding")
        // Pre-order walk: folders are created in the copy before the files they hold.
        Files.walk(data).forEach { Files.copy(it, dir.resolve(data.relativize(it).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING) }
        val file = JsonParser.parseString(Files.readString(data.resolve("profile.json"))).asJsonObject
        val profile = file.getAsJsonObject("profile")
        val nav = profile.getAsJsonObject("navigation")
        // Each flag below is set to 1 to switch the matching step on.
        nav.getAsJsonObject("general").addProperty("on_boarding", 1)
        nav.getAsJsonObject("select_topics").addProperty("topics_appearance", 1)
        nav.getAsJsonObject("enable_weather").addProperty("weather_appearance", 1)
        nav.getAsJsonObject("reader_experience").addProperty("reader_appearance", 1)
        profile.getAsJsonObject("site_experiments").addProperty("native_show_request_login_btn", true)
        Files.writeString(dir.resolve("profile.json"), file.toString())
        useData(dir)
    }

    @After
    fun reset() {
        // Runs after every test, so a failing test still leaves the default data for the next one.
        useData(data)
        // The application object sets Picasso's singleton once a process; each test makes a new one.
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** The running server is the one outside Robolectric's sandbox, where its class is loaded anew. */
    private fun useData(dir: Path) = AppDriver.useData(dir)

    /**
     * Null while the activity holds no fragment.
     */
    private fun OnboardingActivity.page(): Fragment? = supportFragmentManager.fragments.lastOrNull()

    private inline fun <reified T : Fragment> OnboardingActivity.waitPage(): T {
        // Both checks are needed because a fragment is in the manager before its view exists. The
        // message names the page reached, for failures.
        assertTrue("page ${T::class.simpleName}, at ${page()}", AppDriver.waitFor { page() is T && page()!!.view != null })
        return page() as T
    }

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun OnboardingActivity.skip() = findViewById<View>(R.id.bSkip).performClick()

    @Test
    fun onboardingWalkStoresChoicesAndLandsOnMain() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted up front, so the notification and weather steps run with
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION)
        val onboarding = AppDriver.startApp<OnboardingActivity>()
        onboarding.waitPage<AuthenticationFragment>()
        onboarding.skip()
        onboarding.waitPage<GetNotificationsFragment>().click(R.id.bSign)
        onboarding.waitPage<NotificationsListFragment>()
        onboarding.skip()
        onboarding.waitPage<SelectTopicsFragment>().click(R.id.bSign)
        val rows = onboarding.waitPage<TopicsListFragment>().requireView().findViewById<RecyclerView>(R.id.rvTopics)
        AppDriver.waitFor { rows.childCount > 0 }
        // Turns on the switch of every topic row that is laid out.
        for (i in 0 until rows.childCount) rows.getChildAt(i).findViewById<View>(R.id.switchSelect).performClick()
        // The condition never holds, so this is a plain two seconds of looper time for the choices
        // to settle.
        AppDriver.waitFor(2000) { false }
        onboarding.skip()
        onboarding.waitPage<WeatherFragment>().click(R.id.bSign)
        // The weather step may move on by itself once it has a location. If it has not done so
        // within 5 seconds, it is skipped.
        val located = AppDriver.waitFor(5000) { onboarding.page() is ReadingExperienceFragment }
        if (!located) onboarding.skip()
        onboarding.waitPage<ReadingExperienceFragment>().click(R.id.tvEEdition)
        // After the e-edition choice the bottom button reads "save", and pressing it then finishes
        // onboarding.
        AppDriver.waitFor { onboarding.findViewById<TextView>(R.id.bSkip).text == onboarding.getString(R.string.save) }
        onboarding.skip()
        // Finishing starts MainActivity, and by then both flags are stored.
        AppDriver.follow<MainActivity>()
        assertTrue(Prefs.isOnboardingShown())
        assertTrue(Prefs.isEEdition())
    }

    @Test
    fun secondStartSkipsOnboarding() {
        val onboarding = AppDriver.startApp<OnboardingActivity>()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var main: android.content.Intent? = null
        // Up to 8 skips, each followed by up to 2 seconds of waiting. The loop stops at the first
        // activity the app starts.
        for (step in 1..8) {
            if (AppDriver.waitFor(2_000) { main = app.nextStartedActivity; main != null }) break
            onboarding.skip()
        }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertTrue(Prefs.isOnboardingShown())
        // A second launch goes straight to MainActivity.
        assertTrue(AppDriver.startApp<android.app.Activity>() is MainActivity)
    }

    @Test
    fun unknownEmailInEmailLoginStepGetsTheCodesMessage() {
        val onboarding = AppDriver.startApp<OnboardingActivity>()
        onboarding.waitPage<AuthenticationFragment>().click(R.id.bLogin)
        onboarding.waitPage<LoginFragment>().click(R.id.bEmailLogin)
        val step = onboarding.waitPage<EmailLoginFragment>()
        step.requireView().findViewById<EditText>(R.id.etEmail).setText("nobody@example.com")
        step.click(R.id.bSendEmail)
        // A lambda, so each call re-reads the dialogs, which appear only after the server answers.
        val message = { step.childFragmentManager.fragments.filterIsInstance<DialogSimpleMessage>().flatMap { AppDriver.texts(it.requireView()) } }
        assertTrue(AppDriver.waitFor { message().isNotEmpty() })
        assertTrue(message().toString(), message().contains(onboarding.getString(R.string.email_link_failure)))
        // The sent-confirmation panel stays hidden when sending fails.
        assertEquals(View.GONE, step.requireView().findViewById<View>(R.id.clEmailSent).visibility)
    }
}
