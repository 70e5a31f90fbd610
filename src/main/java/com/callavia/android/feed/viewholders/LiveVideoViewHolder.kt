package com.callavia.android.feed.viewholders

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.AppConfig
import com.callavia.android.databinding.BlockLiveVideoBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.DialogFullScreenVideo
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class LiveVideoViewHolder(val binding: BlockLiveVideoBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    var mainViewModel: MainViewModel? = null
    private var liveVideoObserver: Observer<Boolean>? = null

    override fun bindViewHolder(block: Block) {

        val activity = binding.root.activity() as MainActivity
        // Scoping the view model to the activity gives every row and screen the same
        // MainViewModel, and so the same live player.
        mainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)

        // observe changes to showLiveVideo to start/stop live player
        mainViewModel?.showLiveVideo?.apply {
            // The observer is owned by the activity, not the holder, so the one from the previous
            // bind is removed before a rebind adds a new one.
            liveVideoObserver?.let { removeObserver(it) }
            val observer = Observer<Boolean> { useLiveBlock ->
                if (useLiveBlock) setLiveVideo() else stopLiveVideo()
            }
            liveVideoObserver = observer
            observe(binding.root.activity(), observer)
        }
    }

    private fun stopLiveVideo() {
        mainViewModel?.stopLiveVideo()
        itemView.visibility = View.GONE
        // Setting the height to 0 as well as GONE keeps the hidden row from taking up space in the
        // list.
        itemView.layoutParams.height = 0
    }

    private fun setLiveVideo() {
        val banner = AppConfig.alertBanner
        binding.apply {
            itemView.visibility = View.VISIBLE
            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutLiveVideo.setBackgroundColor(banner.backgroundColor)
            tvLiveText.setTextColor(banner.textColor)
            tvLiveLabel.setTextColor(banner.labelTextColor)
            tvLiveText.text = banner.text
            tvLiveLabel.text = banner.labelText
            ivFullScreen.setOnClickListener {
                // detach player while the full-screen dialog uses it
                playerLive.player = null
                // The callback runs when the dialog closes and puts the player back in this view.
                DialogFullScreenVideo.newInstance(root.activity().supportFragmentManager, mainViewModel?.livePlayer) {
                    // re-attach player
                    playerLive.player = mainViewModel?.livePlayer
                }
            }
            // determine height of player in dp and pass it to MainViewModel
            val currentHeight = Utility.convertPixelsToDp(playerLive.layoutParams.height)
            // Passes the player height in dp, converted from the layout's pixel height, before the
            // player is attached to the view.
            mainViewModel?.setLiveVideo(root.context, currentHeight)

            // show subtitle button
            playerLive.setShowSubtitleButton(true)
            // click on player to unmute audio
            playerLive.setOnClickListener {
                // The player is expected to start muted; a tap raises the volume to full, and
                // nothing here mutes it again.
                mainViewModel?.livePlayer?.volume = 1.0f
            }
            playerLive.player = mainViewModel?.livePlayer
            // show full-screen button only while video is playing
            mainViewModel?.livePlayer?.addListener(object : Player.Listener {
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    binding.ivFullScreen.visibility = if (playWhenReady) View.VISIBLE else View.GONE
                }
            })
        }
    }
}
