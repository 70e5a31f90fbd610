package com.callavia.bloxsdk.Model.Editorial

/**
 * The kinds of editorial asset; key is the "type" value of the asset JSON. A value that is not
 * known gives UNKNOWN.
 */
enum class BLOXAssetType(val key: String) {
    ARTICLE("article"), IMAGE("image"), COLLECTION("collection"), HTML("html"), PDF("pdf"), TABLE("table"),
    AUDIO("audio"), LINK("link"), VIDEO("video"), POLL("poll"), YOUTUBE("youtube"), UNKNOWN("");

    companion object {
        /**
         * The match is exact and case-sensitive; "" also gives UNKNOWN, through UNKNOWN's own
         * empty key.
         */
        fun fromValue(value: String): BLOXAssetType = entries.firstOrNull { it.key == value } ?: UNKNOWN
    }
}
