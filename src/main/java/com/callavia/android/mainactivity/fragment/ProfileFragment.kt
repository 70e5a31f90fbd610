/*
 * Builds the profile and settings screen: it inflates the layout, colours every header, row, label
 * and indicator from CustomizationConfig, and wires each row to a MainViewModel route, an in-app
 * web page, an email chooser or the store. The account block is driven by UserViewModel LiveData:
 * userLoggedIn switches between setLoggedIn and setLoggedOut, and both end in updateSubscription,
 * which picks the subscribe, manage or upgrade rows. onStart re-verifies a logged-in user and
 * onResume hides rows that configuration turns off. binding and viewModel are assigned in
 * onCreateView, so every other method here must run after it.
 */
package com.callavia.android.mainactivity.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.databinding.FragmentProfileBinding
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.user.UserProfile
import com.callavia.android.user.UserViewModel
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.user.launchSubscribeFlow
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.addImage
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment() {

    /**
     * Activity-scoped instance shared with the host activity; the route strings passed to
     * openFragment go to this same model.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Scoped to this fragment, so its LiveData and billing client belong to this screen.
     */
    private val userViewModel: UserViewModel by viewModels()
    private lateinit var binding: FragmentProfileBinding
    /**
     * Pending debug-menu job from the latest ACTION_DOWN; null until the first touch.
     */
    private var longClickTimer: Job? = null

    // Holding a touch for 8 seconds opens the debug menu
    private fun onLongClickTouch(view: View, event: MotionEvent): Boolean {
        // ACTION_DOWN returns true to claim the gesture, so the later ACTION_UP or ACTION_CANCEL
        // reaches this listener; any other action returns false.
        when(event.action)
        {
            MotionEvent.ACTION_DOWN-> {

                longClickTimer = lifecycleScope.launch(Dispatchers.Default) {
                    // Releasing or cancelling the touch within 8000 ms cancels the job during this
                    // delay, so the dialog is never shown.
                    delay(8000)
                    DialogDebugMenu().show(this@ProfileFragment.parentFragmentManager, "debug")
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL-> {
                longClickTimer?.cancel()
                return true
            }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        // Built from requireActivity(), so the provider returns the activity's existing
        // MainViewModel rather than a new one.
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // Set section background color
        binding.svMain.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)
        // Holding the About header opens the debug menu
        binding.tvAbout.setOnTouchListener(::onLongClickTouch)

        binding.llNotification.setOnClickListener {
            viewModel.openFragment("notificationslist")
        }

        binding.llTextSettings.setOnClickListener {
            viewModel.openFragment("textsettings")
        }

        binding.llFavorites.setOnClickListener {
            viewModel.openFragment("favorites")
        }

        binding.llContact.setOnClickListener {
            // With a blank feedback address the row does nothing on click.
            if (AppConfig.feedBackEmail.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:") // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppConfig.feedBackEmail))
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_about_the_android_app))
                // The chooser is given an empty title.
                startActivity(Intent.createChooser(intent, ""))
            }
        }

        binding.llTerms.setOnClickListener {
            // The terms, about and privacy rows each open their AppConfig URL through
            // ExternalWebViewActivity.create.
            ExternalWebViewActivity.create(requireContext(), AppConfig.termsUrl)
        }

        binding.llAbout.setOnClickListener {
            ExternalWebViewActivity.create(requireContext(), AppConfig.aboutUrl)
        }

        binding.llPolicy.setOnClickListener {
            ExternalWebViewActivity.create(requireContext(), AppConfig.privacyUrl)
        }

        binding.llReadingExperience.setOnClickListener {
            viewModel.openFragment("readingexperience")
        }

        binding.llNewsletter.setOnClickListener {
            var path = "https://newspaper.example/newsletters/"
            // When logged in, the user name is appended after "#email=" in the fragment part of
            // the path; logged-out users get the bare path.
            if (UserProfile.isLoggedIn()) path += "#email=${UserProfile.getUserName()}"
            ExternalWebViewActivity.create(requireContext(), path)
            AnalyticsCollector.sendScreenEvent("Link: Newsletters")
        }

        binding.llWeather.setOnClickListener {
            viewModel.openFragment("manageweather")
        }

        // Config text replaces a layout label only when non-empty; an empty value keeps the
        // layout's default text.
        if(AppConfig.privacyText.isNotEmpty()) binding.tvPolicy.text = AppConfig.privacyText

        if(AppConfig.termsText.isNotEmpty()) binding.tvTermsOfUse.text = AppConfig.termsText

        if(AppConfig.aboutText.isNotEmpty()) binding.tvAboutUs.text = AppConfig.aboutText

        // update text colors
        arrayOf(
            binding.tvLogin,
            binding.tvLogout,
            binding.tvSubscribe,
            binding.tvUserName,
            binding.tvNotificationSettings,
            binding.tvNewsletter,
            binding.tvArticleContent,
            binding.tvReadingExperience,
            binding.tvFavorites,
            binding.tvWeather,
            binding.tvPolicy,
            binding.tvTermsOfUse,
            binding.tvAboutUs,
            binding.tvContact,
            binding.tvUpgrade
        ).forEach { it.setTextColor(CustomizationConfig.sectionTextColor) }

        // The safe cast skips the background when a header's parent is not a View.
        arrayOf(
            binding.tvAccount,
            binding.tvNotifications,
            binding.tvAppSetting,
            binding.tvAbout,
        ).forEach {
            (it.parent as? View)?.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)
            it.setTextColor(CustomizationConfig.getSectionHeaderColor())
        }

        arrayOf(
            binding.llLogin,
            binding.llLogout,
            binding.llSubscribe,
            binding.llNotification,
            binding.llNewsletter,
            binding.llTextSettings,
            binding.llReadingExperience,
            binding.llFavorites,
            binding.llWeather,
            binding.llPolicy,
            binding.llTerms,
            binding.llAbout,
            binding.llContact,
            binding.llUpgrade
        ).forEach { it.setBackgroundColor(CustomizationConfig.sectionCellBackgroundColor) }

        arrayOf(
            binding.indLogin,
            binding.indLogout,
            binding.indSubscribe,
            binding.indNotification,
            binding.indNewsletter,
            binding.indArticleContent,
            binding.indReadingExperience,
            binding.indFavorites,
            binding.indWeather,
            binding.indPolicy,
            binding.indTerms,
            binding.indAboutUs,
            binding.indContact,
            binding.indUpgrade,
        ).forEach { it.setColorFilter(CustomizationConfig.sectionIndicatorColor) }

        // Bound to viewLifecycleOwner, so the observer is removed with the view; each emission
        // rebuilds the account rows.
        val liveData = userViewModel.userLoggedIn
        liveData.observe(viewLifecycleOwner) { isLoggedIn: Boolean ->
            if (isLoggedIn) setLoggedIn()
            else setLoggedOut()
        }

        val promptLiveData = userViewModel.promptToLogin
        // consumeLoginPrompt is called only for a true value, right after the login flow is
        // launched with source "profile".
        promptLiveData.observe(viewLifecycleOwner) { promptToLogin: Boolean ->
            if (promptToLogin) {
                launchLoginFlow(requireContext(), "profile")
                userViewModel.consumeLoginPrompt()
            }
        }

        AnalyticsCollector.sendScreenEvent("Profile")
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Verification runs only for a user who is already logged in.
        if (UserProfile.isLoggedIn()) {
            userViewModel.verifyUser()
        }
    }

    /**
     * The user name is filled into the logged_in_as format string. The login row becomes the
     * manage-account route, and the logout row and its divider are shown.
     */
    private fun setLoggedIn() {
        binding.tvUserName.visibility = View.VISIBLE
        binding.tvUserName.text = String.format(getString(R.string.logged_in_as), UserProfile.getUserName())

        binding.tvLogin.setText(R.string.modify_account_information)
        binding.ivLoginIcon.setImageResource(R.drawable.ic_person)
        binding.llLogin.setOnClickListener { viewModel.openFragment("manageaccount") }

        binding.lineLogout.visibility = View.VISIBLE
        binding.llLogout.visibility = View.VISIBLE
        binding.llLogout.setOnClickListener {
            // Logout runs only from the yes listener; choosing cancel leaves the session as it is.
            DialogSimpleMessage.Builder()
                .setMessage(getString(R.string.confirm_logout))
                .setYesMessage(getString(R.string.logout))
                .setNoMessage(getString(R.string.cancel))
                .setYesListener { userViewModel.logout() }
                .show(childFragmentManager)
        }

        updateSubscription()
    }

    /**
     * Reverses setLoggedIn: it hides the name and logout rows and points the login row at the
     * login flow.
     */
    private fun setLoggedOut() {
        binding.tvUserName.visibility = View.GONE

        binding.tvLogin.setText(R.string.log_in)
        binding.ivLoginIcon.setImageResource(R.drawable.ic_log_in)
        binding.llLogin.setOnClickListener { launchLoginFlow(requireContext(), "profile") }

        binding.lineLogout.visibility = View.GONE
        binding.llLogout.visibility = View.GONE
        updateSubscription()
    }

    override fun onResume() {
        super.onResume()
        // LiveData delivers its current value when the fragment starts, so this config-based
        // hiding runs after that first account update.
        checkHideView()
    }

    /**
     * Sets views to GONE and never back to VISIBLE, so a row hidden here stays hidden for the rest
     * of the view's life.
     */
    private fun checkHideView()
    {
        if (!ProfileConfig.showNativeLogin()){
            binding.tvAccount.visibility = View.GONE
            binding.llSubscribe.visibility = View.GONE
            binding.lineSubscribe.visibility = View.GONE
            binding.llLogin.visibility = View.GONE
            binding.lineLogin.visibility = View.GONE
            binding.tvUserName.visibility = View.GONE
        }

        // The reading-experience row needs both an "eedition" tab and showReaderExperience; if
        // either is missing, the row and its divider are hidden.
        if(!NavigationConfig.tabExists("eedition")
            || !NavigationConfig.showReaderExperience())
        {
            binding.llReadingExperience.visibility = View.GONE
            binding.lineReadingExperience.visibility = View.GONE
        }

        if(!CustomizationConfig.showNativeNewsletter())
        {
            binding.llNewsletter.visibility = View.GONE
            binding.lineNewsletter.visibility = View.GONE
        }
    }

    /**
     * Three cases: an IAP subscription shows a manage row plus a possible upgrade. With no IAP and
     * no configured subscribeProducts the row is hidden. Otherwise a subscribe row is shown.
     */
    private fun updateSubscription() {
        if (UserProfile.hasIAPSubscription())
        {
            binding.llSubscribe.visibility = View.VISIBLE
            binding.lineSubscribe.visibility = View.VISIBLE
            binding.tvSubscribe.setText(R.string.manage_subscription)
            binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscription)
            binding.llSubscribe.setOnClickListener {
                try {
                    // Opens the Play Store subscriptions page for the current SKU and this app's
                    // package name.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=${UserProfile.getSubscription()}&package=${requireContext().packageName}")
                        )
                    )
                } catch (t: Exception) {
                    // Any exception from startActivity, such as a missing store app, ends in a
                    // short toast and a printed stack trace.
                    Toast.makeText(requireContext(), R.string.cant_open_playstore, Toast.LENGTH_SHORT)
                        .show()
                    t.printStackTrace()
                }
            }
            // Requests the list with an empty string and an empty list; results arrive through
            // availableSubscriptions below.
            userViewModel.getAvailableSubscriptions("", arrayListOf())
            val subLiveData = userViewModel.availableSubscriptions
            subLiveData.observe(viewLifecycleOwner) { subscriptions ->
                userViewModel.billingClient.endConnection()
                // The subscription state is checked again at delivery time. An empty list returns
                // early and leaves the upgrade rows as they were.
                if (!UserProfile.hasIAPSubscription() || subscriptions.isEmpty()) return@observe
                // Picks the first product whose priority equals 1000. Example: current SKU X and
                // that product's id Y means the upgrade row is shown; Y equal to X, or no such
                // product, hides it.
                val highestSubscription = subscriptions.find { it.priority == 1000 }
                if (highestSubscription != null && highestSubscription.productId != UserProfile.getSubscription()) {
                    binding.llUpgrade.visibility = View.VISIBLE
                    binding.lineUpgrade.visibility = View.VISIBLE
                    // The image is sized from 85 by 20 dp, converted to pixels for this context.
                    binding.tvUpgrade.addImage(
                        "News+",
                        R.drawable.news_plus_black,
                        Utility.dpToPx(85f, requireContext()),
                        Utility.dpToPx(20f, requireContext())
                    )
                    // The listener is set on the tvUpgrade label, not on the llUpgrade row.
                    binding.tvUpgrade.setOnClickListener {
                        // Send analytics event for upsell
                        AnalyticsCollector.sendFirebaseEvent("paywall_appear", bundleOf(
                            "logged_in" to if (UserProfile.isLoggedIn()) 1 else 0,
                            "asset_uuid" to "",
                            "method" to "profile_upsell"
                        ))
                        // "logged_in" is sent as 1 or 0 from the login state at click time, and
                        // "asset_uuid" is always empty.
                        launchSubscribeFlow(requireContext(), "profile") }
                } else {
                    binding.llUpgrade.visibility = View.GONE
                    binding.lineUpgrade.visibility = View.GONE
                }
            }
        }
        else if (ProfileConfig.subscribeProducts.isEmpty()) {
            binding.llSubscribe.visibility = View.GONE
            binding.lineSubscribe.visibility = View.GONE
        }
        else{
            // This branch is reached only when there is no IAP subscription and subscribeProducts
            // is non-empty; the row opens the subscribe flow with source "profile".
            binding.llSubscribe.visibility = View.VISIBLE
            binding.lineSubscribe.visibility = View.VISIBLE
            binding.tvSubscribe.setText(R.string.subscribe)
            binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscribe)
            binding.llSubscribe.setOnClickListener {
                launchSubscribeFlow(requireContext(), "profile")
            }
        }
    }
}
