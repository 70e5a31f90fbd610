/*
 * Keeps one segment rectangle as four boxed integers behind getters with no setters; a field that
 * was never filled reads as null, and unboxing it then throws.
 */
package com.callavia.android.eedition.model;

import java.io.Serializable;

/**
 * A rectangle of a segment, in page pixels.
 */
public class Region implements Serializable {

    private Integer left;
    private Integer top;
    private Integer width;
    private Integer height;

    public Integer getLeft() {
        return left;
    }

    public Integer getTop() {
        return top;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
