/*
 * Shows a subscription paywall whose title, description and offer text come from a rule JSON
 * passed in at creation, and whose price comes from billing data in the shared UserViewModel. It
 * has a minimized bar and an expanded details view. Expanding the view reparses the JSON, picks
 * the offer with the highest priority and asks the view model for its subscription; the observer
 * on availableSubscriptions then fills in the price. The subscribe button starts the billing flow
 * through the view model. Login and authentication outcomes are shown as dialogs, and close or
 * minimize actions send analytics events.
 */
package com.callavia.android.user

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.fragment.app.viewModels
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.FragmentUpdateSubscriptionBinding
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.addImage
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getString
import com.callavia.android.utilities.network.parseOffers
import com.google.gson.JsonParser
import dagger.hilt.android.AndroidEntryPoint
import io.noties.markwon.Markwon

@AndroidEntryPoint
class UpgradeSubscriptionFragment : Hilt_UpgradeSubscriptionFragment(R.layout.fragment_update_subscription) {
    companion object {
        /**
         * The two values are set as fields on the instance. onViewCreated, both setup methods and
         * the close handler read them, so the fragment has to be built here before it is attached.
         */
        fun newInstance(ruleJson: String, assetID: String): UpgradeSubscriptionFragment {
            val fragment = UpgradeSubscriptionFragment()

            fragment.ruleJson = ruleJson
            fragment.assetID = assetID
            return fragment
        }
    }

