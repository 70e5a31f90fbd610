/*
 * Describes one tab by its title, type string and URL.
 */
package com.callavia.android.config.model

data class TabSettings(val title: String, val type: String, val url: String)
