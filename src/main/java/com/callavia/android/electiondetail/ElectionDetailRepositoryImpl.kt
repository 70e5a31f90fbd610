/*
 * Fetches one election asset from the editorial/get endpoint and turns the response body into
 * ElectionStats. getElectionStats suspends until the Volley listener resumes it with the parsed
 * stats or with the exception that parsing threw.
 */
package com.callavia.android.electiondetail

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.JsonParser
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.parseElectionStats
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Loads an election asset (candidate, issue or race) by its uuid through editorial/get.
 */
class ElectionDetailRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : ElectionDetailRepository {
    private val baseUrl = "https://newsroom.example/tncms/webservice/v1"

    override suspend fun getElectionStats(id: String): ElectionStats {
        // The continuation is also handed to VolleyGetRequest, together with the listener.
        return suspendCoroutine { cont ->
            val listener = Response.Listener<String> { response ->
                // A body that is not a JSON object is rethrown into the suspended caller.
                try {
                    cont.resume(parseElectionStats(JsonParser.parseString(response).asJsonObject))
                } catch (exception: Exception) {
                    cont.resumeWithException(exception)
                }
            }
            // appendQueryParameter encodes the id, so a uuid with reserved characters still forms
            // a valid query.
            val url = Uri.parse("$baseUrl/editorial/get").buildUpon()
                .appendQueryParameter("id", id)
                .build()
            requestQueue.add(VolleyGetRequest(url, cont, listener))
        }
    }
}
