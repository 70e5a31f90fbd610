/*
 * Builds a subscription paywall screen: header, disclaimer and optional collapsible details come
 * from configuration, and header text can be overridden by a JSON rule passed in the intent.
 * onCreate registers LiveData observers before calling getAvailableSubscriptions, so the resulting
 * list is rendered either as offer buttons or, for a user who already has an in-app subscription,
 * as a single upgrade card. Each handled one-shot event (error, billing flow, login,
 * authentication failure) is reported back to the view model through its matching acknowledgement
 * call.
 */
package com.callavia.android.user

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.FragmentSubscribeBinding
import com.callavia.android.user.adapters.ProductAdapter
import com.callavia.android.user.adapters.ProductSquareAdapter
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getString
import com.callavia.android.utilities.network.parseOffers
import dagger.hilt.android.AndroidEntryPoint
import io.noties.markwon.Markwon

@AndroidEntryPoint
class SubscribeActivity : Hilt_SubscribeActivity() {

    private val viewModel: UserViewModel by viewModels()

    private lateinit var binding: FragmentSubscribeBinding

    /**
     * Stays empty when the intent carries no "called_from" extra or a null value; it is only
     * passed on to getAvailableSubscriptions.
     */
    private var calledFrom = ""

    /**
     * Offers parsed from the "rule_json" extra, handed to getAvailableSubscriptions at the end of
     * onCreate.
     */
    private val offers = mutableListOf<Offer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentSubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        calledFrom = if (intent.hasExtra("called_from")) {
            intent.getStringExtra("called_from") ?: ""
        } else ""

        setupActionBar()

        // Header description is set up to three times, and the last non-empty source wins: the
        // default text, then subscriptionSubtitle, then the rule's offer_config message. For
        // example, with subtitle "A" and message "B", "B" is shown.
        binding.tvHeaderDescription.text = AppConfig.paywallDescription.ifEmpty {
            String.format(
                getString(R.string.subscribe_description),
                getString(R.string.app_name)
            )
        }

        binding.tvDisclaimer.text =
            Markwon.create(this).toMarkdown(NavigationConfig.subscriptionDisclaimer.replace("*", "\\*"))
        // Without a movement method, links rendered from the markdown would not respond to taps.
        binding.tvDisclaimer.movementMethod = LinkMovementMethod()

        binding.tvDetailsTitle.setOnClickListener { toggleDetails() }
        binding.tvDetailsSubtitle.setOnClickListener { toggleDetails() }

        // Details appear only in square style when both title and subtitle are non-empty. The
        // subtitle's visibility is left at its layout default here, and toggleDetails flips it.
        if (NavigationConfig.isSubscriptionSquareStyle &&
            NavigationConfig.subscriptionDetailsTitle.isNotEmpty() &&
            NavigationConfig.subscriptionDetailsSubtitle.isNotEmpty()) {
            binding.tvDetailsTitle.visibility = View.VISIBLE
            binding.ivChevronDetails.visibility = View.VISIBLE
            binding.tvDetailsTitle.text = Html.fromHtml(NavigationConfig.subscriptionDetailsTitle, Html.FROM_HTML_MODE_COMPACT)
            binding.tvDetailsSubtitle.text = NavigationConfig.subscriptionDetailsSubtitle.replace("- ", "&#9679; ")
        } else {
            binding.tvDetailsTitle.visibility = View.GONE
            binding.tvDetailsSubtitle.visibility = View.GONE
            binding.ivChevronDetails.visibility = View.GONE
        }

        CustomizationConfig.setSelectedColors(binding.bSubscribe)
        binding.bSubscribe.setOnClickListener {
            viewModel.launchBillingFlow()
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

        if (intent.hasExtra("rule_json")) {
            val json = intent.getStringExtra("rule_json") ?: ""
            if (json.isNotEmpty()) {
                // parseOffers runs outside the try block; only reading offer_config is guarded.
                offers.addAll(parseOffers(json))

                // Malformed JSON or a missing offer_config lands in the catch block, which leaves
                // any header text already set unchanged.
                try {
                    val rootObj = JsonParser.parseString(json).asJsonObject
                    val title = getJsonObject(rootObj, "offer_config").getString("title")
                    if (title.isNotEmpty()) {
                        binding.tvHeader.text = title
                    }
                    val message = getJsonObject(rootObj, "offer_config").getString("message")
                    if (message.isNotEmpty()) {
                        binding.tvHeaderDescription.text = message
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }


            }
        }

        viewModel.isLoading.observe(this) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.showError.observe(this) {
            if (it != null) {
                DialogSimpleMessage.create(it, supportFragmentManager)
                viewModel.consumeError()
            }
        }

        viewModel.availableSubscriptions.observe(this) {
            // The upgrade card uses only the first subscription; an empty list always goes to
            // populateButtons, which hides the subscribe button.
            if (UserProfile.hasIAPSubscription() && it.isNotEmpty()) {
                setUpgradeView(it.first())
            } else {
                populateButtons(it)
            }
        }

        viewModel.billingFlow.observe(this) {
            if (it != null) {
                // The billing client needs the activity to show the purchase UI;
                // billingFlowStarted is called right after launching it.
                viewModel.billingClient.launchBillingFlow(this, it)
                viewModel.billingFlowStarted()
            }
        }

        viewModel.userLoggedIn.observe(this) {
            if (it) {
                // A thank-you dialog appears only if the profile now shows an IAP subscription,
                // and dismissing it closes the paywall. loginCompleted is called either way.
                if (UserProfile.hasIAPSubscription()) {
                    DialogSimpleMessage.Builder()
                        .setMessage(getString(R.string.thank_you_for_purchase_again))
                        .setDismissListener { finish() }
                        .show(supportFragmentManager)

                    PromptConfig.actionTriggered(PromptConfig.ACTION_USER_SUBSCRIBED, this)
                }

                viewModel.loginCompleted()
            }
        }

        viewModel.authenticateFailed.observe(this) {
            if (it) {
                // The dialog cannot be cancelled, so the user must confirm. Confirming opens login
                // with the "subscription" source and closes this screen.
                DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.complete_purchase))
                    .setYesListener {
                        launchLoginFlow(this, "subscription")
                        finish()
                    }
                    .setCancellable(false)
                    .show(supportFragmentManager)

                viewModel.authenticateFailedProcessed()
            }
        }

