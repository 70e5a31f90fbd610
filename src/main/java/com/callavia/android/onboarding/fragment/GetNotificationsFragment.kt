/*
 * Runs the notifications step of onboarding. It fills the screen from NavigationConfig text and
 * image values, keeping the layout defaults when a value is empty, and colours controls from
 * CustomizationConfig. Tapping the button asks the host BaseActivity for notification permission.
 * On grant it logs an AppsFlyer tutorial-completion event, then either asks the shared
 * OnboardingViewModel to subscribe or, if a Firebase token is already registered, goes straight to
 * the notification list. A true loadingSuccess value also moves to that list.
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
import com.callavia.android.base.BaseActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.databinding.FragmentGetNotificationsBinding
import com.callavia.android.db.Prefs
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel

class GetNotificationsFragment : Fragment(R.layout.fragment_get_notifications) {

    private lateinit var binding: FragmentGetNotificationsBinding
    private lateinit var viewModel: OnboardingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentGetNotificationsBinding.bind(view)
        // Scoped to the activity, so this fragment shares one OnboardingViewModel with the other
        // onboarding screens, and its showFragment calls reach the host.
        viewModel = ViewModelProvider(requireActivity()).get(OnboardingViewModel::class.java)

        if (NavigationConfig.notificationHeaderTitle.isNotEmpty()) {
            binding.tvHeader.text = NavigationConfig.notificationHeaderTitle
        }

        if (NavigationConfig.notificationHeaderDescription.isNotEmpty()) {
            binding.tvDescription.text = NavigationConfig.notificationHeaderDescription
        }

        if (NavigationConfig.notificationImageUrl.isNotEmpty()) {
            Picasso.get().load(NavigationConfig.notificationImageUrl).into(binding.ivCover)
        }

        if (NavigationConfig.notificationButtonText.isNotEmpty()) {
            binding.bSign.text = NavigationConfig.notificationButtonText
        }

        binding.ivIcon.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)

        // Unlike the header fields, the two CTR texts are hidden completely when empty instead of
        // keeping their layout defaults.
        if (NavigationConfig.notificationCtrTitle.isNotEmpty()) {
            binding.tvCtrTitle.text = NavigationConfig.notificationCtrTitle
        } else {
            binding.tvCtrTitle.visibility = View.GONE
        }

        if (NavigationConfig.notificationCtrSubtitle.isNotEmpty()) {
            binding.tvCtrSubTitle.text = NavigationConfig.notificationCtrSubtitle
        } else {
            binding.tvCtrSubTitle.visibility = View.GONE
        }

        CustomizationConfig.setSelectedColors(binding.bSign)

        // The cast throws on click if the host is not a BaseActivity. A denied permission runs no
        // code, so the user stays on this screen.
        binding.bSign.setOnClickListener {
            (requireActivity() as BaseActivity).checkNotificationPermission { isGranted ->
                if (isGranted) {
                    val map: HashMap<String, Any> = HashMap()
                    map["af_success"] = true
                    map["af_tutorial_id"] = 1
                    map["af_content"] = "Notifications"
                    AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", map)
                    subscribeToNotifications()
                }
            }
        }

        // Observed with viewLifecycleOwner, so the observer stops when the view is destroyed.
        // False values are ignored, and consumeSuccess is called only after navigating.
        viewModel.loadingSuccess.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.showFragment(OnboardingFragment.NOTIFICATION_LIST_FRAGMENT)
                viewModel.consumeSuccess()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back to this screen logs the event again.
        AnalyticsCollector.sendScreenEvent("Onboarding (Notifications)")
    }

    private fun subscribeToNotifications() {
        val isTokenRegistered = Prefs.isFirebaseTokenRegistered()

        // With a registered token, no subscribe call is made, so moving on does not wait for
        // loadingSuccess.
        if (!isTokenRegistered) {
            viewModel.subscribeToNotifications()
        } else {
            viewModel.showFragment(OnboardingFragment.NOTIFICATION_LIST_FRAGMENT)
        }
    }
}
