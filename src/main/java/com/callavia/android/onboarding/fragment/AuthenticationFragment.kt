package com.callavia.android.onboarding.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.FragmentAuthenticationBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel

/**
 * First onboarding step: create an account or log in, each opening its form over this step.
 * Skipping is the activity's Skip button.
 */
class AuthenticationFragment : Fragment(R.layout.fragment_authentication) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The constructor's layout is already inflated into view, so binding it is enough.
        val binding = FragmentAuthenticationBinding.bind(view)
        // Activity-scoped, so the choice drives the shared onboarding navigation.
        val viewModel = ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]

        // Sign up is styled as the selected, primary choice and log in as the secondary one.
        CustomizationConfig.setSelectedColors(binding.bSignUp)
        CustomizationConfig.setUnselectedColors(binding.bLogin)
        // The fragment never navigates by itself; it only hands the wanted screen to the shared
        // view model.
        binding.bSignUp.setOnClickListener { viewModel.showFragment(OnboardingFragment.SIGN_UP_FRAGMENT) }
        binding.bLogin.setOnClickListener { viewModel.showFragment(OnboardingFragment.LOGIN_FRAGMENT) }
    }
}
