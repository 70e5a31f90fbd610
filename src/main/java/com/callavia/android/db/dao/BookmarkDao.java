package com.callavia.android.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.callavia.android.db.model.Bookmark;

import java.util.List;

/**
 * Saved articles keyed by their asset id. Lists come in the order the rows were stored, oldest
 * first.
 */
@Dao
public interface BookmarkDao {

    /**
     * COUNT(*) is read as a boolean: any stored row with this id gives true, none gives false.
     */
    @Query("SELECT COUNT(*) FROM Bookmark WHERE id = :id")
    boolean isBookmarked(String id);

    @Query("SELECT * FROM Bookmark ORDER BY rowid")
    List<Bookmark> getAll();

    /**
     * Bookmarks not yet sent to the server.
     */
    @Query("SELECT * FROM Bookmark WHERE NOT synced ORDER BY rowid")
    List<Bookmark> getUnsynced();

    /**
     * Saving an id that is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Bookmark bookmark);

    /**
     * Finds the row by the bookmark's id; an id that is not stored changes nothing, unlike insert.
     */
    @Update
    void update(Bookmark bookmark);

    @Query("DELETE FROM Bookmark WHERE id = :id")
    void delete(String id);
}
