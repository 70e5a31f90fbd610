/*
 * Shows a login screen that can switch to account creation, themed with CustomizationConfig colors
 * and steered by an optional "called_from" intent extra. onCreate themes the views and reads the
 * extra. It then wires the buttons and observes UserViewModel LiveData for loading, errors, login,
 * signup and email-link results. toggleSignup swaps the labels, the visible fields and the bLogin
 * click handler between the two modes. calledFrom picks the starting mode, whether the email is
 * prefilled, whether the create-account link shows and what follows a login. onResume shows a
 * success dialog when a user is already logged in.
 */
package com.callavia.android.user

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.ActivityLoginBinding
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    private lateinit var binding: ActivityLoginBinding
    private val viewModel: UserViewModel by viewModels()
    /**
     * Current mode, kept in step by toggleSignup so the create-account link can flip it. This
     * starting value is overwritten by the toggleSignup call in onCreate.
     */
    private var isSignup = true
    /**
     * Stays empty when the extra is absent. Only "subscription" and "subscription_new_account"
     * change behaviour, and any other value acts as a plain login.
     */
    private var calledFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // updates action bar with colors and logo
        setupActionBar()


        if (intent.hasExtra("called_from")) {
            calledFrom = intent.getStringExtra("called_from") ?: ""
        }

        binding.clMain.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)


        // In the "subscription" flow the link is hidden, so the user cannot switch to sign-up
        // mode.
        binding.tvCreateAccount.visibility = if (calledFrom == "subscription") View.GONE else View.VISIBLE
        binding.ivTop.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
        binding.ivTop.setColorFilter(CustomizationConfig.buttonTextColor)
        CustomizationConfig.setSelectedColors(binding.bLogin)
        CustomizationConfig.setOutlineColors(binding.etEmail)
        CustomizationConfig.setOutlineColors(binding.etPassword)
        CustomizationConfig.setOutlineColors(binding.etConfirmPassword)
        binding.tvLogin.setTextColor(CustomizationConfig.getSectionHeaderColor())
        binding.tvForgotPassword.setTextColor(CustomizationConfig.getSectionHeaderColor())

        // Applies the section text color to labels, inputs and links in one pass, on top of the
        // specific colors set above.
        arrayOf(binding.labelEmail, binding.labelConfirmPassword, binding.labelPassword,
            binding.etEmail, binding.etPassword, binding.etConfirmPassword, binding.tvResetPassword,
            binding.tvOr, binding.tvCreateAccount).forEach {
            it.setTextColor(CustomizationConfig.sectionTextColor)
        }

        if (calledFrom == "subscription") {
            binding.etEmail.setText(UserProfile.getUserName())
        }

        binding.tvResetPassword.setPaintFlags(binding.tvResetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        binding.tvCreateAccount.setPaintFlags(binding.tvResetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        binding.tvResetPassword.setOnClickListener {
            ExternalWebViewActivity.create(
                this, "https://news.example//users/forgot"
            )
        }

        // A null rememberMe hides the checkbox, but it is still checked by default, so true
        // reaches the view model. For example, null gives hidden and checked, and false gives
        // visible and unchecked.
        binding.cbRememberMe.visibility = if (NavigationConfig.rememberMe == null) View.GONE else View.VISIBLE
        binding.cbRememberMe.setChecked(NavigationConfig.rememberMe ?: true)
        binding.cbRememberMe.buttonTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
        binding.cbRememberMe.setTextColor(CustomizationConfig.sectionTextColor)

        // Each tap flips the mode and replaces the bLogin handler.
        binding.tvCreateAccount.setOnClickListener { toggleSignup(!isSignup) }
        // Only "subscription_new_account" starts in sign-up mode, and every other calledFrom,
        // including empty, starts in login mode.
        toggleSignup(calledFrom == "subscription_new_account")

        // The raw field text goes to the view model with no local check.
        binding.bEmailLogin.setOnClickListener { viewModel.sendEmailLoginLink(binding.etEmail.text.toString()) }

        viewModel.isLoading.observe(this) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            if (isLoading) Utility.hideKeyboard(this)
        }
        // consumeError runs right after the dialog, so the same error is not shown again when
        // LiveData redelivers its last value to an observer.
        viewModel.showError.observe(this) { error ->
            if (error != null) {
                showErrorDialog(error)
                viewModel.consumeError()
            }
        }
        viewModel.userLoggedIn.observe(this) { loggedIn ->
            if (loggedIn) {
                // Called as soon as the true flag is seen, before any dialog or navigation.
                viewModel.loginCompleted()
                Utility.loadAssertionUrlInBackground(this)

                // The new-account subscription flow closes without a dialog and passes rule_json
                // on, or an empty string if it is missing, only for non-subscribers.
                if (calledFrom == "subscription_new_account") {
                    if (!UserProfile.isSubscriber()) continueSubscribeFlow(this, intent.getStringExtra("rule_json") ?: "")
                    this.finish()
                } else {
                    // The message is "login successful" unless the login came from the
                    // "subscription" flow.
                    var msg = getString(R.string.login_successful)
                    if (calledFrom == "subscription") {
                        msg = getString(R.string.thank_you_for_purchase_again)
                    }
                    DialogSimpleMessage.Builder().setMessage(msg)
                        .setYesListener { finish(); }.show(supportFragmentManager)
                    // This reports the logged-in prompt action after a successful log-in, the same
                    // action as in onResume.
                    PromptConfig.actionTriggered(PromptConfig.ACTION_USER_LOGGED_IN, this)
                }
            }
        }
        // After a sign-up the screen drops to login mode and hides the toggle link, so the user
        // then logs in with the new account.
        viewModel.userSignedUp.observe(this) { signedUp ->
            if (signedUp) {
                viewModel.signUpCompleted()
                toggleSignup(false)
                binding.tvCreateAccount.visibility = View.GONE
            }
        }
        // The success notice reuses the error-dialog helper, then tells the view model it was
        // handled.
        viewModel.emailSent.observe(this) { sent ->
            if (sent) {
                val msg = getString(R.string.email_link_success)
                showErrorDialog(msg)
                viewModel.emailSentProcessed()
            }
        }
    }

    /**
     * Each call installs a new bLogin listener, so only the current mode's action runs. It also
     * sends a screen event every time, including the initial call from onCreate. In sign-up mode
     * the confirm-password field is emptied on each entry.
     */
    private fun toggleSignup(isSignup: Boolean) {
        this.isSignup = isSignup
        if (isSignup) {
            binding.tvCreateAccount.setText(R.string.login_with_existing_account)
            binding.bLogin.setText(R.string.signup)
            binding.tvLogin.setText(R.string.create_account)
            binding.tvForgotPassword.setText(R.string.already_have_an_account)
            binding.layoutTextInputConfirmPassword.visibility = View.VISIBLE
            binding.etConfirmPassword.setText("")
            binding.labelConfirmPassword.visibility = View.VISIBLE
            binding.bLogin.setOnClickListener {
                val email = binding.etEmail.text.toString()
                val password = binding.etPassword.text.toString()
                val passwordConfirm = binding.etConfirmPassword.text.toString()
                // calledFrom and the checkbox state go to the view model with the three field
                // values.
                viewModel.createNewUser(email, password, passwordConfirm, calledFrom, binding.cbRememberMe.isChecked)
            }
            binding.bEmailLogin.visibility = View.GONE
            binding.tvResetPassword.visibility = View.GONE
            binding.tvOr.visibility = View.GONE
            AnalyticsCollector.sendSegmentScreenEvent("Signup")
        } else {
            binding.tvCreateAccount.setText(R.string.create_an_account)
            binding.bLogin.setText(R.string.login)
            binding.tvLogin.setText(R.string.log_in)
            binding.tvForgotPassword.setText(R.string.forgot_your_password)
            binding.layoutTextInputConfirmPassword.visibility = View.GONE
            binding.labelConfirmPassword.visibility = View.GONE
            binding.bLogin.setOnClickListener {
                val email = binding.etEmail.text.toString()
                val pass = binding.etPassword.text.toString()
                viewModel.authenticate(email, pass, calledFrom, binding.cbRememberMe.isChecked)
            }
            // The email-link button shows only in login mode, and only when ProfileConfig allows
            // it.
            binding.bEmailLogin.visibility = if (ProfileConfig.showRequestLoginLinkButton()) View.VISIBLE else View.GONE
            binding.tvResetPassword.visibility = View.VISIBLE
            binding.tvOr.visibility = View.VISIBLE
            AnalyticsCollector.sendSegmentScreenEvent("Login")
        }
    }

    /**
     * If the activity has no support action bar, the let block is skipped and the status bar color
     * is not set either.
     */
    private fun setupActionBar() = supportActionBar?.let {
        it.setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
        it.setDisplayShowTitleEnabled(false)
        it.setCustomView(R.layout.actionbar)
        // OR-ing keeps the existing display options while enabling the custom view that
        // setCustomView supplied.
        it.displayOptions = it.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM
        ActionbarBinding.bind(it.customView).apply {
            ivAction.visibility = View.GONE
            ivBackImgTop.visibility = View.VISIBLE
            ivBackImgTop.setColorFilter(CustomizationConfig.navBarTextColor)
            // The custom back arrow closes the activity.
            ivBackImgTop.setOnClickListener { finish() }
            ProfileConfig.loadHeader(ivLogo)
        }
        window.statusBarColor = CustomizationConfig.navBarBackgroundColor
    }

    private fun showErrorDialog(error: String) {
        DialogSimpleMessage.create(error, supportFragmentManager)
    }

    /**
     * This runs after onCreate and again on each return to the screen. When a user is already
     * logged in, outside the "subscription" flow, it shows the success dialog that closes the
     * screen and reports the logged-in prompt action.
     */
    override fun onResume() {
        super.onResume()
        if (UserProfile.isLoggedIn() && calledFrom != "subscription" ) {
            DialogSimpleMessage.Builder().setMessage(getString(R.string.login_successful))
                .setYesListener {
                    finish()
                }.show(supportFragmentManager)
            PromptConfig.actionTriggered(PromptConfig.ACTION_USER_LOGGED_IN, this)
        }
    }
}
