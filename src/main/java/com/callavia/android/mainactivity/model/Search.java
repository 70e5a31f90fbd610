/*
 * Pairs a total count with a list of SearchItem results.
 */
package com.callavia.android.mainactivity.model;

import java.util.List;

public class Search {
    public int total;
    public List<SearchItem> items;
}
