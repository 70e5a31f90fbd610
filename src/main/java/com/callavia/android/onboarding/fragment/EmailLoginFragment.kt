/*
 * Drives the email-link sign-in step of onboarding: the user enters an address, and a
 * fragment-scoped UserViewModel sends the link and reports progress, errors and success through
 * LiveData that this fragment observes. Loading state is forwarded to an activity-scoped
 * OnboardingViewModel that other onboarding screens share. On success, a confirmation panel is
 * shown that can open the device's mail app or be dismissed to retype the address. Each time the
 * fragment resumes with a user already logged in, it greets them and asks the shared model to move
 * on to the notification step.
 */
package com.callavia.android.onboarding.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.FragmentEmailLoginBinding
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import com.callavia.android.user.UserProfile
import com.callavia.android.user.UserViewModel
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class EmailLoginFragment : Hilt_EmailLoginFragment(R.layout.fragment_email_login) {
    private lateinit var binding: FragmentEmailLoginBinding

    /**
     * Scoped to this fragment, so its state lives only as long as this fragment does.
     */
    private val userViewModel: UserViewModel by viewModels()
    /**
     * Assigned in onViewCreated, which always runs before onResume reads it.
     */
    private lateinit var viewModel: OnboardingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the activity as owner, so every fragment of the same activity gets this same
        // instance.
        viewModel = ViewModelProvider(requireActivity())[OnboardingViewModel::class.java]

        binding = FragmentEmailLoginBinding.bind(view)
        with(binding) {
            ivTop.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
            ivTop.setColorFilter(CustomizationConfig.buttonTextColor)
            CustomizationConfig.setOutlineColors(etEmail)
            CustomizationConfig.setSelectedColors(bSendEmail)
            bSendEmail.setOnClickListener {
                // Sends the raw field text; nothing is trimmed or checked here.
                userViewModel.sendEmailLoginLink(etEmail.text.toString())
            }
        }

        userViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            viewModel.isLoading.postValue(isLoading)
            if (isLoading) {
                Utility.hideKeyboard(requireActivity())
            }
        }

        userViewModel.showError.observe(viewLifecycleOwner) { errorMessage ->
            errorMessage?.let {
                showErrorDialog(it)
                // Marks the error handled right after showing it, so a redelivered value on
                // re-observing does not open a second dialog.
                userViewModel.consumeError()
            }
        }

        userViewModel.emailSent.observe(viewLifecycleOwner) { emailSent ->
            if (emailSent) {
                // Acknowledged first so the panel setup below runs once per successful send.
                userViewModel.emailSentProcessed()
                with(binding) {
                    clEmailSent.visibility = View.VISIBLE
                    ivEmailSent.backgroundTintList =
                        ColorStateList.valueOf(CustomizationConfig.buttonColor)
                    ivEmailSent.setColorFilter(CustomizationConfig.buttonTextColor)

                    CustomizationConfig.setSelectedColors(bOpenMail)
                    // The typed address is substituted into the string resource before HTML
                    // parsing, so markup in the resource renders as styled text around it.
                    tvEmailSentDescription.text = Html.fromHtml(
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.we_just_sent_you_a_link_to_),
                            etEmail.text.toString()
                        ),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                    tvReEnterEmail.text = Html.fromHtml(
                        getString(R.string.can_t_see_the_email_),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                    tvReEnterEmail.setOnClickListener {
                        // Hiding the panel uncovers the email field again so the user can correct
                        // the address and resend.
                        clEmailSent.visibility = View.GONE
                    }
                    bOpenMail.setOnClickListener {
                        // ACTION_MAIN with CATEGORY_APP_EMAIL opens the mail app's main screen
                        // rather than a compose screen, letting the user find the link.
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity?.startActivity(intent)
                    }
                }
            }
        }
    }

    private fun showErrorDialog(message: String) {
        DialogSimpleMessage.create(message, childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        if (UserProfile.isLoggedIn()) {
            val toast =
                Toast.makeText(
                    activity,
                    "You are logged in. Hello Again, " + UserProfile.getVisibleUserName() + "!",
                    Toast.LENGTH_LONG
                )
            // Placed at the top centre, offset 200 pixels down.
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 200)
            toast.show()

            // Already signed in: move on to the notification step after a short pause
            lifecycleScope.launch(Dispatchers.Main) {
                // Pauses 200 ms before switching steps; lifecycleScope cancels this if the
                // fragment is destroyed during the wait.
                delay(200)
                viewModel.showFragment(OnboardingFragment.NOTIFICATION_FRAGMENT)
            }
        }
    }
}
