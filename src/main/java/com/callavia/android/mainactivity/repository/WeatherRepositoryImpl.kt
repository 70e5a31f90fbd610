/*
 * Fetches forecasts from a web service through Volley and exposes them as suspend functions. Each
 * call builds a forecast URL from the zip code, pairs it with a listener holding the coroutine's
 * continuation, and queues it on the injected RequestQueue. The listener's parse result becomes
 * the return value.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : WeatherRepository {

    private val baseUrl = "https://newsportal.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> = suspendCoroutine {
        val hourlyWeatherResponseListener = HourlyWeatherResponseListener(it)

        // Requests 48 hourly periods with no vendor parameter, unlike the daily call.
        val builtUri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            .appendQueryParameter("type", "hourly")
            .appendQueryParameter("period", "48")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        val request = VolleyGetRequest(builtUri, it, hourlyWeatherResponseListener)
        requestQueue.add(request)
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> = suspendCoroutine {
        val dailyWeatherResponseListener = DailyWeatherResponseListener(it)

        // The daily query adds vendor=noaa and asks for 7 periods.
        val builtUri = Uri.parse("$baseUrl/weather/forecast").buildUpon()
            .appendQueryParameter("vendor", "noaa")
            .appendQueryParameter("type", "daily")
            .appendQueryParameter("period", "7")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        val request = VolleyGetRequest(builtUri, it, dailyWeatherResponseListener)
        requestQueue.add(request)
    }
}
