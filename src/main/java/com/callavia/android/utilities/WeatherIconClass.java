/*
 * Keeps one shared table that maps weather condition keys to icon strings read from string
 * resources. The first call to getWeatherIconInstance builds the instance and fills the table from
 * the given Context, and getIcon then looks up keys in it. Night variants carry a _night suffix,
 * and several keys share one resource. A key that is not in the table yields an empty string, not
 * null.
 */
package com.callavia.android.utilities;

import android.content.Context;

import com.callavia.android.R;

import java.util.HashMap;

/**
 * Singleton helper that maps weather condition keys
 * to their weather icon strings.
 */

public class WeatherIconClass {

   /**
    * Null until the first getWeatherIconInstance call, after which it stays set for as long as the
    * class is loaded.
    */
   private static WeatherIconClass mInstance = null;
   /**
    * Static, so every caller sees the same table. The constructor creates it, and only
    * createHashMap fills it.
    */
   private static HashMap<String, String> weatherIconMap;

   private WeatherIconClass() {
       // The constructor runs only once, because of the null check in getWeatherIconInstance, so
       // the filled table is never replaced.
       weatherIconMap = new HashMap<>();
   }

   /**
    * @param mContext: The App Context
    * @return WeatherIconClass instance.
    *
    * Receives the App Context and populates the
    * Hash Map with the concerned weather icons.
    */
   public static WeatherIconClass getWeatherIconInstance(Context mContext) {

       // Only the first call reads mContext. Later calls return the same instance and ignore the
       // Context passed in, so the strings keep whatever configuration, such as locale, that first
       // Context had.
       if (mInstance == null) {
           mInstance = new WeatherIconClass();
           // The instance must be created before filling, because the constructor is what creates
           // the map that createHashMap writes to.
           createHashMap(mContext);
       }
       return mInstance;
   }

   /**
    * @param key : The key to fetch the code
    * @return (String)weather icon
    * Return the weather icon
    */
    public String getIcon(String key) {
       // Example: getIcon("fog_night") returns the wi_night_fog string, while getIcon("hail") or
       // getIcon(null) finds no entry and returns "".
       if (weatherIconMap.containsKey(key)) {
           return weatherIconMap.get(key);
       }
       return "";
   }

   /**
    * @param mContext: The App Context
    * Adds the key pair string to HashMap
    */

    private static void createHashMap(Context mContext) {

        // Several keys map to the same resource. For example, cloudy and partly_cloudy both use
        // wi_day_cloudy, and mostly_cloudy and mostly_cloudy_night both use wi_cloudy.
        weatherIconMap.put("mostly_clear", mContext.getString(R.string.wi_day_sunny_overcast));
        weatherIconMap.put("mostly_clear_night", mContext.getString(R.string.wi_night_clear));
        weatherIconMap.put("partly_cloudy", mContext.getString(R.string.wi_day_cloudy));
        weatherIconMap.put("partly_cloudy_night", mContext.getString(R.string.wi_night_cloudy));
        weatherIconMap.put("cloudy", mContext.getString(R.string.wi_day_cloudy));
        weatherIconMap.put("cloudy_night", mContext.getString(R.string.wi_night_cloudy));
        weatherIconMap.put("clear", mContext.getString(R.string.wi_day_sunny));
        weatherIconMap.put("clear_night", mContext.getString(R.string.wi_night_clear));
        weatherIconMap.put("fog", mContext.getString(R.string.wi_day_fog));
        weatherIconMap.put("fog_night", mContext.getString(R.string.wi_night_fog));
        weatherIconMap.put("freezing_rain", mContext.getString(R.string.wi_day_rain_mix));
        weatherIconMap.put("freezing_rain_night", mContext.getString(R.string.wi_night_rain_mix));
        weatherIconMap.put("heavy_rain", mContext.getString(R.string.wi_day_rain));
        weatherIconMap.put("heavy_rain_night", mContext.getString(R.string.wi_night_rain));
        weatherIconMap.put("heavy_snow", mContext.getString(R.string.wi_day_snow));
        weatherIconMap.put("heavy_snow_night", mContext.getString(R.string.wi_night_alt_snow));
        // For rain and snow, only the _night form is a key, so getIcon("rain") or getIcon("snow")
        // returns "".
        weatherIconMap.put("rain_night", mContext.getString(R.string.wi_night_alt_rain));
        weatherIconMap.put("scattered_snow", mContext.getString(R.string.wi_snow));
        weatherIconMap.put("scattered_showers", mContext.getString(R.string.wi_showers));
        weatherIconMap.put("snow_night", mContext.getString(R.string.wi_night_alt_snow));
        weatherIconMap.put("mostly_cloudy", mContext.getString(R.string.wi_cloudy));
        weatherIconMap.put("mostly_cloudy_night", mContext.getString(R.string.wi_cloudy));
        weatherIconMap.put("sleet", mContext.getString(R.string.wi_rain_mix));
        weatherIconMap.put("sleet_night", mContext.getString(R.string.wi_night_rain_mix));
        weatherIconMap.put("windy", mContext.getString(R.string.wi_cloudy_gusts));
        weatherIconMap.put("scattered_flurries", mContext.getString(R.string.wi_day_snow));
        weatherIconMap.put("scattered_flurries_night", mContext.getString(R.string.wi_night_snow));
        weatherIconMap.put("mix", mContext.getString(R.string.wi_rain_mix));
        weatherIconMap.put("scattered_thunderstorms", mContext.getString(R.string.wi_day_storm_showers));
        weatherIconMap.put("scattered_thunderstorms_night", mContext.getString(R.string.wi_night_storm_showers));
        weatherIconMap.put("thunderstorm", mContext.getString(R.string.wi_day_thunderstorm));
        weatherIconMap.put("thunderstorm_night", mContext.getString(R.string.wi_night_thunderstorm));
        // blizzard shares wi_snow with scattered_snow, so the two conditions show the same icon.
        weatherIconMap.put("blizzard", mContext.getString(R.string.wi_snow));
        weatherIconMap.put("drizzle", mContext.getString(R.string.wi_day_sprinkle));
        weatherIconMap.put("drizzle_night", mContext.getString(R.string.wi_night_sprinkle));
        weatherIconMap.put("freezing_drizzle", mContext.getString(R.string.wi_rain_mix));
        weatherIconMap.put("strong_scattered_thunderstorms", mContext.getString(R.string.wi_thunderstorm));
        weatherIconMap.put("freezing_drizzle_night", mContext.getString(R.string.wi_night_alt_rain_mix));

    }
}
