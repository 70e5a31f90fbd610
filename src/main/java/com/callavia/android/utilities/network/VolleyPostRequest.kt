/*
 * A Volley POST string request tied to a coroutine Continuation that sends the given map as form
 * parameters, with the same headers and retry settings as the GET request. Errors resume the
 * continuation with the VolleyError. Successful bodies go to the listener, which resumes it.
 */
package com.callavia.android.utilities.network

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import java.util.LinkedHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import okhttp3.Credentials

class VolleyPostRequest<T>(
    url: String, val map: Map<String, String>, cont: Continuation<T>, listener: Response.Listener<String>
) : StringRequest(Request.Method.POST, url, listener, Response.ErrorListener {
        error: VolleyError? -> cont.resumeWithException(error!!)
}) {
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        val userAgent = String.format("BLOXNX/%s (%s); Android)", "9.13.2", "YOUR_PROJECT_ID")
        params["User-Agent"] = userAgent
        params["Authorization"] =
            Credentials.basic("YOUR_API_USERNAME", "YOUR_API_PASSWORD")
        params["X-Callavia-Now-API-Version"] = "3.0"
        // 20 s timeout, no retries
        retryPolicy = DefaultRetryPolicy(20000, 0, 0f)
        return params
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // Volley's default getParams returns null, so a new LinkedHashMap is used in that case.
        // The map's entries then overwrite any keys with the same name.
        val params = super.getParams() as MutableMap<String, String>? ?: LinkedHashMap()
        params.putAll(map)
        return params
    }
}
