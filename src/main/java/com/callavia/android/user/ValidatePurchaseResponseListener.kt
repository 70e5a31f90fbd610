package com.callavia.android.user

import android.util.Log
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.utilities.network.getBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The endpoint answers {success, valid}; the purchase counts only when both are true.
 */
class ValidatePurchaseResponseListener(private val continuation: Continuation<Boolean>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("userValidatePurchase", response)

        // A body that does not parse fails the call with the exception, so the caller is resumed
        // either way.
        try {
            // && skips valid when success is false; either false resumes with false, and a body
            // that is not an object throws.
            continuation.resume(JsonParser.parseString(response).asJsonObject.let { it.getBoolean("success") && it.getBoolean("valid") })
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
