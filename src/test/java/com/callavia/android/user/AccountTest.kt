/*
 * Robolectric tests for accounts, subscriptions, notification topics and push messages. They drive
 * the app through its screens and check the results both in UserProfile and on the news server.
 * The server is reached two ways: over HTTP through call(), and by reflection through server(),
 * which resets it and records purchases. Store products and purchases are queued on the test
 * BillingClient. Helpers build on each other: profileTab opens the profile tab, logIn fills in
 * LoginActivity, and loggedIn confirms the login and returns to a rebuilt profile tab. Server,
 * billing, topic and access state are cleared before and after each test, because they outlive a
 * single activity.
 */
package com.callavia.android.user

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.callavia.android.AppDriver
import com.callavia.android.AppDriver.texts
import com.callavia.android.AppDriver.waitFor
import com.callavia.android.R
import com.callavia.android.base.Paywall
import com.callavia.bloxsdk.AccessControl
import com.callavia.android.config.NotificationConfig
import com.callavia.android.services.MyFirebaseMessagingService
import com.callavia.android.db.Prefs
import com.callavia.android.articledetail.ArticleDetailActivity
import com.callavia.android.mainactivity.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Clears the server, the queued store products and purchases, and the subscribed topics, so
     * each test starts with no account changes and nothing bought.
     */
    @Before fun reset() { server("reset"); BillingClient.resetForTest(); NotificationConfig.clearSubscribedTopics() }
    /** A subscription bought here must not open other tests' paywalls (AccessControl is a static object). */
    @After fun clearAccess() { server("reset"); AccessControl.setIAPSubscription(false); AccessControl.clearUserAccess() }

    /** Calls the running server stand-in: the system class loader's copy, not the sandbox's. */
    private fun server(method: String, vararg args: String): Any? = ClassLoader.getSystemClassLoader().loadClass("stubserver.NewsServer")
        .getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(null, *args)

    /** The server's answer body (or error body) to a webservice request. */
    private fun call(path: String): String {
        // Every request goes to the webservice v1 path on the same host the app uses.
        val c = URL("https://news-site.example/tncms/webservice/v1/$path").openConnection() as java.net.HttpURLConnection
        // Reading responseCode sends the request. For 400 and above, the body is on errorStream,
        // and the server's message must still be readable.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
    }

    private fun tab(main: MainActivity, tag: String) {
        // Finds the tab by its tag, not its title, so the lookup does not depend on the tab's
        // label.
        val tabs = main.v<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.tag == tag }.select()
    }

    private fun profileTab(main: MainActivity) {
        tab(main, "profile")
        // The login row is the sign that the profile screen is showing. It also shows when logged
        // in, since later tests click it to manage the account.
        assertTrue(waitFor { main.findViewById<View>(R.id.llLogin)?.isShown == true })
    }

    /** Profile tab -> Log in: enters reader's e-mail and [password] in LoginActivity and presses Log in. */
    private fun logIn(main: MainActivity, password: String = "secret123"): LoginActivity {
        profileTab(main)
        // While logged out, this row opens LoginActivity.
        main.v<View>(R.id.llLogin).performClick()
        val login = AppDriver.follow<LoginActivity>()
        // The e-mail is fixed, so the password alone decides success. The default is the password
        // the server accepts.
        login.v<EditText>(R.id.etEmail).setText("reader@example.com")
        login.v<EditText>(R.id.etPassword).setText(password)
        login.v<View>(R.id.bLogin).performClick()
        return login
    }

    /** Starts the app, logs in from the profile tab, confirms, and comes back to a fresh profile tab. */
    private fun loggedIn(): MainActivity {
        val main = AppDriver.startApp<MainActivity>()
        val login = logIn(main)
        // A successful login ends on a confirmation dialog. Pressing Yes closes it, and
        // LoginActivity finishes.
        assertTrue(dialogText(login).contains("You are now logged in."))
        yes(login)
        assertTrue(login.isFinishing)
        // Switching to home and back rebuilds the profile screen, so it shows the logged-in state
        // instead of the screen built before the login.
        tab(main, "home")
        profileTab(main)
        assertTrue(waitFor { main.v<TextView>(R.id.tvUserName).let { it.isShown && it.text == "Logged in as reader@example.com" } })
        return main
    }

    /** Presses Yes in the newest dialog of [a]. */
    private fun yes(a: FragmentActivity) {
        waitFor { dialogs(a).isNotEmpty() }
        // dialogs() lists parents before their children, so last() is the most deeply nested,
        // newest dialog.
        dialogs(a).last().requireView().findViewById<View>(R.id.bYes).performClick()
        // A fixed pause lets the dismissal finish before the next step runs.
        waitFor(500) { false }
    }

    /**
     * The return type is taken from the call site, as in v<TextView>, or from the expected type,
     * as in Paywall's argument.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * Searches depth first through child fragment managers, because some dialogs are shown from
     * inside other fragments. Only dialogs whose view has been created are counted.
     */
    private fun dialogs(fm: FragmentManager): List<DialogFragment> =
        fm.fragments.flatMap { (if (it is DialogFragment && it.view != null) listOf(it) else emptyList()) + dialogs(it.childFragmentManager) }

    private fun dialogs(a: FragmentActivity) = dialogs(a.supportFragmentManager)

    /** The texts of the dialog the activity shows, once one is shown. */
    private fun dialogText(a: FragmentActivity): String {
        waitFor { dialogs(a).isNotEmpty() }
        // All dialogs' texts are joined with "|", so callers can check with contains() without
        // knowing which view holds the message.
        return dialogs(a).flatMap { texts(it.requireView()) }.joinToString("|")
    }

    @Test
    fun webLoginUsesTheAuthCookie() {
        // Builds WebLoginActivity on its own, without start-up, since only its web view client is
        // under test.
        val web = Robolectric.buildActivity(WebLoginActivity::class.java).setup().get()
        // The federated sign-in form sets tncms-auth on a good POST
        val c = URL("https://news.example/tncms/auth/federated/?return=x").openConnection() as java.net.HttpURLConnection
        c.instanceFollowRedirects = false; c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("user=reader%40example.com&password=secret123".toByteArray()) }
        // Keeps only the name=value part of the cookie and drops its attributes.
        val cookie = c.getHeaderField("Set-Cookie").substringBefore(";")
        // Stores the cookie where the app's web view client can read it for that host.
        CookieManager.getInstance().setCookie("https://news.example", cookie)
        val webView = web.v<WebView>(R.id.webView)
        // Mimics the federated login page redirecting the main frame back to itself after the form
        // was sent.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://news.example/tncms/auth/federated/")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client handles this load itself. It should then read the
        // cookie, log in and show the confirmation.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertTrue(dialogText(web).contains("You are now logged in."))
        assertEquals("reader@example.com", UserProfile.getUserName())
    }

    @Test
    fun nagPaywallShowsTheUpgradeMessage() {
        // Registers one monthly product, with 9,990,000 matching $9.99 at a million units per
        // dollar.
        BillingClient.addProductForTest(ProductDetails("digital_monthly", "Digital monthly", "offer1", "$9.99", 9_990_000, "USD", "P1M"))
        // The type parameter is FragmentActivity, which is all the paywall needs from the host.
        val main = AppDriver.startApp<FragmentActivity>()
        val rule = """{"offer_config":{"title":"Go further","message":"- All stories"}}"""
        // The result's third value carries the offer config JSON whose title and message should
        // appear.
        Paywall.showUpgradeMessage(main.v(R.id.clRestricted), AccessControl.Result(false, null, rule), "a1")
        waitFor(3_000) { false }
        // The offer is drawn into fContainer, so the test reads texts from there.
        val shown = texts(main.v(R.id.fContainer))
        assertTrue(shown.any { it.contains("Go further") })
        assertTrue(shown.any { it.contains("All stories") })
    }

    @Test
    fun logInFromProfileShowsTheAccount() {
        val main = loggedIn()
        assertTrue(UserProfile.isLoggedIn())
        assertTrue(main.v<View>(R.id.llLogout).isShown)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        // startApp's type is inferred as MainActivity from logIn's parameter.
        val login = logIn(AppDriver.startApp(), "wrong")
        // The message shown is the server's own error text.
        assertTrue(dialogText(login).contains("Invalid email or password."))
        assertFalse(UserProfile.isLoggedIn())
    }

    @Test
    fun logOutFromProfile() {
        val main = loggedIn()
        // The token is saved before logout so the server can be asked about it afterwards.
        val token = UserProfile.getAuthToken()
        main.v<View>(R.id.llLogout).performClick()
        assertTrue(dialogText(main).contains(main.getString(R.string.confirm_logout)))
        yes(main)
        assertTrue(waitFor { !main.v<View>(R.id.llLogout).isShown })
        assertFalse(UserProfile.isLoggedIn())
        assertEquals(main.getString(R.string.log_in), main.v<TextView>(R.id.tvLogin).text.toString())
        // After logout, the server answers the old token with an error body that holds a message,
        // so logging out also ended the session on the server.
        assertTrue(call("user/get?authtoken=$token").contains("message"))
    }

    /** Logged in, with the store offering the monthly plan, opens the profile's subscribe screen. */
    private fun openSubscribe(): SubscribeActivity {
        // The product must be queued before the subscribe screen opens, since the offer list is
        // read from it.
        BillingClient.addProductForTest(ProductDetails("digital_monthly", "Digital monthly", "offer1", "$9.99", 9_990_000, "USD", "P1M"))
        loggedIn().v<View>(R.id.llSubscribe).performClick()
        // The activity type is inferred from the return type.
        return AppDriver.follow()
    }

    @Test
    fun subscribeScreenListsOffersAndBuyingStaysUnpaid() {
        val subscribe = openSubscribe()
        val offers = subscribe.v<RecyclerView>(R.id.rvOffers)
        assertTrue(waitFor { offers.childCount == 1 })
        val shown = texts(offers)
        assertTrue(shown.toString(), shown.containsAll(listOf("Unlimited access on every device", "$9.99")))
        // Picks the only offer. No purchase is queued for the next flow, so nothing is bought.
        offers.getChildAt(0).performClick()
        subscribe.v<View>(R.id.bSubscribe).performClick()
        // Fixed wait for anything the purchase flow might change. Then the test checks that no
        // subscription was set and the screen stayed open.
        waitFor(2_000) { false }
        assertEquals("", UserProfile.getSubscription())
        assertFalse(UserProfile.isSubscriber())
        assertFalse(subscribe.isFinishing)
    }

    @Test
    fun manageAccountChangesScreenNameAndPassword() {
        val main = loggedIn()
        // When logged in, the same login row opens the manage account screen inside MainActivity.
        main.v<View>(R.id.llLogin).performClick()
        assertTrue(waitFor { main.findViewById<View>(R.id.etName)?.isShown == true })
        main.v<EditText>(R.id.etName).setText("rita")
        main.v<EditText>(R.id.etRepeatName).setText("rita")
        main.v<View>(R.id.bChangeName).performClick()
        assertTrue(dialogText(main).contains(main.getString(R.string.screenname_changed)))
        // The new name is shown before the confirmation dialog is dismissed.
        assertEquals("rita", main.v<TextView>(R.id.tvScreenName).text.toString())
        yes(main)
        main.v<View>(R.id.tvChangePassword).performClick()
        main.v<EditText>(R.id.etCurrentPassword).setText("secret123")
        main.v<EditText>(R.id.etNewPassword).setText("fresh456")
        main.v<EditText>(R.id.etRepeatPassword).setText("fresh456")
        main.v<View>(R.id.bChangePassword).performClick()
        assertTrue(dialogText(main).contains(main.getString(R.string.password_changed)))
        // Logging in on the server with the new password succeeds and reports the new screen name.
        // This shows both changes reached the server.
        val auth = call("user/authenticate?user=reader%40example.com&password=fresh456")
        assertTrue(auth, auth.contains("\"screen_name\":\"rita\""))
    }

    @Test
    fun notificationTopicSubscribeAndUnsubscribe() {
        val main = AppDriver.startApp<MainActivity>()
        profileTab(main)
        main.v<View>(R.id.llNotification).performClick()
        assertTrue(waitFor { main.findViewById<RecyclerView>(R.id.rvNotifications)?.childCount ?: 0 > 0 })
        val rows = main.v<RecyclerView>(R.id.rvNotifications)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Breaking news") }
        val switch = row.findViewById<CompoundButton>(R.id.swSubscribe)
        // Lists the topics the server holds for this device's token, read from Prefs.
        val topics = { call("app/notification?action=topics&profile=YOUR_NOTIFICATION_PROFILE_ID&token=${Prefs.getFirebaseToken()}") }
        // Marks the switch as pressed, as a real touch would, before clicking it.
        switch.isPressed = true; switch.performClick()
        // The server is updated after the click, not during it, so the test waits for the topic
        // list to change.
        assertTrue(waitFor { topics().contains("\"breaking\"") })
        switch.isPressed = true; switch.performClick()
        assertTrue(waitFor { !topics().contains("\"breaking\"") })
        // The second click turns the switch off locally as well as on the server.
        assertFalse(switch.isChecked)
    }

    /** Delivers a push message with [data] to the app's messaging service and returns the dialog it shows. */
    private fun push(vararg data: Pair<String, String>): AlertDialog {
        // Calls the service's onMessageReceived directly, with the message's data map.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        // The service shows its own dialog, which Robolectric tracks as the latest dialog.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun pushMessageShowsItsDialogAndOpensItsArticle() {
        val main = AppDriver.startApp<MainActivity>()
        // An article push carries its id and title as data fields.
        val dialog = push("asset_title" to "Council approves new city budget", "asset_id" to "a1", "asset_type" to "article")
        assertTrue(texts(dialog.window!!.decorView).contains("Council approves new city budget"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val article = AppDriver.follow<ArticleDetailActivity>()
        // The positive button opens the pushed asset by passing its id in "articleId".
        assertEquals("a1", article.intent.getStringExtra("articleId"))
        assertTrue(waitFor { texts(article.window.decorView).contains("Council approves new city budget") })
    }

    @Test
    fun storePurchaseCountsOnlyWhenTheServerHoldsIt() {
        val subscribe = openSubscribe()
        assertTrue(waitFor { subscribe.v<RecyclerView>(R.id.rvOffers).childCount == 1 })
        // The store reports a purchase the server does not hold: refused with the server's message
        BillingClient.buyOnNextFlowForTest(com.android.billingclient.api.Purchase("digital_monthly", "tok-unknown", "o1"))
        subscribe.v<View>(R.id.bSubscribe).performClick()
        // The refusal shows the server's own message, and no subscription is saved.
        assertTrue(dialogText(subscribe).contains("No such purchase of digital_monthly"))
        assertEquals("", UserProfile.getSubscription())
        // Dismissing the error leaves the subscribe screen open, so the test can buy again on it.
        yes(subscribe)
        // One the server holds (recorded by this test) subscribes
        server("recordPurchase", "digital_monthly", "tok-held")
        BillingClient.buyOnNextFlowForTest(com.android.billingclient.api.Purchase("digital_monthly", "tok-held", "o2"))
        subscribe.v<View>(R.id.bSubscribe).performClick()
        // Only a purchase the server confirms sets the subscription, which happens after the store
        // flow returns.
        assertTrue(waitFor { UserProfile.getSubscription() == "digital_monthly" })
        // The thanks dialog appears after the subscription is saved.
        assertTrue(dialogText(subscribe).contains(subscribe.getString(R.string.thank_you_for_purchase_again)))
    }

    @Test
    fun subscribeWhileLoggedOutSignsUpThenContinuesToSubscribe() {
        val main = AppDriver.startApp<MainActivity>()
        profileTab(main)
        // While logged out, subscribing first opens LoginActivity in sign-up mode.
        main.v<View>(R.id.llSubscribe).performClick()
        val login = AppDriver.follow<LoginActivity>()
        // The main button reads sign up here, and a confirm password field must be filled in.
        assertEquals(main.getString(R.string.signup), login.v<TextView>(R.id.bLogin).text.toString())
        login.v<EditText>(R.id.etEmail).setText("new@example.com")
        login.v<EditText>(R.id.etPassword).setText("pass1234")
        login.v<EditText>(R.id.etConfirmPassword).setText("pass1234")
        login.v<View>(R.id.bLogin).performClick()
        // A successful sign-up goes straight on to SubscribeActivity and finishes the login
        // screen. The new account is then logged in.
        AppDriver.follow<SubscribeActivity>()
        assertTrue(login.isFinishing)
        assertEquals("new@example.com", UserProfile.getUserName())
        assertTrue(UserProfile.isLoggedIn())
    }

    @Test
    fun manageAccountRefusesMismatchTakenNameAndWrongPassword() {
        val main = loggedIn()
        main.v<View>(R.id.llLogin).performClick()
        assertTrue(waitFor { main.findViewById<View>(R.id.etName)?.isShown == true })
        // Each attempt dismisses its dialog before returning, so the next attempt's dialog is the
        // only one found.
        fun name(a: String, b: String): String {
            main.v<EditText>(R.id.etName).setText(a); main.v<EditText>(R.id.etRepeatName).setText(b)
            main.v<View>(R.id.bChangeName).performClick()
            return dialogText(main).also { yes(main) }
        }
        // The mismatch is caught before any request, with the app's own string.
        assertTrue(name("rita", "rit").contains(main.getString(R.string.fields_dont_match)))
        // A name that is already in use is refused with the server's message.
        assertTrue(name("subscriber", "subscriber").contains("That screen name is taken."))
        // Neither refused attempt changed the stored screen name.
        assertEquals("reader", UserProfile.getScreenName())
        // A wrong current password logs the user out and asks for a login again
        main.v<View>(R.id.tvChangePassword).performClick()
        main.v<EditText>(R.id.etCurrentPassword).setText("wrong")
        main.v<EditText>(R.id.etNewPassword).setText("fresh456")
        main.v<EditText>(R.id.etRepeatPassword).setText("fresh456")
        main.v<View>(R.id.bChangePassword).performClick()
        // The server rejects the wrong current password, and the app logs out and opens
        // LoginActivity.
        AppDriver.follow<LoginActivity>()
        assertFalse(UserProfile.isLoggedIn())
        // The old password still logs in on the server, so the password did not change.
        assertTrue(call("user/authenticate?user=reader%40example.com&password=secret123").contains("authtoken"))
    }

    @Test
    fun pushLinkMessageOpensItsPage() {
        val main = AppDriver.startApp<MainActivity>()
        // A link push carries a URL instead of an asset id, and its positive button opens that
        // URL.
        push("asset_title" to "Road closures", "asset_type" to "link", "url" to "https://news-site.example/closures").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: android.content.Intent? = null
        // Polls the queue because the activity may start after the click returns. The assignment
        // inside the lambda keeps the intent that was found.
        assertTrue(waitFor { next = shadowOf(main.application).nextStartedActivity; next != null })
        assertEquals(com.callavia.android.base.ExternalWebViewActivity::class.java.name, next!!.component!!.className)
        // The link opens in the in-app web view with the pushed URL in its "url" extra.
        assertEquals("https://news-site.example/closures", next!!.getStringExtra("url"))
    }
}
