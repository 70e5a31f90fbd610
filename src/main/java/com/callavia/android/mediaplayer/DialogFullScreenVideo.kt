/*
 * Plays video full screen in a dialog, in one of two modes chosen by which factory built it:
 * showing an ExoPlayer that is already playing, or starting a new VideoPlayer card from a Marker
 * and seeking to its offset. The factories set player, marker and dismissListener before show, and
 * onViewCreated reads them to pick the mode. While the dialog is shown, the activity is locked to
 * landscape. onDismiss restores the saved orientation and then calls the listener, so the caller
 * can take the player back.
 */
package com.callavia.android.mediaplayer

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.media3.exoplayer.ExoPlayer

import com.callavia.android.R
import com.callavia.android.databinding.DialogFullscreenVideoBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.feed.model.Marker

class DialogFullScreenVideo : DialogFragment(R.layout.dialog_fullscreen_video) {

    lateinit var binding: DialogFullscreenVideoBinding
    /**
     * Orientation the activity requested before the landscape lock, restored in onDismiss; it
     * falls back to portrait when there is no activity.
     */
    var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    lateinit var dismissListener: () -> Unit

    var marker: Marker? = null
    lateinit var player: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DialogFullscreenVideoBinding.bind(view)
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        orientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE     //lock landscape

        if (marker == null) {
            // Neither a marker nor a player was supplied, as with a dialog recreated by the system
            // without its fields, so there is nothing to play.
            if (!::player.isInitialized) {
                dismiss()
                return
            }
            // player from card data - continued to playback
            binding.vvFullscreen.player = player
        } else {
            // card/scene marker param -> start new playback
            val assetId = marker?.assetId ?: ""
            val assetTitle = marker?.assetTitle ?: ""
            val assetSummary = marker?.assetSummary ?: ""
            val assetUpdatedTime = marker?.assetUpdateTime ?: ""
            val playbackUrl = marker?.resourceUrl ?: ""

            // Builds a card from the marker's asset fields, with missing ones becoming empty
            // strings, and plays it in the full-screen view.
            VideoPlayer.setCard(
                Card(
                    title = assetTitle,
                    uuid = assetId,
                    summary = assetSummary,
                    pubDate = assetUpdatedTime,
                    resourceUrl = playbackUrl
                ), binding.vvFullscreen
            )

            // The seek waits for onReady because seeking before the media is prepared would not
            // land at the marker offset; a marker without seconds starts at 0. It runs once: the
            // seek makes the player ready again.
            VideoPlayer.addListener(object : VideoPlayer.PlayerListener {
                private var seeked = false
                override fun onReady() {
                    if (!seeked) VideoPlayer.seekTo(marker?.seconds ?: 0)
                    seeked = true
                }
            })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs on any dismissal, whether from the close button or back, so the landscape lock
        // is lifted together with the dialog.
        activity?.requestedOrientation = orientation
        // dismissListener is lateinit and both factories set it; a dialog restored by the system
        // without it skips the call.
        if (::dismissListener.isInitialized) dismissListener()
        super.onDismiss(dialog)
    }


    /**
     * The dialog window is available from onStart, so the full-screen size, the black background
     * and the hidden status bar are applied here. API 30 and later use the insets controller, and
     * older versions use the fullscreen window flag.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.setBackgroundDrawable(ColorDrawable(Color.BLACK))

            if (Build.VERSION.SDK_INT >= 30) {
                it.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                it.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }

    companion object {
        /**
         * Reuse mode: with a null player no dialog is shown, and the listener is never called.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            exoPlayer: ExoPlayer?,
            listener: () -> Unit
        ) {
            exoPlayer?.let {
                val dialog = DialogFullScreenVideo()
                dialog.player = exoPlayer
                dialog.dismissListener = listener
                dialog.show(fragmentManager, "fullscreen_video")
            }
        }

        /**
         * Marker mode always shows the dialog and leaves player unset, so playback goes through
         * VideoPlayer instead.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            marker: Marker,
            listener: () -> Unit
        ) {
            val dialog = DialogFullScreenVideo()
            dialog.dismissListener = listener
            dialog.marker = marker
            dialog.show(fragmentManager, "fullscreen_video")
        }
    }

}
