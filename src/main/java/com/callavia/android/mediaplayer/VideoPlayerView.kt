/*
 * Shows a card's thumbnail with a play button and, on tap, plays the card through VideoPlayer in
 * the embedded view. setData wires the taps, each gated by an optional interceptor. playVideo
 * hides the thumbnail and registers a listener that shows the full-screen button only while
 * playing and restores the thumbnail on release. The full-screen button lends the shared player to
 * DialogFullScreenVideo and rebinds it when the dialog is dismissed.
 */
package com.callavia.android.mediaplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.VideoPlayerViewBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.utilities.activity

class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: VideoPlayerViewBinding =
        VideoPlayerViewBinding.bind(inflate(context, R.layout.video_player_view, this))

    fun setData(card: Card, interceptor: ClickInterceptor? = null) {
        if (card.thumbnail.isNotEmpty()) {
            Picasso.get().load(card.thumbnail).into(binding.ivThumbnail)
        } else {
            // Cancelling matters when the view is reused: a pending image load from an earlier
            // card could otherwise land after the thumbnail is cleared.
            Picasso.get().cancelRequest(binding.ivThumbnail)
            binding.ivThumbnail.setImageDrawable(null)
        }
        binding.ivPlay.visibility = View.VISIBLE

        binding.ivThumbnail.setOnClickListener {
            // A null interceptor lets playback start; otherwise the interceptor can block it by
            // returning false.
            if (interceptor == null || interceptor.canProceed()) {
                playVideo(card)
            }
        }
        binding.ivPlay.setOnClickListener {
            if (interceptor == null || interceptor.canProceed()) {
                playVideo(card)
            }
        }

        binding.ivFullScreen.setOnClickListener {
            // Unbinding here leaves the dialog's view as the only one holding the player; the
            // dismiss callback binds it back.
            binding.videoView.player = null
            DialogFullScreenVideo.newInstance(
                this.activity().supportFragmentManager, VideoPlayer.exoPlayer!!
            ) {
                binding.videoView.player = VideoPlayer.exoPlayer
            }
        }
    }

    private fun playVideo(card: Card) {
        binding.ivPlay.visibility = View.GONE
        binding.ivThumbnail.visibility = View.GONE

        VideoPlayer.setCard(card, binding.videoView)
        VideoPlayer.addListener(object : VideoPlayer.PlayerListener {
            override fun onPaused() {
                binding.ivFullScreen.visibility = View.GONE
            }

            override fun onResumed() {
                binding.ivFullScreen.visibility = View.VISIBLE
            }

            // Returns the view to its pre-play state, so a tap can start the card again.
            override fun onReleased() {
                binding.ivPlay.visibility = View.VISIBLE
                binding.ivThumbnail.visibility = View.VISIBLE
                binding.ivFullScreen.visibility = View.GONE
            }
        })
    }

    interface ClickInterceptor {
        fun canProceed(): Boolean
    }
}
