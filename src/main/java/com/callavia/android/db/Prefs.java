/*
 * Stores app settings and user state in Android SharedPreferences through static getters and
 * setters, with a second, encrypted store for the password and a fallback copy of the auth token.
 * init must run first: it opens the default preferences, then builds an AES-256-GCM master key and
 * the encrypted file, and every other method reads the two static fields it fills. Values are kept
 * as primitives, as joined strings (topics with "//", sections with commas) or as string sets, and
 * every write goes through apply(). Methods that use the encrypted store check it for null and
 * record a non-fatal Crashlytics exception instead of failing. Reading the auth token moves a
 * token found only in the encrypted store into the plain store and clears it from the encrypted
 * one.
 */
package com.callavia.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.callavia.android.config.CustomizationConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only static state and has no instance members, so callers use it without creating objects.
 */
public class Prefs {

  /**
   * Preference keys for each stored value; renaming one of these strings leaves any value saved
   * under the old key unreachable.
   */
  private static final String USER_PASSWORD = "user_password";
  private static final String USER_DATA = "user_data";
  private static final String AUTH_ASSERTION_URL = "auth_assertion_url";
  private static final String TOPICS = "topics";
  private static final String AUTH_TOKEN = "auth_token";
  private static final String FONTSIZE = "fontsize";
  private static final String CUSTOMENABLE = "customenable";
  private static final String IS_E_EDITION = "is_e_edition";
  private static final String ONBOARDING_SHOWN = "onboarding_shown";
  private static final String SUBSCRIPTION = "subscription";
  private static final String AUTH_TOKEN_EXPIRATION = "auth_token_expiration";
  private static final String SELECTED_APPMAN_VERSION = "selected_appman_version";
  private static final String FOR_YOU = "for_you";
  private static final String ZIPCODE = "zipcode";
  private static final String FREE_ASSETS = "free_assets";
  private static final String FIREBASE_TOKEN = "firebase_token";
  private static final String ADVERTISING_ID = "advertising_id";
  private static final String DEVICE_ID = "device_id";
  private static final String IS_METER_DAYS = "is_meter_days";
  private static final String ARTICLE_VIEW_COUNT = "article_view_count";
  private static final String FIT_TO_HEIGHT = "fit_to_height";
  private static final String LEE_FALCON_MEMBERSHIP = "lee_falcon_membership";
  private static final String OSANA_SHOWN = "osana_shown";
  private static final String PURCHASE_VALIDATED = "purchase_validated";
  private static final String AUTHORS_FOLLOWED = "authors_followed";
  private static final String SLIDER_FAVORITES = "slider_favorites";
  private static final String TOP_ITEMS_COUNT = "top_items_count";
  private static final String TOP_DAYS_COUNT = "top_days_count";
  private static final String TOP_LAST_UPDATE = "top_last_update";
  private static final String TOP_ITEMS = "top_items";
  private static final String PPID = "ppid";
  /**
   * Prefix keys, together with UNSUBSCRIBE_TOPIC: the prompt or topic id is appended at call time,
   * so each id gets its own entry, e.g. prompt "x" gives "prompt_install_date_x".
   */
  private static final String PROMPT_INSTALL_DATE = "prompt_install_date_";
  private static final String PROMPT_DISMISS_DATE = "prompt_dismiss_date_";
  private static final String PROMPTS_SHOWN = "prompts_shown";
  private static final String SECTIONS_CONFIG = "sections_config";
  private static final String PROFILE_CONFIG = "profile_config";
  private static final String MAIN_CONFIG = "main_config";
  private static final String UNSUBSCRIBE_TOPIC = "topic_unsubscribe_";
  private static final String NOTIFICATION_PERMISSION_COUNT = "notification_permission_count";

  /**
   * Set by init; plain-store methods do not check it for null, so calling them before init throws
   * NullPointerException.
   */
  private static SharedPreferences prefs;
  /**
   * Stays null if init never ran or if building the key or encrypted file threw, which is why each
   * method using it checks for null first.
   */
  private static SharedPreferences securePrefs;

  /**
   * The plain store is assigned before the key is built, so if MasterKey or
   * EncryptedSharedPreferences throws, plain-store methods still work and securePrefs stays null;
   * the exception still propagates to the caller.
   */
  public static void init(Context context) throws GeneralSecurityException, IOException {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    MasterKey mainKey = new MasterKey.Builder(context, "secret_shared_prefs")
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build();

    securePrefs = EncryptedSharedPreferences.create(
        context,
        "twnnews_prfs_encr",
        mainKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    );
  }

