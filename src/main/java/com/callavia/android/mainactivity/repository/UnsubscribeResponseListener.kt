package com.callavia.android.mainactivity.repository

import android.util.Log
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.utilities.network.getBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Reads "success" from the {success, action, topics_subscribed, topics_errors} answer.
 */
class UnsubscribeResponseListener(private val continuation: Continuation<Boolean>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        // The raw body is logged before parsing, so it shows up even when parsing fails.
        Log.d("notificationUnsubscribe", response)

        // A body that does not parse fails the call with the exception, so the caller is resumed
        // either way.
        try {
            // Only "success" is read. The other fields of the answer are ignored, and a body that
            // is not a JSON object throws here.
            continuation.resume(JsonParser.parseString(response).asJsonObject.getBoolean("success"))
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
