/*
 * Plays one feed card's video at a time through a single ExoPlayer, optionally preceded by an IMA
 * pre-roll ad whose tag carries a PAL nonce, and reports playback to analytics and to registered
 * listeners. setCard tears down any previous playback, then asynchronously loads a nonce manager
 * and hands off to startAd, which builds the ads loader, player and media item and wires the
 * player callbacks. A coroutine started by resumePlayer polls the player every second to save
 * progress and fire percentage milestones. All state lives in this singleton, so a new setCard or
 * releasePlayer ends the previous playback and drops every listener.
 */
package com.callavia.android.mediaplayer

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.pal.ConsentSettings
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.AppController
import com.callavia.android.config.AppConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.feed.model.Card
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * VideoPlayer implementation for video playback.
 * Uses Media3 ExoPlayer and IMA SDK.
 */
object VideoPlayer {

    /**
     * Card being played; cleared on release, so analytics helpers fall back to empty strings when
     * it is null.
     */
    private var card: Card? = null
    private var player: ExoPlayer? = null
    private val listeners = ArrayList<PlayerListener>()
    /**
     * Last computed content progress as a whole percentage from 0 to 100, compared against the
     * previous tick to fire each milestone once.
     */
    private var playerProgress = 0
    /**
     * Player position in milliseconds at the last progress save; reset on release so a new card
     * saves from zero.
     */
    private var lastSavedProgress = 0L
    /**
     * Once-a-second polling coroutine that runs while content plays; cancelled on pause, on end
     * and on release.
     */
    private var tracker: Job? = null
    private var imaAdsLoader: ImaAdsLoader? = null
    /**
     * Incremented by every release, so a nonce callback that finishes after another setCard or
     * releasePlayer sees a different value and is ignored.
     */
    private var loadGeneration = 0
    /**
     * Ensures the content-start handling in STATE_READY runs only once per playback; reset when
     * playback ends or the player is released.
     */
    private var contentStarted = false

    /**
     * Releases both players first, which also clears listeners, so callers must add listeners
     * after this call. The generation is read after releasePlayer has already incremented it.
     */
    fun setCard(card: Card, playerView: PlayerView, showAd: Boolean = true) {
        releasePlayer()
        AudioPlayer.releasePlayer()
        this.card = card
        val generation = loadGeneration

        val nonceRequest = NonceRequest.builder()
                .descriptionURL(card.resourceUrl)
                .iconsSupported(true)
                .playerType("ExoPlayer")
                .playerVersion("1.3.1")
                .sessionId(AppController.getSessionId())
                .videoPlayerHeight(Utility.convertPixelsToDp(playerView.layoutParams.height))
                .videoPlayerWidth(Utility.deviceWidth())
                .willAdAutoPlay(true)
                .willAdPlayMuted(true)
                .build()

        val consentSettings = ConsentSettings.builder()
                .allowStorage(false)
                .build()

        // Ads are skipped when the caller opts out or the user has the ad-free experience.
        val useAd = showAd && !UserProfile.isAdsFreeExperience

        // A nonce failure still starts playback, just without a nonce manager, so its PAL signals
        // are skipped and no nonce is added to the ad tag.
        NonceLoader(playerView.context, consentSettings).loadNonceManager(nonceRequest)
                .addOnSuccessListener { nonceManager ->
                    if (generation == loadGeneration) startAd(playerView, nonceManager, useAd)
                }
                .addOnFailureListener {
                    if (generation == loadGeneration) startAd(playerView, null, useAd)
                }
    }

