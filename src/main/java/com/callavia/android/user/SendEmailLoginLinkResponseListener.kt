package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The endpoint answers a bare true or false; the trimmed body is handed on, and the caller treats
 * only "true" as sent.
 */
class SendEmailLoginLinkResponseListener(private val continuation: Continuation<String>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userEmailLoginLink", response)
        // Trimmed so that a trailing newline or spaces still compare equal to "true" in the
        // caller.
        continuation.resume(response.trim())
    }
}
