/*
 * Starts setup loading on first creation and reacts to three LiveData flags of AppSetupViewModel.
 * An error shows a non-cancellable dialog whose retry calls loadData again. The update flag shows
 * the upgrade prompt when the config holds one. The loaded flag leads to openApp, which starts the
 * next screen and finishes this one.
 */
package com.callavia.android.config

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.callavia.android.R
import com.callavia.android.base.BaseActivity
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.onboarding.OnboardingActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher: loads the profile and the feed configuration through AppSetupViewModel, then
 * opens onboarding (when the profile turns it on and it was not shown yet) or the main screen,
 * handing on a deep link as "link_data".
 */
@AndroidEntryPoint
class AppSetupActivity : BaseActivity() {
    private val viewModel: AppSetupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.showErrorDialog.observe(this) { show ->
            if (show) {
                DialogSimpleMessage.Builder()
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.server_error))
                    .setYesMessage(getString(R.string.retry))
                    .setCancellable(false)
                    .setYesListener { viewModel.loadData() }
                    .show(supportFragmentManager)
            }
        }
        viewModel.showUpdateDialog.observe(this) { show ->
            if (show) {
                PromptConfig.getUpgradeRequiredPrompt()?.let { PromptConfig.showUpgradeRequiredDialog(this, it) }
                // Reported whether or not there was a prompt to show.
                viewModel.updateDialogShown()
            }
        }
        viewModel.dataLoaded.observe(this) { loaded ->
            if (loaded) openApp()
        }
        // A recreated activity keeps the same view model, so loading is not restarted; LiveData
        // gives the new observers the last value.
        if (savedInstanceState == null) viewModel.loadData()
    }

    private fun openApp() {
        // For example, onboarding that is enabled but already shown leads to MainActivity; only
        // enabled and not yet shown leads to OnboardingActivity.
        val onboarding = NavigationConfig.showOnboarding() && !Prefs.isOnboardingShown()
        val next = Intent(this, if (onboarding) OnboardingActivity::class.java else MainActivity::class.java)
        intent.data?.let { next.putExtra("link_data", it.toString()) }
        startActivity(next)
        finish()
    }
}
