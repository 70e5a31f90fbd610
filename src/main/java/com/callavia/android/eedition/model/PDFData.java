/*
 * Read-only status, file and fraction. With no setters and no constructor, only reflection, such
 * as Gson or deserialization, can fill them.
 */
package com.callavia.android.eedition.model;

import java.io.Serializable;

public class PDFData implements Serializable {

    private String status;
    private String file;
    private Integer fraction;

    public String getFile() {
        return file;
    }

    public Integer getFraction() {
        return fraction;
    }

    public String getStatus() {
        return status;
    }
}