  public static void setOnboardingShown() {
    prefs.edit().putBoolean(ONBOARDING_SHOWN, true).apply();
  }

  public static boolean isOnboardingShown() {
    return prefs.getBoolean(ONBOARDING_SHOWN, false);
  }

  public static void setZipcode(String zipcode) {
    prefs.edit().putString(ZIPCODE, zipcode).apply();
  }

  public static String getZipcode() {
    return prefs.getString(ZIPCODE, "");
  }

  public static void setFirebaseToken(String token) {
    prefs.edit().putString(FIREBASE_TOKEN, token).apply();
  }

  public static String getFirebaseToken() {
    return prefs.getString(FIREBASE_TOKEN, "");
  }

  /**
   * Any non-empty stored string counts as registered; with nothing saved the default "" gives
   * false.
   */
  public static boolean isFirebaseTokenRegistered() {
    return !getFirebaseToken().isEmpty();
  }

  public static void setEEdition(boolean isEEdition) {
    prefs.edit().putBoolean(IS_E_EDITION, isEEdition).apply();
  }

  public static boolean isEEdition() {
    return prefs.getBoolean(IS_E_EDITION, false);
  }

  public static void saveUserData(String data) {
    prefs.edit().putString(USER_DATA, data).apply();
  }

  /**
   * Without the encrypted store the password is dropped and only a non-fatal report is logged.
   */
  public static void saveUserPassword(String password) {
    if (securePrefs != null) {
      securePrefs.edit().putString(USER_PASSWORD, password).apply();
    } else {
      FirebaseCrashlytics.getInstance().recordException(new Exception("Secure Prefs not initialized"));
    }
  }

  /**
   * Returns "" both when no password is stored and when the encrypted store is missing, so callers
   * cannot tell the two apart.
   */
  public static String getUserPassword() {
    if (securePrefs != null) {
      return securePrefs.getString(USER_PASSWORD, "");
    } else {
      FirebaseCrashlytics.getInstance().recordException(new Exception("Secure Prefs not initialized"));
      return "";
    }
  }

  public static String getUserData() {
    // Unlike most string getters here, the default when nothing is saved is "//" rather than an
    // empty string.
    return prefs.getString(USER_DATA, "//");
  }

  public static void setAuthAssertionUrl(String url) {
    prefs.edit().putString(AUTH_ASSERTION_URL, url).apply();
  }

  public static String getAuthAssertionUrl() {
    return prefs.getString(AUTH_ASSERTION_URL, "");
  }

  /**
   * Joins topics with "//" so they fit in one string preference; a topic that itself contains "//"
   * splits into extra entries when read back.
   */
  public static void saveTopics(List<String> topics){
    StringBuilder sb = new StringBuilder();
    for (String topic : topics) {
      sb.append(topic);
      sb.append("//");
    }
    // Drops the trailing separator, e.g. ["a","b"] builds "a//b//" and is stored as "a//b"; an
    // empty list stores "".
    if(sb.toString().endsWith("//")) {
      sb.delete(sb.length() - 2, sb.length());
    }
    prefs.edit().putString(TOPICS, sb.toString()).apply();
  }

  public static List<String> getSavedTopics(){
    String topicsNames = prefs.getString(TOPICS, "");
    // An empty stored string returns a new mutable ArrayList, while the split path below returns a
    // fixed-size Arrays.asList list that rejects add and remove.
    if(topicsNames.isEmpty()) return new ArrayList<>();
    return Arrays.asList(topicsNames.split("//"));
  }

  public static boolean isTopicSelected(String topicId){
    // Matches whole entries with equals, so a partial topic string is not selected.
    return getSavedTopics().contains(topicId);
  }

  public static boolean shouldShowFavoritesSlider() {
    // Until the user sets a value, the default comes from CustomizationConfig on each call rather
    // than being stored.
    return prefs.getBoolean(SLIDER_FAVORITES, CustomizationConfig.INSTANCE.showSectionSlider());
  }
  public static void setShowFavoritesSlider(boolean isEnabled) {
    prefs.edit().putBoolean(SLIDER_FAVORITES, isEnabled).apply();
  }

  public static void setArticleViewCount(int count) {
    prefs.edit().putInt(ARTICLE_VIEW_COUNT, count).apply();
  }

  public static int getArticleViewCount() {
    return prefs.getInt(ARTICLE_VIEW_COUNT, 0);
  }

