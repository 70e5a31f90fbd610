/*
 * A Volley GET string request tied to a coroutine Continuation. Network and HTTP errors resume the
 * continuation with the VolleyError as an exception. Successful bodies go to the supplied
 * listener, which must resume the continuation itself.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import okhttp3.Credentials

class VolleyGetRequest<T>(uri: Uri, cont: Continuation<T>, listener: Response.Listener<String>) :
    StringRequest(
        Request.Method.GET,
        uri.toString(),
        listener,
        Response.ErrorListener { error: VolleyError -> cont.resumeWithException(error) }
    ) {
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

}