        // Runs after all observers are registered, so every state the view model posts reaches
        // this screen.
        viewModel.getAvailableSubscriptions(calledFrom, offers)
    }

    /**
     * Shows or hides the details subtitle on each tap of the details title or subtitle.
     */
    private fun toggleDetails() {
        binding.tvDetailsSubtitle.visibility = if (binding.tvDetailsSubtitle.isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the default title with the custom action bar layout: a tinted back arrow that
     * finishes the activity, a logo loaded through ProfileConfig, and a status bar matching the
     * nav bar color.
     */
    private fun setupActionBar() {
        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
            setDisplayShowTitleEnabled(false)
            setCustomView(R.layout.actionbar)
            setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM)

            // This local binding shadows the activity's field and is bound to the action bar's
            // custom view only.
            val binding = ActionbarBinding.bind(customView)

            binding.ivAction.visibility = View.GONE
            binding.ivBackImgTop.visibility = View.VISIBLE

            binding.ivBackImgTop.setColorFilter(CustomizationConfig.navBarTextColor)
            binding.ivBackImgTop.setOnClickListener { finish() }

            ProfileConfig.loadHeader(binding.ivLogo)
            window.statusBarColor = CustomizationConfig.navBarBackgroundColor
        }
    }

    /**
     * An empty list gets an empty ProductAdapter and hides the subscribe button. Otherwise the
     * square style uses a grid with 3 columns on tablets and 2 elsewhere, and the other style uses
     * a vertical list.
     */
    private fun populateButtons(offers: List<Offer>) {
        if (offers.isEmpty()) {
            binding.rvOffers.adapter =
                ProductAdapter(mutableListOf(), viewModel)
            binding.bSubscribe.visibility = View.GONE
        } else {
            if (NavigationConfig.isSubscriptionSquareStyle) {
                binding.rvOffers.layoutManager = GridLayoutManager(
                    this,
                    if (Utility.isTablet(this)) 3 else 2
                )
                binding.rvOffers.adapter = ProductSquareAdapter(offers, viewModel)
            } else {
                binding.rvOffers.layoutManager = LinearLayoutManager(this)
                binding.rvOffers.adapter = ProductAdapter(offers, viewModel)
            }
        }
    }

    /**
     * Swaps the offer list for an upgrade card showing the given offer's description and price.
     * The subscribe button relabelled "upgrade" still calls launchBillingFlow.
     */
    private fun setUpgradeView(offer: Offer) {
        binding.clList.visibility = View.GONE
        binding.clUpgrade.visibility = View.VISIBLE
        binding.tvTitle.setTextColor(CustomizationConfig.buttonColor)
        binding.bSubscribe.text = getString(R.string.upgrade)

        // Each "- " becomes a bullet entity before HTML parsing, so dash-prefixed lines render as
        // bullet points.
        binding.tvUpgradedPlan.text =
            Html.fromHtml(offer.description.replace("- ", "&#9679; "), Html.FROM_HTML_MODE_LEGACY)

        // The price comes from the first pricing phase of the first subscription offer, formatted
        // as formattedPrice, "/", then the length text from getSubscriptionLength. If any link in
        // that chain is null, tvPrice keeps its previous text.
        offer.productDetails?.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.let { phase ->
                binding.tvPrice.text = String.format(
                    "%s/%s",
                    phase.formattedPrice,
                    Utility.getSubscriptionLength(this, phase.billingPeriod)
                )
            }

        binding.tvPrice.setTextColor(CustomizationConfig.buttonColor)

        // The card background is an 8dp rounded rectangle filled with the button color passed
        // through adjustColorAlpha with 0.1f. Its border is 2 pixels wide (not dp) in the full
        // button color.
        val bg = GradientDrawable()
        bg.mutate()
        bg.cornerRadius = Utility.dpToPx(8f, binding.root.context).toFloat()
        bg.setColor(Utility.adjustColorAlpha(CustomizationConfig.buttonColor, 0.1f))
        bg.setStroke(2, CustomizationConfig.buttonColor)
        binding.bgUpgrade.background = bg
    }
}