  public static void setFontSetting(int fontSize){
    prefs.edit().putInt(FONTSIZE, fontSize).apply();
  }

  public static int getFontSetting(){
    return prefs.getInt(FONTSIZE, 0);
  }

  /**
   * Cycles the setting through 0 to 6: from 6 it wraps to 0, otherwise it adds one.
   */
  public static void increaseFontSetting(){
    int fontSize = getFontSetting();
    if(fontSize == 6){
      setFontSetting(0);
    } else{
      setFontSetting(fontSize + 1);
    }
  }

  public static void saveUnsubscribeTopicTime(String topicSlug, long unixTime){
    prefs.edit().putLong(UNSUBSCRIBE_TOPIC+topicSlug, unixTime).apply();
  }

  /**
   * Returns 0 when no time was saved for this slug; the long is boxed into a Long.
   */
  public static Long getUnsubscribeTopicTime(String topicSlug){
    return prefs.getLong(UNSUBSCRIBE_TOPIC+topicSlug, 0L);
  }

  public static float getFontValue(){
    // Base size 15 plus 4 per step, e.g. setting 2 gives 23 and the maximum step 6 gives 39.
    return 15 + getFontSetting() * 4;
  }

  public static float getFontValue(int size){
    // Same step added to a caller's base, e.g. size 12 with setting 3 gives 24.
    return size + getFontSetting() * 4;
  }

  public static void setDynamicFontEnabled(boolean enabled){
    prefs.edit().putBoolean(CUSTOMENABLE, enabled).apply();
  }

  public static boolean isDynamicFontEnabled(){
    return prefs.getBoolean(CUSTOMENABLE, false);
  }

  public static int getTypedValue(){
    // SP units follow the system text scale while DIP units do not, so enabling dynamic font makes
    // sizes follow the user's system font setting.
    return isDynamicFontEnabled() ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
  }

  public static void setSubscription(String subscriptionId) {
    prefs.edit().putString(SUBSCRIPTION, subscriptionId).apply();
  }

  public static String getSubscription() {
    return prefs.getString(SUBSCRIPTION, "");
  }

  /**
   * Comma-joined counterpart of saveTopics; ids must not contain commas, e.g. ["a","b"] is stored
   * as "a,b".
   */
  public static void setForYouSections(List<String> forYouSections){
    StringBuilder sb = new StringBuilder();
    for (String id : forYouSections) {
      sb.append(id);
      sb.append(",");
    }
    if(sb.toString().endsWith(",")) {
      sb.delete(sb.length() - 1, sb.length());
    }
    prefs.edit().putString(FOR_YOU, sb.toString()).apply();
  }

  public static List<String> getForYouSections() {
    String ids = prefs.getString(FOR_YOU, "");
    if (ids.isEmpty()) return new ArrayList<>();
    // As with topics, a non-empty value yields a fixed-size list and an empty one a mutable
    // ArrayList.
    return Arrays.asList(ids.split(","));
  }

  public static int getTopDaysCount() {
    // Defaults of 1 day and 5 items apply whenever nothing has been stored under these keys.
    return prefs.getInt(TOP_DAYS_COUNT, 1);
  }

  public static int getTopItemsCount() {
    return prefs.getInt(TOP_ITEMS_COUNT, 5);
  }

  public static void setTopLastUpdate(long timestamp) {
    prefs.edit().putLong(TOP_LAST_UPDATE, timestamp).apply();
  }

  public static long getTopLastUpdate() {
    // The default of 1000 ms is far in the past, so shouldUpdateTopItems returns true until a real
    // timestamp is saved.
    return prefs.getLong(TOP_LAST_UPDATE, 1000);
  }

  public static boolean shouldUpdateTopItems() {
    long lastUpdate = getTopLastUpdate();
    long diff = System.currentTimeMillis() - lastUpdate;
    // The first multiplications run in int and only the final 1000L makes the product a long, e.g.
    // 1 day gives 86,400,000 ms; the update is due only when strictly more time has passed.
    return diff > getTopDaysCount() * 24*60*60*1000L;
  }

  public static void setTopItems(Set<String> items) {
    prefs.edit().putStringSet(TOP_ITEMS, items).apply();
  }

  public static Set<String> getTopItems() {
    // The set returned by SharedPreferences must not be modified by callers, which is why the
    // writers below copy it before editing.
    return prefs.getStringSet(TOP_ITEMS, new HashSet<>());
  }

