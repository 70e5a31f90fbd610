/*
 * Shows a form for changing the user's screen name or password, with two tab-like labels switching
 * which form is visible. Button taps hand the typed fields to UserViewModel, and the fragment
 * reacts through that model's LiveData. A loading value toggles a progress bar. Error and success
 * values show a dialog, then are acknowledged back to the view model. All colors come from
 * CustomizationConfig, and every view access goes through binding, which is only set once
 * onViewCreated runs.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.FragmentManageAccountBinding
import com.callavia.android.user.UserProfile
import com.callavia.android.user.UserViewModel
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ManageAccountFragment : Hilt_ManageAccountFragment(R.layout.fragment_manage_account) {

    /**
     * Obtained through viewModels, so the model is scoped to this fragment and kept across
     * configuration changes.
     */
    private val viewModel by viewModels<UserViewModel>()
    /**
     * Assigned in onViewCreated; setChangePassword and showMessage's callers all run after that
     * point.
     */
    private lateinit var binding: FragmentManageAccountBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentManageAccountBinding.bind(view)
        // Read once here and again after a successful rename, so the header shows the saved name.
        binding.tvScreenName.text = UserProfile.getScreenName()

        binding.bChangeName.setOnClickListener {
            viewModel.changeScreenName(
                    binding.etName.text.toString(),
                    binding.etRepeatName.text.toString())
        }

        viewModel.promptToLogin.observe(viewLifecycleOwner) {
            if (it) {
                launchLoginFlow(requireContext(), "profile")
                // A true value launches login with the "profile" argument, then is acknowledged,
                // the same act-then-consume pattern the error and success observers use.
                viewModel.consumeLoginPrompt()
            }
        }

        binding.bChangePassword.setOnClickListener {
            viewModel.changePassword(
                    binding.etCurrentPassword.text.toString(),
                    binding.etNewPassword.text.toString(),
                    binding.etRepeatPassword.text.toString())
        }
        binding.clMain.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)
        binding.tvScreenName.setTextColor(CustomizationConfig.getSectionHeaderColor())
        listOf(
                binding.labelScreenName,
                binding.labelConfirmScreenName,
                binding.labelPassword,
                binding.labelNewPassword,
                binding.labelRepeatPassword)
                .forEach {
                    it.setTextColor(CustomizationConfig.sectionTextColor)
                }

        CustomizationConfig.setSelectedColors(binding.bChangeName)
        CustomizationConfig.setSelectedColors(binding.bChangePassword)
        // The screen-name form is shown first; false makes llScreenname visible and hides
        // llPassword.
        setChangePassword(false)
        binding.tvChangePassword.setOnClickListener { setChangePassword(true) }
        binding.tvChangeScreenName.setOnClickListener { setChangePassword(false) }

        // True shows the bar and closes the keyboard; false only hides the bar.
        viewModel.isLoading.observe(viewLifecycleOwner) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
            if (it)
                Utility.hideKeyboard(requireActivity())
        }

        // Null means no pending error, so nothing is shown.
        viewModel.showError.observe(viewLifecycleOwner) {
            if (it != null) {
                showMessage(it)
                viewModel.consumeError()
            }
        }

        // On success the inputs are cleared and the header is reloaded from UserProfile before the
        // confirmation dialog.
        viewModel.changeScreenName.observe(viewLifecycleOwner) {
            if (it) {
                binding.tvScreenName.text = UserProfile.getScreenName()
                binding.etName.setText("")
                binding.etRepeatName.setText("")
                showMessage(getString(R.string.screenname_changed))
                viewModel.screenNameChanged()
            }
        }

        // Clears all three password fields so the old and new passwords do not stay on screen.
        viewModel.changePassword.observe(viewLifecycleOwner)  {
            if (it) {
                binding.etCurrentPassword.setText("")
                binding.etNewPassword.setText("")
                binding.etRepeatPassword.setText("")
                showMessage(getString(R.string.password_changed))
                viewModel.passwordChanged()
            }
        }

    }

    /**
     * The selected tab gets buttonColor as background with buttonTextColor text, and the other tab
     * gets the inverse. For example, true fills tvChangePassword and outlines tvChangeScreenName.
     */
    private fun setChangePassword(changePassword: Boolean) {
        binding.llPassword.visibility =
                if (changePassword) View.VISIBLE else View.GONE
        binding.llScreenname.visibility =
                if (changePassword) View.GONE else View.VISIBLE
        if (changePassword) {
            binding.tvChangePassword.setTextColor(CustomizationConfig.buttonTextColor)
            binding.tvChangePassword.setBackgroundColor(CustomizationConfig.buttonColor)
            binding.tvChangeScreenName.setTextColor(CustomizationConfig.buttonColor)
            binding.tvChangeScreenName.setBackgroundColor(CustomizationConfig.buttonTextColor)
        } else {
            binding.tvChangePassword.setTextColor(CustomizationConfig.buttonColor)
            binding.tvChangePassword.setBackgroundColor(CustomizationConfig.buttonTextColor)
            binding.tvChangeScreenName.setTextColor(CustomizationConfig.buttonTextColor)
            binding.tvChangeScreenName.setBackgroundColor(CustomizationConfig.buttonColor)
        }
    }

    /**
     * Hosting the dialog on childFragmentManager ties it to this fragment's lifecycle.
     */
    private fun showMessage(message: String) {
        DialogSimpleMessage.create(
                message,
                childFragmentManager)
    }
}
