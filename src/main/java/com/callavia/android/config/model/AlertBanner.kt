/*
 * Holds one live-banner setup and derives from it which stream to play, the banner and label
 * colors, and whether the banner and the video player should appear.
 */
package com.callavia.android.config.model

import com.callavia.android.utilities.Utility

/**
 * The feed's live banner. Colors arrive as hex strings; scheduleList is filled from the feed.
 */
data class AlertBanner(
    val feed: String,
    val url: String,
    val audioUrl: String,
    val background: String,
    val color: String,
    val text: String,
    val labelText: String,
    val labelColor: String,
    val labelBackground: String,
    val inactiveText: String,
    val inactiveColor: String,
    val inactiveBackground: String,
    val videoPlayer: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; a copy
     * starts with an empty list.
     */
    val scheduleList: MutableList<LiveSchedule> = mutableListOf()
    val isAudio get() = audioUrl.isNotEmpty()
    val liveStreamUrl get() = if (isAudio) audioUrl else url
    val backgroundColor get() = Utility.parseColor(background)
    val textColor get() = Utility.parseColor(color)
    val labelTextColor get() = Utility.parseColor(labelColor)
    val labelBackgroundColor get() = Utility.parseColor(labelBackground)

    /**
     * Needs banner text and a stream, and an audio URL alone counts as a stream.
     */
    fun showLiveBanner() = text.isNotEmpty() && liveStreamUrl.isNotEmpty()

    /**
     * Checks url, not liveStreamUrl.
     */
    fun showLivePlayer() = videoPlayer == "enabled" && url.isNotEmpty()
}
