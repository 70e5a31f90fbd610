/*
 * Wraps a single shared ExoPlayer for audio cards and fans its events out to registered listeners,
 * the Segment and Firebase analytics collectors, and a progress loop. setAudioCard releases
 * whatever was playing, clears the listener list, starts the tracking coroutine and prepares the
 * new item; the ExoPlayer listener then reports ready and ended states. The tracking coroutine
 * runs on the main dispatcher every 200 ms, pushing positions to listeners and firing milestone
 * analytics. Pause cancels that loop and resume starts a fresh one.
 */
package com.callavia.android.mediaplayer

import android.content.Context
import android.os.Bundle

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.feed.model.Card
import com.callavia.android.utilities.Utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

object AudioPlayer {

    // Audio listener interface
    interface PlayerListener {
        /**
         * Every callback has an empty default body, so an implementer overrides only the events it
         * needs.
         */
        fun onStartedLoading() {}
        fun onReady() {}
        fun onProgress(progress:Int) {}
        fun onPaused() {}
        fun onResumed() {}
        fun onCompleted() {}
        fun onNotificationDismissed() {}
        fun onReleased() {}
    }

    // Variables
    private var player: ExoPlayer? = null
    /**
     * The card being played. Analytics reads it and falls back to empty strings when it is null.
     */
    private var card: Card? = null
    private val listeners:MutableList<PlayerListener> = mutableListOf()
    /**
     * The coroutine running the progress loop. It is cancelled on pause and release and replaced
     * on resume.
     */
    private var tracker: Job? = null
    /**
     * The last whole percentage computed by trackAudio. Each pass compares the new value with this
     * one so a milestone fires only when it is crossed.
     */
    private var playerProgress = 0

    /**
     * When there is no player this reports 0, so callers cannot tell "no player" from "zero
     * length".
     */
    val duration: Long
        get() = player?.duration ?: 0L

    val isPlaying: Boolean
        get() = player?.isPlaying ?: false

