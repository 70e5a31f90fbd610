/*
 * Exercises the video list, the live video block and the audio mini player through the home feed
 * under Robolectric, each test on its own copy of the data built by mediaData. mediaData puts the
 * given feed blocks first, can redirect the v1 video and add an alert banner, adds a second video
 * and an audio asset, and writes a generated WAV file that these assets play. Tests advance the
 * players' clock with AppDriver.passTime inside AppDriver.waitFor polls and read state from the
 * VideoPlayer and AudioPlayer objects and the MainViewModel. Because those objects and AppConfig's
 * cached banner outlive a test, clean and restore reset them by reflection and release calls. call
 * posts forms directly to the web service so that the marker test can seed and read video markers
 * outside the app.
 */
package com.callavia.android.video

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.AppDriver.shows
import com.callavia.android.AppDriver.tap
import com.callavia.android.config.AppConfig
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.mediaplayer.AudioPlayerReceiver
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.sections.DbUtil
import com.callavia.android.user.UserProfile
import com.callavia.android.videolist.CardDetailsBottomDialog
import com.callavia.android.videolist.VideoListActivity
import androidx.lifecycle.ViewModelProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * Captured when the test instance is built, before mediaData switches folders, so restore can
     * return to it.
     */
    private val original = AppDriver.data
    private val clip = "https://news-site.example/media/clip.wav"
    /** The server data's HLS playlists: v1.m3u8 names the variant v1-360.m3u8, which lists two WAV segments. */
    private val hls = "https://news-site.example/media/"
    private val video = "Highlights: Tigers clinch the title"

    /**
     * Sets the private cachedAlertBanner field of the AppConfig object by reflection. Passing null
     * drops a banner cached by an earlier test, such as the one liveData adds.
     */
    private fun banner(value: Any?) = AppConfig::class.java.getDeclaredField("cachedAlertBanner").apply { isAccessible = true }.set(AppConfig, value)

    /**
     * Also zeroes VideoPlayer's private lastSavedProgress, so progress saved in one test does not
     * carry into the next.
     */
    @Before fun clean() { banner(null); VideoPlayer::class.java.getDeclaredField("lastSavedProgress").apply { isAccessible = true }.setLong(VideoPlayer, 0L) }

    /**
     * Releases both shared players, clears the banner and switches back to the folder captured in
     * original.
     */
    @After fun restore() { VideoPlayer.releasePlayer(); AudioPlayer.releasePlayer(); banner(null); AppDriver.useData(original) }

    /**
     * A 60-second WAV file of G.711 mu-law silence, made here rather than kept in the data. No decoder
     * plays mu-law under Robolectric, so the players run on their own clock, which [play] advances.
     */
    private fun wav(f: File, seconds: Int = 60) {
        // One byte per sample at 8000 samples per second, so the default 60 seconds gives 480,000
        // data bytes.
        val data = 8000 * seconds
        val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // Builds the 44-byte RIFF header. The RIFF size is 36 plus the data length (480,036 for 60
        // seconds). It is followed by a 16-byte fmt chunk: format code 7, one channel, 8000 Hz,
        // 8000 bytes per second, block align 1 and 8 bits per sample. The header ends with the
        // data chunk length.
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(7).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(data)
        f.parentFile.mkdirs()
        // Writes the header, then the data bytes, each set to -1 (0xFF).
        f.outputStream().use { it.write(b.array()); it.write(ByteArray(data) { -1 }) }
    }

    /**
     * A copy of the data folder with [blocks] first in the home feed, an audio asset, a second video, the video v1
     * streaming [videoUrl] and the clip file served under /media/.
     */
    private fun mediaData(vararg blocks: String, videoUrl: String = clip, alert: String? = null): File {
        val dir = Files.createTempDirectory("media-data").toFile()
        original.toFile().copyRecursively(dir)
        // The zallerio home feed index; the new blocks go ahead of its existing ones.
        val index = File(dir, "feeds/zallerio/index.json")
        val feed = JSONObject(index.readText())
        val list = feed.getJSONObject("asset_feed").getJSONArray("blocks")
        // [blocks] keep their given order, and the old blocks follow in theirs.
        val all = JSONArray(); blocks.forEach { all.put(JSONObject(it)) }
        for (i in 0 until list.length()) all.put(list.get(i))
        feed.getJSONObject("asset_feed").put("blocks", all)
        // Set only when alert is given; it replaces any alert_banner already present.
        alert?.let { feed.put("alert_banner", JSONObject(it)) }
        index.writeText(feed.toString())
        val articles = File(dir, "articles.json")
        // Replaces every occurrence of the v1 playlist address in the raw text before parsing, so
        // v1 plays [videoUrl]. By default that is the generated clip.
        val assets = JSONArray(articles.readText().replace("https://news-site.example/media/v1.m3u8", videoUrl))
        // v2 also plays the clip and gives the video list a second item to move on to.
        assets.put(JSONObject("""{"id":"v2","type":"video","title":"Post-game interviews","start_time":"2024-06-03T21:30:00-05:00","access":"free","flags":["video"],
            "summary":"The players talk.","source":"The Daily Example","resource_url":"$clip","duration":60,"tags":{"keyword":["baseball"],"section":["sports"]},"content":[]}"""))
        assets.put(JSONObject("""{"id":"au1","type":"audio","title":"Morning briefing","start_time":"2024-06-04T06:00:00-05:00","access":"free","flags":[],
            "summary":"The day's news in one minute.","source":"The Daily Example","resource_url":"$clip","tags":{"keyword":["podcast"],"section":["news"]},"content":[]}"""))
        articles.writeText(assets.toString())
        wav(File(dir, "feeds/media/clip.wav"))
        // The switch comes last, so the app sees the finished files on its next request.
        AppDriver.useData(dir.toPath())
        return dir
    }

    private val w = "https://news-site.example/tncms/webservice/v1/"

    /**
     * POSTs the fields joined by "&", encoding only the values, and returns the body as text. An
     * HTTP error status makes inputStream throw, which fails the test.
     */
    private fun call(path: String, vararg form: Pair<String, String>): String {
        val c = URL(w + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { o -> o.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun videoListPlaysItsHlsStreamGoesFullScreenAndBookmarksFromDetails() {
        // v1 streams the HLS playlist here instead of the clip.
        mediaData("""{"id":"vids","title":"Videos","style":"video_slider","query":{"t":"video","l":4}}""", videoUrl = hls + "v1.m3u8")
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, video)
        val list = AppDriver.follow<VideoListActivity>()
        assertTrue(shows(list.window.decorView, video))
        // Each poll advances the player clock by 100 ms and stops once the ExoPlayer is ready.
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); VideoPlayer.exoPlayer?.playbackState == Player.STATE_READY })
        assertTrue(VideoPlayer.exoPlayer!!.playWhenReady)
        // past the first five-second segment, into the second
        assertTrue(AppDriver.waitFor { AppDriver.passTime(500); VideoPlayer.exoPlayer!!.currentPosition > 5000 })
        // Full screen asks for landscape. The back press afterwards only leaves full screen, so
        // the activity stays open and the orientation returns to unspecified.
        list.findViewById<View>(R.id.ivFullScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.requestedOrientation)
        list.onBackPressed()
        assertFalse(list.isFinishing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, list.requestedOrientation)
        list.findViewById<View>(R.id.clDescription).performClick()
        // The details sheet is a fragment tagged "card"; its view exists only once the fragment is
        // created, hence the wait.
        AppDriver.waitFor { list.supportFragmentManager.findFragmentByTag("card")?.view != null }
        val details = list.supportFragmentManager.findFragmentByTag("card") as CardDetailsBottomDialog
        assertTrue(AppDriver.texts(details.requireView()).contains("Watch the ninth-inning rally."))
        details.requireView().findViewById<View>(R.id.ivBookmark).performClick()
        // The sheet's bookmark button stores v1 through DbUtil.
        assertTrue(DbUtil.isBookmarked("v1"))
        // a rotation keeps the sheet with its card
        val rotated = AppDriver.rotate(list)
        // The new activity's fragment manager must hold the sheet again under the same tag, with
        // the same card text.
        AppDriver.waitFor { rotated.supportFragmentManager.findFragmentByTag("card")?.view != null }
        assertTrue(AppDriver.texts(rotated.supportFragmentManager.findFragmentByTag("card")!!.requireView()).contains("Watch the ninth-inning rally."))
    }

    @Test
    fun videoListMovesOnToTheNextVideoWhenOneEnds() {
        // With the default address, v1 and v2 both play the 60-second clip.
        mediaData("""{"id":"vids","title":"Videos","style":"video_slider","query":{"t":"video","l":4}}""")
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, video)
        val list = AppDriver.follow<VideoListActivity>()
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); VideoPlayer.exoPlayer?.playbackState == Player.STATE_READY })
        // Advances 5 seconds per poll until v1's clip ends and the title changes to v2's. The
        // player must then become ready again for the new item.
        assertTrue(AppDriver.waitFor(30_000) { AppDriver.passTime(5000); list.findViewById<TextView>(R.id.tvTitle).text == "Post-game interviews" })
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); VideoPlayer.exoPlayer?.playbackState == Player.STATE_READY })
    }

    @Test
    fun lastAudioCardPlayedToItsEndClosesThePlayer() {
        mediaData("""{"id":"pods","title":"Podcasts","style":"audio_slider","query":{"t":"audio","l":4}}""")
        // Granted before start so the audio player's notification can be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, "Morning briefing")
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); AudioPlayer.isPlaying })
        // When the clip of the last card in the block ends, the mini player row is hidden and
        // AudioPlayer.duration reads 0.
        assertTrue(AppDriver.waitFor(30_000) { AppDriver.passTime(5000); main.findViewById<View>(R.id.rlAudio).visibility == View.GONE })
        assertEquals(0L, AudioPlayer.duration)
    }

    @Test
    fun videoWhoseStreamCannotLoadShowsTheMessage() {
        // v1 points at an address the player cannot load, so the player error surfaces as a toast.
        mediaData("""{"id":"vids","title":"Videos","style":"video_slider","query":{"t":"video","l":4}}""", videoUrl = "https://news-site.example/media/gone.mp4")
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, video)
        AppDriver.follow<VideoListActivity>()
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Source error", ShadowToast.getTextOfLatestToast())
    }

    /** The data with a live video block first and an alert banner that streams the HLS variant. */
    private fun liveData() = mediaData("""{"id":"live","title":"Live","style":"live_video"}""",
        alert = """{"feed":"","url":"${hls}v1-360.m3u8","text":"Council meeting live","label_text":"LIVE","background":"","color":"","video_player":"enabled"}""")

    @Test
    fun liveVideoBlockPlaysItsStream() {
        liveData()
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main.window.decorView, "Council meeting live"))
        // ViewModelProvider on the same activity returns the MainViewModel instance that the live
        // block uses.
        val model = ViewModelProvider(main)[MainViewModel::class.java]
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); model.livePlayer?.playbackState == Player.STATE_READY })
        // startsWith allows a query string after the variant address; the next test checks that
        // query string in full.
        assertTrue(model.livePlayer!!.currentMediaItem!!.localConfiguration!!.uri.toString().startsWith(hls + "v1-360.m3u8"))
        assertTrue(model.livePlayer!!.playWhenReady)
        assertTrue(AppDriver.waitFor { AppDriver.passTime(500); model.livePlayer!!.currentPosition > 0 })
    }

    @Test
    fun liveStreamAddressCarriesEveryConfiguredAdParameter() {
        val dir = liveData()
        // Sixteen entries, k1=v1 through k15=v15 plus a bare "npa", written into the feed setup as
        // video_ad_params before the app starts.
        val pairs = (1..15).map { "k$it=v$it" } + "npa"
        val index = File(dir, "feeds/zallerio/index.json")
        index.writeText(JSONObject(index.readText()).apply { getJSONObject("setup").put("video_ad_params", pairs.joinToString("&")) }.toString())
        val main = AppDriver.startApp<MainActivity>()
        assertTrue(shows(main.window.decorView, "Council meeting live"))
        val model = ViewModelProvider(main)[MainViewModel::class.java]
        assertTrue(AppDriver.waitFor { model.livePlayer?.currentMediaItem != null })
        // All sixteen must follow the "?" in their configured order, with none dropped.
        assertEquals(hls + "v1-360.m3u8?" + pairs.joinToString("&"), model.livePlayer!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun audioCardPlaysInTheMiniPlayerAndItsNotificationPausesAndDismisses() {
        mediaData("""{"id":"pods","title":"Podcasts","style":"audio_slider","query":{"t":"audio","l":4}}""")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, "Morning briefing")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(AppDriver.waitFor { notifications.allNotifications.isNotEmpty() })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlAudio).visibility)
        assertTrue(AppDriver.texts(main.findViewById(R.id.rlAudio)).contains("Morning briefing"))
        assertTrue(AppDriver.waitFor { AppDriver.passTime(100); AudioPlayer.isPlaying })
        // the notification's play/pause button
        PendingIntent.getBroadcast(app, 0, Intent(app, AudioPlayerReceiver::class.java).setAction("ACTION_PLAY"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE)!!.send()
        // Both the player and the notification's own state must report paused.
        assertTrue(AppDriver.waitFor { !AudioPlayer.isPlaying && !AudioNotification.isPlaying })
        // swiping the notification away
        notifications.allNotifications[0].deleteIntent.send()
        assertTrue(AppDriver.waitFor { notifications.allNotifications.isEmpty() })
    }

    @Test
    fun continueWatchingShowsMarkersAndSendsThemBackAsTheVideoPlays() {
        mediaData("""{"id":"cw","title":"Continue watching","style":"continue_watching"}""")
        // Logs in through the web service and keeps the token value for the calls below.
        val token = JSONObject(call("user/authenticate", "user" to "reader@example.com", "password" to "secret123")).getJSONObject("authtoken").getString("value")
        // Seeds a 20-second marker for v1 on the server before the app starts.
        call("video/set_marker", "authtoken" to token, "id" to "v1", "seconds" to "20")
        // Each call reads the first of the recent markers again; with a single video marker that
        // is v1's.
        val marker = { JSONArray(call("video/get_recent_markers", "authtoken" to token)).getJSONObject(0) }
        val before = marker().getString("resource_update_time")
        // Over a second of real time passes, so a marker sent later by the app can be told apart
        // from the seeded one by its resource_update_time.
        Thread.sleep(1100)
        // The app uses the same account as the seeded marker.
        UserProfile.setAuthToken(token, 0)
        val main = AppDriver.startApp<MainActivity>()
        tap(main.window.decorView, video)
        // A changed update time shows that the app sent a marker once playback began. Its seconds
        // must be at least the seeded 20.
        assertTrue(AppDriver.waitFor { AppDriver.passTime(500); marker().getString("resource_update_time") != before })
        assertTrue(marker().getInt("seconds") >= 20)
        // ten seconds of playing later, the next marker goes out
        assertTrue(AppDriver.waitFor(30_000) { AppDriver.passTime(2000); marker().getInt("seconds") >= 30 })
    }
}
