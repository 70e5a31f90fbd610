/*
 * Exposes the profile's tab list, onboarding switches, onboarding screen texts and subscription
 * page texts, all read from one Navigation parsed from Prefs on first use. Every getter goes
 * through getNavigation, so when the profile cannot be parsed, lists are empty, switches are false
 * and texts are empty strings. After the stored profile changes, clearData must be called, or the
 * old values stay cached.
 */
package com.callavia.android.config

import com.callavia.android.config.model.Navigation
import com.callavia.android.config.model.TabSettings
import com.callavia.android.db.Prefs
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.utilities.network.parseNavigation

/**
 * Tabs and onboarding settings from the stored profile, parsed once until clearData().
 */
object NavigationConfig {
    private var navigation: Navigation? = null

    private fun getNavigation(): Navigation? {
        // A null result is not cached, so parsing is tried again on each access until it succeeds.
        if (navigation == null) navigation = parseNavigation(Prefs.getProfileConfig())
        return navigation
    }

    /**
     * Empty both when the profile cannot be parsed and when it lists no tabs.
     */
    fun getTabs(): List<TabSettings> = getNavigation()?.tabs ?: emptyList()

    /**
     * Compares the exact type string; false when there are no tabs.
     */
    fun tabExists(type: String) = getTabs().any { it.type == type }

    /** The top-level onboarding steps that are switched on, in flow order. */
    val onboardingFragments: List<OnboardingFragment>
        get() = listOfNotNull(
            OnboardingFragment.AUTHENTICATION_FRAGMENT.takeIf { showLogin() && !CustomizationConfig.showWebLogin() },
            OnboardingFragment.NOTIFICATION_FRAGMENT.takeIf { showNotification() },
            OnboardingFragment.TOPIC_FRAGMENT.takeIf { showTopics() },
            OnboardingFragment.WEATHER_FRAGMENT.takeIf { showWeather() },
            OnboardingFragment.READING_FRAGMENT.takeIf { showReaderExperience() })

    /**
     * Every switch defaults to false when no profile is parsed, so onboarding and each of its
     * steps stay off.
     */
    fun showOnboarding() = getNavigation()?.showOnboarding ?: false
    /**
     * Login becomes an onboarding step only when this is true and web login is off in
     * CustomizationConfig.
     */
    fun showLogin() = getNavigation()?.showLogin ?: false
    fun requireAccount() = getNavigation()?.requireAccount ?: false
    fun showNotification() = getNavigation()?.showNotification ?: false
    fun showTopics() = getNavigation()?.showTopics ?: false
    fun showWeather() = getNavigation()?.showWeather ?: false
    fun showReaderExperience() = getNavigation()?.showReaderExperience ?: false

    /** Null when the profile sets no remember_me (the box is hidden), else its initial state. */
    val rememberMe: Boolean?
        get() = getNavigation()?.rememberMe?.takeIf { it.isNotEmpty() }?.let { it == "1" || it == "true" }

    /**
     * Texts and image urls for the onboarding screens and the subscription page; each falls back
     * to an empty string.
     */
    val notificationImageUrl get() = getNavigation()?.notificationImageUrl ?: ""
    val notificationHeaderTitle get() = getNavigation()?.notificationHeaderTitle ?: ""
    val notificationHeaderDescription get() = getNavigation()?.notificationHeaderDescription ?: ""
    val notificationCtrTitle get() = getNavigation()?.notificationCtrTitle ?: ""
    val notificationCtrSubtitle get() = getNavigation()?.notificationCtrSubtitle ?: ""
    val notificationButtonText get() = getNavigation()?.notificationButtonText ?: ""
    val topicsImageUrl get() = getNavigation()?.topicsImageUrl ?: ""
    val topicsHeaderTitle get() = getNavigation()?.topicsHeaderTitle ?: ""
    val topicsHeaderDescription get() = getNavigation()?.topicsHeaderDescription ?: ""
    val topicsCtrTitle get() = getNavigation()?.topicsCtrTitle ?: ""
    val topicsCtrSubtitle get() = getNavigation()?.topicsCtrSubtitle ?: ""
    val topicsButtonText get() = getNavigation()?.topicsButtonText ?: ""
    /**
     * Read from weatherImageUrl in the model.
     */
    val weatherUrl get() = getNavigation()?.weatherImageUrl ?: ""
    val weatherHeaderTitle get() = getNavigation()?.weatherHeaderTitle ?: ""
    val weatherHeaderDescription get() = getNavigation()?.weatherHeaderDescription ?: ""
    val weatherCtrTitle get() = getNavigation()?.weatherCtrTitle ?: ""
    val weatherCtrSubtitle get() = getNavigation()?.weatherCtrSubtitle ?: ""
    val weatherButtonText get() = getNavigation()?.weatherButtonText ?: ""
    val readerExperienceTitle1 get() = getNavigation()?.readerExperienceTitle1 ?: ""
    val readerExperienceDescription1 get() = getNavigation()?.readerExperienceDescription1 ?: ""
    val readerExperienceTitle2 get() = getNavigation()?.readerExperienceTitle2 ?: ""
    val readerExperienceDescription2 get() = getNavigation()?.readerExperienceDescription2 ?: ""
    val subscriptionImageUrl get() = getNavigation()?.subscriptionImageUrl ?: ""
    val subscriptionTitle get() = getNavigation()?.subscriptionTitle ?: ""
    val subscriptionSubtitle get() = getNavigation()?.subscriptionSubtitle ?: ""
    val subscriptionDetailsTitle get() = getNavigation()?.subscriptionDetailsTitle ?: ""
    /**
     * Read from subscriptionsDetailsSubtitle, with the plural, in the model.
     */
    val subscriptionDetailsSubtitle get() = getNavigation()?.subscriptionsDetailsSubtitle ?: ""
    val subscriptionDisclaimer get() = getNavigation()?.subscriptionDisclaimer ?: ""
    /**
     * True only for the exact value "square"; any other style, or none, gives false.
     */
    val isSubscriptionSquareStyle get() = getNavigation()?.subscriptionPageStyle == "square"

    fun clearData() {
        // The next getter call parses the profile in Prefs again.
        navigation = null
    }
}
