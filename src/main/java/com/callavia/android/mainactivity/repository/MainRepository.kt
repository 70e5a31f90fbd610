/*
 * Declares the suspending calls that fetch app configuration, the section list, section feeds, the
 * profile, recent video markers and the live video schedule.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker

interface MainRepository {
    suspend fun getMainConfig(suffix: String): String
    suspend fun getSectionsConfig(suffix: String): String
    suspend fun getRecentMarkers(authToken: String): List<Marker>
    suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule>
    suspend fun getSectionFeed(url: String): String
    suspend fun getProfile(versionSelected: Int): String
}