  public static void addFreeAsset(String url) {
    // Copies into a new HashSet before adding, since editing the set returned by getStringSet is
    // not allowed and a modified original may not be saved.
    Set<String> prev = new HashSet<>(prefs.getStringSet(FREE_ASSETS, new HashSet<>()));
      prev.add(url);
    prefs.edit().putStringSet(FREE_ASSETS, prev).apply();
  }

  public static boolean isFreeAsset(String url){
    return prefs.getStringSet(FREE_ASSETS, new HashSet<>()).contains(url);
  }

  public static int getFreeAssetCount() {
    // Counts distinct URLs; adding the same URL again leaves the count unchanged.
    return prefs.getStringSet(FREE_ASSETS, new HashSet<>()).size();
  }

  public static void setMainConfig(String config) {
    prefs.edit().putString(MAIN_CONFIG, config).apply();
  }

  public static String getMainConfig() {
    return prefs.getString(MAIN_CONFIG, "");
  }

  public static void setProfileConfig(String config) {
    prefs.edit().putString(PROFILE_CONFIG, config).apply();
  }

  public static String getProfileConfig() {
    // Profile and sections configs default to "{}", while the main config above defaults to "".
    return prefs.getString(PROFILE_CONFIG, "{}");
  }

  public static void setSectionsConfig(String config) {
    prefs.edit().putString(SECTIONS_CONFIG, config).apply();
  }

  public static String getSectionsConfig() {
    return prefs.getString(SECTIONS_CONFIG, "{}");
  }

  /**
   * Stores the token and its expiration in the plain store, as the given timestamp times 1000
   * (e.g. 120 becomes 120000), then clears both entries in the encrypted store; each value is
   * applied in its own edit.
   */
  public static void setAuthToken(String value, long timestamp) {
    prefs.edit().putString(AUTH_TOKEN, value).apply();
    prefs.edit().putLong(AUTH_TOKEN_EXPIRATION, timestamp * 1000).apply();
    if (securePrefs != null) {
      // Writing null through putString removes the key, so later reads of the encrypted token
      // return the "" default.
      securePrefs.edit().putString(AUTH_TOKEN, null).apply();
      securePrefs.edit().putLong(AUTH_TOKEN_EXPIRATION, 0).apply();
    } else {
      FirebaseCrashlytics.getInstance().recordException(new Exception("Secure Prefs not initialized"));
    }
  }

  /**
   * Falls back to the encrypted store only when the plain token is empty; a token found there is
   * passed with its stored expiration to setAuthToken, which writes both to the plain store and
   * clears the encrypted copy, so later calls skip this branch.
   */
  public static String getAuthToken() {
    if (prefs.getString(AUTH_TOKEN, "").isEmpty()) {
      if (securePrefs != null) {
        long expiration = securePrefs.getLong(AUTH_TOKEN_EXPIRATION, 0);
        String securePrefsToken = securePrefs.getString(AUTH_TOKEN, "");

        if(!securePrefsToken.isEmpty()) setAuthToken(securePrefsToken, expiration);
      } else {
        FirebaseCrashlytics.getInstance().recordException(new Exception("Secure Prefs not initialized"));
      }
    }

    // apply() updates the in-memory preferences at once, so this read already sees a token copied
    // in just above.
    return prefs.getString(AUTH_TOKEN, "");
  }

  public static long getAuthTokenExpiryDate() {
    // Zero means no plain expiration is stored; the encrypted store is checked next, and 0 is
    // returned if neither holds one.
    long expiryDate = prefs.getLong(AUTH_TOKEN_EXPIRATION, 0);
    if (expiryDate != 0) return expiryDate;

    if (securePrefs != null) {
      expiryDate = securePrefs.getLong(AUTH_TOKEN_EXPIRATION, 0);
    } else {
      FirebaseCrashlytics.getInstance().recordException(new Exception("Secure Prefs not initialized"));
    }

    return expiryDate;
  }

  public static void setFitToHeight(boolean isFitToHeight) {
    prefs.edit().putBoolean(FIT_TO_HEIGHT, isFitToHeight).apply();
  }

  public static boolean isFitToHeight(){
    return prefs.getBoolean(FIT_TO_HEIGHT, false);
  }

  public static void setDeviceID(String deviceId){
    prefs.edit().putString(DEVICE_ID, deviceId).apply();
  }

  public static String getDeviceID() {
    return prefs.getString(DEVICE_ID, "");
  }

