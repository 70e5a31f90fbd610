/*
 * A Room entity for a saved item. It is keyed by id and keeps its date as an unparsed string.
 * getDate parses that string lazily when asked, and getTimeStamp formats the parsed result for
 * display. Equality and hashing use only the id, so sets and list lookups treat two bookmarks with
 * the same id as one item.
 */
package com.callavia.android.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@Entity
public class Bookmark {
    @PrimaryKey
    @NonNull
    public String id;
    public String title;
    public String date;
    public String previewUrl;
    public String contentType;
    public String mediaUrl;
    /**
     * Neither constructor sets synced, so it starts as false.
     */
    public boolean synced;

    public Bookmark(String id, String title, String date, String previewUrl, String contentType, String mediaUrl) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.previewUrl = previewUrl;
        this.contentType = contentType;
        this.mediaUrl = mediaUrl;
    }
    /**
     * Every field is left null here, including id, so id must be assigned before equals is called
     * on this object.
     */
    public Bookmark(){

    }

    /**
     * The string is tried against an RFC 1123 style pattern in the US locale first, then against
     * an ISO-like pattern with a zone suffix. If both fail, including when date is null, the
     * result is one second after the epoch.
     */
    public Date getDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            return sdf.parse(date);
        } catch (Exception ignored) {
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
            return sdf.parse(date);
        } catch (Exception ignored) {
        }

        return new Date(1000);
    }
    public String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        // Because this goes through getDate, an unparseable date is shown as the fallback epoch
        // day rather than raising an error.
        return sdf.format(getDate());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark bookmark = (Bookmark) o;
        return id.equals(bookmark.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
