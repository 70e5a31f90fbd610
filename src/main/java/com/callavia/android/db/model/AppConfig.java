/*
 * A plain holder for app-wide display and ad settings, with public fields and no behaviour of its
 * own. Colors are mostly kept as ints, while menuColor, menuLabelColor and accentBar are strings,
 * so code that reads them has to handle the two forms differently.
 */
package com.callavia.android.db.model;

public class AppConfig {
    public int id;
    public String profileId;
    public int headerColor;
    public int headerTextColor;
    public String menuColor;
    public int accentColor;
    public int accentTextColor;
    public int menuTextColor;
    public int backgroundColor;
    public int textColor;
    public String feedbackEmail;
    public String aboutURL;
    public String aboutText;
    public String privacyURL;
    public String privacyTitle;
    public String termsURL;
    public String termsTitle;
    public String launchAdUnit;
    public String launchAction;
    public String loginDisplay;
    public String banner_ad_unit;
    public String banner_ad_interval_display;
    public String interstitial_ad_unit;
    public String video_ad_unit;
    public String video_ad_params;
    public String splash_ad;
    public String menuLabelInformation;
    public String menuLabelTopics;
    public String menuLabelMoreLinks;
    public String menuLabelColor;
    public String topic_ad_unit;

    /**
     * These interval fields are primitives, so any that are never assigned read as 0, and
     * weather_bug reads as false.
     */
    public int banner_ad_interval;
    public int interstitial_ad_interval;
    public int video_ad_interval;
    public boolean weather_bug;
    public String weather_page_url;
    public String accentBar;
    public String asset_ad_unit;

}
