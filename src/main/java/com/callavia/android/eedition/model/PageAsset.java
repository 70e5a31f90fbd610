package com.callavia.android.eedition.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An asset shown on a page. The bitmap is not part of the JSON: it is the cutout cropped from the
 * page image, when there is one.
 */
public class PageAsset implements Serializable {

    private String id;
    private String title;
    private String byline;
    private String url;
    /**
     * transient keeps the bitmap out of Java serialization, and Gson skips transient fields too.
     * It is null after either until setBitmap is called.
     */
    private transient Bitmap bitmap;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getByline() {
        return byline;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