    /**
     * Assigned at the start of onViewCreated; every click handler, observer and setup method reads
     * it.
     */
    lateinit var binding: FragmentUpdateSubscriptionBinding
    val viewModel by viewModels<UserViewModel>()
    lateinit var ruleJson: String
    lateinit var assetID: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding  = FragmentUpdateSubscriptionBinding.bind(view)
        try {
            // A malformed JSON string or a missing key throws here and is caught below, so the
            // title and description stay unset while the rest of the setup still runs.
            val jsonObject = JsonParser.parseString(ruleJson).asJsonObject
            val offerObj = getJsonObject(jsonObject,"offer_config")
            binding.tvTitle.setText(getString(offerObj,"title"))
            binding.tvTitleMinimized.setText(getString(offerObj,"title"))
            // Each "- " becomes a bullet entity before Html.fromHtml, so dash-prefixed lines
            // render with bullet characters.
            binding.tvDescription.setText(Html.fromHtml(getString(offerObj, "message").replace("- ", "&#9679; "),Html.FROM_HTML_MODE_COMPACT))
            // The expanded title uses the black drawable and the minimized title the white one,
            // both sized 85×20 dp converted to pixels.
            binding.tvTitle.addImage("News+", R.drawable.news_plus_black, Utility.dpToPx(85f, binding.root.context), Utility.dpToPx(20f, binding.root.context))
            binding.tvTitleMinimized.addImage("News+", R.drawable.news_plus_white, Utility.dpToPx(85f, binding.root.context), Utility.dpToPx(20f, binding.root.context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CustomizationConfig.setSelectedColors(binding.bViewDetails)
        CustomizationConfig.setSelectedColors(binding.bSubscribe)
        // Asterisks are escaped so Markwon shows them as literal characters instead of treating
        // them as emphasis markers.
        binding.tvDisclaimer.text =
            Markwon.create(requireContext()).toMarkdown(NavigationConfig.subscriptionDisclaimer.replace("*","\\*"))

        binding.tvPrice.setTextColor(CustomizationConfig.buttonColor)
        // The background uses the button colour at 0.1 alpha as its fill, a 2 px stroke in the
        // full colour and 8 dp corners.
        binding.bgUpgrade.background = GradientDrawable().apply {
            mutate()
            cornerRadius = Utility.dpToPx(8f, binding.root.context).toFloat()
            setColor(Utility.adjustColorAlpha(CustomizationConfig.buttonColor, 0.1f))
            setStroke(2, CustomizationConfig.buttonColor)
        }

        binding.bViewDetails.setOnClickListener {
            setShowDetails()
        }

        // Hides the whole paywall and logs paywall_close with logged_in set to 1 or 0 and the
        // asset id.
        binding.ivClose.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("logged_in", if (UserProfile.isLoggedIn()) 1 else 0)
            bundle.putString("asset_uuid",assetID)
            AnalyticsCollector.sendFirebaseEvent(
                "paywall_close",
                bundle
            )
            binding.root.visibility = View.GONE
        }

        binding.ivHide.setOnClickListener {
            setMinimized()
        }

        binding.clMinimized.setOnClickListener {
            setShowDetails()
        }


        binding.bSubscribe.setOnClickListener {
            viewModel.launchBillingFlow()
        }


        // The price comes from the first pricing phase of the first offer of the first
        // subscription. If the price is "$4.99", the text becomes "$4.99/" plus the length text
        // for its billing period. An empty list, or any missing level, leaves the price unchanged.
        viewModel.availableSubscriptions.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                val offer = it.first().productDetails?.subscriptionOfferDetails?.firstOrNull()
                offer?.pricingPhases?.pricingPhaseList?.firstOrNull()?.let {
                    binding.tvPrice.text = String.format(
                        "%s/%s", it.formattedPrice,
                        Utility.getSubscriptionLength(requireContext(), it.billingPeriod)
                    )
                }


            }
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        // After the dialog is created, the error is reported to the view model as handled.
        viewModel.showError.observe(viewLifecycleOwner) {
            it?.let {
                DialogSimpleMessage
                    .create(it, this.childFragmentManager)
                viewModel.consumeError()
            }
        }

        // When parameters are present, the billing UI opens on the host activity and the view
        // model is told the flow has started.
        viewModel.billingFlow.observe(viewLifecycleOwner) {
            it?.let { params ->
                viewModel.billingClient.launchBillingFlow(requireActivity(), params)
                viewModel.billingFlowStarted()
            }
        }

        // The thank-you dialog appears only when the logged-in user has an in-app subscription,
        // and dismissing it hides the paywall. loginCompleted runs on every true value.
        viewModel.userLoggedIn.observe(viewLifecycleOwner) {
            if (it) {
                if (UserProfile.hasIAPSubscription()) {
                    DialogSimpleMessage.Builder()
                        .setMessage(getString(R.string.thank_you_for_purchase_again))
                        .setDismissListener {
                            activity?.runOnUiThread {
                                binding.root.visibility = View.GONE
                            }
                        }
                        .show(childFragmentManager)
                    PromptConfig.actionTriggered(PromptConfig.ACTION_USER_SUBSCRIBED, requireContext())
                }
                viewModel.loginCompleted()
            }
        }

        // A non-cancellable dialog whose yes action starts login with source "subscription" and
        // hides the paywall.
        viewModel.authenticateFailed.observe(viewLifecycleOwner) {
            if (it) {
                DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.complete_purchase))
                    .setYesListener {
                        launchLoginFlow(
                            requireContext(), "subscription"
                        )
                        activity?.runOnUiThread {
                            binding.root.visibility = View.GONE
                        }
                    }
                    .setCancellable(false)
                    .show(childFragmentManager)
                viewModel.authenticateFailedProcessed()
            }
        }
    }

    /**
     * Collapses to the minimized bar and logs paywall_dismiss with the same bundle fields that the
     * close event uses.
     */
    private fun setMinimized() {
        binding.clMinimized.visibility = View.VISIBLE
        binding.clDetails.visibility = View.GONE
        val bundle = Bundle()
        bundle.putInt("logged_in", if (UserProfile.isLoggedIn()) 1 else 0)
        bundle.putString("asset_uuid",assetID)
        AnalyticsCollector.sendFirebaseEvent(
            "paywall_dismiss",
            bundle
        )
    }

    /**
     * Reached from both "view details" and the minimized bar, and it reparses ruleJson on each
     * call. The description and plan text here come from the top-level "message" object, not from
     * offer_config.
     */
    private fun setShowDetails() {
        binding.clMinimized.visibility = View.GONE
        binding.clDetails.visibility = View.VISIBLE
        binding.clPlans.visibility = View.VISIBLE
        binding.bViewDetails.visibility = View.GONE
        try {
            val jsonObject = JsonParser.parseString(ruleJson).asJsonObject
            val offerObj = getJsonObject(jsonObject,"offer_config")
            binding.tvTitle.setText(getString(offerObj,"title"))
            binding.tvTitle.addImage("News+", R.drawable.news_plus_black, Utility.dpToPx(85f, binding.root.context), Utility.dpToPx(20f, binding.root.context))
            binding.tvDescription.setText(getString(getJsonObject(jsonObject,"message"),"title"))
            binding.tvYourPlan.setText(Html.fromHtml(getString(getJsonObject(jsonObject,"message"),"description").replace("- ", "&#9679; "),Html.FROM_HTML_MODE_COMPACT))

            // Pick the offer with the highest priority; the first one wins ties
            val offers = parseOffers(ruleJson).iterator()
            // Worked example with priorities [2, 5, 5, 1]. The first offer sets 2. forEach then
            // continues from the second offer, so 5 replaces 2, the next 5 fails the strict <
            // test, and 1 is skipped. The result is the first offer with priority 5. An empty list
            // leaves bestOffer null.
            var bestOffer: Offer? = null
            if (offers.hasNext()) {
                val first = offers.next()
                bestOffer = first
                if (offers.hasNext()) {
                    var bestPriority = first.priority
                    offers.forEach {
                        if (bestPriority < it.priority) {
                            bestPriority = it.priority
                            bestOffer = it
                        }
                    }
                }
            }
            // Only the chosen offer is requested, so its subscription supplies the price shown by
            // the availableSubscriptions observer.
            bestOffer?.let {
                binding.tvUpgradedPlan.setText(
                    Html.fromHtml(
                        it.description.replace("- ", "&#9679; "),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )

                viewModel.getAvailableSubscriptions("paywall", mutableListOf(it))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
