/*
 * Resolves a suspended topics lookup from a Volley string response: the body is parsed as a JSON
 * object, its topics member is taken out and re-serialized, and Gson maps that to
 * NotificationTopic items.
 */
package com.callavia.android.mainactivity.repository

import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.callavia.android.config.model.NotificationTopic
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SubscribedTopicsResponseListener(private val continuation: Continuation<List<NotificationTopic>>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("subscribedTopics", response)
        // Malformed JSON or a non-object body resumes the continuation with the thrown exception.
        try {
            // Only the topics member is decoded, and any other fields in the body are ignored.
            val subscribedTopicsArray = JsonParser.parseString(response).asJsonObject.get("topics")
            val subscribedTopics = Gson().fromJson<List<NotificationTopic>>(subscribedTopicsArray.toString(), SubscribedTopicsTypeToken().type)
            continuation.resume(subscribedTopics)
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
