/*
 * Saves and loads one AppConfig record in the SQLite table AppConfig through Room. The constructor
 * builds one insertion adapter that holds a 38-column INSERT OR REPLACE statement and a bind
 * routine that maps each AppConfig field to its placeholder. setConfig runs that adapter inside a
 * transaction. getConfig runs its own SELECT, looks up every column index by name, copies the
 * first row field by field into a new AppConfig, and returns null when the table is empty. The
 * column list in the insert SQL, the bind positions and the reads in getConfig must stay in step,
 * so a new column means editing all three.
 */
package com.callavia.android.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.callavia.android.db.model.AppConfig;

import java.util.Collections;
import java.util.List;

public final class AppConfigDao_Impl implements AppConfigDao {
  /**
   * Database used both to open the transaction in setConfig and to run the query in getConfig; the
   * adapter below is bound to this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Built once for each DAO instance and reused by every setConfig call; it pairs the insert SQL
   * from createQuery with the bind routine below.
   */
  private final EntityInsertionAdapter<AppConfig> __insertionAdapterOfAppConfig;

  /**
   * Creates the insertion adapter right away, so the insert statement and its binding exist before
   * any call to setConfig.
   */
  public AppConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppConfig = new EntityInsertionAdapter<AppConfig>(__db) {
      @Override
      protected String createQuery() {
        // Thirty-eight columns and thirty-eight placeholders, matched by position to the bind
        // indexes 1 to 38 below. nullif(?, 0) turns an id of 0 into NULL, so id 0 is never written
        // as the literal key 0, while id 5 is kept as 5. OR REPLACE means that when a row breaks a
        // uniqueness constraint, such as a row with the same key, the old row is deleted and the
        // new one takes its place, instead of the insert failing.
        return "INSERT OR REPLACE INTO `AppConfig` (`id`,`profileId`,`launchAction`,`launchAdUnit`,`backgroundColor`,`textColor`,`headerColor`,`headerTextColor`,`menuColor`,`menuLabelColor`,`menuLabelTopics`,`menuLabelMoreLinks`,`menuLabelInformation`,`menuTextColor`,`accentBar`,`accentColor`,`accentTextColor`,`loginDisplay`,`aboutText`,`aboutURL`,`feedbackEmail`,`privacyTitle`,`privacyURL`,`termsTitle`,`termsURL`,`banner_ad_unit`,`video_ad_params`,`splash_ad`,`banner_ad_interval`,`banner_ad_interval_display`,`video_ad_interval`,`video_ad_unit`,`weather_page_url`,`weather_bug`,`topic_ad_unit`,`asset_ad_unit`,`interstitial_ad_unit`,`interstitial_ad_interval`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AppConfig value) {
        // Index 1 feeds the nullif(?, 0) placeholder, so a 0 here ends up as NULL in the row.
        stmt.bindLong(1, value.id);
        if (value.profileId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.profileId);
        }
        if (value.launchAction == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.launchAction);
        }
        if (value.launchAdUnit == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.launchAdUnit);
        }
        // Colour fields are primitive ints and can never be null, so they bind without a null
        // check; the same holds for the interval fields at bind positions 29, 31 and 38.
        stmt.bindLong(5, value.backgroundColor);
        stmt.bindLong(6, value.textColor);
        stmt.bindLong(7, value.headerColor);
        stmt.bindLong(8, value.headerTextColor);
        if (value.menuColor == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.menuColor);
        }
        if (value.menuLabelColor == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.menuLabelColor);
        }
        if (value.menuLabelTopics == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.menuLabelTopics);
        }
        if (value.menuLabelMoreLinks == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.menuLabelMoreLinks);
        }
        if (value.menuLabelInformation == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.menuLabelInformation);
        }
        stmt.bindLong(14, value.menuTextColor);
        if (value.accentBar == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.accentBar);
        }
        stmt.bindLong(16, value.accentColor);
        stmt.bindLong(17, value.accentTextColor);
        if (value.loginDisplay == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.loginDisplay);
        }
        if (value.aboutText == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.aboutText);
        }
        if (value.aboutURL == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.aboutURL);
        }
        if (value.feedbackEmail == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.feedbackEmail);
        }
        if (value.privacyTitle == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.privacyTitle);
        }
        if (value.privacyURL == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.privacyURL);
        }
        if (value.termsTitle == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.termsTitle);
        }
        if (value.termsURL == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.termsURL);
        }
        if (value.banner_ad_unit == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.banner_ad_unit);
        }
        if (value.video_ad_params == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.video_ad_params);
        }
        if (value.splash_ad == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.splash_ad);
        }
        stmt.bindLong(29, value.banner_ad_interval);
        if (value.banner_ad_interval_display == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.banner_ad_interval_display);
        }
        stmt.bindLong(31, value.video_ad_interval);
        if (value.video_ad_unit == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.video_ad_unit);
        }
        if (value.weather_page_url == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.weather_page_url);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; getConfig turns the
        // integer back into a boolean.
        _tmp = value.weather_bug ? 1 : 0;
        stmt.bindLong(34, _tmp);
        if (value.topic_ad_unit == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.topic_ad_unit);
        }
        if (value.asset_ad_unit == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.asset_ad_unit);
        }
        if (value.interstitial_ad_unit == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.interstitial_ad_unit);
        }
        // Position 38 is the final placeholder and matches the last column,
        // interstitial_ad_interval, in the list from createQuery.
        stmt.bindLong(38, value.interstitial_ad_interval);
      }
    };
  }

  @Override
  public void setConfig(final AppConfig config) {
    // Room check that stops this blocking call from running inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction begins before the try, so the endTransaction in finally only runs for a
    // transaction that was actually opened.
    __db.beginTransaction();
    try {
      // Binds config through the bind routine above and runs the compiled insert once, inside the
      // transaction just opened.
      __insertionAdapterOfAppConfig.insert(config);
      // Reached only if insert returned without throwing; without this mark, endTransaction rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every exit. It commits when the transaction was marked successful and rolls back
      // otherwise, so an exception in bind or insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public AppConfig getConfig() {
    // Lower-case appconfig names the same table as `AppConfig` in the insert, because SQLite table
    // names are case-insensitive. LIMIT 1 has no ORDER BY, so if the table holds several rows, the
    // one returned is whichever row SQLite yields first.
    final String _sql = "SELECT * FROM appconfig LIMIT 1";
    // Zero bind arguments; the statement comes from Room's shared pool and is handed back by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory, and null means no cancellation signal,
    // so the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 38 indexes are looked up by column name before any row is read, so a missing column
      // throws IllegalArgumentException even when the table is empty. Looking them up once reduces
      // the field reads below to plain index access.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
      final int _cursorIndexOfLaunchAction = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAction");
      final int _cursorIndexOfLaunchAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAdUnit");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
      final int _cursorIndexOfMenuColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuColor");
      final int _cursorIndexOfMenuLabelColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuLabelColor");
      final int _cursorIndexOfMenuLabelTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "menuLabelTopics");
      final int _cursorIndexOfMenuLabelMoreLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "menuLabelMoreLinks");
      final int _cursorIndexOfMenuLabelInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "menuLabelInformation");
      final int _cursorIndexOfMenuTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextColor");
      final int _cursorIndexOfAccentBar = CursorUtil.getColumnIndexOrThrow(_cursor, "accentBar");
      final int _cursorIndexOfAccentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "accentColor");
      final int _cursorIndexOfAccentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "accentTextColor");
      final int _cursorIndexOfLoginDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "loginDisplay");
      final int _cursorIndexOfAboutText = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutText");
      final int _cursorIndexOfAboutURL = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutURL");
      final int _cursorIndexOfFeedbackEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "feedbackEmail");
      final int _cursorIndexOfPrivacyTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacyTitle");
      final int _cursorIndexOfPrivacyURL = CursorUtil.getColumnIndexOrThrow(_cursor, "privacyURL");
      final int _cursorIndexOfTermsTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "termsTitle");
      final int _cursorIndexOfTermsURL = CursorUtil.getColumnIndexOrThrow(_cursor, "termsURL");
      final int _cursorIndexOfBannerAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_ad_unit");
      final int _cursorIndexOfVideoAdParams = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ad_params");
      final int _cursorIndexOfSplashAd = CursorUtil.getColumnIndexOrThrow(_cursor, "splash_ad");
      final int _cursorIndexOfBannerAdInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_ad_interval");
      final int _cursorIndexOfBannerAdIntervalDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_ad_interval_display");
      final int _cursorIndexOfVideoAdInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ad_interval");
      final int _cursorIndexOfVideoAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "video_ad_unit");
      final int _cursorIndexOfWeatherPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_page_url");
      final int _cursorIndexOfWeatherBug = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_bug");
      final int _cursorIndexOfTopicAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_ad_unit");
      final int _cursorIndexOfAssetAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_ad_unit");
      final int _cursorIndexOfInterstitialAdUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "interstitial_ad_unit");
      final int _cursorIndexOfInterstitialAdInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interstitial_ad_interval");
      // Final, and assigned exactly once in each branch, so every path through the if returns a
      // defined value.
      final AppConfig _result;
      // moveToFirst is false only for an empty result, and that is the only path that returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new AppConfig();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        // Each String column is checked with isNull so that SQL NULL becomes a Java null,
        // mirroring the bindNull branches in bind.
        if (_cursor.isNull(_cursorIndexOfProfileId)) {
          _result.profileId = null;
        } else {
          _result.profileId = _cursor.getString(_cursorIndexOfProfileId);
        }
        if (_cursor.isNull(_cursorIndexOfLaunchAction)) {
          _result.launchAction = null;
        } else {
          _result.launchAction = _cursor.getString(_cursorIndexOfLaunchAction);
        }
        if (_cursor.isNull(_cursorIndexOfLaunchAdUnit)) {
          _result.launchAdUnit = null;
        } else {
          _result.launchAdUnit = _cursor.getString(_cursorIndexOfLaunchAdUnit);
        }
        // Int columns are read with getInt and no null check, matching bind, which always writes
        // them as numbers.
        _result.backgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
        _result.textColor = _cursor.getInt(_cursorIndexOfTextColor);
        _result.headerColor = _cursor.getInt(_cursorIndexOfHeaderColor);
        _result.headerTextColor = _cursor.getInt(_cursorIndexOfHeaderTextColor);
        if (_cursor.isNull(_cursorIndexOfMenuColor)) {
          _result.menuColor = null;
        } else {
          _result.menuColor = _cursor.getString(_cursorIndexOfMenuColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuLabelColor)) {
          _result.menuLabelColor = null;
        } else {
          _result.menuLabelColor = _cursor.getString(_cursorIndexOfMenuLabelColor);
        }
        if (_cursor.isNull(_cursorIndexOfMenuLabelTopics)) {
          _result.menuLabelTopics = null;
        } else {
          _result.menuLabelTopics = _cursor.getString(_cursorIndexOfMenuLabelTopics);
        }
        if (_cursor.isNull(_cursorIndexOfMenuLabelMoreLinks)) {
          _result.menuLabelMoreLinks = null;
        } else {
          _result.menuLabelMoreLinks = _cursor.getString(_cursorIndexOfMenuLabelMoreLinks);
        }
        if (_cursor.isNull(_cursorIndexOfMenuLabelInformation)) {
          _result.menuLabelInformation = null;
        } else {
          _result.menuLabelInformation = _cursor.getString(_cursorIndexOfMenuLabelInformation);
        }
        _result.menuTextColor = _cursor.getInt(_cursorIndexOfMenuTextColor);
        if (_cursor.isNull(_cursorIndexOfAccentBar)) {
          _result.accentBar = null;
        } else {
          _result.accentBar = _cursor.getString(_cursorIndexOfAccentBar);
        }
        _result.accentColor = _cursor.getInt(_cursorIndexOfAccentColor);
        _result.accentTextColor = _cursor.getInt(_cursorIndexOfAccentTextColor);
        if (_cursor.isNull(_cursorIndexOfLoginDisplay)) {
          _result.loginDisplay = null;
        } else {
          _result.loginDisplay = _cursor.getString(_cursorIndexOfLoginDisplay);
        }
        if (_cursor.isNull(_cursorIndexOfAboutText)) {
          _result.aboutText = null;
        } else {
          _result.aboutText = _cursor.getString(_cursorIndexOfAboutText);
        }
        if (_cursor.isNull(_cursorIndexOfAboutURL)) {
          _result.aboutURL = null;
        } else {
          _result.aboutURL = _cursor.getString(_cursorIndexOfAboutURL);
        }
        if (_cursor.isNull(_cursorIndexOfFeedbackEmail)) {
          _result.feedbackEmail = null;
        } else {
          _result.feedbackEmail = _cursor.getString(_cursorIndexOfFeedbackEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPrivacyTitle)) {
          _result.privacyTitle = null;
        } else {
          _result.privacyTitle = _cursor.getString(_cursorIndexOfPrivacyTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPrivacyURL)) {
          _result.privacyURL = null;
        } else {
          _result.privacyURL = _cursor.getString(_cursorIndexOfPrivacyURL);
        }
        if (_cursor.isNull(_cursorIndexOfTermsTitle)) {
          _result.termsTitle = null;
        } else {
          _result.termsTitle = _cursor.getString(_cursorIndexOfTermsTitle);
        }
        if (_cursor.isNull(_cursorIndexOfTermsURL)) {
          _result.termsURL = null;
        } else {
          _result.termsURL = _cursor.getString(_cursorIndexOfTermsURL);
        }
        if (_cursor.isNull(_cursorIndexOfBannerAdUnit)) {
          _result.banner_ad_unit = null;
        } else {
          _result.banner_ad_unit = _cursor.getString(_cursorIndexOfBannerAdUnit);
        }
        if (_cursor.isNull(_cursorIndexOfVideoAdParams)) {
          _result.video_ad_params = null;
        } else {
          _result.video_ad_params = _cursor.getString(_cursorIndexOfVideoAdParams);
        }
        if (_cursor.isNull(_cursorIndexOfSplashAd)) {
          _result.splash_ad = null;
        } else {
          _result.splash_ad = _cursor.getString(_cursorIndexOfSplashAd);
        }
        _result.banner_ad_interval = _cursor.getInt(_cursorIndexOfBannerAdInterval);
        if (_cursor.isNull(_cursorIndexOfBannerAdIntervalDisplay)) {
          _result.banner_ad_interval_display = null;
        } else {
          _result.banner_ad_interval_display = _cursor.getString(_cursorIndexOfBannerAdIntervalDisplay);
        }
        _result.video_ad_interval = _cursor.getInt(_cursorIndexOfVideoAdInterval);
        if (_cursor.isNull(_cursorIndexOfVideoAdUnit)) {
          _result.video_ad_unit = null;
        } else {
          _result.video_ad_unit = _cursor.getString(_cursorIndexOfVideoAdUnit);
        }
        if (_cursor.isNull(_cursorIndexOfWeatherPageUrl)) {
          _result.weather_page_url = null;
        } else {
          _result.weather_page_url = _cursor.getString(_cursorIndexOfWeatherPageUrl);
        }
        final int _tmp;
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false, and a stored 2
        // would also give true.
        _tmp = _cursor.getInt(_cursorIndexOfWeatherBug);
        _result.weather_bug = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfTopicAdUnit)) {
          _result.topic_ad_unit = null;
        } else {
          _result.topic_ad_unit = _cursor.getString(_cursorIndexOfTopicAdUnit);
        }
        if (_cursor.isNull(_cursorIndexOfAssetAdUnit)) {
          _result.asset_ad_unit = null;
        } else {
          _result.asset_ad_unit = _cursor.getString(_cursorIndexOfAssetAdUnit);
        }
        if (_cursor.isNull(_cursorIndexOfInterstitialAdUnit)) {
          _result.interstitial_ad_unit = null;
        } else {
          _result.interstitial_ad_unit = _cursor.getString(_cursorIndexOfInterstitialAdUnit);
        }
        _result.interstitial_ad_interval = _cursor.getInt(_cursorIndexOfInterstitialAdInterval);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every exit, including an exception from a missing column, so the cursor is always
      // closed and the pooled statement is returned.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every AppConfig column maps to a String, int or boolean that SQLite stores
   * directly, so no type converter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
