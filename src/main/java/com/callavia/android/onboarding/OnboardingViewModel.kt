/*
 * Drives a step-by-step onboarding flow and exposes its navigation, loading and error state to the
 * UI through LiveData. Forward and back requests index into NavigationConfig.onboardingFragments
 * by currentPosition and then pass through showFragment. showFragment swaps a disabled step for
 * the next enabled one, in the order notifications, topics, weather, reading, or finishes
 * onboarding when none remains. It posts the chosen step, moves currentPosition to it, asks for
 * the back stack to be cleared and logs an analytics event. subscribeToNotifications registers the
 * messaging token once, and observers reset one-shot signals through backStackCleared,
 * consumeError and consumeSuccess.
 */
package com.callavia.android.onboarding

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.AnalyticsCollector
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.onboarding.OnboardingFragment.*
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.ContextUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Updates use postValue, so they may come from the IO coroutine; several posts made before the
 * main thread runs collapse into the last one.
 */
@HiltViewModel
class OnboardingViewModel @Inject constructor(private val contextUtil: ContextUtil, private val notificationRepository: NotificationRepository) : ViewModel() {
    private val _nextFragment = MutableLiveData<OnboardingFragment>()
    val nextFragment: LiveData<OnboardingFragment>
        get() = _nextFragment

    private val _completeOnboarding = MutableLiveData(false)
    val completeOnboarding: LiveData<Boolean>
        get() = _completeOnboarding

    /**
     * Set to true whenever a configured step is shown, and stays true until backStackCleared
     * resets it.
     */
    private val _clearBackstack = MutableLiveData(false)
    val clearBackStack: LiveData<Boolean>
        get() = _clearBackstack

    val isLoading = MutableLiveData(false)

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    private val _loadingSuccess = MutableLiveData(false)
    val loadingSuccess: LiveData<Boolean>
        get() = _loadingSuccess

    /**
     * Index of the last shown step within NavigationConfig.onboardingFragments; it starts at 0 and
     * is left unchanged when a step outside that list is shown.
     */
    var currentPosition = 0
    var isOnboarding = false
    val showSaveButton = MutableLiveData<Boolean>(false)
    val saveButtonClicked = MutableLiveData<Boolean>(false)

    fun completeOnBoarding() {
        _completeOnboarding.postValue(true)
    }

    /**
     * Example: with three configured steps and currentPosition 1, hasMoreFragments checks 3 > 2
     * and requests index 2; at position 2 it checks 3 > 3, which is false, so onboarding
     * completes.
     */
    fun showNextFragment() {
        if (hasMoreFragments()) {
            showFragment(NavigationConfig.onboardingFragments[currentPosition + 1])
        } else {
            completeOnBoarding()
        }
    }

    /**
     * Nothing happens at position 0. Because showFragment falls forward past disabled steps, a
     * disabled previous step can resolve to the current step or a later one.
     */
    fun showPreviousFragment() {
        if (currentPosition > 0) {
            showFragment(NavigationConfig.onboardingFragments[currentPosition - 1])
        }
    }

    fun hasMoreFragments(): Boolean {
        return NavigationConfig.onboardingFragments.size > currentPosition + 1
    }

