/*
 * Stores and reads bookmarks: insert and update turn a Bookmark's seven fields into statement
 * arguments, delete removes one id through a reused statement, and isBookmarked, getAll and
 * getUnsynced run queries whose rows are rebuilt into Bookmark objects. Each write runs in its own
 * transaction, committed only if the statement completes, and each read closes its cursor and
 * releases its query object whether or not it throws. getAll and getUnsynced map rows the same way
 * and differ only in the WHERE NOT synced filter. Every method first asserts that it is not inside
 * a suspending transaction.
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

import com.callavia.android.db.model.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of BookmarkDao; every statement runs on the RoomDatabase passed in, and the
 * column lists in the insert and update must stay in step with the bind order below.
 */
public final class BookmarkDao_Impl implements BookmarkDao {
  /**
   * Every statement and transaction in this class runs on this database.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE and binds each Bookmark passed to it.
   */
  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  /**
   * Holds the UPDATE keyed by id and binds each Bookmark passed to it.
   */
  private final EntityDeletionOrUpdateAdapter<Bookmark> __updateAdapterOfBookmark;

  /**
   * Compiled once; acquire hands it out and release returns it after each delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE: saving an id already stored deletes the old row and inserts the new one,
        // which places the bookmark last in rowid order.
        return "INSERT OR REPLACE INTO `Bookmark` (`id`,`title`,`date`,`previewUrl`,`contentType`,`mediaUrl`,`synced`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // id is NOT NULL and bound as is; the other text fields bind NULL when absent, at
        // positions 1 to 7 in column order.
        stmt.bindString(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.date == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.date);
        }
        if (value.previewUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.previewUrl);
        }
        if (value.contentType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.contentType);
        }
        if (value.mediaUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mediaUrl);
        }
        // SQLite has no boolean type: synced is stored as 1 or 0.
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__updateAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites all seven columns of the row with the matching id; id is set to its own value,
        // so the key does not change.
        return "UPDATE OR ABORT `Bookmark` SET `id` = ?,`title` = ?,`date` = ?,`previewUrl` = ?,`contentType` = ?,`mediaUrl` = ?,`synced` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Bookmark value) {
        stmt.bindString(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.date == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.date);
        }
        if (value.previewUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.previewUrl);
        }
        if (value.contentType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.contentType);
        }
        if (value.mediaUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mediaUrl);
        }
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        // synced true becomes 1 and false 0, the same as in the insert.
        stmt.bindLong(7, _tmp);
        // Position 8 is the WHERE clause: the row is found by the id it already has.
        stmt.bindString(8, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Bookmark WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each insert commits on its own; with REPLACE, the delete of an old row and the insert
      // happen inside this one transaction.
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A bookmark whose id is not stored updates no row, and the call returns normally.
      __updateAdapterOfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed back in the outer finally, so the next delete can reuse it
    // even if this one throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL; id = NULL is never true, so no row is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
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
  public boolean isBookmarked(final String id) {
    // Counting by the primary key gives 0 or 1, and 1 becomes true.
    final String _sql = "SELECT COUNT(*) FROM Bookmark WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the count is 0 and the answer false.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT(*) yields one row; the false branch covers a cursor with none.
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

  @Override
  public List<Bookmark> getAll() {
    // rowid follows the order rows were stored, so the oldest stored bookmark comes first.
    final String _sql = "SELECT * FROM Bookmark ORDER BY rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query; a missing column throws at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMediaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaUrl");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bookmark _item;
        // Built with the no-argument constructor and filled field by field.
        _item = new Bookmark();
        // id is NOT NULL, so it is read without an isNull check.
        _item.id = _cursor.getString(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
          _item.previewUrl = null;
        } else {
          _item.previewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
        }
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.contentType = null;
        } else {
          _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        if (_cursor.isNull(_cursorIndexOfMediaUrl)) {
          _item.mediaUrl = null;
        } else {
          _item.mediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        // Any non-zero value reads as synced, and 0 reads as not synced.
        _item.synced = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Bookmark> getUnsynced() {
    // NOT synced keeps rows whose synced column is 0 and leaves out rows stored as 1, still in
    // rowid order.
    final String _sql = "SELECT * FROM Bookmark WHERE NOT synced ORDER BY rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfMediaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaUrl");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bookmark _item;
        _item = new Bookmark();
        // Same field-by-field mapping as getAll.
        _item.id = _cursor.getString(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
          _item.previewUrl = null;
        } else {
          _item.previewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
        }
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.contentType = null;
        } else {
          _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        if (_cursor.isNull(_cursorIndexOfMediaUrl)) {
          _item.mediaUrl = null;
        } else {
          _item.mediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        _item.synced = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Bookmark needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