    /**
     * Builds the IMA loader and the player together because the media source factory inserts ads
     * through this loader; content analytics start from the ad callbacks and the player listener
     * below.
     */
    private fun startAd(playerView: PlayerView, nonceManager: NonceManager?, showAd: Boolean) {
        val adsLoader = ImaAdsLoader.Builder(playerView.context)
                .setAdEventListener { adEvent ->
                    if (adEvent.type == AdEvent.AdEventType.COMPLETED
                            || adEvent.type == AdEvent.AdEventType.SKIPPED) {
                        // Content follow-up runs after the ad finishes, whether it completed or
                        // was skipped; ad errors take the same path.
                        startVideo(nonceManager)
                    }

                    if (adEvent.type == AdEvent.AdEventType.TAPPED) {
                        nonceManager?.sendAdClick()
                    }

                    if (adEvent.type == AdEvent.AdEventType.LOADED) {
                        AnalyticsCollector.loadPreRollAdData(AppConfig.videoAdUnit, card?.title ?: "")

                        // Makes sure playback starts once an ad has loaded.
                        player?.playWhenReady = true
                    }
                }
                .setAdErrorListener {
                    it.error.printStackTrace()
                    startVideo(nonceManager)
                }
                .build()
        imaAdsLoader = adsLoader

        val mediaSourceFactory = DefaultMediaSourceFactory(
                DefaultDataSource.Factory(playerView.context))
                .setLocalAdInsertionComponents({ adsLoader }, playerView)
        player = ExoPlayer.Builder(playerView.context)
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
        // The loader must be bound to the player before the media item is prepared, or the ad tag
        // cannot be played.
        adsLoader.setPlayer(player)

        AnalyticsCollector.sendSegmentEvent("Video Playback Started", getSegmentProperties())
        AnalyticsCollector.loadNielsenChannelInfo(card?.resourceUrl ?: "")

        playerView.useController = true
        playerView.controllerAutoShow = true
        playerView.setShowSubtitleButton(true)
        playerView.setControllerHideDuringAds(false)
        playerView.player = player

        // Build the content URL and the ad tag URL, appending the PAL nonce when available
        val dp = Utility.convertPixelsToDp(playerView.layoutParams.height)
        val contentUrl = Utility.getUrlWithKey(card?.resourceUrl ?: "", AppConfig.videoAdParams,
                card, dp)
        var adTagUri = Uri.parse(Utility.getUrlWithKey(AppConfig.videoAdUnit,
                AppConfig.videoAdParams, card, dp))
        // The nonce is sent as the paln query parameter, and only when it is non-empty.
        nonceManager?.nonce?.let {
            if (it.isNotEmpty()) {
                adTagUri = Uri.parse(adTagUri.toString() + "&paln=" + it)
            }
        }

        // Create a MediaItem for the content.
        val mediaItemBuilder = MediaItem.Builder()
                .setUri(Uri.parse(contentUrl))
        // Without an ads configuration the player starts the content URL directly and the IMA
        // loader never requests an ad.
        if (showAd) {
            // Set the ad tag on the media item.
            mediaItemBuilder.setAdsConfiguration(
                    MediaItem.AdsConfiguration.Builder(adTagUri).build())
        }

        // The content media item
        player?.setMediaItem(mediaItemBuilder.build())


        player?.prepare()
        player?.playWhenReady = true
        player?.addListener(object : Player.Listener {

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Pause and resume side effects apply only to content, so they are skipped while
                // an ad plays or when no player exists.
                if (player?.isPlayingAd != false) return

                if (playWhenReady) {
                    resumePlayer()
                } else {
                    pausePlayer()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // A replay after the end starts the content again.
                    contentStarted = false
                    // Completion work runs one second after the end state, on the main thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(1000)

                        AnalyticsCollector.stopNielsen()
                        AnalyticsCollector.endNielsen()
                        tracker?.cancel()

                        nonceManager?.sendPlaybackEnd()

                        PromptConfig.actionTriggered(PromptConfig.ACTION_VIDEO_COMPLETED, playerView.activity())

                        // Iterates over a copy so an onCompleted handler can add or remove
                        // listeners without a concurrent modification error.
                        for (listener in listeners.toList()) {
                            listener.onCompleted()
                        }
                        AnalyticsCollector.sendSegmentEvent("Video playback completed",
                                getSegmentProperties())
                    }
                }

                if (playbackState == Player.STATE_READY) {
                    // Runs only for the first ready state of content in each playback; readiness
                    // after a seek or rebuffer returns here.
                    if (player?.isPlayingAd != false || contentStarted) return
                    contentStarted = true

                    nonceManager?.sendPlaybackStart()

                    AnalyticsCollector.sendSegmentEvent("Video Content Started",
                            getSegmentProperties())


                    for (listener in listeners) {
                        listener.onReady()
                    }

                    if (player?.playWhenReady == true) resumePlayer()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                error.printStackTrace()

                AnalyticsCollector.stopNielsen()

                for (listener in listeners) {
                    listener.onError(error)
                }
            }
        })

