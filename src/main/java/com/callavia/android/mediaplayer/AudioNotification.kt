package com.callavia.android.mediaplayer

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.callavia.android.R
import com.callavia.android.base.BaseActivity

/**
 * Handles creating, updating, and dismissing the status bar audio notification that the user can see
 * in the status bar while the app is closed.  It allows them to continue playing and pausing audio
 * without re-launching the app.  It also holds the state of the audio being played whether it is
 * currently playing or if it is paused so that it appears correctly.
 */
object AudioNotification {

    var isPlaying:Boolean = false
    var text:String = ""

    /**
     * Creates the audio player notification.  On Android 13 and above the notification permission
     * is requested first if it has not been granted yet.
     */
    @JvmStatic
    fun createNotification(activity: BaseActivity, isPlaying:Boolean, text:String) {
        // Stored before the permission check so a later showNotification call, made once
        // permission is granted, still draws the right play/pause icon.
        AudioNotification.isPlaying = isPlaying

        // Only set if not empty
        if (text.isNotEmpty()) {
            // An empty text keeps the previous title, so a play/pause toggle can pass "" without
            // clearing it.
            AudioNotification.text = text
        }

        // Android 13 and above need to receive Notification permission before being
        // able to show the notification.  If denied then the notification won't show.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED
            ) {
                // Permission given to show notifications to user to press play/pause and dismiss notification
                showNotification(activity)
            } else {
                // Prompts the user to allow notification permission
                activity.audioPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Android version 12 and below
            showNotification(activity)
        }
    }

    /**
     * Displays the notification in the status bar
     */
    @JvmStatic
    fun showNotification(activity: Activity) {
        val bitmap = BitmapFactory.decodeResource(
            activity.resources,
            com.callavia.android.R.drawable.ic_launcher_foreground
        )

        val context: Context = activity
        var notificationManager = NotificationManagerCompat.from(context)

        val contentView = RemoteViews(activity.packageName, R.layout.status_bar_player)
        contentView.setTextViewText(R.id.notif_title, text)

        // Play/pause buttons
        contentView.setImageViewResource(
            R.id.notifi_play,
            if(isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        )

        // The action string is the only thing that separates this play/pause intent from the
        // dismiss intent, which targets the same receiver with the same request code 0.
        val intent = Intent(context, AudioPlayerReceiver::class.java).setAction("ACTION_PLAY")
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather
        // than keeping the stale one from an earlier call.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Create channel to show notifications on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Creating a channel with an existing id is allowed on every call; the id must match
            // the one passed to the builder below.
            val channel = NotificationChannel("CHANNEL_AUDIO", "AUDIO PLAYER", importance)
            notificationManager.createNotificationChannel(channel)
        }

        // Create notification
        val builder = NotificationCompat.Builder(context, "CHANNEL_AUDIO")
            .setSmallIcon(com.callavia.android.R.drawable.ic_music)
            .setContentTitle(text)
            .setContentText("")
            .setLargeIcon(bitmap)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setCustomBigContentView(contentView)
            .setCustomContentView(contentView)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDeleteIntent(createOnDismissedIntent(context))

        val notification = builder.build()
        // The click handler is attached after build(), so it relies on the notification still
        // holding this same RemoteViews instance when notify() posts it.
        contentView.setOnClickPendingIntent(R.id.notifi_play, pendingIntent)


        // Every call posts with id 0, so each update replaces the previous player notification
        // instead of adding another.
        notificationManager.notify(0, notification)
    }


    /**
     * Dismisses the notification
     */
    @JvmStatic
    fun dismissNotification(context: Context) {
        var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This cancels every notification the app has posted, not only the player one with id 0.
        notificationManager.cancelAll()
    }


     private fun createOnDismissedIntent(context: Context): PendingIntent {
        val intent = Intent(context, AudioPlayerReceiver::class.java)
        intent.action = "ACTION_DISMISS"
        // Request code 0 matches the play intent; the distinct action keeps the two PendingIntents
        // apart.
        return PendingIntent.getBroadcast(context.applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

}
