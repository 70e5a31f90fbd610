package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes authenticateUser with the raw body; the caller reads id, screen_name, authtoken,
 * auth_assertion_url and the membership cookie from it.
 */
class AuthenticateUserResponseListener(private val continuation: Continuation<String>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userAuthenticate", response)
        // A continuation can resume only once; resuming again throws, so each request needs its
        // own listener.
        continuation.resume(response)
    }
}
