/*
 * Holds one e-edition entry as plain strings: id, title, url, edition date, PDF download url and
 * preview, each with a getter and a setter. It does no parsing or checking of its own, and because
 * it is Serializable it can be passed whole wherever Java serialization is used.
 */
package com.callavia.android.eedition.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Edition implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("edition_date")
    private String editionDate;
    @Expose
    @SerializedName("pdf_download_url")
    private String pdfDownloadUrl;
    @Expose
    @SerializedName("preview")
    private String preview;

    public String getEditionDate() {
        return editionDate;
    }

    public String getId() {
        return id;
    }

    public String getPdfDownloadUrl() {
        return pdfDownloadUrl;
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setEditionDate(String editionDate) {
        this.editionDate = editionDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPdfDownloadUrl(String pdfDownloadUrl) {
        this.pdfDownloadUrl = pdfDownloadUrl;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
