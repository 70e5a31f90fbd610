/*
 * Describes a resource by image url, pdf url, width and height. Only the two urls can be changed
 * after creation.
 */
package com.callavia.android.eedition.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceModel implements Serializable {

    /**
     * Primitive ints with no setters, so they stay 0 unless deserialization fills them, for
     * example when the JSON lacks them.
     */
    private int height;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("pdf_url")
    private String pdfUrl;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
