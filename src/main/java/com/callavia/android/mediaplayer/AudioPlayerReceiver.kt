package com.callavia.android.mediaplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the audio notification's actions: play/pause toggles the player; swiping the
 * notification away pauses it and lets the listeners dismiss the notification.
 */
class AudioPlayerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored. These strings must match the actions set on the
        // notification's intents.
        when (intent.action) {
            "ACTION_PLAY" -> AudioPlayer.togglePlayer()
            "ACTION_DISMISS" -> AudioPlayer.pausePlayer(true)
        }
    }
}
