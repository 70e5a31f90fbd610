/*
 * Turns one parsed JSON feed object into the app's model objects: setup settings, weather, alert
 * banner, breaking news, pinned content, the main asset feed, topic and more-link menus, a sign-up
 * promo and notification topics. Each public getter looks up one top-level key of the feed it was
 * given, hands that sub-object to a private parse method, and catches and prints any exception.
 * Callers therefore get null, an empty list or a model of empty strings instead of an error. The
 * block getters all go through parseAndGetBlockModel, which parses assets and may split a block
 * into several row-sized blocks. The only shared mutable state is bannerAdDisplay:
 * getSetUpModelData overwrites it, and that value decides whether later block parsing splits, so
 * call order matters.
 */
package com.zallerio.basecode.parsar;

import android.util.Log;

import com.zallerio.basecode.model.AdsModal;
import com.zallerio.basecode.model.AlertBannerModel;
import com.zallerio.basecode.model.BlocksModel;
import com.zallerio.basecode.model.MoreLinksModel;
import com.zallerio.basecode.model.NewAssetModel;
import com.zallerio.basecode.model.NewBreakingNewsModel;
import com.zallerio.basecode.model.NewPinedContentModel;
import com.zallerio.basecode.model.NotificationTopicModel;
import com.zallerio.basecode.model.PromoPageModel;
import com.zallerio.basecode.model.RelatedContentModel;
import com.zallerio.basecode.model.SetUpModel;
import com.zallerio.basecode.model.WeatherDataModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFeedParser {
    /**
     * The whole feed. It may be null, and every getter except getPromoModel checks for that before
     * reading.
     */
    private JSONObject mainJsonFeed;
    /**
     * Decides in parseAndGetBlockModel whether blocks are split into row-sized pieces; only
     * "assets" (any case) splits. It starts as "assets". Once parseSetUpData reaches that step, it
     * replaces the value with banner_ad_interval_display, or with an empty string when that key is
     * absent. This turns splitting off for every block this instance parses afterwards.
     */
    private String bannerAdDisplay = "assets";
    /**
     * Only keeps the reference. Nothing is parsed until a getter runs, and each getter reads the
     * feed again on every call.
     */
    public MainFeedParser(JSONObject mainJsonFeed) {
        this.mainJsonFeed = mainJsonFeed;
    }

    /**
     * Returns null when the feed is null, has fewer than two top-level keys, or lacks "setup". A
     * call that reaches parseSetUpData also resets bannerAdDisplay, so calling this before the
     * block getters changes how they split blocks.
     */
    public SetUpModel getSetUpModelData() {
        SetUpModel setUpModel = null;
        try {
            if (mainJsonFeed != null && mainJsonFeed.length() > 1) {
                if (mainJsonFeed.has("setup")) {
                    setUpModel = parseSetUpData(mainJsonFeed.optJSONObject("setup"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setUpModel;
    }
    /**
     * Copies setup keys into local strings that default to empty, then passes them all to
     * SetUpModel. Most keys are read only when present. launch_action, accent_color and
     * accent_color_text use optString alone, which also gives an empty string for a missing key.
     * An exception partway through, such as a null setUpObj, stops the reads but the model is
     * still built.
     */
    private SetUpModel parseSetUpData(JSONObject setUpObj){
        SetUpModel setUpModel;
        String deals = "",bannerAdInterval = "",bannerAdUnit = "",nativeAdUnit = ""
                ,nativeAdTemplateId = "",videoAdUnit = "",videoAdInterval = "",videoAdCustomKey = ""
                ,weatherPageUrl = "",aboutText = "",aboutUrl = "",submitFeedbackEmail = "",interstitialInterval = ""
                ,privacyUrl = "",termsUrl = "",nativeAdPositions = "",backgroundColor = "",
                menuColor = "",menuLabelColor = "",  menuLabelTopics = "",menuLabelMoreLinks = "", menuLabelInfo = ""
                ,headerColor = "",textColor = "",menuTextColor = "",headerTextColor = ""
                ,interstitialUnit = "",topicAdUnit = "",assetAdUnit = "",launchAdUnit = ""
                ,launchAction = "",accentColor = "",accentColorText = "",theme = "",loginDisplay = "",privacyText = ""
                ,termsText = "",bannerAdIntervalDisplay = "",weatherBug = "",weatherButton = "",splashAd = "";
        try {
            if(setUpObj.has("deals"))
                deals = setUpObj.optString("deals");
            if(setUpObj.has("about_text"))
                aboutText = setUpObj.optString("about_text");
            if(setUpObj.has("submit_feedback_email"))
                submitFeedbackEmail = setUpObj.optString("submit_feedback_email");
            // privacy_url, weather_page_url and about_url go through checkProtocol, so a value
            // without a scheme gets an http prefix. The other URL-like keys here are stored
            // exactly as read.
            if(setUpObj.has("privacy_url"))
                privacyUrl = checkProtocol(setUpObj.optString("privacy_url"));
            if(setUpObj.has("privacy_text"))
                privacyText = setUpObj.optString("privacy_text");
            if(setUpObj.has("terms_url"))
                termsUrl = setUpObj.optString("terms_url");
            if(setUpObj.has("terms_text"))
                termsText = setUpObj.optString("terms_text");
            if(setUpObj.has("banner_ad_unit"))
                bannerAdUnit = setUpObj.optString("banner_ad_unit").trim();
            if(setUpObj.has("banner_ad_interval"))
                bannerAdInterval = setUpObj.optString("banner_ad_interval");
            if(setUpObj.has("native_ad_unit"))
                nativeAdUnit = setUpObj.optString("native_ad_unit");
            if(setUpObj.has("native_ad_template_id"))
                nativeAdTemplateId = setUpObj.optString("native_ad_template_id");
            if(setUpObj.has("video_ad_unit"))
                videoAdUnit = setUpObj.optString("video_ad_unit");
            if(setUpObj.has("video_ad_interval"))
                videoAdInterval = setUpObj.optString("video_ad_interval");
            videoAdCustomKey = setUpObj.has("video_ad_custom_key") ? setUpObj.optString("video_ad_custom_key") : "";
            weatherBug = setUpObj.has("weather_bug") ? setUpObj.optString("weather_bug") : "";
            weatherButton = setUpObj.has("weather_button") ? setUpObj.optString("weather_button") : "";
            weatherPageUrl = setUpObj.has("weather_page_url") ? checkProtocol(setUpObj.optString("weather_page_url")) : "";
            if(setUpObj.has("about_url"))
                aboutUrl = checkProtocol(setUpObj.optString("about_url"));
            if(setUpObj.has("native_ad_positions"))
                nativeAdPositions = setUpObj.optString("native_ad_positions");
            if(setUpObj.has("background_color"))
                backgroundColor = setUpObj.optString("background_color");
            if(setUpObj.has("menu_color"))
                menuColor = setUpObj.optString("menu_color");
            if(setUpObj.has("menu_label_color"))
                menuLabelColor = setUpObj.optString("menu_label_color");
            // The isNull check keeps a JSON null from replacing the empty default with the text
            // optString produces for a null value.
            if(setUpObj.has("menu_label_topics") && !setUpObj.isNull("menu_label_topics"))
                menuLabelTopics = setUpObj.optString("menu_label_topics");
            if(setUpObj.has("menu_label_more_links") && !setUpObj.isNull("menu_label_more_links"))
                menuLabelMoreLinks = setUpObj.optString("menu_label_more_links");
            if(setUpObj.has("menu_label_info") && !setUpObj.isNull("menu_label_info"))
                menuLabelInfo = setUpObj.optString("menu_label_info");
            if(setUpObj.has("header_color"))
                headerColor = setUpObj.optString("header_color");
            if(setUpObj.has("header_text_color"))
                headerTextColor = setUpObj.optString("header_text_color");
            if(setUpObj.has("menu_text_color"))
                menuTextColor = setUpObj.optString("menu_text_color");
            if(setUpObj.has("text_color"))
                textColor = setUpObj.optString("text_color");

            // interstitial_ad and sticky_ad are nested objects, and both of a section's fields are
            // reset to empty when its key is absent. If the key holds something other than an
            // object, optJSONObject gives null and the next has call throws into the catch below.
            if(setUpObj.has("interstitial_ad")){
                JSONObject interstitialObj = setUpObj.optJSONObject("interstitial_ad");

                if(interstitialObj.has("unit"))
                    interstitialUnit = interstitialObj.optString("unit").trim();
                if(interstitialObj.has("interval"))
                    interstitialInterval = interstitialObj.optString("interval");
                else
                    interstitialInterval = "";
            }else{
                interstitialUnit = "";
                interstitialInterval = "";
            }
            if(setUpObj.has("sticky_ad")){
                JSONObject stickyObj = setUpObj.optJSONObject("sticky_ad");
                topicAdUnit = stickyObj.has("topic_ad_unit") ? stickyObj.optString("topic_ad_unit").trim() : "";
                assetAdUnit = stickyObj.has("asset_ad_unit") ? stickyObj.optString("asset_ad_unit") : "";
            }else{
                topicAdUnit = "";
                assetAdUnit = "";
            }
            launchAdUnit = setUpObj.has("launch_ad_unit") ? setUpObj.optString("launch_ad_unit") : "";
            theme = setUpObj.has("theme") ? setUpObj.optString("theme") : "";
            loginDisplay = setUpObj.has("login_display") ? setUpObj.optString("login_display") : "";
            bannerAdIntervalDisplay = setUpObj.has("banner_ad_interval_display") ? setUpObj.optString("banner_ad_interval_display") : "";
            // The only write to the shared bannerAdDisplay field. It mirrors
            // banner_ad_interval_display, so a missing key turns block splitting off.
            bannerAdDisplay = bannerAdIntervalDisplay;
            launchAction = setUpObj.optString("launch_action");
            accentColor = setUpObj.optString("accent_color");
            accentColorText = setUpObj.optString("accent_color_text");
            // the feed's theme value is overridden, the flat theme is always used
            theme = "flat";
            splashAd = setUpObj.has("splash_ad") ? setUpObj.optString("splash_ad") : "";
        }catch (Exception e){
            // Fields read before a failure keep their values, and the rest stay as their initial
            // empty strings. theme is "flat" only if parsing got past that assignment.
            // bannerAdDisplay is unchanged if the failure came before its assignment.
            e.printStackTrace();
        }
        // The argument order follows the SetUpModel constructor, not the order the locals are
        // declared in. For example, weatherBug and weatherButton come second and third, and
        // menuLabelInfo comes near the end.
        setUpModel = new SetUpModel(deals, weatherBug, weatherButton, bannerAdUnit, bannerAdInterval, nativeAdUnit,
                nativeAdTemplateId, videoAdUnit, videoAdInterval, videoAdCustomKey, weatherPageUrl, aboutText,
                aboutUrl, submitFeedbackEmail, privacyUrl, termsUrl, nativeAdPositions, backgroundColor,
                menuColor, menuLabelColor, menuLabelTopics, menuLabelMoreLinks, headerColor, headerTextColor,
                menuTextColor, textColor, interstitialUnit, interstitialInterval, privacyText, termsText,
                topicAdUnit, assetAdUnit, menuLabelInfo,launchAdUnit,launchAction,accentColor,accentColorText,
                theme,loginDisplay,bannerAdIntervalDisplay,splashAd);
        return setUpModel;
    }
    /**
     * Unlike getSetUpModelData, there is no key-count check. Returns null only when the feed or
     * its "weather" key is missing. A non-object value reaches parseWeatherData as null.
     */
    public WeatherDataModel getWeatherModelData() {
        WeatherDataModel weatherDataModel = null;
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("weather")) {
                    weatherDataModel = parseWeatherData(mainJsonFeed.optJSONObject("weather"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherDataModel;
    }
    /**
     * Reads six optional strings. A null weatherObj makes the first has call throw, which is
     * caught here, so a WeatherDataModel of empty strings is still returned.
     */
    private WeatherDataModel parseWeatherData(JSONObject weatherObj){
        WeatherDataModel weatherDataModel;
        String zipCode = "",currentTempF = "",currentTempC = "",imageText = "",imageUri = "",configDisplay = "";
        try {
            zipCode = weatherObj.has("zipcode") ? weatherObj.optString("zipcode") : "";
            currentTempF = weatherObj.has("current_temp_f") ? weatherObj.optString("current_temp_f") : "";
            currentTempC = weatherObj.has("current_temp_c") ? weatherObj.optString("current_temp_c") : "";
            imageText = weatherObj.has("image_text") ? weatherObj.optString("image_text") : "";
            imageUri = weatherObj.has("image_uri") ? weatherObj.optString("image_uri") : "";
            configDisplay = weatherObj.has("config_display") ? weatherObj.optString("config_display") : "";
        }catch (Exception e){
            e.printStackTrace();
        }
        weatherDataModel= new WeatherDataModel(zipCode,currentTempF,currentTempC,imageText,imageUri,configDisplay);
        return weatherDataModel;
    }
    /**
     * Always returns a model, holding an empty list when the feed, the key or the blocks array is
     * missing. feedName "breaking_news" forces that style inside parseAndGetBlockModel, so no
     * splitting branch applies and each entry comes back as one block to add here.
     */
    public NewBreakingNewsModel getNewBreakingNewsData() {
        ArrayList<BlocksModel> breakingNewsBlocksList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("breaking_news")) {
                    JSONObject breakingNewsdataObj = mainJsonFeed.optJSONObject("breaking_news");
                    if(breakingNewsdataObj != null){
                        if(breakingNewsdataObj.has("blocks")){
                            JSONArray blocksArr = breakingNewsdataObj.optJSONArray("blocks");
                            for(int i=0;i<blocksArr.length();i++){
                                // An exception that escapes parseAndGetBlockModel ends this loop,
                                // and the blocks collected so far are returned. One example is an
                                // assets value that is not an array.
                                BlocksModel blocksModel = parseAndGetBlockModel(blocksArr.optJSONObject(i),false, breakingNewsBlocksList,"breaking_news");
                                if(blocksModel != null)
                                    breakingNewsBlocksList.add(blocksModel);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new NewBreakingNewsModel(breakingNewsBlocksList);
    }
    /**
     * Same flow as breaking news, but isPinnedObj is true. That keeps feature, headline, square,
     * portrait and similar styles from splitting, and lets feature blocks keep audio assets.
     * two_column_grid still splits for pinned content, and those pieces are appended inside
     * parseAndGetBlockModel without reaching the check below.
     */
    public NewPinedContentModel getNewPinnedData() {
        ArrayList<BlocksModel> pinnedContentBlocksList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("pinned_content")) {
                    JSONObject pinnedContentdataObj = mainJsonFeed.optJSONObject("pinned_content");
                    if(pinnedContentdataObj != null){
                        if(pinnedContentdataObj.has("blocks")){
                            JSONArray blocksArr = pinnedContentdataObj.optJSONArray("blocks");
                            for(int i=0;i<blocksArr.length();i++){
                                BlocksModel blocksModel = parseAndGetBlockModel(blocksArr.optJSONObject(i),true, pinnedContentBlocksList,"pinned_content");
                                if(blocksModel != null) {
                                    // The match ignores case, so "Horizontal_Slider" also becomes
                                    // "pinned_slider". Every other style passes through unchanged.
                                    if(blocksModel.getStyle().equalsIgnoreCase("horizontal_slider"))
                                        blocksModel.setStyle("pinned_slider");
                                    pinnedContentBlocksList.add(blocksModel);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new NewPinedContentModel(pinnedContentBlocksList);
    }

    /**
     * Returns the asset_feed blocks in feed order, with split styles expanded into several
     * consecutive blocks. Returns an empty list when any level is missing.
     */
    public ArrayList<BlocksModel> getBlockFeedList(){
        ArrayList<BlocksModel> blocksList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("asset_feed")) {
                    JSONObject assetFeedObj = mainJsonFeed.optJSONObject("asset_feed");
                    if(assetFeedObj != null){
                        if(assetFeedObj.has("blocks")){
                            JSONArray blocksArr = assetFeedObj.optJSONArray("blocks");
                            for(int i=0;i<blocksArr.length();i++) {
                                // The list itself is passed in so split styles can append their
                                // pieces directly. A null return means the pieces are already in
                                // blocksList, or there were none, so nothing is added here and
                                // nothing is added twice.
                                BlocksModel blocksModel = parseAndGetBlockModel(blocksArr.optJSONObject(i), false, blocksList,"asset_feed");
                                if(blocksModel != null) {
                                    blocksList.add(blocksModel);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  blocksList;
    }
    /**
     * Returns null when the feed or the alert_banner key is missing. Otherwise it returns a model,
     * even if some fields failed to parse.
     */
    public AlertBannerModel getAlertBannerModelData(){
        AlertBannerModel alertBannerModel = null;
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("alert_banner")) {
                    alertBannerModel = parseAlertBannerModelData(mainJsonFeed.optJSONObject("alert_banner"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertBannerModel;
    }
    /**
     * Six colour fields are normalised. A valid three-digit code such as "#f0a" is widened to
     * "#ff00aa". A six-digit code, an empty string or anything that fails the hex pattern is
     * stored unchanged.
     */
    private AlertBannerModel parseAlertBannerModelData(JSONObject alertObj){
        AlertBannerModel alertBannerModel;
        String feed = "", url = "", background = "", color = "", text = "", labelBackground = "", labelColor = "", labelText = "", inactiveBackground = "", inactiveColor = "", inactiveText = "", videoPlayer = "", videoPlayerThumb = "";
        try {

            feed = alertObj.has("feed") ? alertObj.optString("feed") : "";
            url = alertObj.has("url") ? alertObj.optString("url") : "";
            background = alertObj.has("background") ? alertObj.optString("background") : "";
            // The length check matters. convertColorString's pattern would also match the first
            // three digits of a six-digit code, turning "#123456" into "#112233456".
            if(!background.equalsIgnoreCase("") && isValidHexColorCode(background)){
                if(background.length() == 4)
                    background = convertColorString(background);
            }
            color = alertObj.has("color") ? alertObj.optString("color") : "";
            if(!color.equalsIgnoreCase("") && isValidHexColorCode(color)){
                if(color.length() == 4)
                    color = convertColorString(color);
            }
            text = alertObj.has("text") ? alertObj.optString("text") : "";
            labelBackground = alertObj.has("label_background") ? alertObj.optString("label_background") : "";
            if(!labelBackground.equalsIgnoreCase("") && isValidHexColorCode(labelBackground)){
                if(labelBackground.length() == 4)
                    labelBackground = convertColorString(labelBackground);
            }
            labelColor = alertObj.has("label_color") ? alertObj.optString("label_color") : "";
            if(!labelColor.equalsIgnoreCase("") && isValidHexColorCode(labelColor)){
                if(labelColor.length() == 4)
                    labelColor = convertColorString(labelColor);
            }
            labelText = alertObj.has("label_text") ? alertObj.optString("label_text") : "";
            inactiveBackground =  alertObj.has("inactive_background") ? alertObj.optString("inactive_background") : "";
            if(!inactiveBackground.equalsIgnoreCase("") && isValidHexColorCode(inactiveBackground)){
                if(inactiveBackground.length() == 4)
                    inactiveBackground = convertColorString(inactiveBackground);
            }
            inactiveColor =  alertObj.has("inactive_color") ? alertObj.optString("inactive_color") : "";
            if(!inactiveColor.equalsIgnoreCase("") && isValidHexColorCode(inactiveColor)){
                if(inactiveColor.length() == 4)
                    inactiveColor = convertColorString(inactiveColor);
            }
            inactiveText = alertObj.has("inactive_text") ? alertObj.optString("inactive_text") : "";
            videoPlayer = alertObj.has("video_player") ? alertObj.optString("video_player") : "";
            videoPlayerThumb = alertObj.has("video_player_thumb") ? alertObj.optString("video_player_thumb") : "";
        }catch (Exception e){
            e.printStackTrace();
        }
        alertBannerModel = new AlertBannerModel(feed,url,background,color,text,labelBackground,labelColor,labelText,inactiveBackground,inactiveColor,inactiveText,videoPlayer,videoPlayerThumb);
        return alertBannerModel;
    }
    /**
     * Parses one block and its assets. It either returns one BlocksModel for the caller to add, or
     * appends several pieces to blockItem and returns null. isPinnedObj and feedName change which
     * assets are dropped and which styles split, and bannerAdDisplay must equal "assets" for any
     * splitting. Every produced block also receives the full asset list for the detail page, so a
     * one-row piece can still reach its siblings.
     */
    private BlocksModel parseAndGetBlockModel(JSONObject blocksObj, boolean isPinnedObj, ArrayList<BlocksModel> blockItem,String feedName){
        BlocksModel blocksModel;
        ArrayList<NewAssetModel> newAssetModelArrayList = new ArrayList<>();
        ArrayList<NotificationTopicModel> blockNotificationList = new ArrayList<>();
        String id = "",style = "",backgroundColor = "",textColor = "",accentBar = ""
                ,title = "", accentColor = "",accentColorText = "",zipCode = "",assetIcon = "",titleNote = ""
                ,nagIcon = "",nagMessage = "",nagIconLoggedIn = "",nagMessageLoggedIn = "",pos = "",unit = "";
        AdsModal adsModal = null;
        try {
            id = blocksObj.has("id") ?  blocksObj.optString("id") : "";
            title = blocksObj.has("title") ?  blocksObj.optString("title") : "";
            style = blocksObj.has("style") ?  blocksObj.optString("style") : "";

            backgroundColor = blocksObj.has("background_color") ?  blocksObj.optString("background_color") : "";
            textColor = blocksObj.has("text_color") ?  blocksObj.optString("text_color") : "";
            accentBar = blocksObj.has("accent_bar") ?  blocksObj.optString("accent_bar") : "";
            accentColor = blocksObj.has("accent_color") ?  blocksObj.optString("accent_color") : "";
            accentColorText = blocksObj.has("accent_color_text") ?  blocksObj.optString("accent_color_text") : "";
            zipCode = blocksObj.has("zip_code") ?  blocksObj.optString("zip_code") : "";
            titleNote = blocksObj.has("title_note") ?  blocksObj.optString("title_note") : "";
            // Text equal to "null" in any case is treated as empty for title_note, nag_message and
            // nag_message_logged_in.
            titleNote = titleNote.equalsIgnoreCase("null") ? "" : titleNote;
            assetIcon = blocksObj.has("asset_icon") ?  blocksObj.optString("asset_icon") : "";
            nagIcon = blocksObj.has("nag_icon") ?  blocksObj.optString("nag_icon") : "";
            nagIconLoggedIn = blocksObj.has("nag_icon_logged_in") ?  blocksObj.optString("nag_icon_logged_in") : "";
            nagMessageLoggedIn = blocksObj.has("nag_message_logged_in") ?  blocksObj.optString("nag_message_logged_in") : "";
            nagMessageLoggedIn = nagMessageLoggedIn.equalsIgnoreCase("null") ? "" : nagMessageLoggedIn;
            nagMessage = blocksObj.has("nag_message") ?  blocksObj.optString("nag_message") : "";
            pos = blocksObj.has("pos") ?  blocksObj.optString("pos") : "";
            unit = blocksObj.has("unit") ?  blocksObj.optString("unit") : "";
            nagMessage = nagMessage.equalsIgnoreCase("null") ? "" : nagMessage;
            // getJSONObject throws when ad_unit is not an object. The catch then leaves adsModal
            // null and skips notification_topics below, while fields already read keep their
            // values.
            adsModal = blocksObj.has("ad_unit") ?  getAdsModal(blocksObj.getJSONObject("ad_unit")) : null;
            if (blocksObj != null) {
                if (blocksObj.has("notification_topics")) {
                    JSONArray notificationTopicsArr = blocksObj.optJSONArray("notification_topics");
                    for (int i = 0; i < notificationTopicsArr.length(); i++) {
                        blockNotificationList.add(parseNotificationTopicModel(notificationTopicsArr.optJSONObject(i)));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Breaking-news blocks always take this style. It overrides the feed's style before the
        // asset filter and the split checks below.
        if(feedName.equalsIgnoreCase("breaking_news"))
            style = "breaking_news";
        if(blocksObj != null) {
            // Assets are parsed outside the try above, so a non-array assets value throws out of
            // this method to the caller.
            if (blocksObj.has("assets")) {
                JSONArray assetsArr = blocksObj.optJSONArray("assets");
                for (int i = 0; i < assetsArr.length(); i++) {
                    NewAssetModel newAssetModel = parseAndGetAssetsModel(assetsArr.optJSONObject(i));
                    try {
                        // In feature blocks, video assets are always dropped, and audio assets are
                        // dropped unless the block is pinned. This style test ignores case, while
                        // the split tests below use exact equals.
                        if((style.equalsIgnoreCase("feature") && newAssetModel.getType().equalsIgnoreCase("video"))
                                || (style.equalsIgnoreCase("feature") && newAssetModel.getType().equalsIgnoreCase("audio") && !isPinnedObj)) {
                            Log.i(" Video", "parseAndGetBlockModel: skip feature vedio item");
                            continue;
                        }else {
                            newAssetModelArrayList.add(newAssetModel);
                        }
                    }catch (Exception e){
                        // If the type check throws, the asset is kept rather than lost.
                        e.printStackTrace();
                        newAssetModelArrayList.add(newAssetModel);
                    }
                }
            }
        }
        // Blocks are split only when the setup value is "assets" (any case). Otherwise the block
        // is returned whole.
        if(bannerAdDisplay.equalsIgnoreCase("assets")) {
            Log.i("TAG getData===", "parseAndGetAssetsModel data ");
            // split styles are added to blockItem directly and null is returned
            if ((style.equals("feature") || style.equals("mega") || style.equals("extended_details") || style.equals("headline_with_preview") || style.equals("headline") || style.equals("player")) && !isPinnedObj) {
                // One piece per asset, so 3 assets give 3 blocks of one asset each. A block with
                // no assets left after filtering adds nothing and disappears from the feed.
                for (int i = 0; i < newAssetModelArrayList.size(); i++) {
                    ArrayList<NewAssetModel> assetModelArrayList = new ArrayList<>();
                    assetModelArrayList.add(newAssetModelArrayList.get(i));
                    // Only the first piece keeps the block title; the later pieces get an empty
                    // one.
                    String titleStr = i > 0 ? "" : title;
                    blocksModel = new BlocksModel(id, titleStr, style, backgroundColor,
                            textColor, accentBar, accentColor, accentColorText, assetModelArrayList, zipCode,
                            titleNote, assetIcon, nagIcon, nagMessage, blockNotificationList, nagIconLoggedIn,
                            nagMessageLoggedIn, pos, unit, adsModal);
                    blocksModel.setNewAssetListForDetailPage(newAssetModelArrayList);
                    blockItem.add(blocksModel);
                }
                // Null tells the caller the pieces are already in blockItem.
                return null;
            } else if (style.equals("two_column_grid") || (style.equals("square") && !isPinnedObj)) {
                // Splits into pairs. 5 assets give pieces at i = 0, 2, 4 holding 2, 2 and 1
                // assets. The missing partner at index 5 throws IndexOutOfBoundsException, which
                // is caught and printed.
                for (int i = 0; i < newAssetModelArrayList.size(); i += 2) {
                    ArrayList<NewAssetModel> assetModelArrayList = new ArrayList<>();
                    assetModelArrayList.add(newAssetModelArrayList.get(i));
                    try {
                        assetModelArrayList.add(newAssetModelArrayList.get(i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String titleStr = i > 0 ? "" : title;
                    blocksModel = new BlocksModel(id, titleStr, style, backgroundColor,
                            textColor, accentBar, accentColor, accentColorText, assetModelArrayList, zipCode,
                            titleNote, assetIcon, nagIcon, nagMessage, blockNotificationList, nagIconLoggedIn,
                            nagMessageLoggedIn, pos, unit, adsModal);
                    blocksModel.setNewAssetListForDetailPage(newAssetModelArrayList);//detail page data
                    // Only the first piece of a grid or portrait run is flagged with
                    // setCounter(true).
                    if(i == 0) {
                        blocksModel.setCounter(true);
                    }
                    blockItem.add(blocksModel);
                }
            }else if(style.equals("portrait") && !isPinnedObj){
                // Splits into triples. 7 assets give pieces at i = 0, 3, 6 with 3, 3 and 1 assets.
                // Each out-of-range get is caught on its own, so a short last row keeps the assets
                // that exist.
                for (int i = 0; i < newAssetModelArrayList.size(); i += 3) {
                    ArrayList<NewAssetModel> assetModelArrayList = new ArrayList<>();
                    assetModelArrayList.add(newAssetModelArrayList.get(i));
                    try {
                        assetModelArrayList.add(newAssetModelArrayList.get(i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        assetModelArrayList.add(newAssetModelArrayList.get(i + 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String titleStr = i > 0 ? "" : title;
                    blocksModel = new BlocksModel(id, titleStr, style, backgroundColor,
                            textColor, accentBar, accentColor, accentColorText, assetModelArrayList, zipCode,
                            titleNote, assetIcon, nagIcon, nagMessage, blockNotificationList, nagIconLoggedIn,
                            nagMessageLoggedIn, pos, unit, adsModal);
                    blocksModel.setNewAssetListForDetailPage(newAssetModelArrayList);//detail page data
                    if(i == 0) {
                        blocksModel.setCounter(true);
                    }
                    blockItem.add(blocksModel);
                }
            }else{
                // All other styles return a single block, even when its asset list is empty.
                blocksModel = new BlocksModel(id, title, style, backgroundColor,
                        textColor, accentBar, accentColor, accentColorText, newAssetModelArrayList, zipCode,
                        titleNote,assetIcon, nagIcon, nagMessage,blockNotificationList, nagIconLoggedIn,
                        nagMessageLoggedIn,pos,unit,adsModal);
                blocksModel.setNewAssetListForDetailPage(newAssetModelArrayList);//detail page data
                return blocksModel;
            }
            // Reached after the grid and portrait loops, which have already appended their pieces.
            return null;
        }else {
            // Splitting is off for this instance, so every style, including feature, grid and
            // portrait, comes back as one block holding all the kept assets.
            blocksModel = new BlocksModel(id, title, style, backgroundColor,
                    textColor, accentBar, accentColor, accentColorText, newAssetModelArrayList, zipCode,
                    titleNote,assetIcon, nagIcon, nagMessage,blockNotificationList, nagIconLoggedIn,
                    nagMessageLoggedIn,pos,unit,adsModal);
            blocksModel.setNewAssetListForDetailPage(newAssetModelArrayList);//detail page data

            return blocksModel;
        }
    }
    /**
     * Builds the block's ad settings from interval, pos and unit, each empty when absent.
     */
    private AdsModal getAdsModal(JSONObject adsModalObj){
        AdsModal adsModal;
        String inervel = "", pos = "", unit = "";
        try {
            inervel = adsModalObj.has("interval") ? adsModalObj.optString("interval") : "";
            pos = adsModalObj.has("pos") ? adsModalObj.optString("pos") : "";
            unit = adsModalObj.has("unit") ? adsModalObj.optString("unit") : "";
        }catch (Exception e){
            e.printStackTrace();
        }
        adsModal = new AdsModal(inervel,pos,unit);
        return adsModal;
    }
    /**
     * Reads the asset's string fields and its related_content links. A null assetObj is caught and
     * yields an asset of empty strings. An exception inside the related-content loop keeps the
     * links read before it.
     */
    private NewAssetModel parseAndGetAssetsModel(JSONObject assetObj){
        NewAssetModel newAssetModel;
        String title = "",uuid = "",type = "",mimeType = "",source = "",pubDate = "",url = "",keyWords = "",
                flags = "",thumbNailUrl = "",thumbOrientation = "",resourceUrl = "",summary = "",assetIcon = "",assetType = "";
        ArrayList<RelatedContentModel> relatedContentArr = new ArrayList<>();
        try{
            title = assetObj.has("title") ? assetObj.optString("title") : "";
            uuid = assetObj.has("uuid") ? assetObj.optString("uuid") : "";
            type = assetObj.has("type") ? assetObj.optString("type") : "";
            mimeType = assetObj.has("mime_type") ? assetObj.optString("mime_type") : "";
            source = assetObj.has("source") ? assetObj.optString("source") : "";
            pubDate = assetObj.has("pubDate") ? assetObj.optString("pubDate") : "";
            url = assetObj.has("url") ? assetObj.optString("url") : "";
            keyWords = assetObj.has("keywords") ? assetObj.optString("keywords") : "";
            flags = assetObj.has("flags") ? assetObj.optString("flags") : "";
            assetType = assetObj.has("asset_type") ? assetObj.optString("asset_type") : "";
            thumbNailUrl = assetObj.has("thumbnail") ? assetObj.optString("thumbnail") : "";
            thumbOrientation = assetObj.has("thumb_orientation") ? assetObj.optString("thumb_orientation") : "";
            resourceUrl = assetObj.has("resource_url") ? assetObj.optString("resource_url") : "";
            summary = assetObj.has("summary") ? assetObj.optString("summary") : "";
            assetIcon = assetObj.has("asset_icon") ? assetObj.optString("asset_icon") : "";
            if(assetObj != null && assetObj.has("related_content")) {
                JSONArray relatedContentArray = assetObj.optJSONArray("related_content");
                for (int i = 0; i < relatedContentArray.length(); i++) {
                    relatedContentArr.add(getRelatedContent(relatedContentArray.optJSONObject(i)));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        newAssetModel = new NewAssetModel(title,uuid,type,mimeType,source,pubDate,url,keyWords,
        flags,thumbNailUrl,thumbOrientation,resourceUrl,summary,relatedContentArr, assetIcon, assetType);
        return  newAssetModel;
    }
    /**
     * No try block, so a null entry throws NullPointerException up to the catch in
     * parseAndGetAssetsModel.
     */
    private RelatedContentModel getRelatedContent(JSONObject relateContentObj){
        RelatedContentModel relatedContentModel;
        String title = "",url = "";
        title = relateContentObj.has("title") ? relateContentObj.optString("title") : "";
        url = relateContentObj.has("url") ? relateContentObj.optString("url") : "";
        relatedContentModel = new RelatedContentModel(title,url);
        return relatedContentModel;
    }

    /**
     * Returns null unless both title and url are non-blank after trimming, and both list getters
     * skip null results.
     */
    private MoreLinksModel parseMoreLinkData(JSONObject moreLinkObj){
        MoreLinksModel moreLinksModel = null;
        String title = "", url = "", webKitView = "", webKitViewDisp = "" ,icon = "";
        try {
            title = (moreLinkObj.has("title") ? moreLinkObj.optString("title") : "");
            // When both keys are present, url is read second and replaces feed_url. checkProtocol
            // turns an empty value into an empty string, which the check below rejects.
            if(moreLinkObj.has("feed_url"))
                url = checkProtocol(moreLinkObj.optString("feed_url"));
            if(moreLinkObj.has("url"))
                url = checkProtocol(moreLinkObj.optString("url"));
            webKitView = (moreLinkObj.has("webkit_view") ? moreLinkObj.optString("webkit_view") : "");
            webKitViewDisp = (moreLinkObj.has("webkit_view_display") ? moreLinkObj.optString("webkit_view_display") : "");
            icon = (moreLinkObj.has("icon") ? moreLinkObj.optString("icon") : "");
            if(url != null && url.trim().length() > 0 && title.trim().length() > 0)
                moreLinksModel = new MoreLinksModel(title, url, webKitView, webKitViewDisp, icon);
        }catch (Exception e){
            e.printStackTrace();
        }

        return moreLinksModel;
    }

    /**
     * Builds the topics menu from the top-level "topics" array through parseMoreLinkData, dropping
     * the entries it rejects. A non-array value makes optJSONArray return null, the length call
     * throws, and the list comes back empty.
     */
    public ArrayList<MoreLinksModel> getTopicModelList(){
        ArrayList<MoreLinksModel> moreLinksModelList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("topics")) {
                    JSONArray topicslinkArr = mainJsonFeed.optJSONArray("topics");
                    for(int i=0;i<topicslinkArr.length();i++){
                        MoreLinksModel moreLinksModel = parseMoreLinkData(topicslinkArr.optJSONObject(i));
                        if(moreLinksModel != null)
                            moreLinksModelList.add(moreLinksModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  moreLinksModelList;
    }
    /**
     * Same flow as getTopicModelList, but reads the "more_links" array.
     */
    public ArrayList<MoreLinksModel> getMoreLinkModelList(){
        ArrayList<MoreLinksModel> moreLinksModelList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("more_links")) {
                    JSONArray moreLinkArr = mainJsonFeed.optJSONArray("more_links");
                    for(int i=0;i<moreLinkArr.length();i++){
                        MoreLinksModel moreLinksModel = parseMoreLinkData(moreLinkArr.optJSONObject(i));
                        if(moreLinksModel != null)
                            moreLinksModelList.add(moreLinksModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  moreLinksModelList;
    }

    /**
     * Reads setup.messages.signup_promo. A null feed, a non-object setup or a missing messages
     * object throws into the catch. A missing signup_promo simply skips the reads. Either way a
     * model is returned, and optString gives empty text for missing promo keys.
     */
    public PromoPageModel getPromoModel(){
        PromoPageModel promoPageModel;
        String headline = "",subHead="",tpOne = "",tpOneImg="",tpTwo="",tpTwoImg="",tpThree="",tpThreeImg="",detail="";
        try {
            if (mainJsonFeed.has("setup")) {
                JSONObject setupObj = mainJsonFeed.optJSONObject("setup").optJSONObject("messages");
                JSONObject signUpPromoObj = setupObj.optJSONObject("signup_promo");
                if (signUpPromoObj != null) {
                    headline = signUpPromoObj.optString("headline");
                    subHead = signUpPromoObj.optString("subhead");
                    tpOne = signUpPromoObj.optString("tp_one");
                    tpOneImg = signUpPromoObj.optString("tp_one_img");
                    tpTwo = signUpPromoObj.optString("tp_two");
                    tpTwoImg = signUpPromoObj.optString("tp_two_img");
                    tpThree = signUpPromoObj.optString("tp_three");
                    tpThreeImg = signUpPromoObj.optString("tp_three_img");
                    detail = signUpPromoObj.optString("detail");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        promoPageModel = new PromoPageModel(headline,subHead,tpOne,tpOneImg,tpTwo,tpTwoImg,tpThree,tpThreeImg,detail);
        return promoPageModel;
    }


    /**
     * Later entries win on duplicate topics, compared ignoring case. The earlier match is removed
     * and the new entry appended, so topics "a", "b", "A" end as "b", "A". A null element throws
     * in parseNotificationTopicModel and ends the loop.
     */
    public ArrayList<NotificationTopicModel> getNotificationTopicList(){
        ArrayList<NotificationTopicModel> notificationTopicList = new ArrayList<>();
        try {
            if (mainJsonFeed != null) {
                if (mainJsonFeed.has("notification_topics")) {
                    JSONArray notificationtopicsArr = mainJsonFeed.optJSONArray("notification_topics");
                    for (int i = 0; i < notificationtopicsArr.length(); i++) {
                        NotificationTopicModel notificationTopicModel = parseNotificationTopicModel(notificationtopicsArr.optJSONObject(i));
                        // Each add first removes any match, so the list never holds two equal
                        // topics. That means at most one removal happens here, even though the
                        // loop carries on after removing.
                        for(int j=0;j<notificationTopicList.size();j++){
                            if(notificationTopicModel.getTopic().equalsIgnoreCase(notificationTopicList.get(j).getTopic())){
                                notificationTopicList.remove(j);
                            }
                        }
                        notificationTopicList.add(notificationTopicModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  notificationTopicList;
    }
    /**
     * Every topic is built with true as the third argument. default keeps its text form and is
     * "false" when absent, and a "null" label becomes empty. There is no try block, so a null
     * topicObj throws to the caller.
     */
    private NotificationTopicModel parseNotificationTopicModel(JSONObject topicObj){
        NotificationTopicModel notificationTopicModel;
        String topic = "",label = "", def = "false";
        topic = topicObj.has("topic") ? topicObj.optString("topic") : "";
        label = topicObj.has("label") ? topicObj.optString("label") : "";
        label = label.equalsIgnoreCase("null") ? "" : label;
        def =  topicObj.has("default") ? topicObj.optString("default") : "false";
        notificationTopicModel = new NotificationTopicModel(topic,label,true, def);
        return notificationTopicModel;
    }
    private String checkProtocol(String url){
        if(url != null && url.length() > 0){
            if(!url.equalsIgnoreCase("null") && url.startsWith("http") == false){
                if(url.startsWith("//"))
                    url = "http:"+url;
                else if(url.startsWith("://"))
                    url = "http"+url;
                else if(url.startsWith("/"))
                    url = "http:/"+url;
                else if(url.startsWith(":/"))
                    url = "http://"+url.substring(2);
                else
                    url = "http://"+url;
            }
        }else
            url = "";
        return url;
    }
    /**
     * Accepts only "#" followed by exactly three or six hex digits, in either case, so "#abcd" and
     * "abc" fail. The pattern is compiled on each call.
     */
    private boolean isValidHexColorCode(String colorCode){
        Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
        if(colorCode == null)
            return  false;
        return pattern.matcher(colorCode).matches();
    }
    /**
     * Doubles each digit of a three-digit code, turning "#1aF" into "#11aaFF". The only callers
     * pass four-character codes that isValidHexColorCode has already accepted.
     */
    private String convertColorString(String colorStr){
        return colorStr.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
    }
}
