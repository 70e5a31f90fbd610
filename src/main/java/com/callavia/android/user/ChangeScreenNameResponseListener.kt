package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.utilities.network.getString
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The endpoint answers {original_screen_name, new_screen_name}; a new name in it means the change
 * was made.
 */
class ChangeScreenNameResponseListener(private val continuation: Continuation<Boolean>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userChangeScreenName", response)

        // A body that does not parse fails the call with the exception, so the caller is resumed
        // either way.
        try {
            // Only a non-empty new_screen_name counts as changed; an empty one resumes with false
            // instead of failing the call.
            continuation.resume(JsonParser.parseString(response).asJsonObject.getString("new_screen_name").isNotEmpty())
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
