package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import com.google.gson.JsonParser
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The endpoint answers a bare true or false.
 */
class LogoutResponseListener(private val continuation: Continuation<Boolean>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userLogout", response)

        // A body that does not parse fails the call with the exception, so the caller is resumed
        // either way.
        try {
            // A quoted string is read with parseBoolean, so anything but "true", a 1 for instance,
            // gives false; an object, array or null body throws.
            continuation.resume(JsonParser.parseString(response).asBoolean)
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
