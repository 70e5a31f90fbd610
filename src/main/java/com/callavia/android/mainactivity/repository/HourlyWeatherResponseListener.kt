/*
 * Hands a Volley string response back to a suspended coroutine: the body is logged under its own
 * tag, then Gson decodes it into HourlyWeather items.
 */
package com.callavia.android.mainactivity.repository

import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.callavia.android.mainactivity.model.HourlyWeather
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HourlyWeatherResponseListener(private val continuation: Continuation<List<HourlyWeather>>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("hourlyWeather", response)

        try {
            // Any parse failure, including a body that is not a JSON array, lands in the catch
            // below.
            val hourlyWeatherResponse = Gson().fromJson<List<HourlyWeather>>(response.toString(), HourlyWeatherTypeToken().type)
            continuation.resume(hourlyWeatherResponse)
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
