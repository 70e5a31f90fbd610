/*
 * Starts the login and subscribe screens, passing a caller tag and a rule JSON string as intent
 * extras. The login and subscribe launchers first record a screen analytics event. Subscribing
 * needs a session, so without one the subscribe launcher sends the user to login instead.
 */
package com.callavia.android.user

import android.content.Context
import android.content.Intent

import com.callavia.android.AnalyticsCollector
import com.callavia.android.config.CustomizationConfig

internal const val CALLED_FROM = "called_from"
internal const val RULE_JSON = "rule_json"

const val FROM_PROFILE = "profile"
const val FROM_PAYWALL = "paywall"
const val FROM_SUBSCRIPTION = "subscription"
const val FROM_SUBSCRIPTION_NEW_ACCOUNT = "subscription_new_account"
const val FROM_ONBOARDING = "onboarding"
const val FROM_VERIFICATION = "verification"


fun launchLoginFlow(context: Context, from: String?, ruleJson: String = "") {
    AnalyticsCollector.sendScreenEvent("Login")
    // A configuration switch picks the web-based login screen or the native one, and both get the
    // same two extras.
    if (CustomizationConfig.showWebLogin()) {
        context.startActivity(Intent(context, WebLoginActivity::class.java).apply {
            putExtra(CALLED_FROM, from)
            putExtra(RULE_JSON, ruleJson)
        })
    }
    else {
        context.startActivity(Intent(context, LoginActivity::class.java).apply {
            putExtra(CALLED_FROM, from)
            putExtra(RULE_JSON, ruleJson)
        })

    }
}

fun launchSubscribeFlow(context: Context, from: String, ruleJson: String = "") {
    AnalyticsCollector.sendScreenEvent("Subscribe")
    //App requires the user to be logged in to subscribe
    if (UserProfile.isLoggedIn()) {
        context.startActivity(Intent(context, SubscribeActivity::class.java).apply {
            putExtra(CALLED_FROM, from)
            putExtra(RULE_JSON, ruleJson)
        })
    }
    else {
        // The caller's own tag is dropped here, so login sees the new-account subscription tag;
        // the rule JSON is passed on unchanged.
        launchLoginFlow(context, FROM_SUBSCRIPTION_NEW_ACCOUNT, ruleJson)
    }
}

/**
 * Skips both the analytics event and the login check, and sets no caller tag, so the subscribe
 * screen reads only the rule extra.
 */
fun continueSubscribeFlow(context: Context, ruleJson: String = "") {
    context.startActivity(Intent(context, SubscribeActivity::class.java).apply {
        putExtra(RULE_JSON, ruleJson)
    })
}
