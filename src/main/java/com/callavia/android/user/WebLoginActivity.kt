/*
 * Runs a sign-in page in a WebView and turns the session cookie that page sets into an app login.
 * Cookies are cleared before the page loads. Each navigation the page starts is checked for a
 * tncms-auth cookie on the target URL. When one is found, its value goes to
 * UserViewModel.authenticateByCookie and the navigation is blocked. From then on the activity only
 * reacts to the view model's LiveData: it toggles the progress bar, shows errors, and shows a
 * success dialog whose button closes the screen.
 */
package com.callavia.android.user

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.ActionBar
import androidx.activity.viewModels

import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.ActivityWebLoginBinding
import com.callavia.android.utilities.Utility

import dagger.hilt.android.AndroidEntryPoint

import java.util.HashMap

@AndroidEntryPoint
class WebLoginActivity : Hilt_WebLoginActivity() {

    private lateinit var binding: ActivityWebLoginBinding
    private val viewModel by viewModels<UserViewModel>()
    /**
     * Empty unless the starter passes "called_from". Two values change behaviour: "subscription"
     * swaps the success message, and "subscription_new_account" starts the subscribe flow before
     * finishing.
     */
    private var calledFrom = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupActionBar()

        if (intent.hasExtra("called_from")) calledFrom = intent.getStringExtra("called_from") ?: ""

        binding.webView.settings.javaScriptEnabled = true

        try {
            val cookieManager = CookieManager.getInstance()
            // Clearing first means a cookie left over from an earlier session cannot trigger a
            // login on the very first redirect.
            cookieManager.removeAllCookies(null)
        } catch (er: Exception) { er.printStackTrace() }

        binding.webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                try {
                    val cookieManager = CookieManager.getInstance()
                    // If the URL has no cookies, getCookie can return null. The split then throws,
                    // the catch below swallows it, and loading continues as normal.
                    val cookie = cookieManager.getCookie(request.url.toString())
                    // once the auth cookie is set, log in with its value instead of following the redirect
                    cookie.split("; ").forEach {
                        if (it.startsWith("tncms-auth=")) {
                            // 11 is the length of "tncms-auth=", so only the cookie's value is
                            // passed on. Returning true stops the WebView from loading the
                            // redirect target.
                            viewModel.authenticateByCookie(it.substring(11), calledFrom)
                            return true
                        }
                    }
                } catch (er: Exception) { er.printStackTrace() }

                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        val headers: MutableMap<String, String> = HashMap()
        headers["X-Callavia-Now-API-Version"] = "3.0"
        // The return URL uses the app's own package name as its scheme.
        binding.webView.loadUrl("https://news.example/tncms/auth/federated/?source=native&return=$packageName://login",headers)

        viewModel.isLoading.observe(this) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
            if (it) Utility.hideKeyboard(this)
        }

        viewModel.showError.observe(this) {
            if (it != null) {
                showErrorDialog(it)
                // Called only after a non-null message has been shown as a dialog.
                viewModel.consumeError()
            }
        }

        viewModel.userLoggedIn.observe(this) {
            if (it) {
                viewModel.loginCompleted()
                var message = getString(R.string.login_successful)
                if (calledFrom == "subscription") message = getString(R.string.thank_you_for_purchase_again)
                DialogSimpleMessage.Builder()
                    .setMessage(message)
                    .setYesListener {
                        // Passes an empty string when the starting intent had no "rule_json"
                        // extra.
                        if (calledFrom == "subscription_new_account") launchSubscribeFlow(this, "paywall", intent.getStringExtra("rule_json") ?: "")
                        finish()
                    }
                    .show(supportFragmentManager)

                // Runs as soon as login is seen, without waiting for the dialog to be dismissed.
                PromptConfig.actionTriggered(PromptConfig.ACTION_USER_LOGGED_IN, this)
            }
        }
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            // customize title bar
            setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
            setDisplayShowTitleEnabled(false)
            // hide default title bar and show the custom one
            setCustomView(R.layout.actionbar)
            // ORs in the flag so the existing display options are kept. setCustomView alone does
            // not make the custom view visible.
            displayOptions = displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM
            ActionbarBinding.bind(customView).apply {
                ivAction.visibility = View.GONE
                // show the top left back button
                ivBackImgTop.apply {
                    visibility = View.VISIBLE
                    setColorFilter(CustomizationConfig.navBarTextColor)
                    setOnClickListener { finish() }
                }
                // load logo image
                ProfileConfig.loadHeader(ivLogo)
            }
            window.statusBarColor = CustomizationConfig.navBarBackgroundColor
        }

    }


    private fun showErrorDialog(message: String) {
        DialogSimpleMessage.create(
            message,
            supportFragmentManager
        )
    }
}
