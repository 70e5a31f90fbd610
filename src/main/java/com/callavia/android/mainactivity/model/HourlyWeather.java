/*
 * Mutable holder for one hour's weather values, with a helper that turns the stored seconds
 * timestamp into a Date.
 */
package com.callavia.android.mainactivity.model;

import java.util.Date;

public class HourlyWeather {
    public String hour_index;
    public long timestamp;
    public int temperature;

    public String wind_speed;
    public String wind_direction;
    public String precip_chance;
    public String uv_index;
    public int feels_like;
    public String city;
    public String state;
    public String humidity;
    public String dew_point;
    public String uv_description;
    public String conditions;
    public String icon_code;

    /**
     * timestamp holds seconds and Date expects milliseconds, so it is multiplied by 1000 as a
     * long; for example 90 becomes 90000 ms.
     */
    public Date getDate() {
        return new Date(timestamp * 1000);
    }
}
