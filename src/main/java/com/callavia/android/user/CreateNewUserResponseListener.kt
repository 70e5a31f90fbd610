package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes createNewUser with the raw body; the caller reads screen_name from it.
 */
class CreateNewUserResponseListener(private val continuation: Continuation<String>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userCreate", response)
        // The body is handed on unparsed, even when empty, so this listener never fails the call
        // itself.
        continuation.resume(response)
    }
}
