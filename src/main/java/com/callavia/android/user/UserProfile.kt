/*
 * Keeps the signed-in user's identity, password, auth token, subscription and ad-free flags in
 * Prefs, and answers session questions from them. Identity is one slash-joined string that the
 * getters split by position. Reading the auth token also enforces expiry: an expired token causes
 * a full logout, so checking whether the user is logged in can clear the session. Logout wipes
 * every stored field, clears the SDK's access and third-party identity and cookies, then reports
 * the reason.
 */
package com.callavia.android.user

import android.os.Bundle
import android.webkit.CookieManager

import com.callavia.android.AnalyticsCollector
import com.callavia.android.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.bloxsdk.AccessControl

import io.customer.sdk.CustomerIO

object UserProfile {

    enum class LogoutReason {
        BUTTON_PROFILE,
        AUTH_TOKEN_EXPIRED,
        AUTH_TOKEN_INVALID
    }

    @JvmStatic
    fun saveUser(username: String, userId: String, screenName: String, password: String? = null) {
        // Stored as username/userId/screenName, so the getters below read indexes 0, 1 and 2.
        Prefs.saveUserData("$username/$userId/$screenName")
        password?.let {
            Prefs.saveUserPassword(it)
        }
    }

    @JvmStatic
    fun saveUserPassword(password: String) {
        Prefs.saveUserPassword(password)
    }

    private fun getUserData(): Array<String> {
        val user = Prefs.getUserData()
        // After logout the stored value is "//", which splits into three empty strings, so each
        // getter returns "".
        return user.split(Regex("/")).toTypedArray()
    }

    @JvmStatic
    fun getUserName(): String {
            return getUserData()[0]
        }

    @JvmStatic
    fun getUserPassword(): String {
            return Prefs.getUserPassword()
        }

    @JvmStatic
    fun getUserId(): String {
            return getUserData()[1]
        }

    @JvmStatic
    fun getScreenName(): String {
            return getUserData()[2]
        }

    /**
     * Returns screen name, or userName if the screen name is empty or a guest name
     */
    fun getVisibleUserName(): String {
            val name = getScreenName()
            // For example, a screen name of "guest42" shows the username instead.
            return if (name.isEmpty() || name.startsWith("guest")) getUserName() else name
        }

    @JvmStatic
    fun setScreenName(screenName: String) {
        val user = getUserData()
        // No password is passed, so the stored password is left as it is.
        saveUser(user[0], user[1], screenName)
    }

    @JvmStatic
    fun setSubscription(id: String) {
        AnalyticsCollector.sendChartBeatUserStatus()
        Prefs.setSubscription(id)
        // An empty id turns the SDK's in-app flag off, which is how resetSubscription clears it.
        AccessControl.setIAPSubscription(id.isNotEmpty())
    }

    @JvmStatic
    fun getSubscription(): String {
        return Prefs.getSubscription()
    }
    
    @JvmStatic
    fun hasIAPSubscription(): Boolean = getSubscription().isNotEmpty()
    
    @JvmStatic
    fun isSubscriber(): Boolean {
        // True if either the SDK grants access or an in-app subscription id is stored.
        return AccessControl.hasSubscription() || hasIAPSubscription()
    }

    @JvmStatic
    fun resetSubscription() {
        setSubscription("")
    }

    @JvmStatic
    fun setAuthToken(token: String, expDate: Long) {
        Prefs.setAuthToken(token, expDate)
    }

    @JvmStatic
    fun getAuthToken(): String {
        val authToken = Prefs.getAuthToken()!!
        return if (authToken.isEmpty()) {
            ""
        }
        else {
            // An expired token makes this getter log the user out as a side effect and return "".
            if (!isTokenExpired()) authToken else "".apply {
                logout(LogoutReason.AUTH_TOKEN_EXPIRED)
            }
        }
    }

    private fun isTokenExpired(): Boolean {
        val expDate = Prefs.getAuthTokenExpiryDate()
        // An expiry of 0 means the token never expires; a positive time already in the past counts
        // as expired.
        return ((expDate > 0) && (expDate < System.currentTimeMillis()))
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        val token = getAuthToken()
        return token.isNotEmpty()
    }

    fun setLeeFalconMembership(membership: String) {
        Prefs.setLeeFalconMembership(
                membership in listOf("true", "DOPAF", "digital-adfree", "iap-adfree")
        )
    }

    val isAdsFreeExperience: Boolean get() {
        if (ProfileConfig.useNativeAdsFreeExperience()) {
            val hasLeeFalconMembership = Prefs.hasLeeFalconMembership()
            // Only applies when the config enables it; e.g. a subscription id "monthly_adfree"
            // qualifies even without the membership flag.
            if (hasLeeFalconMembership || Prefs.getSubscription().endsWith("_adfree"))
                return true
        }
        return false
    }

    @JvmStatic
    fun logout(reason: LogoutReason) {
        // Built before the wipe below, because the user id and subscriber status are no longer
        // readable afterwards.
        val params = Bundle().apply {
            putInt("trigger", reason.ordinal)
            putString("user_uuid", getUserId())
            putInt("user_subscription", if (isSubscriber()) 1 else 0)
        }

        // Keeps the three-field shape so the getters still find indexes 0 to 2.
        Prefs.saveUserData("//")
        Prefs.saveUserPassword("")
        Prefs.setAuthAssertionUrl("")
        Prefs.setAuthToken("", 0)
        Prefs.setLeeFalconMembership(false)
        AccessControl.clearUserAccess()

        AnalyticsCollector.segmentIdentify()

        // A failure here is only printed, so the logout event below is still sent.
        try {
            CustomerIO.instance().let {
                it.clearIdentify()
            }
            CookieManager.getInstance().removeAllCookies(null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        AnalyticsCollector.sendFirebaseEvent("logout", params)
    }


}
