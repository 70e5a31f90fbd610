package com.callavia.android.db.dao;

import com.callavia.android.db.model.ArticleHistory;

import java.util.List;

/**
 * Read history entries keyed by an article id string.
 */
public interface ArticleHistoryDao {

    List<ArticleHistory> getAll();

    /**
     * True when a row for the given article id exists.
     */
    boolean isSaved(String articleID);

    void insert(ArticleHistory history);

    void update(ArticleHistory history);

    void delete(String articleID);

    void deleteAll();
}
