/*
 * Shows the notification topics in a list, either on its own or as a step of onboarding.
 * onViewCreated binds the layout and gets an OnboardingViewModel scoped to the activity, so its
 * state is shared with the onboarding screens. It also applies config text and colours and
 * observes this fragment's own view model. Each onResume asks that view model to load topics. Once
 * loading turns false, updateUI picks one of three states: a subscribe prompt, a no-topics dialog
 * or the topic list.
 */
package com.callavia.android.mainactivity.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.BaseActivity
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.databinding.FragmentNotificationsListBinding
import com.callavia.android.mainactivity.NotificationViewModel
import com.callavia.android.mainactivity.adapter.NotificationAdapter
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import com.callavia.android.user.UserProfile
import com.callavia.android.user.launchSubscribeFlow
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class NotificationsListFragment :
    Hilt_NotificationsListFragment(R.layout.fragment_notifications_list) {

    private lateinit var binding: FragmentNotificationsListBinding
    private val viewModel: NotificationViewModel by viewModels()
    /**
     * Set in onViewCreated; onResume reads it, so the view must be created before the fragment
     * resumes.
     */
    private lateinit var onboardingViewModel: OnboardingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding = FragmentNotificationsListBinding.bind(view)

        onboardingViewModel =
            ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]

        // The layout's own header text stays unless the config supplies a non-empty title; the
        // description below follows the same rule.
        if (NavigationConfig.notificationHeaderTitle.isNotEmpty()) {
            binding.tvHeader.text = NavigationConfig.notificationHeaderTitle
        }

        if (NavigationConfig.notificationHeaderDescription.isNotEmpty()) {
            binding.tvHeaderDescription.text = NavigationConfig.notificationHeaderDescription
        }

        with(binding) {
            rvNotifications.layoutManager = LinearLayoutManager(requireContext())

            tvHeader.setTextColor(CustomizationConfig.getSectionHeaderColor())
            tvHeaderDescription.setTextColor(CustomizationConfig.sectionTextColor)

            // Every false emission calls updateUI, so the adapter is rebuilt after each finished
            // load.
            viewModel.isLoading.observe(viewLifecycleOwner) {
                binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
                if (!it) updateUI()
            }

            viewModel.showError.observe(viewLifecycleOwner) { error ->
                error?.let {
                    DialogSimpleMessage.create(error, childFragmentManager)
                    // Clearing the error keeps the dialog from reopening when the observer
                    // re-attaches and receives the last value again.
                    viewModel.consumeError()
                }
            }

            (requireActivity() as BaseActivity).checkNotificationPermission {
                // The permission result is not used here
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The screen name and the load argument below both depend on whether onboarding is in
        // progress.
        AnalyticsCollector.sendScreenEvent(
            if (onboardingViewModel.isOnboarding) "Settings (Notifications)" else
                "Notifications"
        )

        viewModel.loadTopics(!onboardingViewModel.isOnboarding)
    }

    private fun updateUI() {
        val hasOnlyHigherSegmentTopics = NotificationConfig.hasOnlyHigherSegmentTopics()

        // This check runs before the empty check, so a config holding only higher-segment topics
        // shows the subscribe prompt rather than the no-topics dialog.
        if (hasOnlyHigherSegmentTopics) {
            binding.clSubscribe.visibility = View.VISIBLE
            CustomizationConfig.setSelectedColors(binding.bSubscribe)
            binding.ivSubscribe.backgroundTintList = ColorStateList.valueOf(
                CustomizationConfig.buttonColor
            )

            binding.ivSubscribe.setColorFilter(CustomizationConfig.buttonTextColor)

            binding.bSubscribe.setOnClickListener {
                // Outside onboarding the subscribe flow opens directly; during onboarding it moves
                // to the subscribe step if the user is logged in, otherwise to login first.
                if (!onboardingViewModel.isOnboarding) {
                    launchSubscribeFlow(requireContext(), "paywall", "")
                } else {
                    onboardingViewModel.showFragment(if (UserProfile.isLoggedIn()) OnboardingFragment.SUBSCRIBE_FRAGMENT else OnboardingFragment.LOGIN_FRAGMENT)
                }
            }
        } else if (NotificationConfig.notificationTopics.isEmpty()) {
            binding.clSubscribe.visibility = View.GONE

            // Confirming the dialog sends onboarding back to the topic step.
            DialogSimpleMessage.create(
                getString(R.string.error),
                getString(R.string.no_notification_found),
                {
                    onboardingViewModel.showFragment(OnboardingFragment.TOPIC_FRAGMENT)
                },
                childFragmentManager
            )

        } else {

            // The save button is enabled only in this branch, where topics are actually listed.
            onboardingViewModel.showSaveButton.postValue(true)

            binding.clSubscribe.visibility = View.GONE
            // The adapter receives the view model itself.
            binding.rvNotifications.adapter = NotificationAdapter(viewModel)
        }
    }

}
