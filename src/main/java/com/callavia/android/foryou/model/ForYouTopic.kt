/*
 * Derives a topic's display label and its parent-qualified system name.
 */
package com.callavia.android.foryou.model

import java.util.Locale

class ForYouTopic (val name: String, alternateName: String, val isHeader: Boolean, val parent: String) {

    val label: String
    val systemName: String

    init {
        var alt = alternateName

        if (alt.isEmpty() || alt == "null") {
            // With no alternate name, "local_news" becomes "Local news"; an empty name would make
            // substring throw.
            alt = name.substring(0, 1).uppercase(Locale.getDefault()) + name.substring(1).replace("_", " ")
        }

        label = alt
        systemName = if(!isHeader) {
            "$parent/$name"
        } else {
            name
        }
    }
}
