/*
 * Declares Room queries that record, check, list and clear viewed articles, keyed by their string
 * id.
 */
package com.callavia.android.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.callavia.android.db.model.ArticleHistory;

import java.util.List;

@Dao
public interface ArticleHistoryDao {

    /**
     * Newest visit first, so the entries past the history limit are the oldest ones.
     */
    @Query("SELECT * FROM ArticleHistory ORDER BY viewedDate DESC")
    List<ArticleHistory> getAll();

    /**
     * Room turns the count into a boolean: 0 rows gives false, and 1 or more rows, duplicates
     * included, gives true.
     */
    @Query("SELECT COUNT(*) FROM ArticleHistory WHERE id = :articleID")
    boolean isSaved(String articleID);

    @Insert
    void insert(ArticleHistory history);

    @Update
    void update(ArticleHistory history);

    /**
     * Removes every row whose id matches; an unknown id deletes nothing.
     */
    @Query("DELETE FROM ArticleHistory WHERE id = :articleID")
    void delete(String articleID);

    @Query("DELETE FROM ArticleHistory")
    void deleteAll();
}
