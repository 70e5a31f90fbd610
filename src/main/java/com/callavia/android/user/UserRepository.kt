/*
 * Declares the suspending account and subscription calls: sign-in by password or code, account
 * creation, email login links, user lookup, screen name and password changes, the subscription
 * catalogue, purchase validation, logout, and profile and audience lookups. Every method suspends,
 * so callers need a coroutine.
 */
package com.callavia.android.user

import com.google.gson.JsonObject

interface UserRepository {
    suspend fun authenticateUser(email: String, password: String): String
    suspend fun verifyUser(token: String): String?
    suspend fun createNewUser(email: String, password: String): String?
    suspend fun sendEmailLoginLink(email: String): String?
    suspend fun authenticateUserByCode(code: String): Pair<String, Long?>
    suspend fun getUser(token: String): String?
    suspend fun changeScreenName(screenName: String, token: String): Boolean
    suspend fun changePassword(password: String, token: String): Boolean
    suspend fun getSubscriptionServices(): Map<String, JsonObject>
    suspend fun validatePurchase(
        id: String,
        token: String,
        email: String,
        authToken: String
    ): Boolean
    suspend fun logout(token: String): Boolean
    suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>>
    suspend fun getUserAudiences(id: String, isAnonymous: Boolean): List<String>
}
