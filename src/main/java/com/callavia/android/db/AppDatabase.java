/*
 * Declares the two tables, Bookmark and ArticleHistory, at schema version 1, and hands out one DAO
 * for each; exportSchema is off, so no schema file is written at build time.
 */
package com.callavia.android.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.callavia.android.db.dao.ArticleHistoryDao;
import com.callavia.android.db.dao.BookmarkDao;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;

/**
 * The app's local database: saved bookmarks and the reading history.
 */
@Database(entities = {Bookmark.class, ArticleHistory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract BookmarkDao bookmarkDao();

    public abstract ArticleHistoryDao articleHistoryDao();
}
