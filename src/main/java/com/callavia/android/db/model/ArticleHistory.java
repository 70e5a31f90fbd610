/*
 * A Room entity that records one viewed article per id, together with the time it was viewed in
 * epoch milliseconds and its published date as a raw string. getTimeStamp turns the viewed time
 * into a short date for display.
 */
package com.callavia.android.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Entity
public class ArticleHistory {
    /**
     * The id is the primary key, so each article can have only one history row.
     */
    @PrimaryKey
    @NonNull
    public String id;
    public String source;
    public String title;
    public String assetType;
    public String flags;
    public String url;
    public String thumbnail;
    public long viewedDate;
    public String publishedDate;

    public ArticleHistory(String id, String source, String title, String assetType, String url, String thumbnail, long viewedDate, String publishedDate, String flags) {
        this.id = id;
        this.source = source;
        this.title = title;
        this.assetType = assetType;
        this.flags = flags;
        this.url = url;
        this.thumbnail = thumbnail;
        this.viewedDate = viewedDate;
        this.publishedDate = publishedDate;
    }

    /**
     * Only viewedDate is formatted; publishedDate is never used here. The "MMM dd yyyy" pattern
     * gives a month abbreviation, a two-digit day and a four-digit year, using the device locale
     * and time zone. A new formatter is built on each call, so no formatter state is shared
     * between calls.
     */
    public String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        return sdf.format(new Date(viewedDate));
    }
}
