/*
 * Talks to one notification web service through Volley, turning each callback-based GET into a
 * suspend function. Each method suspends with suspendCoroutine, builds a listener bound to that
 * continuation, and assembles a query on the shared base URL from an action name plus a fixed
 * profile value. It then queues the request, and the coroutine stays suspended until the listener,
 * or the request object that also receives the continuation, resumes it. The injected RequestQueue
 * is the only state, shared by every call.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : NotificationRepository {

    /**
     * Every action goes to this single endpoint, and the action query parameter picks the
     * operation.
     */
    private val baseUrl = "https://newsportal.example/tncms/webservice/v1/app/notification"

    /**
     * Suspends until RegisterFirebaseTokenResponseListener resumes it with a Boolean; the token
     * travels as a query parameter, so Uri.Builder percent-encodes it.
     */
    override suspend fun registerFirebaseToken(token: String): Boolean = suspendCoroutine {
        val registerFirebaseTokenResponseListener = RegisterFirebaseTokenResponseListener(it)

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(uri, it, registerFirebaseTokenResponseListener)

        requestQueue.add(request)
    }

    /**
     * Sends both tokens in one request under the token_refresh action, so the old and new values
     * are paired in a single call.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean = suspendCoroutine {
        val updateFirebaseTokenResponseListener = UpdateFirebaseTokenResponseListener(it)

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "token_refresh")
            .appendQueryParameter("old_token", oldToken)
            .appendQueryParameter("new_token", newToken)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(uri, it, updateFirebaseTokenResponseListener)

        requestQueue.add(request)
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> = suspendCoroutine {
        val subscribedTopicsListener = SubscribedTopicsResponseListener(it)

        // Current epoch milliseconds normally make each topics URL differ from the previous one,
        // while the other actions send no timestamp.
        val timestamp = System.currentTimeMillis().toString()

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "topics")
            .appendQueryParameter("token", token)
            .appendQueryParameter("timestamp", timestamp)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(uri, it, subscribedTopicsListener)
        requestQueue.add(request)
    }

    /**
     * Subscribe and unsubscribe build the same query apart from the action value, and each
     * resolves to the Boolean produced by its own listener.
     */
    override suspend fun subscribe(token: String, topicId: String): Boolean = suspendCoroutine {
        val subscribeResponseListener = SubscribeResponseListener(it)

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(uri, it, subscribeResponseListener)
        requestQueue.add(request)
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean = suspendCoroutine {
        val unsubscribeResponseListener = UnsubscribeResponseListener(it)

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(uri, it, unsubscribeResponseListener)
        requestQueue.add(request)
    }
}