    fun setAudioCard(card: Card, context: Context) {
        // Release any existing player or tracker
        releasePlayer()
        // VideoPlayer is released as well before a new audio card loads.
        VideoPlayer.releasePlayer()


        // Save the card
        this.card = card

        // Continuously tracks audio progress
        tracker = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                // trackAudio delays on every pass, so this loop suspends between updates even with
                // no player.
                trackAudio()
            }
        }


        // Any exception is printed and swallowed. The player may then stay null while the tracker
        // loop keeps running harmlessly.
        try {
            player = ExoPlayer.Builder(context).build()

            // Play the audio
            player?.playWhenReady = true
            // The MIME type is set explicitly rather than inferred from the URL.
            val mediaItem =  MediaItem.Builder().setUri(card.resourceUrl).setMimeType("audio/wav").build()
            this.player?.setMediaItem(mediaItem)
            this.player?.prepare()

            // Analytics
            AnalyticsCollector.sendSegmentEvent("Audio Playback Started", getProperties())


            // Notify listeners
            for (listener in listeners)
                listener.onStartedLoading()

            // This listener is attached after prepare() but on the same main thread, so it still
            // sees the first state change.
            this.player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)

                    if (playbackState == Player.STATE_READY) {
                        // Notify listeners
                        for (listener in listeners)
                            listener.onReady()


                        AnalyticsCollector.sendSegmentEvent("Audio Content Started", getProperties())
                        sendAudioFirebaseEvent(0)
                    }
                    else if (playbackState == Player.STATE_ENDED) {
                        // Analytics, while the player is still there: completing the last card releases it
                        sendAudioFirebaseEvent(100)
                        AnalyticsCollector.sendSegmentEvent("Audio Playback Completed", getProperties())

                        // Notify listeners (a copy, since the release clears them)
                        for (listener in listeners.toList())
                            listener.onCompleted()
                    }
                }
            })

        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Listeners must be added after setAudioCard, because setAudioCard calls releasePlayer, which
     * clears the list.
     */
    fun addListener(listener:PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener:PlayerListener) {
        listeners.remove(listener)
    }

    /**
     * Does nothing when no card is loaded.
     */
    fun togglePlayer() {
        player?.let {
            if (it.isPlaying)
                pausePlayer()
            else
                resumePlayer()
        }
    }

    /**
     * The progress value is taken as milliseconds, the same unit onProgress reports.
     */
    fun seekTo(progress:Int) {
        player?.seekTo(progress.toLong())
    }

    /**
     * For example, at 110000 ms in a 120000 ms track, 125000 is at least the duration, so the
     * player seeks to 120000.
     */
    fun seekForward() {
        player?.let {
            // Seek forward - set to end of audio if goes over the audio length
            if (it.currentPosition + (15 * 1000) >= it.duration)
                it.seekTo(it.duration)
            else
                it.seekTo(it.currentPosition + (15 * 1000))
        }

    }

    /**
     * For example, at 5000 ms the target is -10000, which is coerced to 0.
     */
    fun seekBack() {
        player?.let {
            // Seek backward - set to start of audio if goes below 0
            it.seekTo((it.currentPosition - (15 * 1000)).coerceAtLeast(0L))
        }
    }

    private fun pausePlayer() {
        pausePlayer(false)
    }

    /**
     * The flag only adds the onNotificationDismissed callbacks. Cancelling the tracker stops
     * progress updates until resumePlayer starts a new loop.
     */
    fun pausePlayer(dismissNotification:Boolean) {
        player?.pause()
        tracker?.cancel()

        // Notify listeners
        for(listener in listeners)
            listener.onPaused()

        if (dismissNotification) {
            // Notify listeners
            for(listener in listeners)
                listener.onNotificationDismissed()
        }

    }

    /**
     * Setting playWhenReady to true is how ExoPlayer resumes after pause().
     */
    private fun resumePlayer() {
        // Any existing tracker is cancelled first, so only one loop runs.
        player?.playWhenReady = true
        tracker?.cancel()
        tracker = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                trackAudio()
            }
        }

        // Notify listeners
        for(listener in listeners)
            listener.onResumed()
    }

    /**
     * Listeners are told first and then cleared. A listener that calls releasePlayer from
     * onReleased would change the list while it is being iterated.
     */
    fun releasePlayer() {
        card = null
        player?.release()
        player = null
        tracker?.cancel()

        // Notify listeners
        for(listener in listeners)
            listener.onReleased()

        listeners.clear()
    }

    /**
     * Coroutine to do consistent actions while audio plays.
     * - Sends progress broadcasts for updating seek bar every 0.2 seconds
     */
    private suspend fun trackAudio() {
        player?.let {
            // A duration that is zero or unset is skipped, which also avoids dividing by zero
            // below.
            if (it.duration > 0) {
                val progress = it.currentPosition.toInt()

                for(listener in listeners)
                    listener.onProgress(progress)

                val prevPlayerProgress = playerProgress
                // Segment and Firebase analytic logging
                playerProgress = it.currentPosition.toInt() * 100 / it.duration.toInt()

                // Each check fires only on the pass that crosses its threshold. A seek from 5% to
                // 60% fires the 10, 25 and 50 events together on one pass.
                if (playerProgress >= 10 && prevPlayerProgress < 10) {
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing", getProperties())
                }
                if (playerProgress >= 25 && prevPlayerProgress < 25) {
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing", getProperties())
                    sendAudioFirebaseEvent(25)
                }
                if (playerProgress >= 50 && prevPlayerProgress < 50) {
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing", getProperties())
                    sendAudioFirebaseEvent(50)
                }
                if (playerProgress >= 75 && prevPlayerProgress < 75) {
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing", getProperties())
                    sendAudioFirebaseEvent(75)
                }

                // This needs exactly 100. It only fires if a pass lands on the final position
                // before the player is released.
                if (playerProgress == 100 && prevPlayerProgress < 100) {
                    AnalyticsCollector.sendSegmentEvent("Audio Content Completed", getProperties())
                }
            }

        }
        // Delay in ms before repeating actions
        delay(200)
    }

    /**
     * Firebase analytics.  Events depend on the percentage that the audio has played.
     *
     * @param percentage = percentage that audio has played
     */
     private fun sendAudioFirebaseEvent(percentage:Int) {
        // Missing card fields are sent as empty strings. The times are formatted by
        // Utility.formatMillis from the live player.
        val bundle = Bundle().apply {
            putString("audio_current_time", Utility.formatMillis(player?.currentPosition))
            putString("audio_uuid", card?.uuid ?: "")
            putString("audio_duration", Utility.formatMillis(player?.duration))
            putInt("audio_percent", percentage)
            putString("audio_provider", card?.provider ?: "")
            putString("audio_title", card?.title ?: "")
            putString("audio_url", card?.resourceUrl ?: "")
            putString("visible", "YES")
        }

        // The percentage picks the event name: 0 sends audio_start, 100 sends audio_complete, and
        // anything else sends audio_progress.
        when(percentage) {
            0 -> AnalyticsCollector.sendFirebaseEvent("audio_start", bundle)
            100 -> AnalyticsCollector.sendFirebaseEvent("audio_complete", bundle)
            else -> AnalyticsCollector.sendFirebaseEvent("audio_progress", bundle)
        }
    }

    private fun getProperties():JsonObject {
        return Builders.buildJsonObject {
            // The card uuid fills both session_id and content_asset_id. Position and length are
            // converted from milliseconds by Utility.convertMillisToSec.
            it.put("session_id", card?.uuid?:"")
                .put("content_asset_id", card?.uuid ?: "")
                .put("content_pod_id", "")
                .put("position", Utility.convertMillisToSec(player?.currentPosition ?: 0L))
                .put("total_length", Utility.convertMillisToSec(player?.duration ?: 0L))
                .put("title", card?.title ?: "")
                .put("description", card?.summary ?: "")
                .put("keywords", card?.keywords ?: "")
                .put("airdate", card?.pubDate ?: "")
                .put("visible", true)
                .put("video_player","native")
                .put("livestream", false)
        }
    }
}
