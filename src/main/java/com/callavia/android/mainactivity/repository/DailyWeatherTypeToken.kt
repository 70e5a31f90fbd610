/*
 * Carries the full ArrayList<DailyWeather> type for Gson, surviving generic erasure at runtime.
 */
package com.callavia.android.mainactivity.repository

import com.google.gson.reflect.TypeToken
import com.callavia.android.mainactivity.model.DailyWeather
import java.util.ArrayList

class DailyWeatherTypeToken : TypeToken<ArrayList<DailyWeather>>()
