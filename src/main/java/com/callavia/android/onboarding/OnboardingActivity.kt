/*
 * Runs the onboarding flow: the view model decides which step is next, and the activity answers by
 * creating the matching fragment, adding it, then refreshing the Back and Skip buttons and the row
 * of indicator dots. Steps listed in NavigationConfig.onboardingFragments are added without a back
 * stack entry and are navigated through the view model's position. Any other fragment is pushed
 * onto the fragment back stack, so Back pops it first. Skip records an analytics event, posts a
 * save-click flag and advances. A completion signal from the view model saves a preference and
 * replaces the task with MainActivity.
 */
package com.callavia.android.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.databinding.ActivityOnboardingBinding
import com.callavia.android.databinding.ItemCircleBinding
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.fragment.NotificationsListFragment
import com.callavia.android.onboarding.fragment.AuthenticationFragment
import com.callavia.android.onboarding.fragment.EmailLoginFragment
import com.callavia.android.onboarding.fragment.GetNotificationsFragment
import com.callavia.android.onboarding.fragment.LoginFragment
import com.callavia.android.onboarding.fragment.ReadingExperienceFragment
import com.callavia.android.onboarding.fragment.SelectTopicsFragment
import com.callavia.android.onboarding.fragment.SignupFragment
import com.callavia.android.onboarding.fragment.SubscribeFragment
import com.callavia.android.onboarding.fragment.TopicsListFragment
import com.callavia.android.onboarding.fragment.WeatherFragment
import com.callavia.android.user.UserProfile
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OnboardingActivity : Hilt_OnboardingActivity() {

    /**
     * Activity-scoped and kept across configuration changes; IndicatorAdapter reads its
     * currentPosition on every rebind.
     */
    private val viewModel by viewModels<OnboardingViewModel>()
    private lateinit var binding: ActivityOnboardingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set the activity theme.
        setTheme(R.style.Theme_SplashTheme)

        //Use light status bar icons on a dark status bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        window?.statusBarColor = getColor(R.color.dark_blue)

        //Inflate the views.
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Set button colors.
        CustomizationConfig.setUnselectedColors(binding.bBack)
        CustomizationConfig.setUnselectedColors(binding.bSkip)

        //Register the two buttons' listener.
        binding.bBack.setOnClickListener { onBackPressed() }
        binding.bSkip.setOnClickListener {
            // Maps the step being shown to a tutorial id and name for analytics; steps not listed
            // give null and send no event. On NOTIFICATION_FRAGMENT, for example, the event
            // carries id 1, "Notifications" and af_success false.
            val tutorialStep = when (viewModel.nextFragment.value) {
                OnboardingFragment.AUTHENTICATION_FRAGMENT -> Pair(0, "User login")
                OnboardingFragment.NOTIFICATION_FRAGMENT -> Pair(1, "Notifications")
                OnboardingFragment.TOPIC_FRAGMENT -> Pair(2, "Select topics")
                OnboardingFragment.WEATHER_FRAGMENT -> Pair(3, "Weather")
                else -> null
            }

            tutorialStep?.let {
                AnalyticsCollector.sendAppsFlyerEvent(
                    this,
                    "af_tutorial_completion",
                    hashMapOf<String, Any>(
                        "af_success" to false,
                        "af_tutorial_id" to it.first,
                        "af_content" to it.second
                    )
                )
            }

            // Posted rather than set, so observers get it on a later main-thread pass;
            // updateNavBar posts false again after the step changes.
            viewModel.saveButtonClicked.postValue(true)
            viewModel.showNextFragment()
        }

        //Initialize the dots.
        binding.rvIndicators.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The adapter keeps the view model rather than a copied position, so notifyDataSetChanged
        // alone moves the highlight.
        binding.rvIndicators.adapter = IndicatorAdapter(viewModel)

        //Set 'currently onboarding' to true to update the UI.
        viewModel.isOnboarding = true
        AnalyticsCollector.sendFirebaseEvent("tutorial_begin", Bundle())
        //Insert the first fragment.
        viewModel.showFragment(OnboardingFragment.AUTHENTICATION_FRAGMENT)

        //Register a listener to change the next fragment.
        viewModel.nextFragment.observe(this) {
            // Listed steps are not stacked, and other fragments are. If LOGIN_FRAGMENT is not in
            // the list, it gets a back stack entry and Back removes it to show the step
            // underneath.
            addFragment(getFragment(it), !NavigationConfig.onboardingFragments.contains(it))
            lifecycleScope.launch { updateNavBar() }
        }

        //Register a listener to clear the back stack.
        viewModel.clearBackStack.observe(this) {
            if (it) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The view model is
                // then told, so the request is handled once.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                viewModel.backStackCleared()
            }
        }

        //Register a listener to enable onboarding completion.
        viewModel.completeOnboarding.observe(this) { if (it) completeOnboarding() }

        //Register a listener to show the loading indicator.
        viewModel.isLoading.observe(this) {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        //Register a listener to show any errors.
        viewModel.errorMessage.observe(this) {
            // The message is consumed after the toast, so it is not shown again when the observer
            // is next re-delivered the value.
            if (it != null) {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                viewModel.consumeError()
            }
        }

        //Listen for changes to the save button from fragments.
        viewModel.showSaveButton.observe(this) {
            if (it) {
                CustomizationConfig.setSelectedColors(binding.bSkip)
                binding.bSkip.text = getString(R.string.save)
            } else {
                CustomizationConfig.setUnselectedColors(binding.bSkip)
                binding.bSkip.text = getString(R.string.skip)
            }
        }
    }

    fun updateNavBar() {
        // The list entry at the current position, not necessarily the fragment on top.
        // currentPosition must be a valid index into the list, or this throws.
        val nextFragment = NavigationConfig.onboardingFragments[viewModel.currentPosition]
        binding.bSkip.visibility = if ((nextFragment == OnboardingFragment.AUTHENTICATION_FRAGMENT ||
                nextFragment == OnboardingFragment.LOGIN_FRAGMENT ||
                nextFragment == OnboardingFragment.SIGN_UP_FRAGMENT) && NavigationConfig.requireAccount() //Hide the skip button on authentication pages when an account is required.
        ) View.INVISIBLE else View.VISIBLE


        // Back is offered while stacked fragments remain or the user is past the first listed
        // step.
        binding.bBack.visibility =
            if (supportFragmentManager.backStackEntryCount > 0 || viewModel.currentPosition > 0) View.VISIBLE else View.GONE

        // A logged-in user on one of the first two positions, with the top fragment equal to the
        // list entry, has nothing to return to; onBackPressed finishes in this case, so Back is
        // hidden.
        if (UserProfile.isLoggedIn() && viewModel.currentPosition in 0..1 && nextFragment == viewModel.nextFragment.value) {
            binding.bBack.visibility = View.GONE
        }
        // Each step change returns the Skip button to its unselected Skip state until a fragment
        // asks again for Save.
        viewModel.showSaveButton.postValue(false)
        viewModel.saveButtonClicked.postValue(false)

        // Every dot is redrawn because the highlighted one may have moved.
        binding.rvIndicators.adapter?.notifyDataSetChanged()
    }

    //This is used to create a fragment based on the passed enum.
    private fun getFragment(key: OnboardingFragment): Fragment {
        // The when is exhaustive over the enum, so each new value needs a fragment here.
        return when (key) {
            OnboardingFragment.AUTHENTICATION_FRAGMENT -> AuthenticationFragment()
            OnboardingFragment.NOTIFICATION_FRAGMENT -> GetNotificationsFragment()
            OnboardingFragment.TOPIC_FRAGMENT -> SelectTopicsFragment()
            OnboardingFragment.WEATHER_FRAGMENT -> WeatherFragment()
            OnboardingFragment.LOGIN_FRAGMENT -> LoginFragment()
            OnboardingFragment.SIGN_UP_FRAGMENT -> SignupFragment()
            OnboardingFragment.SUBSCRIBE_FRAGMENT -> SubscribeFragment()
            OnboardingFragment.NOTIFICATION_LIST_FRAGMENT -> NotificationsListFragment()
            OnboardingFragment.TOPIC_LIST_FRAGMENT -> TopicsListFragment()
            OnboardingFragment.READING_FRAGMENT -> ReadingExperienceFragment()
            OnboardingFragment.EMAIL_LOGIN_FRAGMENT -> EmailLoginFragment()
        }
    }

    //This is used to add a fragment to the view.
    private fun addFragment(fragment: Fragment, addToStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frContainer, fragment)
        // Only fragments added with this call can be popped by super.onBackPressed.
        if (addToStack) transaction.addToBackStack(null)
        transaction.commit()

    }

    //This is used to save the onboarding is shown settings and transition the user to the main activity.
    private fun completeOnboarding() {
        Prefs.setOnboardingShown()
        AnalyticsCollector.sendFirebaseEvent("tutorial_complete", Bundle())
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task keeps Back in MainActivity from returning to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onBackPressed() {
        val nextFragment = NavigationConfig.onboardingFragments[viewModel.currentPosition]

        // Same test as the one that hides Back in updateNavBar.
        if (UserProfile.isLoggedIn() && viewModel.currentPosition in 0..1 && nextFragment == viewModel.nextFragment.value) {
            finish()
        }

        // Back pops stacked fragments first, then steps back through the list, and finishes only
        // at position 0 with an empty stack.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            // Popping changes no view-model value, so the nextFragment observer will not fire and
            // the nav bar is refreshed here directly.
            updateNavBar()
        } else if (viewModel.currentPosition > 0) {
            viewModel.showPreviousFragment()
        } else {
            finish()
        }
    }

    class IndicatorAdapter(val viewModel: OnboardingViewModel) :
        RecyclerView.Adapter<IndicatorHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorHolder {
            return IndicatorHolder(
                ItemCircleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: IndicatorHolder, position: Int) {
            with(holder.binding) {
                // At position 2, for example, the third dot takes buttonColor and all the others
                // take buttonTextColor.
                ivCircle.setColorFilter(
                    if (position == viewModel.currentPosition) CustomizationConfig.buttonColor
                    else CustomizationConfig.buttonTextColor
                )
            }
        }

        override fun getItemCount(): Int {
            // One dot per listed step; stacked fragments such as login get no dot of their own.
            return NavigationConfig.onboardingFragments.size
        }

    }

    /**
     * Holds only the inflated binding so onBindViewHolder can reach ivCircle.
     */
    class IndicatorHolder(val binding: ItemCircleBinding) : RecyclerView.ViewHolder(binding.root)
}
