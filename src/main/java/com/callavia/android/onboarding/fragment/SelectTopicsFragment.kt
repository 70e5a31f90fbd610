/*
 * Shows the intro screen for topic selection, filling its header, description, cover image, button
 * text and accent colour from NavigationConfig and CustomizationConfig. Its single button logs a
 * tutorial-step event and asks the activity-scoped OnboardingViewModel to switch to the topic list
 * fragment, which keeps navigation in the shared view model rather than in this fragment.
 */
package com.callavia.android.onboarding.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.squareup.picasso.Picasso
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.databinding.FragmentSelectTopicsBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel

class SelectTopicsFragment : Fragment(R.layout.fragment_select_topics) {
    private lateinit var binding: FragmentSelectTopicsBinding

    private lateinit var viewModel: OnboardingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentSelectTopicsBinding.bind(view)
        viewModel = ViewModelProvider(requireActivity()).get(OnboardingViewModel::class.java)

        // Header, description, cover image and button text keep their layout defaults when the
        // config value is empty.
        if (NavigationConfig.topicsHeaderTitle.isNotEmpty()) {
            binding.tvHeader.text = NavigationConfig.topicsHeaderTitle
        }

        if (NavigationConfig.topicsHeaderDescription.isNotEmpty()) {
            binding.tvDescription.text = NavigationConfig.topicsHeaderDescription
        }

        if (NavigationConfig.topicsImageUrl.isNotEmpty()) {
            Picasso.get().load(NavigationConfig.topicsImageUrl).into(binding.ivCover)
        }

        if (NavigationConfig.topicsButtonText.isNotEmpty()) {
            binding.bSign.text = NavigationConfig.topicsButtonText
        }

        // The icon is tinted with the configured button colour whatever the config strings hold.
        binding.ivIcon.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)

        // Unlike the fields above, the call-to-action title and subtitle are hidden rather than
        // left at their defaults when empty.
        if (NavigationConfig.topicsCtrTitle.isNotEmpty()) {
            binding.tvCtrTitle.text = NavigationConfig.topicsCtrTitle
        } else {
            binding.tvCtrTitle.visibility = View.GONE
        }

        if (NavigationConfig.topicsCtrSubtitle.isNotEmpty()) {
            binding.tvCtrSubTitle.text = NavigationConfig.topicsCtrSubtitle
        } else {
            binding.tvCtrSubTitle.visibility = View.GONE
        }

        CustomizationConfig.setSelectedColors(binding.bSign)

        // af_success is always true because this event is only sent from the button tap; tutorial
        // id 2 marks this step.
        binding.bSign.setOnClickListener {
            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", hashMapOf(
                "af_success" to true,
                "af_tutorial_id" to 2,
                "af_content" to "Select topics"
            ))
            viewModel.showFragment(OnboardingFragment.TOPIC_LIST_FRAGMENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back to this screen logs the screen event again.
        AnalyticsCollector.sendScreenEvent("Onboarding (Topics)")
    }
}
