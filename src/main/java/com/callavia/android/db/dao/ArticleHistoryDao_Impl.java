/*
 * Stores and reads the reading history on the RoomDatabase it is given: insert and update bind an
 * ArticleHistory's nine fields to prepared SQL, delete and deleteAll reuse shared statements, and
 * getAll and isSaved turn cursor rows back into objects or a count. Each write runs in its own
 * transaction, ended in a finally block so a statement that throws is rolled back. Queries close
 * their cursor and release their statement in finally as well. Every method first asserts that it
 * is not running inside a suspending transaction.
 */
package com.callavia.android.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.callavia.android.db.model.ArticleHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ArticleHistoryDao; rows are read back through the ArticleHistory
 * constructor, whose parameter order (flags last) differs from the column order.
 */
public final class ArticleHistoryDao_Impl implements ArticleHistoryDao {
  /**
   * All statements and transactions run on this database.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; the adapter holds the INSERT below and binds each entity passed
   * to it.
   */
  private final EntityInsertionAdapter<ArticleHistory> __insertionAdapterOfArticleHistory;

  private final EntityDeletionOrUpdateAdapter<ArticleHistory> __updateAdapterOfArticleHistory;

  /**
   * Compiled once and reused: acquire hands out the statement and release returns it for the next
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ArticleHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleHistory = new EntityInsertionAdapter<ArticleHistory>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT: inserting an id that is already stored fails with a constraint error and
        // leaves the existing row as it was.
        return "INSERT OR ABORT INTO `ArticleHistory` (`id`,`source`,`title`,`assetType`,`flags`,`url`,`thumbnail`,`viewedDate`,`publishedDate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ArticleHistory value) {
        // id is bound without a null check because its column is NOT NULL; the other strings bind
        // NULL when absent, at positions 1 to 9 in the order of the column list, flags fifth.
        stmt.bindString(1, value.id);
        if (value.source == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.source);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.assetType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.assetType);
        }
        if (value.flags == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.flags);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnail);
        }
        // viewedDate is a primitive long and always has a value to bind.
        stmt.bindLong(8, value.viewedDate);
        if (value.publishedDate == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.publishedDate);
        }
      }
    };
    this.__updateAdapterOfArticleHistory = new EntityDeletionOrUpdateAdapter<ArticleHistory>(__db) {
      @Override
      protected String createQuery() {
        // Sets every column, id included, on the row whose id matches; if no row has that id,
        // nothing changes.
        return "UPDATE OR ABORT `ArticleHistory` SET `id` = ?,`source` = ?,`title` = ?,`assetType` = ?,`flags` = ?,`url` = ?,`thumbnail` = ?,`viewedDate` = ?,`publishedDate` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ArticleHistory value) {
        stmt.bindString(1, value.id);
        if (value.source == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.source);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.assetType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.assetType);
        }
        if (value.flags == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.flags);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbnail);
        }
        stmt.bindLong(8, value.viewedDate);
        if (value.publishedDate == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.publishedDate);
        }
        // Position 10 is the WHERE clause: the row is found by its id.
        stmt.bindString(10, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ArticleHistory WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ArticleHistory";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ArticleHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single insert in its own transaction, so a failure leaves the table untouched.
      __insertionAdapterOfArticleHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ArticleHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this entity; its count of changed rows is not used, so the
      // method returns the same way whether or not a row matched.
      __updateAdapterOfArticleHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String articleID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true in SQL, so no row is deleted.
    if (articleID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, articleID);
    }
    // The statement is released in the outer finally, after the transaction has ended, whether or
    // not the delete threw.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row; the table itself stays.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ArticleHistory> getAll() {
    // Newest view first: a row with viewedDate 2000 comes before one with 1000.
    final String _sql = "SELECT * FROM ArticleHistory ORDER BY viewedDate DESC";
    // No arguments to bind; the query object comes from a pool and is released in the finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAssetType = CursorUtil.getColumnIndexOrThrow(_cursor, "assetType");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "viewedDate");
      final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedDate");
      // Sized to the row count up front.
      final List<ArticleHistory> _result = new ArrayList<ArticleHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ArticleHistory _item;
        final String _tmpId;
        // id is NOT NULL, so it is read without an isNull check; each nullable column below is
        // checked first so NULL stays null.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpAssetType;
        if (_cursor.isNull(_cursorIndexOfAssetType)) {
          _tmpAssetType = null;
        } else {
          _tmpAssetType = _cursor.getString(_cursorIndexOfAssetType);
        }
        final String _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getString(_cursorIndexOfFlags);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        final long _tmpViewedDate;
        // viewedDate is NOT NULL and is read straight into a long.
        _tmpViewedDate = _cursor.getLong(_cursorIndexOfViewedDate);
        final String _tmpPublishedDate;
        if (_cursor.isNull(_cursorIndexOfPublishedDate)) {
          _tmpPublishedDate = null;
        } else {
          _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
        }
        // Any change to the ArticleHistory constructor's parameters has to be matched in this
        // argument list.
        _item = new ArticleHistory(_tmpId,_tmpSource,_tmpTitle,_tmpAssetType,_tmpUrl,_tmpThumbnail,_tmpViewedDate,_tmpPublishedDate,_tmpFlags);
        _result.add(_item);
      }
      // An empty table gives an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isSaved(final String articleID) {
    // Counting by the primary key gives 0 or 1.
    final String _sql = "SELECT COUNT(*) FROM ArticleHistory WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (articleID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT(*) yields one row; the false branch covers a cursor with none. A stored id counts 1,
      // so the result is true.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * ArticleHistory needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
