/*
 * Turns a Volley string response into the result of a suspended coroutine: the body is logged,
 * Gson parses it into DailyWeather items, and the waiting continuation resumes once.
 */
package com.callavia.android.mainactivity.repository

import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.callavia.android.mainactivity.model.DailyWeather
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DailyWeatherResponseListener(private val continuation: Continuation<List<DailyWeather>>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.d("dailyWeather", response)

        try {

            // The subclass token keeps the element type at runtime despite erasure.
            val dailyWeatherResponse = Gson().fromJson<List<DailyWeather>>(response.toString(), DailyWeatherTypeToken().type)
            continuation.resume(dailyWeatherResponse)
        }
        catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }
}
