/*
 * Holds the main screen's shared state as LiveData: weather lists, live-video and banner flags,
 * the audio card queue, pending fragment requests and the logged-in flag. Background coroutines
 * update that state with postValue. Construction starts two repeating loops in viewModelScope: a
 * once-a-minute poll of the alert banner flags, and a five-minute timer that posts a refresh event
 * on EventBus and rearms itself. The live player is built lazily by setLiveVideo, whose listener
 * starts or cancels a position-tracking job as playback starts and stops. stopLiveVideo releases
 * the player so it can be built again.
 */
package com.callavia.android.mainactivity

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.AnalyticsCollector
import com.callavia.android.config.AppConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.user.UserRepository
import com.callavia.android.utilities.Utility
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.greenrobot.eventbus.EventBus

@HiltViewModel
class MainViewModel @Inject constructor(
    private val weatherRepository: WeatherRepository,
    private val notificationRepository: NotificationRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val _dailyWeather = MutableLiveData<List<DailyWeather>>()
    val dailyWeather: LiveData<List<DailyWeather>>
        get() = _dailyWeather

    private val _hourlyWeather = MutableLiveData<List<HourlyWeather>>()
    val hourlyWeather: LiveData<List<HourlyWeather>>
        get() = _hourlyWeather

    val zipcode = MutableLiveData("")

    private val _showLiveVideo = MutableLiveData(false)
    val showLiveVideo: LiveData<Boolean>
        get() = _showLiveVideo

    private val _showLiveBanner = MutableLiveData(false)
    val showLiveBanner: LiveData<Boolean>
        get() = _showLiveBanner

    /**
     * Playback queue replaced by setAudioPlayer. The position of audioCardPlaying in this list
     * decides what playNextCard and hasMoreAudioCards do.
     */
    val audioCards: MutableList<Card> = mutableListOf()

    private val _audioCardPlaying = MutableLiveData<Card>()
    val audioCardPlaying: LiveData<Card>
        get() = _audioCardPlaying

    /**
     * Null until setLiveVideo builds it and again after stopLiveVideo; livePlayer exposes it
     * read-only.
     */
    private var player: ExoPlayer? = null
    val livePlayer: ExoPlayer?
        get() = player
    /**
     * Job of the tracking loop started when playWhenReady turns true; it is cancelled on pause and
     * on stop.
     */
    private var tracker: Job? = null
    /**
     * Last whole-second position reported, so trackVideo reports only when the second changes.
     */
    private var liveVideoProgress = 0
    private var refreshTimer : Job? = null

    private val _showFragment = MutableLiveData<Pair<String, Any>>()
    val showFragment: LiveData<Pair<String, Any>>
        get() = _showFragment

    /**
     * Replaces the pending pair with null so an observer that attaches later receives null rather
     * than the old request.
     */
    fun fragmentShown() {
        _showFragment.postValue(null)
    }

    /**
     * args defaults to Unit when the fragment needs none.
     */
    fun openFragment(tag: String, args: Any = Unit) {
        _showFragment.postValue(Pair(tag, args))
    }

    private val _userLoggedIn = MutableLiveData(false)
    val userLoggedIn: LiveData<Boolean>
        get() = _userLoggedIn

    /**
     * Both loops run in viewModelScope and end only when the ViewModel is cleared.
     */
    init {
        runLiveVideoCheck()
        resetRefreshTimer()
    }

    /**
     * Hourly weather is loaded once up front when weatherBug is true; otherwise it is loaded per
     * weather block. Daily weather is fetched once per weather block. So two weather blocks with
     * weatherBug false launch two daily and two hourly requests, each posting to the same
     * LiveData.
     */
    fun loadWeatherIfNeeded(blocks: List<Block>, weatherBug: Boolean) {
        if (weatherBug) {
            getHourlyWeather(AppConfig.zipcode)
        }

        for (block in blocks) {
            if (block.isWeather) {
                getDailyWeather(AppConfig.zipcode)
                if (!weatherBug)
                    getHourlyWeather(AppConfig.zipcode)
            }
        }
    }

    /**
     * Uses the given zipcode instead of AppConfig.zipcode.
     */
    fun loadWeather(zipcode: String) {
        getDailyWeather(zipcode)
        getHourlyWeather(zipcode)
    }

    /**
     * Cancelling first keeps a single pending timer. Each firing posts the event and calls this
     * again to rearm, so the event repeats every five minutes until the scope ends.
     */
    fun resetRefreshTimer() {
        refreshTimer?.cancel()
        refreshTimer =
            viewModelScope.launch(Dispatchers.Main) {
                delay(300000) // 5 min timer to refresh the topic and feed data
                EventBus.getDefault().post("refresh_data")
                resetRefreshTimer()
            }
    }

    /**
     * Runs on IO, so it must use postValue. A failed fetch is printed and recorded to Crashlytics
     * and leaves the previous list in place; getHourlyWeather below does the same.
     */
    private fun getDailyWeather(zipcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _dailyWeather.postValue(weatherRepository.getDailyWeather(zipcode))
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun getHourlyWeather(zipcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _hourlyWeather.postValue(weatherRepository.getHourlyWeather(zipcode))
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Does nothing unless selectedCard is in cards. Otherwise the queue's contents are replaced
     * with the elements of cards and the selected card is posted as playing.
     */
    fun setAudioPlayer(cards: List<Card>, selectedCard: Card) {
        if (cards.isNullOrEmpty() || cards.contains(selectedCard).not())
            return
        audioCards.clear()
        audioCards.addAll(cards)

        _audioCardPlaying.postValue(selectedCard)
    }

    /**
     * With three cards and the second playing, position 1 < 2, so the third card is posted. With
     * the third playing, 2 is not below 2, so the shared player is released. If the playing card
     * is absent, indexOf gives -1 and the first card is posted.
     */
    fun playNextCard() {
        val position = audioCards.indexOf(audioCardPlaying.value)
        if (position < audioCards.size - 1) {
            _audioCardPlaying.postValue(audioCards[position + 1])
        } else {
            AudioPlayer.releasePlayer()
        }
    }

    /**
     * Only switches to a card already in the queue.
     */
    fun playCard(card: Card) {
        if (audioCards.isNullOrEmpty() || audioCards.contains(card).not())
            return
        _audioCardPlaying.postValue(card)
    }

    /**
     * Uses the same index test as playNextCard, so it is true exactly when playNextCard would post
     * a card rather than release the player.
     */
    fun hasMoreAudioCards(): Boolean {
        val position = audioCards.indexOf(audioCardPlaying.value)
        return position < audioCards.size - 1
    }

    /**
     * With no saved topics, every main section title is returned in config order. Otherwise saved
     * topics keep their saved order, and any topic that matches no main section title is dropped.
     */
    fun getFavoriteTopics(): List<String> {
        val favorites = mutableListOf<String>()
        if (Prefs.getSavedTopics().isEmpty()) {
            AppConfig.mainSectionTopics.forEach {
                favorites.add(it.title)
            }
        } else {
            Prefs.getSavedTopics().forEach { topic ->
                for (section in AppConfig.mainSectionTopics) {
                    if (section.title == topic) {
                        favorites.add(topic)
                        break
                    }
                }
            }
        }
        return favorites
    }

    /**
     * Re-reads the banner flags every 60 seconds, so the live video and banner show or hide
     * without a restart.
     */
    private fun runLiveVideoCheck() {
        viewModelScope.launch {
            while (true) {
                _showLiveVideo.postValue(AppConfig.alertBanner.showLivePlayer())
                _showLiveBanner.postValue(AppConfig.alertBanner.showLiveBanner())
                delay(60000)
            }
        }
    }

    /**
     * Returns early once a player exists, so stopLiveVideo must run before a new player can be
     * built. The 5000 ms live target offset and the 1.02 maximum speed let the player stay near
     * the live edge by speeding up slightly.
     */
    fun setLiveVideo(context: Context, height: Int) {
        if (player != null) return
        val alertBanner = AppConfig.alertBanner
        val nielsenData = alertBanner.url
        AnalyticsCollector.loadNielsenChannelInfo(nielsenData)
        player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(context)
                    .setLiveTargetOffsetMs(5000)
            )
            .build()

        // The card carries the banner label to the URL builder and to the analytics metadata sent
        // once the player is ready.
        val card = Card(alertBanner.labelText)
        val urlFinal = Utility.getUrlWithKey(alertBanner.url, AppConfig.videoAdParams, card, height)

        val mediaItem = MediaItem.Builder()
            .setUri(urlFinal)
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setMaxPlaybackSpeed(1.02f)
                    .build()
            )
            .build()
        player?.setMediaItem(mediaItem)
        // Starts muted; playLiveVideoSound raises the volume later.
        player?.volume = 0F
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Log.e("LivePlayer", "Error")
                error.printStackTrace()
                AnalyticsCollector.stopNielsen()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    ExoPlayer.STATE_READY -> {
                        AnalyticsCollector.loadNielsenMetaData(card, player?.duration ?: 0)
                    }
                    ExoPlayer.STATE_ENDED -> {
                        AnalyticsCollector.endNielsen()
                    }
                }
            }

            // Each start cancels any earlier tracker before launching a new loop, so at most one
            // tracking loop runs. Pausing cancels it and stops the analytics session.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady) {
                    tracker?.cancel()
                    tracker = viewModelScope.launch(Dispatchers.Main) {
                        while (true) {
                            trackVideo()
                        }
                    }
                } else {
                    tracker?.cancel()
                    AnalyticsCollector.stopNielsen()
                }
            }
        })
        player?.playWhenReady = true
    }

    /**
     * Waits one second before unmuting and resuming. If the player was released in the meantime,
     * the null-safe calls do nothing.
     */
    fun playLiveVideoSound() {
        viewModelScope.launch {
            delay(1000)
            player?.volume = 1F
            player?.playWhenReady = true
        }
    }

    fun pauseLiveVideo() {
        player?.pause()
    }

    /**
     * Cancels tracking before releasing, then clears the reference so setLiveVideo can build a
     * fresh player.
     */
    fun stopLiveVideo() {
        tracker?.cancel()
        player?.let {
            it.release()
            AnalyticsCollector.endNielsen()
        }
        player = null
    }

    /**
     * The device token is registered with the backend only until a registration succeeds; the
     * token is then saved in Prefs, and later calls go straight to subscribing with it. A failed
     * registration reports false without subscribing. Any exception also reports false, and the
     * local topic list changes only on success.
     */
    fun subscribeToNotifications(topic: NotificationTopic, listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                if (!Prefs.isFirebaseTokenRegistered()) {
                    val token = FirebaseMessaging.getInstance().token.await()
                    val isSuccess = notificationRepository.registerFirebaseToken(token)
                    if (isSuccess) {
                        Prefs.setFirebaseToken(token)
                    } else {
                        listener(false)
                        return@launch
                    }
                }

                val isSuccess =
                    notificationRepository.subscribe(Prefs.getFirebaseToken(), topic.id)
                if (isSuccess) {
                    NotificationConfig.addSubscribedTopic(topic)
                }

                listener(isSuccess)
            } catch (e: Exception) {
                e.printStackTrace()
                listener(false)
            }
        }
    }

    /**
     * Uses the stored token without registering first; the local topic list changes only on
     * success.
     */
    fun unSubscribeFromNotifications(topic: NotificationTopic, listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val isSuccess = notificationRepository.unsubscribe(
                    Prefs.getFirebaseToken(),
                    topic.id
                )
                if (isSuccess) {
                    NotificationConfig.removeSubscribedTopic(topic)
                }

                listener(isSuccess)
            } catch (e: Exception) {
                e.printStackTrace()
                listener(false)
            }
        }
    }

    /**
     * Reports the play head in whole seconds, only while duration is positive and the second has
     * changed. For example, a position of 12900 ms gives 12, which is skipped if 12 was already
     * sent. The one-second delay paces the caller's loop.
     */
    suspend fun trackVideo() {
        var videoProgress = 0
        player?.let {
            videoProgress = (it.currentPosition / 1000).toInt()

            if (it.duration > 0 && liveVideoProgress != videoProgress) {
                liveVideoProgress = videoProgress
                AnalyticsCollector.setNielsenPlayHeadPosition(liveVideoProgress)
            }
            delay(1000)
        }
    }
}
