/*
 * Result item that can be built from a feed Card, read from a Parcel or filled field by field, and
 * is identified solely by id. getDate turns the text update_time into a Date by trying two
 * patterns in turn, and getTimeStamp hands that Date to CustomizationConfig for display.
 * writeToParcel and the Parcel constructor mirror each other field by field, and CREATOR rebuilds
 * items through that constructor.
 */
package com.callavia.android.mainactivity.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.feed.model.Card;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class SearchItem implements Parcelable {
    public String id;
    public String title;
    public String type;
    public String start_time;
    public String summary;
    public boolean published;

    public String update_time;
    public String preview_url;

    /**
     * Requires type to be non-null; a null type throws NullPointerException here.
     */
    public boolean isVideo() {
        return type.equals("video");
    }

    /**
     * Two items are equal when their ids match, whatever their other fields hold, so sets and list
     * lookups treat items with the same id as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchItem that = (SearchItem) o;
        return id.equals(that.id);
    }

    /**
     * Hashes only id, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Tries the US-locale pattern first and then the yyyy-MM-dd'T'HH:mm:ssz pattern in the default
     * locale. If both attempts throw, it returns one second past the epoch instead of failing, so
     * callers always get a Date.
     */
    public Date getDate() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        try {
            return sdf.parse(update_time);
        } catch (Exception e) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat altSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
                return altSdf.parse(update_time);
            } catch (Exception ignore) {
                return new Date(1000);
            }
        }
    }

    public String getTimeStamp(Context context) {
        return CustomizationConfig.INSTANCE.formatBlockDate(context, getDate());
    }

    /**
     * start_time and update_time both take the card's pub date, so getDate parses that value.
     * Items built this way are always marked published.
     */
    public SearchItem(Card card) {
        id = card.getUuid();
        title = card.getTitle();
        type = card.getType();
        start_time = card.getPubDate();
        summary = card.getSummary();
        published = true;
        update_time = card.getPubDate();
        preview_url = card.getResourceUrl();
    }

    /**
     * Leaves every field at its default. Callers must set id before equals or hashCode and must
     * set type before isVideo.
     */
    public SearchItem() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. published travels as a
     * byte, where any non-zero value means true.
     */
    protected SearchItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        start_time = in.readString();
        summary = in.readString();
        published = in.readByte() != 0;
        update_time = in.readString();
        preview_url = in.readString();
    }

    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(type);
        parcel.writeString(start_time);
        parcel.writeString(summary);
        parcel.writeByte((byte) (published ? 1 : 0));
        parcel.writeString(update_time);
        parcel.writeString(preview_url);
    }
}
