package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes verifyUser with the raw body; the caller reads custom.leefalcon_membership from it.
 */
class VerifyUserResponseListener(private val continuation: Continuation<String>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userCheck", response)
        // Handed on unparsed; the caller's reading of the membership field decides the result.
        continuation.resume(response)
    }
}
