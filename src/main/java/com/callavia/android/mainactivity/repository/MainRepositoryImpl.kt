/*
 * Fetches configuration, feeds, the profile, video markers and the live schedule over HTTP by
 * adding GET requests to a shared Volley queue and suspending until the response arrives. Each
 * method wraps one request in suspendCoroutine, builds the Uri, and resumes the coroutine from the
 * response listener with either the raw body or a parsed list. Parsing failures in the marker and
 * schedule calls reach the caller as exceptions on its coroutine and do not escape the listener.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.parseContinueWatchingMarkers
import com.callavia.android.utilities.network.parseLiveSchedule
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {
    /**
     * Root for the profile and marker endpoints only; the config, sections, schedule and feed
     * calls build their URLs another way.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int): String {
        // A continuation may be resumed only once, since a second resume throws
        // IllegalStateException, so each listener resumes it a single time per response.
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                Log.d("profile", response)
                continuation.resume(response)
            }
            val uri = Uri.parse("$baseUrl/app/profile").buildUpon().apply {
                appendQueryParameter("id", "YOUR_APP_PROFILE_ID")
                // A version of 0 adds no version parameter: 3 adds version=3, while 0 leaves id as
                // the only query parameter.
                if (versionSelected != 0) {
                    appendQueryParameter("version", versionSelected.toString())
                }
            }.build()

            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getMainConfig(suffix: String): String {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                Log.d("config", response)
                continuation.resume(response)
            }
            // A suffix that contains "http" is used as the full base; any other suffix is appended
            // to the fixed site root, so "sports" becomes the site root followed by
            // "sports/index.json".
            val uri = Uri.parse("${if (suffix.contains("http")) "" else "https://news-site.example/"}$suffix/index.json").buildUpon().apply {
            }.build()
            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getSectionsConfig(suffix: String): String {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                Log.d("sections", response)
                continuation.resume(response)
            }
            // Same base rule as getMainConfig, but this reads sections/index.json under the
            // suffix.
            val uri = Uri.parse("${if (suffix.contains("http")) "" else "https://news-site.example/"}$suffix/sections/index.json").buildUpon().apply {
            }.build()
            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                continuation.resumeWith(runCatching { parseContinueWatchingMarkers(JsonParser.parseString(response).asJsonArray) })
            }
            val uri = Uri.parse("$baseUrl/video/get_recent_markers").buildUpon().apply {
                appendQueryParameter("authtoken", authToken)
            }.build()
            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                Log.d("liveSchedule", response)
                try {

                    // The response is XML. It is converted to JSON and walked through channel,
                    // then schedule, then instance, and the instance array goes to
                    // parseLiveSchedule.
                    val xmlToJson = XmlToJson.Builder(response).build()
                    val json = JsonParser.parseString(xmlToJson.toJson().toString()).asJsonObject
                    val channel = json.getJsonObject("channel")
                    val schedule = channel.getJsonObject("schedule")
                    val instance = schedule.getJsonArray("instance")
                    continuation.resume(parseLiveSchedule(instance))
                } catch (e: Exception) {
                    // The caller sees any failure in conversion, lookup or parsing as an exception
                    // thrown from this call.
                    continuation.resumeWithException(e)
                }
            }
            val uri = Uri.parse(url).buildUpon().apply {
            }.build()
            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getSectionFeed(url: String): String {
        return suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> { response ->
                Log.d("section", response)
                continuation.resume(response)
            }

            // The url is used as given, with no parameters added.
            val uri = Uri.parse(url).buildUpon().apply { }.build()

            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }
}
