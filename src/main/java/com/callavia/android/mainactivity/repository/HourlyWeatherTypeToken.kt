/*
 * Gives Gson the generic ArrayList<HourlyWeather> type, which erasure would otherwise hide at
 * runtime.
 */
package com.callavia.android.mainactivity.repository

import com.google.gson.reflect.TypeToken
import com.callavia.android.mainactivity.model.HourlyWeather
import java.util.ArrayList

class HourlyWeatherTypeToken : TypeToken<ArrayList<HourlyWeather>>()
