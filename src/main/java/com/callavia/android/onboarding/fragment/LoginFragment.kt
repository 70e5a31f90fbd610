/*
 * Shows the login screen of onboarding and styles it from the customization settings. Its button
 * sends the entered email, password and remember-me choice to the user view model. It observes
 * that model's loading, error and logged-in streams. Loading is forwarded to the shared onboarding
 * model, errors become dialogs, and a successful login leads to the notification screen.
 */
package com.callavia.android.onboarding.fragment

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.FragmentLoginBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import com.callavia.android.user.UserViewModel
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {
    /**
     * Taken from the activity so that screen switches and the loading flag reach the host and the
     * other onboarding screens, while the user model below is scoped to this fragment alone.
     */
    private lateinit var viewModel: OnboardingViewModel
    private val userViewModel: UserViewModel by viewModels()
    private lateinit var binding: FragmentLoginBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel =
            ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        binding.ivTop.backgroundTintList =
            ColorStateList.valueOf(
                CustomizationConfig.buttonColor
            )
        binding.ivTop.setColorFilter(CustomizationConfig.buttonTextColor)
        CustomizationConfig.setSelectedColors(
            binding.bLogin
        )
        CustomizationConfig.setOutlineColors(
            binding.etEmail
        )
        CustomizationConfig.setOutlineColors(
            binding.etPassword
        )
        // Adds the underline flag to the existing paint flags with a bitwise or, so any flags
        // already set are kept.
        binding.tvResetPassword.paintFlags =
            binding.tvResetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvResetPassword.setOnClickListener {
            ExternalWebViewActivity.create(
                requireActivity(),
                "https://publisher.example//users/forgot"
            )
        }
        // Reads the fields only at click time, so the latest text and checkbox state are sent,
        // with the source tag passed as the fixed string.
        binding.bLogin.setOnClickListener {
            userViewModel.authenticate(
                binding.etEmail.text.toString(),
                binding.etPassword.text.toString(),
                "onboarding", binding.cbRememberMe.isChecked
            )
        }
        binding.bEmailLogin.setOnClickListener {
            viewModel.showFragment(
                OnboardingFragment.EMAIL_LOGIN_FRAGMENT
            )
        }
        binding.bEmailLogin.visibility =
            if (ProfileConfig.showRequestLoginLinkButton()) View.VISIBLE else View.GONE
        // When the remember-me setting is null the checkbox is hidden, but the next line still
        // checks it, so authentication then always receives true.
        binding.cbRememberMe.visibility =
            if (NavigationConfig.rememberMe != null) View.VISIBLE else View.GONE
        binding.cbRememberMe.isChecked = NavigationConfig.rememberMe ?: true
        binding.cbRememberMe.buttonTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
        // Uses postValue to relay the flag into the shared model, and hides the keyboard only when
        // loading starts.
        userViewModel.isLoading.observe(
            viewLifecycleOwner
        ) { loading ->
            viewModel.isLoading.postValue(loading)
            if (loading) {
                Utility.hideKeyboard(requireActivity())
            }
        }
        // Handles only non-null messages and then calls consumeError after showing the dialog.
        userViewModel.showError.observe(
            viewLifecycleOwner
        ) { errorMessage ->
            errorMessage?.let {
                showErrorDialog(errorMessage)
                userViewModel.consumeError()
            }
        }
        // Acts only on a true value; the move to the notification screen waits until the success
        // dialog runs its callback, while the prompt action and loginCompleted run right away.
        userViewModel.userLoggedIn.observe(
            viewLifecycleOwner
        ) { isLoggedIn ->
            if (isLoggedIn) {
                Utility.loadAssertionUrlInBackground(requireContext())
                DialogSimpleMessage.create(
                    getString(R.string.success),
                    getString(R.string.login_successful),
                    {
                        viewModel.showFragment(OnboardingFragment.NOTIFICATION_FRAGMENT)
                    },
                    childFragmentManager)
                PromptConfig.actionTriggered(PromptConfig.ACTION_USER_LOGGED_IN, requireContext())
                userViewModel.loginCompleted()
            }
        }
        return binding.root
    }

    /**
     * Shows the message in a simple dialog owned by this fragment's child fragment manager.
     */
    private fun showErrorDialog(message: String) {
        DialogSimpleMessage.create(message, childFragmentManager)
    }
}
