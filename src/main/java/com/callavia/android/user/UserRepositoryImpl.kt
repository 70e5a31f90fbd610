/*
 * Implements UserRepository against a remote user web service by turning each call into one Volley
 * GET or POST request on the injected RequestQueue. Every method suspends with suspendCoroutine
 * and builds its URL from baseUrl. It then passes the continuation to a response listener, and the
 * inline listeners resume it with a parsed result. Token-based methods take a token string and
 * send it as the authtoken parameter. The class keeps no state besides the queue and the base URL,
 * so its calls do not depend on one another and can be made in any order.
 */
package com.callavia.android.user

import android.net.Uri
import android.util.Log
import com.android.volley.Response
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.VolleyPostRequest
import com.callavia.android.utilities.network.getInt
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getLong
import com.callavia.android.utilities.network.getString
import com.android.volley.RequestQueue
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Every method adds exactly one request to the injected queue and stays suspended until that
 * request's listener resumes it.
 */
class UserRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : UserRepository {
    /**
     * Root of every endpoint URL; each method appends a path such as /user/check or /app/purchase
     * to it.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun authenticateUser(email: String, password: String): String =
        suspendCoroutine { continuation ->
            val listener = AuthenticateUserResponseListener(continuation)
            // The email is sent under the key user, the same key sendEmailLoginLink uses in its
            // query string.
            val params: Map<String, String> = mapOf("user" to email, "password" to password)
            val postRequest = VolleyPostRequest("$baseUrl/user/authenticate", params, continuation, listener)
            requestQueue.add(postRequest)
        }

    override suspend fun createNewUser(email: String, password: String): String =
        suspendCoroutine { continuation ->
        val listener = CreateNewUserResponseListener(continuation)
        // All parameters are strings, so the return_auth flag is sent as the text true.
        val params: Map<String, String> = mapOf("email" to email, "password" to password,
        "return_auth" to "true")
        val postRequest = VolleyPostRequest("$baseUrl/user/create", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun sendEmailLoginLink(email: String): String =
        suspendCoroutine { continuation ->
        val listener = SendEmailLoginLinkResponseListener(continuation)
        // Uri.Builder percent-encodes the email, so characters such as + or @ reach the server
        // intact in the query string.
        val url = Uri.parse("$baseUrl/user/send_instant_login_email").buildUpon()
            .appendQueryParameter("user", email).build()
        val getRequest = VolleyGetRequest(url, continuation, listener)
        requestQueue.add(getRequest)
    }

    override suspend fun authenticateUserByCode(code: String): Pair<String, Long?> =
        suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            try {
                Log.d("userAuthenticateCode", response)
                // Expects a body like {"authtoken":{"value":"abc","expires":1700}}, which resolves
                // to Pair("abc", 1700).
                val jsonObject = JsonParser.parseString(response).asJsonObject
                val authtoken = jsonObject["authtoken"].asJsonObject

                continuation.resume(Pair(authtoken.getString("value"),
                    authtoken.getLong("expires")))

            } catch (e: Exception) {
                // A parse failure, such as a missing authtoken object, reaches the caller as an
                // exception instead of leaving the coroutine suspended.
                continuation.resumeWithException(e)
            }
        }
        // Posts to the same endpoint as authenticateUser, but sends the code under key instead of
        // a user and password.
        val params: Map<String, String> = mapOf("key" to code)
        val postRequest = VolleyPostRequest("$baseUrl/user/authenticate", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun getUser(token: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("userGet", response)
            try {
                // The body is returned unparsed, so the caller must interpret it.
                continuation.resume(response)

            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
        val params: Map<String, String> = mapOf("authtoken" to token)
        val postRequest = VolleyPostRequest("$baseUrl/user/get", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun verifyUser(token: String): String = suspendCoroutine { continuation ->
        val listener = VerifyUserResponseListener(continuation)
        // The token goes in the POST body here, whereas logout sends it in the URL query.
        val params: Map<String, String> = mapOf("authtoken" to token)
        val postRequest = VolleyPostRequest("$baseUrl/user/check", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun logout(token: String): Boolean = suspendCoroutine { continuation ->
        val listener = LogoutResponseListener(continuation)
        // The logout token travels as a query parameter on a GET request, not as form data.
        val url = Uri.parse("$baseUrl/user/logout").buildUpon()
            .appendQueryParameter("authtoken", token).build()
        val getRequest = VolleyGetRequest(url, continuation, listener)
        requestQueue.add(getRequest)
    }

    override suspend fun changeScreenName(screenName: String, token: String): Boolean = suspendCoroutine { continuation ->
        val listener = ChangeScreenNameResponseListener(continuation)
        // The token is sent alongside the new screen name; changePassword follows the same pattern
        // with the new password.
        val params: Map<String, String> = mapOf("authtoken" to token, "screen_name" to screenName)
        val postRequest = VolleyPostRequest("$baseUrl/user/change_screen_name", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun changePassword(password: String, token: String): Boolean = suspendCoroutine { continuation ->
        val listener = ChangePasswordResponseListener(continuation)
        val params: Map<String, String> = mapOf("authtoken" to token, "password" to password)
        val postRequest = VolleyPostRequest("$baseUrl/user/change_password", params, continuation, listener)
        requestQueue.add(postRequest)
    }

    override suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>> = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("appManProfiles", response)
            // Each element of results becomes a (version, summary) pair in response order, e.g.
            // [{"version":2,"summary":"x"}] gives [(2, "x")].
            val jsonObject = JsonParser.parseString(response).asJsonObject
            val results = mutableListOf<Pair<Int, String>>()

            with(jsonObject) {
                getJsonArray("results").forEach {
                    results.add(Pair(it.asJsonObject.getInt("version"), it.asJsonObject.getString("summary")))
                }

                continuation.resume(results)
            }
        }

        val url = Uri.parse("$baseUrl/app/profile_versions").buildUpon()
            .appendQueryParameter("id", profile).build()

        val getRequest = VolleyGetRequest(url, continuation, listener)
        requestQueue.add(getRequest)
    }

    override suspend fun getUserAudiences(id: String, isAnonymous: Boolean): List<String> = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("userAudiences", response)
            // The response must be a top-level JSON array, and only each element's id is kept, in
            // array order.
            val jsonArray = JsonParser.parseString(response).asJsonArray
            val results = mutableListOf<String>()

            jsonArray.forEach {
                results.add(it.asJsonObject.getString("id"))
            }

            continuation.resume(results)
        }

        // The query key depends on isAnonymous; for example, true with id a1 yields
        // ?provider=segment&anonymous_id=a1, and false yields user_id=a1 instead.
        val url = Uri.parse("$baseUrl/dmp/audiences/").buildUpon()
            .appendQueryParameter("provider", "segment")
            .appendQueryParameter(if (isAnonymous) "anonymous_id" else "user_id", id).build()

        val getRequest = VolleyGetRequest(url, continuation, listener)
        requestQueue.add(getRequest)
    }

    override suspend fun getSubscriptionServices(): Map<String, JsonObject> = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("userSubscriptionServices", response)
            val jsonObject = JsonParser.parseString(response).asJsonObject
            val results = mutableMapOf<String, JsonObject>()
            
            // Each top-level key becomes a map key, so {"basic":{"config":{...}}} is stored under
            // basic if it passes the filter below.
            jsonObject.entrySet().forEach {
                val item = it.value.asJsonObject

                // Only services configured with an Android product are kept
                if (item.getJsonObject("config").getString("android_product_id").isNotEmpty()) {
                    results[it.key] = item
                }
            }

            continuation.resume(results)
        }
        
        // The URL has no query parameters; buildUpon().build() only turns the string into a Uri
        // for VolleyGetRequest.
        val url = Uri.parse("$baseUrl/subscription/get_services/").buildUpon().build()
        val getRequest = VolleyGetRequest(url, continuation, listener)
        requestQueue.add(getRequest)
    }

    override suspend fun validatePurchase(id: String, token: String, email: String,
                                          authToken: String): Boolean = suspendCoroutine { continuation ->
        val listener = ValidatePurchaseResponseListener(continuation)
        // Arguments are renamed for the server: token becomes payload, id becomes product_id and
        // authToken becomes authtoken, while action and platform are fixed values.
        val params: Map<String, String> = mapOf(
            "action" to "verify", "profile_id" to "YOUR_PROFILE_ID",
        "platform" to "google", "payload" to token, "product_id" to id, "user_email" to email, "authtoken" to authToken)
        val postRequest = VolleyPostRequest("$baseUrl/app/purchase", params, continuation, listener)
        requestQueue.add(postRequest)
    }
}
