package com.callavia.android.user

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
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
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.NewsServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before fun reset() { NewsServer.reset(); BillingClient.resetForTest() }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    private fun dialogs(fm: FragmentManager): List<DialogFragment> =
        fm.fragments.flatMap { (if (it is DialogFragment && it.view != null) listOf(it) else emptyList()) + dialogs(it.childFragmentManager) }

    private fun dialogs(a: FragmentActivity) = dialogs(a.supportFragmentManager)

    /** The texts of the dialog the activity shows, once one is shown. */
    private fun dialogText(a: FragmentActivity): String {
        waitFor { dialogs(a).isNotEmpty() }
        return dialogs(a).flatMap { texts(it.requireView()) }.joinToString("|")
    }

    @Test
    fun webLoginUsesTheAuthCookie() {
        val web = Robolectric.buildActivity(WebLoginActivity::class.java).setup().get()
        // The federated sign-in form sets tncms-auth on a good POST
        val c = URL("https://news.example/tncms/auth/federated/?return=x").openConnection() as java.net.HttpURLConnection
        c.instanceFollowRedirects = false; c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("user=reader%40example.com&password=secret123".toByteArray()) }
        val cookie = c.getHeaderField("Set-Cookie").substringBefore(";")
        CookieManager.getInstance().setCookie("https://news.example", cookie)
        val webView = web.v<WebView>(R.id.webView)
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://news.example/tncms/auth/federated/")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertTrue(dialogText(web).contains("You are now logged in."))
        assertEquals("reader@example.com", UserProfile.getUserName())
    }

    @Test
    fun nagPaywallShowsTheUpgradeMessage() {
        BillingClient.addProductForTest(ProductDetails("digital_monthly", "Digital monthly", "offer1", "$9.99", 9_990_000, "USD", "P1M"))
        val main = AppDriver.startApp<FragmentActivity>()
        val rule = """{"offer_config":{"title":"Go further","message":"- All stories"}}"""
        Paywall.showUpgradeMessage(main.v(R.id.clRestricted), AccessControl.Result(false, null, rule), "a1")
        waitFor(3_000) { false }
        val shown = texts(main.v(R.id.fContainer))
        assertTrue(shown.any { it.contains("Go further") })
        assertTrue(shown.any { it.contains("All stories") })
    }
}
