/*
 * Describes one page by id, page, preview, url, a JSON url and a list of section names, all
 * settable and all carried by the Serializable object.
 */
package com.callavia.android.eedition.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PageModel implements Serializable {

    private String id;
    /**
     * Only this field is renamed, from json_url. The others carry no annotations, so Gson matches
     * them by field name.
     */
    @Expose
    @SerializedName("json_url")
    private String jsonUrl;
    private String page;
    private String preview;
    /**
     * Starts null rather than empty, so getSection returns null until the list is set or filled
     * from data, and callers must check before iterating.
     */
    private List<String> section = null;
    private String url;

    public String getId() {
        return id;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getPage() {
        return page;
    }

    public String getPreview() {
        return preview;
    }

    public List<String> getSection() {
        return section;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSection(List<String> section) {
        this.section = section;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
