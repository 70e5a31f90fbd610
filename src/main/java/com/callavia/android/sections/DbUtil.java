/*
 * Static helpers over the app database's bookmark and reading-history tables, each fetching its
 * DAO from AppController on every call. Bookmark writes can also be sent to the server through
 * APIService when the sync flag is set. toggleBookmark reads the stored state for an id, flips it
 * with sync on, and sends an analytics event. Its overloads map article, history, search and feed
 * models onto a Bookmark. Saving history updates an existing id or inserts a new row, and after
 * each insert the table is trimmed to HISTORY_LIMIT rows.
 */
package com.callavia.android.sections;

import android.os.Bundle;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.AppController;
import com.callavia.android.articledetail.model.Article;
import com.callavia.android.db.dao.ArticleHistoryDao;
import com.callavia.android.db.dao.BookmarkDao;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.feed.model.Card;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.services.APIService;

import java.util.List;

public class DbUtil {

  /**
   * Maximum number of history rows kept; deleteExtraHistory removes every row at index 30 or
   * higher in the order getAll returns.
   */
  private static final int HISTORY_LIMIT = 30;

  private static BookmarkDao bookmarkDao() {
    return AppController.getAppDatabase().bookmarkDao();
  }

  private static ArticleHistoryDao articleHistoryDao() {
    return AppController.getAppDatabase().articleHistoryDao();
  }

  public static boolean isBookmarked(String id) {
    return bookmarkDao().isBookmarked(id);
  }

  public static List<Bookmark> getBookmarks() {
    return bookmarkDao().getAll();
  }

  public static List<Bookmark> getUnsyncedBookmarks() {
    return bookmarkDao().getUnsynced();
  }

  /**
   * The local insert happens first and does not depend on the server call, which is made only when
   * sync is true and receives null as its second argument.
   */
  public static void saveBookmark(Bookmark bookmark, boolean sync) {
    bookmarkDao().insert(bookmark);
    if (sync) {
      APIService.addBookmark(bookmark, null);
    }
  }

  /**
   * The local row is removed by id alone, so only bookmark.id needs to be set for this part; the
   * full object goes to the server only when sync is true.
   */
  public static void deleteBookmark(Bookmark bookmark, boolean sync) {
    bookmarkDao().delete(bookmark.id);
    if (sync) {
      APIService.removeBookmark(bookmark);
    }
  }

  public static void updateBookmark(Bookmark bookmark) {
    bookmarkDao().update(bookmark);
  }

  /**
   * Changes the caller's object in place, then writes the whole row back through update.
   */
  public static void setBookmarkSynced(Bookmark bookmark) {
    bookmark.synced = true;
    updateBookmark(bookmark);
  }

  /**
   * The branch is chosen from the database state for bookmark.id, not from the passed object, and
   * both branches sync with the server. Example: an id not yet stored leads to
   * saveBookmark(bookmark, true) followed by the "asset_list_save" event.
   */
  public static void toggleBookmark(Bookmark bookmark) {
    Bundle params = new Bundle();
    params.putString("asset_id", bookmark.id);
    params.putString("asset_name", bookmark.title);

    if (DbUtil.isBookmarked(bookmark.id)) {
      DbUtil.deleteBookmark(bookmark, true);
      AnalyticsCollector.sendFirebaseEvent("asset_list_remove", params);
    } else {
      DbUtil.saveBookmark(bookmark, true);
      AnalyticsCollector.sendFirebaseEvent("asset_list_save", params);
    }
  }

  public static void toggleBookmark(Article article) {
    toggleBookmark(new Bookmark(
            article.getId(),
            article.getTitle(),
            article.getStartTime(),
            article.getPreviewImage(),
            article.getType(),
            article.getResourceUrl()
    ));
  }

  /**
   * History rows carry no resource URL, so the bookmark is built with null as its last field; the
   * search-item overload below does the same.
   */
  public static void toggleBookmark(ArticleHistory article) {
    toggleBookmark(new Bookmark(
            article.id,
            article.title,
            article.publishedDate,
            article.thumbnail,
            article.assetType,
            null
    ));
  }

  public static void toggleBookmark(SearchItem article) {
    toggleBookmark(new Bookmark(
            article.id,
            article.title,
            article.start_time,
            article.preview_url,
            article.type,
            null
    ));
  }

  public static void toggleBookmark(Card card) {
    toggleBookmark(new Bookmark(
            card.getUuid(),
            card.getTitle(),
            card.getPubDate(),
            card.getThumbnail(),
            card.getAssetType(),
            card.getResourceUrl()
    ));
  }

  public static void deleteArticleHistory(String uuid) {
    articleHistoryDao().delete(uuid);
  }

  public static List<ArticleHistory> getArticleHistory() {
    return articleHistoryDao().getAll();
  }

  /**
   * The visit time comes from System.currentTimeMillis(). Only the first flag is kept, or "" when
   * the list is empty, so getFlags() must not return null.
   */
  public static void saveArticleHistory(Article article) {
    ArticleHistory articleHistory;
    articleHistory =  new ArticleHistory(
            article.getId(),
            article.getSource(),
            article.getTitle(),
            article.getType(),
            article.getUrl(),
                article.getPreviewImage(),
            System.currentTimeMillis(),
                article.getUpdateTime(),
            article.getFlags().isEmpty() ? "" :  article.getFlags().get(0)
    );
    // Trimming runs only after an insert, because an update replaces an existing row and cannot
    // grow the table.
    if (articleHistoryDao().isSaved(article.getId())) {
        articleHistoryDao().update(articleHistory);
    } else {
      articleHistoryDao().insert(articleHistory);
      deleteExtraHistory();
    }
  }

  public static void clearArticleHistory() {
    articleHistoryDao().deleteAll();
  }

  // keeps only the first HISTORY_LIMIT entries
  private static void deleteExtraHistory() {
    // Which rows count as "first" depends on the order getAll returns. Example: with 32 rows,
    // indices 30 and 31 are deleted, each with its own DAO delete.
    List<ArticleHistory> all = articleHistoryDao().getAll();
    if (all.size() > HISTORY_LIMIT) {
      for (int i=HISTORY_LIMIT; i<all.size(); i++) {
        deleteArticleHistory(all.get(i).id);
      }
    }
  }
}
