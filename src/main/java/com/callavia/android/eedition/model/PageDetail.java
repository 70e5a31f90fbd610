package com.callavia.android.eedition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one e-edition page: its image and size, the segments drawn over it and the assets
 * those segments stand for.
 */
public class PageDetail implements Serializable {

    private ResourceModel resources;
    private List<Segment> segments;
    /**
     * The JSON key is page_assets. Without this, Gson would look for pageAssets and leave the list
     * null.
     */
    @SerializedName("page_assets")
    private List<PageAsset> pageAssets;

    public ResourceModel getResources() {
        return resources;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public List<PageAsset> getPageAssets() {
        return pageAssets;
    }
}
