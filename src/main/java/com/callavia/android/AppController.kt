package com.callavia.android

import android.content.Context
import androidx.room.Room
import com.callavia.android.db.AppDatabase
import com.callavia.android.db.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.nielsen.app.sdk.AppSdk
import com.segment.analytics.kotlin.android.Analytics
import com.squareup.picasso.Picasso
import com.segment.analytics.kotlin.core.Analytics as SegmentAnalytics
import dagger.hilt.android.HiltAndroidApp
import org.json.JSONObject
import java.util.UUID

/**
 * The Application: sets up the preferences, the local database and the analytics SDKs, and hands
 * them out to the rest of the app.
 */
@HiltAndroidApp
class AppController : Hilt_AppController() {
    private lateinit var appDatabase: AppDatabase
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var segmentAnalytics: SegmentAnalytics
    private val nielsenAppSdk by lazy { AppSdk(this, JSONObject().put("appid", getString(R.string.app_name))) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Prefs.init(this)
        // DbUtil reads and writes on the calling thread, the main thread included
        appDatabase = Room.databaseBuilder(this, AppDatabase::class.java, "app_database")
            .allowMainThreadQueries()
            .build()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        segmentAnalytics = Analytics(getString(R.string.segment_write_key), this)
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
    }

    companion object {
        private lateinit var instance: AppController
        // One session a process
        private val sessionId = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance(): Context = instance

        @JvmStatic
        fun getAppDatabase() = instance.appDatabase

        @JvmStatic
        fun getFirebaseAnalytics() = instance.firebaseAnalytics

        @JvmStatic
        fun getSegmentAnalytics() = instance.segmentAnalytics

        @JvmStatic
        fun getSessionId() = sessionId

        @JvmStatic
        fun getNielsenAppSdkInstance() = instance.nielsenAppSdk
    }
}
