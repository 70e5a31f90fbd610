package com.callavia.android.eedition.model;

import java.io.Serializable;

/**
 * Gson model of one e-edition publication, read from the keys "id" and "name".
 */
public class Publication implements Serializable {

    /**
     * Gson fills these by field name; a missing key leaves null.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
