package com.callavia.android.eedition.model;

import java.io.Serializable;
import java.util.List;

/**
 * An area of a page: an article (uuid is the article id), or a "cutout" or "image" whose uuid
 * matches a page asset id. Its regions are in page pixels.
 */
public class Segment implements Serializable {

    /**
     * The uuid links a segment to its article or page asset; it is null if the JSON lacks it.
     */
    private String uuid;
    private String type;
    private List<Region> regions;

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
