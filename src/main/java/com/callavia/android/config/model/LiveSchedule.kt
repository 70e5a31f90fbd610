/*
 * One scheduled live slot with its begin, end, title, key and URL.
 */
package com.callavia.android.config.model

data class LiveSchedule(val end: String, val title: String, val begin: String, val key: String, val url: String)