  public static void setAdvertisingID(String advertisingID){
    prefs.edit().putString(ADVERTISING_ID, advertisingID).apply();
  }

  public static String getAdvertisingID() {
    return prefs.getString(ADVERTISING_ID, "");
  }

  public static void followAuthor(String authorId){
    // Copy-modify-write as in addFreeAsset; following twice or unfollowing an id that is absent
    // leaves the set unchanged.
    Set<String> prev = new HashSet<>(prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()));
    prev.add(authorId);
    prefs.edit().putStringSet(AUTHORS_FOLLOWED, prev).apply();
  }

  public static void unfollowAuthor(String authorId){
    Set<String> prev = new HashSet<>(prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()));
    prev.remove(authorId);
    prefs.edit().putStringSet(AUTHORS_FOLLOWED, prev).apply();
  }

  public static boolean isAuthorFollowed(String authorId){
    return prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()).contains(authorId);
  }

  public static Set<String> getFollowedAuthors() {
    return prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>());
  }

  /**
   * Creates a random UUID on the first call and stores it, so each later call returns the same
   * value until the preferences are cleared.
   */
  public static String getPPID() {
    String ppid = prefs.getString(PPID, "");
    if (ppid.isEmpty()) {
      ppid = UUID.randomUUID().toString();
      prefs.edit().putString(PPID, ppid).apply();
    }

    return ppid;
  }

  public static long getPromptInstallDate(String prompt) {
    // Prompt dates are wall-clock milliseconds from System.currentTimeMillis(), and 0 means never
    // recorded for that prompt.
    return prefs.getLong(PROMPT_INSTALL_DATE + prompt, 0);
  }

  public static void setPromptInstallDate(String prompt) {
    prefs.edit().putLong(PROMPT_INSTALL_DATE + prompt, System.currentTimeMillis()).apply();
  }

  public static long getPromptDismissDate(String prompt) {
    return prefs.getLong(PROMPT_DISMISS_DATE + prompt, 0);
  }

  public static void setPromptDismissDate(String prompt) {
    prefs.edit().putLong(PROMPT_DISMISS_DATE + prompt, System.currentTimeMillis()).apply();
  }

  public static void setPromptShown(String promptId) {
    // Copies the shown-prompts set before adding the id, so the set returned by SharedPreferences
    // is not edited.
    Set<String> prompts = new HashSet<>(prefs.getStringSet(PROMPTS_SHOWN, new HashSet<>()));
    prompts.add(promptId);
    prefs.edit().putStringSet(PROMPTS_SHOWN, prompts).apply();
  }

  public static boolean isPromptShown(String promptId) {
    return prefs.getStringSet(PROMPTS_SHOWN, new HashSet<>()).contains(promptId);
  }

  public static void setSelectedAppManVersion(int appManVersion) {
    prefs.edit().putInt(SELECTED_APPMAN_VERSION, appManVersion).apply();
  }

  public static int getSelectedAppManVersion() {
    return prefs.getInt(SELECTED_APPMAN_VERSION, 0);
  }

  public static void setOsanaShown() {
    prefs.edit().putBoolean(OSANA_SHOWN, true).apply();
  }

  public static boolean isOsanaShown() {
    return prefs.getBoolean(OSANA_SHOWN, false);
  }

  public static void setLeeFalconMembership(boolean membershipActive) {
    prefs.edit().putBoolean(LEE_FALCON_MEMBERSHIP, membershipActive).apply();
  }

  public static boolean hasLeeFalconMembership() {
    return prefs.getBoolean(LEE_FALCON_MEMBERSHIP, false);
  }

  public static void setPurchaseValidated(boolean validated) {
    prefs.edit().putBoolean(PURCHASE_VALIDATED, validated).apply();
  }

  public static boolean isPurchaseValidated() {
    return prefs.getBoolean(PURCHASE_VALIDATED, false);
  }

  public static void setNotificationPermissionShown() {
    int counter = prefs.getInt(NOTIFICATION_PERMISSION_COUNT, 0);
    // The pre-increment stores the new count, e.g. the first call saves 1.
    prefs.edit().putInt(NOTIFICATION_PERMISSION_COUNT, ++counter).apply();
  }

  public static boolean isNotificationPermissionDenied() {
    // Reports denied only after the dialog was recorded more than once: 0 or 1 calls give false,
    // the second call makes it true.
    return prefs.getInt(NOTIFICATION_PERMISSION_COUNT, 0) > 1;
  }
}
