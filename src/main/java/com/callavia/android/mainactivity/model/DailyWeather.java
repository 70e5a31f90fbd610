/*
 * Mutable holder for one day's weather values, exposed as public fields with no behavior.
 */
package com.callavia.android.mainactivity.model;

public class DailyWeather {
    /**
     * Most text fields start as empty strings. moonrise, moonset, moon_phase, dew_point,
     * conditions_day, conditions_night and uv_description start null, so code reading those must
     * allow for null.
     */
    public String city = "";
    public String state = "";
    public String day_name = "";
    public String description = "";
    public String precip_chance = "";
    public String humidity = "";
    public String wind_speed = "";
    public String wind_direction = "";
    public String uv_index = "";
    public String sunrise = "";
    public String sunset = "";
    public String moonrise;
    public String moonset;
    public String moon_phase;
    public String dew_point;
    public String icon_code = "";
    public int high_temp;
    public int low_temp;
    public int feels_like;
    public String conditions_day;
    public String conditions_night;
    public String uv_description;
}