    // Resolves the requested step to the first enabled step from there on; completes onboarding if none is left.
    fun showFragment(fragment: OnboardingFragment) {
        val loginEnabled = NavigationConfig.showLogin()
        // Authentication counts only as native login, meaning login is shown and web login is off.
        val nativeLoginEnabled = loginEnabled && !CustomizationConfig.showWebLogin()
        val notificationEnabled = NavigationConfig.showNotification()
        val topicsEnabled = NavigationConfig.showTopics()
        val weatherEnabled = NavigationConfig.showWeather()
        val readingEnabled = NavigationConfig.showReaderExperience()
        var nextOnboardingFragment: OnboardingFragment? = null
        // prompt_id records the requested step, not the resolved one: requesting TOPIC_FRAGMENT
        // with topics off and weather on shows WEATHER_FRAGMENT but logs prompt_id 2.
        val bundle = Bundle()
        when (fragment) {
            AUTHENTICATION_FRAGMENT -> {
                bundle.putInt("prompt_id", 0)
                nextOnboardingFragment = if (nativeLoginEnabled) {
                    AUTHENTICATION_FRAGMENT
                } else if (notificationEnabled) {
                    NOTIFICATION_FRAGMENT
                } else if (topicsEnabled) {
                    TOPIC_FRAGMENT
                } else if (weatherEnabled) {
                    WEATHER_FRAGMENT
                } else if (readingEnabled) {
                    READING_FRAGMENT
                } else {
                    // When every later step is off, completion is posted and nothing is shown, so
                    // currentPosition and the back stack stay as they were.
                    _completeOnboarding.postValue(true)
                    null
                }
            }
            // Login, sign-up, subscribe and list screens are shown as requested, with no enabled
            // check and an empty analytics bundle.
            LOGIN_FRAGMENT -> nextOnboardingFragment = LOGIN_FRAGMENT
            EMAIL_LOGIN_FRAGMENT -> nextOnboardingFragment = EMAIL_LOGIN_FRAGMENT
            SIGN_UP_FRAGMENT -> nextOnboardingFragment = SIGN_UP_FRAGMENT
            SUBSCRIBE_FRAGMENT -> nextOnboardingFragment = SUBSCRIBE_FRAGMENT
            NOTIFICATION_FRAGMENT -> {
                bundle.putInt("prompt_id", 1)
                // This AppsFlyer event fires each time the notification step is requested, even
                // when that step is disabled and skipped.
                val eventValues = hashMapOf<String, Any>(
                    "af_success" to UserProfile.isLoggedIn(),
                    "af_tutorial_id" to 0,
                    "af_content" to "User login"
                )
                contextUtil.fireAppsFlyerEvent("af_tutorial_completion", eventValues)
                nextOnboardingFragment = if (notificationEnabled) {
                    NOTIFICATION_FRAGMENT
                } else if (topicsEnabled) {
                    TOPIC_FRAGMENT
                } else if (weatherEnabled) {
                    WEATHER_FRAGMENT
                } else if (readingEnabled) {
                    READING_FRAGMENT
                } else {
                    _completeOnboarding.postValue(true)
                    null
                }
            }
            NOTIFICATION_LIST_FRAGMENT -> nextOnboardingFragment = NOTIFICATION_LIST_FRAGMENT
            TOPIC_FRAGMENT -> {
                bundle.putInt("prompt_id", 2)
                nextOnboardingFragment = if (topicsEnabled) {
                    TOPIC_FRAGMENT
                } else if (weatherEnabled) {
                    WEATHER_FRAGMENT
                } else if (readingEnabled) {
                    READING_FRAGMENT
                } else {
                    _completeOnboarding.postValue(true)
                    null
                }
            }
            TOPIC_LIST_FRAGMENT -> nextOnboardingFragment = TOPIC_LIST_FRAGMENT
            WEATHER_FRAGMENT -> {
                bundle.putInt("prompt_id", 3)
                nextOnboardingFragment = if (weatherEnabled) {
                    WEATHER_FRAGMENT
                } else if (readingEnabled) {
                    READING_FRAGMENT
                } else {
                    _completeOnboarding.postValue(true)
                    null
                }
            }
            READING_FRAGMENT -> {
                bundle.putInt("prompt_id", 4)
                if (readingEnabled) {
                    nextOnboardingFragment = READING_FRAGMENT
                } else {
                    _completeOnboarding.postValue(true)
                }
            }
            else -> {}
        }
        nextOnboardingFragment?.let {
            _nextFragment.postValue(it)
            val onboardingFragments = NavigationConfig.onboardingFragments
            // indexOf returns the first match, so a step listed twice moves currentPosition to its
            // earlier position.
            if (onboardingFragments.contains(it)) {
                _clearBackstack.postValue(true)
                currentPosition = onboardingFragments.indexOf(it)
            }
            AnalyticsCollector.sendFirebaseEvent("onboarding_prompt", bundle)
        }
    }

    fun backStackCleared() {
        _clearBackstack.postValue(false)
    }

    fun consumeError() {
        // Posting null marks the error as handled, so observers receive null.
        _errorMessage.postValue(null)
    }

    fun consumeSuccess() {
        _loadingSuccess.postValue(false)
    }

    fun subscribeToNotifications() {
        viewModelScope.launch(Dispatchers.IO) {
            var tokenRegistered = false
            isLoading.postValue(true)
            try {
                // The token is fetched and sent only when Prefs reports it unregistered, and it is
                // saved only after the repository reports success.
                if (!Prefs.isFirebaseTokenRegistered()) {
                    val currentToken = FirebaseMessaging.getInstance().token.await()
                    if (notificationRepository.registerFirebaseToken(currentToken)) {
                        tokenRegistered = true
                        Prefs.setFirebaseToken(currentToken)
                    }
                }
                // Success is posted only when registration happened in this call; if the token was
                // already registered, neither success nor an error is posted.
                if (tokenRegistered) {
                    _loadingSuccess.postValue(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the token fetch or registration lands here; "Error" is used
                // when the exception has no localized message.
                _errorMessage.postValue(e.localizedMessage ?: "Error")
            }
            // This sits outside the try, so loading clears after both success and failure.
            isLoading.postValue(false)
        }
    }
}
