/*
 * Runs the onboarding subscription screen. It fills the header, the image, the disclaimer and
 * optional collapsible details from NavigationConfig, asks UserViewModel for the "onboarding"
 * offers and lists them in a grid or a vertical list. The purchase is driven by LiveData: billing
 * params published on billingFlow are handed to the billing client. Afterwards either userLoggedIn
 * shows a success dialog, or authenticateFailed sends the user to log in and sets a flag that
 * onResume reads on return. The loading state and the switch to the notification step go through
 * the activity-scoped OnboardingViewModel.
 */
package com.callavia.android.onboarding.fragment

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingFlowParams
import com.squareup.picasso.Picasso
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.FragmentSubscribeBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.user.UserViewModel
import com.callavia.android.user.adapters.ProductAdapter
import com.callavia.android.user.adapters.ProductSquareAdapter
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SubscribeFragment : Hilt_SubscribeFragment() {

    private lateinit var binding: FragmentSubscribeBinding
    /**
     * Obtained from the activity in onCreateView, so the loading flag and the showFragment calls
     * reach every observer of that activity's shared instance.
     */
    private lateinit var viewModel: OnboardingViewModel

    /**
     * Scoped to this fragment, unlike viewModel, so its billing and login state belongs to this
     * screen.
     */
    private val userViewModel: UserViewModel by viewModels()
    // Set when the user was sent to log in to finish a purchase
    private var waitingForLogin = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(requireActivity()).get(OnboardingViewModel::class.java)
        binding = FragmentSubscribeBinding.inflate(inflater, container, false)
        CustomizationConfig.setSelectedColors(binding.bSubscribe)
        // Puts the app name into the string's placeholder; a non-empty configured subtitle
        // replaces this text further down.
        binding.tvHeaderDescription.text = String.format(
            this.getString(R.string.subscribe_description), this.getString(R.string.app_name)
        )
        binding.tvDisclaimer.text = Html.fromHtml(
            NavigationConfig.subscriptionDisclaimer, Html.FROM_HTML_MODE_COMPACT
        )
        // Needed so that links in the HTML disclaimer respond to taps.
        binding.tvDisclaimer.movementMethod = LinkMovementMethod()

        // Tapping either the title or the subtitle toggles only the subtitle's visibility.
        binding.tvDetailsTitle.setOnClickListener { toggleDetails() }
        binding.tvDetailsSubtitle.setOnClickListener { toggleDetails() }
        // Details appear only in square style and only when both the title and the subtitle are
        // configured; otherwise the title, the subtitle and the chevron are all hidden.
        if (NavigationConfig.isSubscriptionSquareStyle
            && NavigationConfig.subscriptionDetailsTitle.isNotEmpty()
            && NavigationConfig.subscriptionDetailsSubtitle.isNotEmpty()) {
            binding.tvDetailsTitle.visibility = View.VISIBLE
            binding.ivChevronDetails.visibility = View.VISIBLE
            binding.tvDetailsTitle.text =
                Html.fromHtml(
                    NavigationConfig.subscriptionDetailsTitle, Html.FROM_HTML_MODE_COMPACT
                )
            // Each "- " becomes "&#9679; ", so "- Calls" turns into "&#9679; Calls"; unlike the
            // title, this text is assigned as a plain string.
            binding.tvDetailsSubtitle.text =
                NavigationConfig.subscriptionDetailsSubtitle.replace("- ", "&#9679; ")

        } else {
            binding.tvDetailsTitle.visibility = View.GONE
            binding.tvDetailsSubtitle.visibility = View.GONE
            binding.ivChevronDetails.visibility = View.GONE
        }



        binding.bSubscribe.setOnClickListener {
            userViewModel.launchBillingFlow()
        }

        if (NavigationConfig.subscriptionImageUrl.isNotEmpty()) {
            Picasso.get().load(NavigationConfig.subscriptionImageUrl).into(binding.ivTop)
        }

        if (NavigationConfig.subscriptionTitle.isNotEmpty()) {
            binding.tvHeader.text = NavigationConfig.subscriptionTitle
        }

        if (NavigationConfig.subscriptionSubtitle.isNotEmpty()) {
            binding.tvHeaderDescription.text = NavigationConfig.subscriptionSubtitle
        }

        // Forwards this screen's loading state to the shared onboarding model.
        userViewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            viewModel.isLoading.postValue(loading)
        }

        // A null value passes without a dialog; consumeError runs after each dialog is shown.
        userViewModel.showError.observe(viewLifecycleOwner) { errorMsg ->
            if (errorMsg != null) {
                showErrorDialog(errorMsg)
                userViewModel.consumeError()
            }
        }

        userViewModel.availableSubscriptions.observe(viewLifecycleOwner) { offers ->
            populateButtons(offers)
        }

        userViewModel.billingFlow.observe(
            viewLifecycleOwner
        ) { billingFlowParams: BillingFlowParams? ->
            if (billingFlowParams != null) {
                // billingFlowStarted then tells the view model that these params have been
                // launched.
                userViewModel.billingClient.launchBillingFlow(
                    requireActivity(),
                    billingFlowParams
                )
                userViewModel.billingFlowStarted()
            }
        }

        // On success, dismissing the dialog moves onboarding to the notification step, and the
        // subscribed action is recorded before loginCompleted is acknowledged.
        userViewModel.userLoggedIn.observe(viewLifecycleOwner) { loginSuccess ->
            if (loginSuccess) {
                val container = DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.purchase_successful))
                container.setDismissListener {
                    viewModel.showFragment(OnboardingFragment.NOTIFICATION_FRAGMENT)
                }.show(requireActivity().supportFragmentManager)
                PromptConfig.actionTriggered(PromptConfig.ACTION_USER_SUBSCRIBED, requireContext())
                userViewModel.loginCompleted()
            }
        }

        userViewModel.authenticateFailed.observe(viewLifecycleOwner) { failed ->
            if (failed) {
                // The dialog cannot be cancelled; its yes action opens login tagged
                // "subscription", and waitingForLogin lets onResume show the success dialog when
                // the user comes back.
                val container = DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.complete_purchase))

                container.setYesListener {
                    launchLoginFlow(requireContext(), "subscription")
                }.setCancellable(false).show(requireActivity().supportFragmentManager)
                userViewModel.authenticateFailedProcessed()
                waitingForLogin = true
            }
        }

        // Offers are not returned here; they arrive through the availableSubscriptions observer,
        // which calls populateButtons.
        userViewModel.getAvailableSubscriptions("onboarding", ArrayList())

        return binding.root
    }

    private fun toggleDetails() {
        binding.tvDetailsSubtitle.visibility = if (binding.tvDetailsSubtitle.visibility ==
            View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun populateButtons(offers: List<Offer>) {
        // An empty offer list installs an empty adapter and hides the subscribe button; the other
        // branch leaves the button's visibility as it is.
        if (offers.isEmpty()) {
            binding.rvOffers.adapter = ProductAdapter(ArrayList(), userViewModel)
            binding.bSubscribe.visibility = View.GONE
        } else {
            if (NavigationConfig.isSubscriptionSquareStyle) {
                // Uses three columns on tablets and two otherwise, so four offers on a phone fill
                // two rows of two.
                binding.rvOffers.layoutManager = GridLayoutManager(
                    requireContext(), if (Utility.isTablet(requireContext())) 3 else 2
                )
                val productSquareAdapter =
                    ProductSquareAdapter(
                        offers, userViewModel
                    )
                binding.rvOffers.adapter = productSquareAdapter
            } else {
                binding.rvOffers.layoutManager = LinearLayoutManager(requireContext())

                val productAdapter = ProductAdapter(offers, userViewModel)
                binding.rvOffers.adapter = productAdapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so later resumes do not repeat the success dialog or the
        // subscribed action.
        if (waitingForLogin) {
            waitingForLogin = false
            val container = DialogSimpleMessage.Builder()
                .setMessage(getString(R.string.purchase_successful))
            container.setDismissListener {
                viewModel.showFragment(OnboardingFragment.NOTIFICATION_FRAGMENT)
            }.show(requireActivity().supportFragmentManager)
            PromptConfig.actionTriggered(PromptConfig.ACTION_USER_SUBSCRIBED, requireContext())
        }
        // Sent on every resume, including returns from login or billing.
        AnalyticsCollector.sendScreenEvent("Subscribe")
    }

    private fun showErrorDialog(errorMsg: String) {
        // This dialog goes through childFragmentManager, while the other dialogs on this screen
        // use the activity's supportFragmentManager.
        DialogSimpleMessage.create(errorMsg, childFragmentManager)
    }
}
