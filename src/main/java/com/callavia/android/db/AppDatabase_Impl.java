/*
 * Opens the database through a RoomOpenHelper whose delegate creates, drops, validates and reports
 * on the two tables, builds the invalidation tracker over them, and lazily creates one DAO of each
 * kind bound to this database. createOpenHelper runs when Room builds the database, and the
 * delegate's callbacks then run as SQLite creates, migrates or opens the file. onOpen stores the
 * connection and sets up change tracking before any registered callback runs. Both DAOs share this
 * instance, so their transactions and the tracker's notices go through the same connection.
 */
package com.callavia.android.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.callavia.android.db.dao.ArticleHistoryDao;
import com.callavia.android.db.dao.ArticleHistoryDao_Impl;
import com.callavia.android.db.dao.BookmarkDao;
import com.callavia.android.db.dao.BookmarkDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase (schema version 1). Room.databaseBuilder finds this class by
 * name; the identity hash written on create is checked each time the file is opened, and
 * onValidateSchema compares the tables found with the entities.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Created on first request and then cached; volatile, so a thread that reads it as non-null also
   * sees the fully built DAO.
   */
  private volatile BookmarkDao _bookmarkDao;

  private volatile ArticleHistoryDao _articleHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The delegate's version, 1, matches the @Database version, and the hash passed after the
    // delegate matches the one written in createAllTables, so a file built from this schema passes
    // the identity check on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // id is the primary key and NOT NULL, synced is an INTEGER NOT NULL holding 0 or 1, and
        // the other columns accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` TEXT NOT NULL, `title` TEXT, `date` TEXT, `previewUrl` TEXT, `contentType` TEXT, `mediaUrl` TEXT, `synced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // viewedDate is an INTEGER NOT NULL and is the sort key for the history list; every column
        // but id and viewedDate may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleHistory` (`id` TEXT NOT NULL, `source` TEXT, `title` TEXT, `assetType` TEXT, `flags` TEXT, `url` TEXT, `thumbnail` TEXT, `viewedDate` INTEGER NOT NULL, `publishedDate` TEXT, PRIMARY KEY(`id`))");
        // The master table keeps the schema's identity hash; INSERT OR REPLACE keeps it to one row
        // with that fixed id when the tables are created again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fedfe0cac836dc972e39029653283b12')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped; registered callbacks are told of the destructive
        // migration after both are gone.
        db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `ArticleHistory`");
        // The callback list is read into a local once, so the null check and the loop see the same
        // list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The open connection is stored before the tracker is set up, because the tracker and
        // later queries run on it.
        mDatabase = db;
        // Sets up change tracking for Bookmark and ArticleHistory on this connection, so observers
        // hear of writes to either table.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each Column gives name, type, not-null flag and primary-key position, 1 for id and 0 for
        // the rest; the map is sized for the seven columns.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(7);
        _columnsBookmark.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        // Reads the table as it exists in the file; any difference in columns, types, nullability,
        // keys or indices fails validation, and the message shows both layouts.
        final TableInfo _existingBookmark = TableInfo.read(db, "Bookmark");
        if (!_infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "Bookmark(com.callavia.android.db.model.Bookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        // ArticleHistory is checked only once Bookmark has passed; the first mismatch returns at
        // once.
        final HashMap<String, TableInfo.Column> _columnsArticleHistory = new HashMap<String, TableInfo.Column>(9);
        _columnsArticleHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("assetType", new TableInfo.Column("assetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("viewedDate", new TableInfo.Column("viewedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleHistory.put("publishedDate", new TableInfo.Column("publishedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleHistory = new TableInfo("ArticleHistory", _columnsArticleHistory, _foreignKeysArticleHistory, _indicesArticleHistory);
        final TableInfo _existingArticleHistory = TableInfo.read(db, "ArticleHistory");
        if (!_infoArticleHistory.equals(_existingArticleHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "ArticleHistory(com.callavia.android.db.model.ArticleHistory).\n"
                  + " Expected:\n" + _infoArticleHistory + "\n"
                  + " Found:\n" + _existingArticleHistory);
        }
        // Both tables match, so validation passes with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fedfe0cac836dc972e39029653283b12");
    // The SQLite helper comes from the factory set on the Room builder, with the callback above
    // driving create, migrate and open of the named file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookmark","ArticleHistory");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, the checkpoint and VACUUM below block on disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, if one fails,
      // neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Bookmark`");
      _db.execSQL("DELETE FROM `ArticleHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file;
      // VACUUM then shrinks it, and it runs only outside a transaction because SQLite refuses
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converter classes it needs; both lists are empty here.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ArticleHistoryDao.class, ArticleHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BookmarkDao bookmarkDao() {
    // Double-checked: the unlocked read serves the usual case, and the second check under the lock
    // stops two threads from each building a DAO.
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public ArticleHistoryDao articleHistoryDao() {
    // Same lazy, locked creation as bookmarkDao, with its own field.
    if (_articleHistoryDao != null) {
      return _articleHistoryDao;
    } else {
      synchronized(this) {
        if(_articleHistoryDao == null) {
          _articleHistoryDao = new ArticleHistoryDao_Impl(this);
        }
        return _articleHistoryDao;
      }
    }
  }
}