        // Forwards touches to PAL only while an ad plays. Returning false leaves the event
        // unconsumed, so the PlayerView still handles it.
        playerView.setOnTouchListener { view, motionEvent ->
            view.performClick()
            if (player?.isPlayingAd == true && nonceManager != null) {
                nonceManager.sendAdTouch(motionEvent)
            }
            return@setOnTouchListener false
        }
    }

    fun pauseVideo() {
        player?.playWhenReady = false
    }

    /**
     * Takes seconds and converts them to the milliseconds ExoPlayer expects, so 90 seeks to 90000
     * ms.
     */
    fun seekTo(progress: Int) {
        player?.seekTo(progress * 1000L)
    }

    /**
     * Called when an ad completes, is skipped or fails. It reports Nielsen metadata using the
     * current duration (0 if there is no player) and resets the Nielsen playhead to zero.
     */
    private fun startVideo(nonceManager: NonceManager?) {
        card?.apply {
            // send Nielsen metadata
            AnalyticsCollector.loadNielsenMetaData(this, player?.duration ?: 0L)
        }

        AnalyticsCollector.setNielsenPlayHeadPosition(0)

        nonceManager?.sendPlaybackStart()

        for (listener in listeners) {
            listener.onReady()
        }
    }

    private fun pausePlayer() {
        player?.pause()

        AnalyticsCollector.stopNielsen()

        for (listener in listeners) {
            listener.onPaused()
        }

        tracker?.cancel()
    }

    /**
     * Cancels any earlier tracker first, so repeated resumes never leave two polling loops
     * running.
     */
    private fun resumePlayer() {
        tracker?.cancel()
        tracker = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                trackVideo()
                delay(1000)
            }
        }

        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())

        for (listener in listeners) {
            listener.onResumed()
        }
    }

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    /**
     * Fires onReleased to current listeners and then removes them all, so listeners never carry
     * over to the next card.
     */
    fun releasePlayer() {
        if (player != null) {
            AnalyticsCollector.stopNielsen()
            AnalyticsCollector.endNielsen()
        }

        card = null
        loadGeneration++
        contentStarted = false
        lastSavedProgress = 0L
        player?.release()
        player = null
        imaAdsLoader?.release()
        imaAdsLoader = null
        tracker?.cancel()

        for (listener in listeners) {
            listener.onReleased()
        }

        listeners.clear()
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    /**
     * Returns early while the duration is unknown or not positive, which also guards the
     * percentage division. For example, position 30000 ms with duration 120000 ms gives 25, so the
     * 25% events fire once on the tick that crosses it.
     */
    private suspend fun trackVideo() {
        if ((player?.duration ?: 0L) <= 0L) return

        // Save Progress every 10 seconds
        if (player!!.currentPosition - lastSavedProgress >= 10 * 1000) {
            Utility.trackVideoPlayingAPI(card?.uuid ?: "", player!!.currentPosition)
            lastSavedProgress = player!!.currentPosition
        }

        val lastPlayerProgress = playerProgress
        playerProgress = ((player!!.currentPosition * 100) / player!!.duration).toInt()
        // The Nielsen playhead in whole seconds is updated only when the percentage changes, which
        // is roughly every hundredth of the duration.
        if (player!!.currentPosition > 0 && lastPlayerProgress != playerProgress) {
            AnalyticsCollector.setNielsenPlayHeadPosition(
                (player!!.currentPosition / 1000).toInt()
            )
        }

        // Exact equality is used here; if a seek jumps past 10 or 100 without a tick landing on
        // it, that event is not sent.
        if (playerProgress == 10 && lastPlayerProgress < 10) {
            AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
        }

        if (playerProgress >= 25 && lastPlayerProgress < 25) {
            AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(25))
            AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
        }

        if (playerProgress >= 50 && lastPlayerProgress < 50) {
            AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(50))
            AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
        }

        if (playerProgress >= 75 && lastPlayerProgress < 75) {
            AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(75))
            AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
        }

        if (playerProgress == 100 && lastPlayerProgress < 100) {
            AnalyticsCollector.sendSegmentEvent("Video Content Completed", getSegmentProperties())
        }
    }

    /**
     * Firebase progress payload. Times are formatted from milliseconds, and progress is the
     * milestone value passed in, not the current percentage.
     */
    private fun getFirebaseProperties(progress: Int): Bundle {
        val bundle = Bundle()
        bundle.putString("video_current_time", Utility.formatMillis(player?.currentPosition ?: 0))
        bundle.putString("video_uuid", card?.uuid ?: "")
        bundle.putString("video_duration", Utility.formatMillis(player?.duration ?: 0))
        bundle.putInt("video_percent", progress)
        bundle.putString("video_provider", card?.provider ?: "")
        bundle.putString("video_title", card?.title ?: "")
        bundle.putString("video_url", card?.resourceUrl ?: "")
        bundle.putString("visible", "YES")
        return bundle
    }

    /**
     * Segment payload. Positions are converted from milliseconds, and a resource URL containing
     * .m3u8 marks the video as a livestream.
     */
    private fun getSegmentProperties(): JsonObject = Builders.buildJsonObject {
        it.put("session_id", card?.uuid ?: "")
            .put("content_asset_id", card?.uuid ?: "")
            .put("content_pod_id", "")
            .put("position", Utility.convertMillisToSec(player?.currentPosition ?: 0))
            .put("total_length", Utility.convertMillisToSec(player?.duration ?: 0))
            .put("title", card?.title ?: "")
            .put("description", card?.summary ?: "")
            .put("keywords", card?.keywords ?: "")
            .put("airdate", card?.pubDate ?: "")
            .put("visible", true)
            .put("video_player", "native")
            .put("livestream", card?.resourceUrl?.contains(".m3u8") ?: false)
    }

    /**
     * Read-only access to the current player; null before startAd runs and after release.
     */
    val exoPlayer: ExoPlayer? get() = player

    /**
     * All callbacks default to no-ops, so implementers override only the events they need.
     */
    interface PlayerListener {
        fun onReady() {}
        fun onPaused() {}
        fun onResumed() {}
        fun onCompleted() {}
        fun onError(error: Exception) {}
        fun onReleased() {}
    }
}
