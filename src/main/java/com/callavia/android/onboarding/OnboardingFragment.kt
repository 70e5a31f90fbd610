package com.callavia.android.onboarding

/**
 * The onboarding screens. NavigationConfig.onboardingFragments lists the top-level steps in flow
 * order; the other screens are stacked over the step that opens them.
 */
enum class OnboardingFragment {
    AUTHENTICATION_FRAGMENT,
    NOTIFICATION_FRAGMENT,
    TOPIC_FRAGMENT,
    WEATHER_FRAGMENT,
    /**
     * LOGIN_FRAGMENT and SIGN_UP_FRAGMENT are opened by the two buttons of AuthenticationFragment.
     */
    LOGIN_FRAGMENT,
    SIGN_UP_FRAGMENT,
    SUBSCRIBE_FRAGMENT,
    NOTIFICATION_LIST_FRAGMENT,
    TOPIC_LIST_FRAGMENT,
    READING_FRAGMENT,
    EMAIL_LOGIN_FRAGMENT
}
