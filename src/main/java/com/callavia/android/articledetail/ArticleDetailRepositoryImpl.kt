/*
 * Fetches one article, and a list of related items, from a remote web service by wrapping Volley
 * GET requests in suspending functions. Each method builds a URI from the shared baseUrl and
 * creates a string listener. The listener parses the response body and resumes the waiting
 * coroutine with the result or with the thrown exception. The request, which is also handed the
 * continuation, then goes onto the injected RequestQueue, and the caller stays suspended until the
 * continuation is resumed.
 */
package com.callavia.android.articledetail

import android.net.Uri
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.callavia.android.articledetail.model.Article
import com.callavia.android.mainactivity.model.Search
import com.callavia.android.mainactivity.model.SearchItem
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.parseArticle
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ArticleDetailRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue): ArticleDetailRepository {
    private val baseUrl = "https://newsroom.example/tncms/webservice/v1"
    override suspend fun getArticle(id: String): Article {
        // A continuation from suspendCoroutine may be resumed only once, and resuming it a second
        // time throws IllegalStateException.
        return suspendCoroutine { cont ->
               val listener = Response.Listener<String> { response ->
                    Log.d("article", response)
                   // When parsing fails, the exception goes back to the suspended caller, so it is
                   // rethrown from getArticle instead of escaping the Volley callback.
                   try {
                       val article = parseArticle(response)
                       cont.resume(article)
                   } catch (exception: Exception) {
                       cont.resumeWithException(exception)
                   }
                }

            // appendQueryParameter percent-encodes the id, so an id of "a b" is sent as "a%20b".
            val buildUrl = Uri.parse("$baseUrl/editorial/get").buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("app_content", "true")
                .build()
            Log.d("url", buildUrl.toString())
            val request = VolleyGetRequest(
                buildUrl,
                cont,
                listener
            )
            // Queuing the request returns at once, and the coroutine resumes later, when Volley
            // delivers the response to the listener.
            requestQueue.add(request)
        }
    }

    override suspend fun getRelatedContent(keys: String): List<SearchItem> {
        return suspendCoroutine { cont ->
            val listener = Response.Listener<String> { response ->
                Log.d("related", response)
                try {
                    val gson = Gson()
                    // The JSON is read into Search, and only its items list reaches the caller.
                    val search = gson.fromJson(response, Search::class.java)
                    cont.resume(search.items)
                } catch (exception: Exception) {
                    cont.resumeWithException(exception)
                }
            }

            // The URI is a var because a key filter may be added to it below.
            var url = Uri.parse("$baseUrl/editorial/search").buildUpon()
                .appendQueryParameter("l", "9")
                .appendQueryParameter("recommend", "true")
                .appendQueryParameter("t", "article,video,audio,collection")
                .build()

            // When keys is empty, the c[] parameter is left out and only the three fixed
            // parameters are sent. Otherwise the whole keys string is added as a single value and
            // is not split.
            if (keys.isNotEmpty()) {
                url = url.buildUpon()
                    .appendQueryParameter("c[]", keys)
                    .build()
            }

            val request = VolleyGetRequest(
                url,
                cont,
                listener
            )
            requestQueue.add(request)
        }
    }
}
