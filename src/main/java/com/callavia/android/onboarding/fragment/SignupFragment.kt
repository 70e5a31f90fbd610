/*
 * Runs the onboarding sign-up screen: it themes an email/password form and sends the submission to
 * a fragment-scoped UserViewModel. It also uses an activity-scoped OnboardingViewModel, to which
 * it mirrors loading state and through which it switches onboarding screens. Errors from the user
 * view model appear as dialogs. A reported login opens a success dialog whose callback picks the
 * next screen.
 */
package com.callavia.android.onboarding.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.databinding.FragmentSignUpBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import com.callavia.android.user.UserProfile
import com.callavia.android.user.UserViewModel
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SignupFragment : Hilt_SignupFragment() {

    private lateinit var binding: FragmentSignUpBinding
    private lateinit var viewModel: OnboardingViewModel

    private val userViewModel by viewModels<UserViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Scoped to the activity, so this instance is the one the host and sibling onboarding
        // fragments hold.
        viewModel =
            ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]

        binding = FragmentSignUpBinding.inflate(inflater, container, false)

        binding.ivTop.backgroundTintList =
            ColorStateList.valueOf(CustomizationConfig.buttonColor)
        binding.ivTop.setColorFilter(CustomizationConfig.buttonTextColor)

        CustomizationConfig.setSelectedColors(binding.bSignUp)
        CustomizationConfig.setOutlineColors(binding.etEmail)
        CustomizationConfig.setOutlineColors(binding.etPassword)
        CustomizationConfig.setOutlineColors(binding.etRepeatPassword)

        binding.bSignUp.setOnClickListener {
            // Field text is read at click time, and both password fields are passed as typed, so
            // any matching or validation happens inside createNewUser.
            userViewModel.createNewUser(
                binding.etEmail.text.toString(),
                binding.etPassword.text.toString(),
                binding.etRepeatPassword.text.toString(),
                "onboarding",
                binding.cbRememberMe.isChecked
            )
        }

        binding.cbRememberMe.apply {
            // A null rememberMe hides the box, yet isChecked still falls back to true, so a hidden
            // box sends true on sign-up.
            visibility = if (NavigationConfig.rememberMe == null) View.GONE else View.VISIBLE
            isChecked = NavigationConfig.rememberMe ?: true
            buttonTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
        }

        userViewModel.isLoading.observe(viewLifecycleOwner) {
            // postValue forwards each loading change to the shared onboarding state, and the
            // keyboard is hidden only when loading turns on.
            viewModel.isLoading.postValue(it)
            if (it) Utility.hideKeyboard(requireActivity())
        }
        userViewModel.showError.observe(viewLifecycleOwner) {
            it?.let {
                showErrorDialog(it)
                // Consuming after showing keeps LiveData from redelivering the same error to a new
                // observer, for example after view recreation.
                userViewModel.consumeError()
            }
        }
        userViewModel.userLoggedIn.observe(viewLifecycleOwner) {
            if (it) {
                Utility.loadAssertionUrlInBackground(requireContext())
                DialogSimpleMessage.create(
                    getString(R.string.success),
                    getString(R.string.login_successful),
                    {
                        // A subscriber, or an empty subscribeProducts list, goes to the
                        // notification screen; otherwise a non-subscriber with products goes to
                        // the subscribe screen.
                        viewModel.showFragment(
                            if (UserProfile.isSubscriber() || ProfileConfig.subscribeProducts
                                    .isEmpty()
                            ) OnboardingFragment.NOTIFICATION_FRAGMENT
                            else OnboardingFragment.SUBSCRIBE_FRAGMENT
                        )
                    }, childFragmentManager
                )
                // Runs right after the dialog is created, without waiting for its callback.
                userViewModel.loginCompleted()
            }
        }

        return binding.root
    }

    private fun showErrorDialog(message: String) {
        DialogSimpleMessage.create(
            getString(R.string.error),
            message,
            childFragmentManager
        )
    }
}
