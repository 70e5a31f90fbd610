/*
 * Lets the user choose between two reading modes, the digital feed and the e-edition, and records
 * that choice. A tap on any of the three views for an option goes through ClickListener to setUI.
 * setUI saves the choice to Prefs straight away and redraws the selection icons and the preview
 * animation. The fragment shares the activity-scoped OnboardingViewModel: after a short delay it
 * shows the save button there, and when the view model reports a save click it sends analytics for
 * whatever Prefs holds at that moment, then clears the flag.
 */
package com.callavia.android.onboarding.fragment

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.config.NavigationConfig
import com.callavia.android.databinding.FragmentReadingExperienceBinding
import com.callavia.android.db.Prefs
import com.callavia.android.onboarding.OnboardingViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReadingExperienceFragment : Fragment(R.layout.fragment_reading_experience) {
    private lateinit var binding: FragmentReadingExperienceBinding
    /**
     * Set by any tap on either option and reported as af_success, so a save without any tap is
     * logged as false.
     */
    private var isClicked = false

    lateinit var viewModel: OnboardingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentReadingExperienceBinding.bind(view)
        viewModel = ViewModelProvider(requireActivity()).get(OnboardingViewModel::class.java)

        // Draws the screen from the stored preference; setUI writes the same value back, so Prefs
        // is unchanged by this first call.
        setUI(Prefs.isEEdition())

        binding.ivDigital.setOnClickListener(ClickListener(false))
        binding.tvDigital.setOnClickListener(ClickListener(false))
        binding.tvDigitalDescription.setOnClickListener(ClickListener(false))
        binding.ivEEdition.setOnClickListener(ClickListener(true))
        binding.tvEEdition.setOnClickListener(ClickListener(true))
        binding.tvEEditionDescription.setOnClickListener(ClickListener(true))

        // Each config string replaces the layout's text only when non-empty; an empty value keeps
        // the layout default.
        if (NavigationConfig.readerExperienceTitle1.isNotEmpty()) {
            binding.tvDigital.text = NavigationConfig.readerExperienceTitle1
        }
        if (NavigationConfig.readerExperienceDescription1.isNotEmpty()) {
            binding.tvDigitalDescription.text = NavigationConfig.readerExperienceDescription1
        }
        if (NavigationConfig.readerExperienceTitle2.isNotEmpty()) {
            binding.tvEEdition.text = NavigationConfig.readerExperienceTitle2
        }
        if (NavigationConfig.readerExperienceDescription2.isNotEmpty()) {
            binding.tvEEditionDescription.text = NavigationConfig.readerExperienceDescription2
        }

        AnalyticsCollector.sendScreenEvent(if (!viewModel.isOnboarding) "Reading Experience" else "Onboarding (Reading Experience)")

        // The 300 ms wait comes before both showing the save button and attaching the save
        // observer.
        lifecycleScope.launch {
            delay(300)
            viewModel.showSaveButton.postValue(true)

            viewModel.saveButtonClicked.observe(viewLifecycleOwner) {
                if (it) {
                    AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", hashMapOf(
                        "af_success" to isClicked,
                        "af_tutorial_id" to 4,
                        "af_content" to "Reader experience"
                    ))
                    val bundle = Bundle()
                    // Read at save time, so this reports the last tapped option, or the stored one
                    // if nothing was tapped.
                    bundle.putString("preference", if (Prefs.isEEdition()) "eedition" else "feed")
                    AnalyticsCollector.sendFirebaseEvent("reading_preference", bundle)
                    // Resetting to false keeps the same click from sending the events again when
                    // the observer is next handed the current value.
                    viewModel.saveButtonClicked.postValue(false)
                }
            }
        }
    }

    private fun setUI(isEEdition: Boolean) {
        // Saving here stores the choice at tap time rather than at save time; the save handler
        // only reads it back.
        Prefs.setEEdition(isEEdition)

        binding.ivEEdition.setImageResource(if (isEEdition) {
            R.drawable.circle_selected
        } else {
            R.drawable.circle_not_selected
        })
        binding.ivDigital.setImageResource(if (isEEdition) {
            R.drawable.circle_not_selected
        } else {
            R.drawable.circle_selected
        })

        // Slides the preview out, then 300 ms later loads the GIF for the chosen mode and slides
        // it back in.
        binding.ivGif.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down))

        binding.ivGif.postDelayed({
            // Skips the load if the fragment is no longer attached by the time the delayed block
            // runs.
            val ctx = context ?: return@postDelayed
            Glide.with(ctx)
                .load(if (isEEdition) R.drawable.eedition_gif else R.drawable.digital_gif)
                .into(binding.ivGif)

            binding.ivGif.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_up))
        }, 300)
    }

    private inner class ClickListener(private val isEEdition: Boolean) : View.OnClickListener {
        override fun onClick(view: View) {
            isClicked = true
            setUI(isEEdition)
        }
    }
}
