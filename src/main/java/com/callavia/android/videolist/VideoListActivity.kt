/*
 * Plays the videos of one feed block as a scrollable list with a player on top. `newInstance`
 * stores the block and start index in static fields, and `onCreate` reads them. Each selection
 * goes through `setVideo`. It runs the paywall check, fills the detail views, highlights and
 * scrolls to the row, and hands the card to `VideoPlayer` along with an ad decision. When a video
 * completes or fails, `playNextVideo` moves to the next card in the current order. The `cards`
 * list is shared with the adapter, so repeat and shuffle only change it in place and then notify.
 */
package com.callavia.android.videolist

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.R
import com.callavia.android.base.BaseActivity
import com.callavia.android.base.Paywall
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.databinding.ActivityVideoListBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.exitFullscreen
import com.callavia.android.utilities.isNagPaywall
import com.callavia.android.utilities.setFullscreen
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.verifyCard

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoListActivity: BaseActivity() {

    companion object {
        /**
         * Static rather than intent extras, so `newInstance` must run before the activity is
         * created; otherwise `onCreate` touches an uninitialized `block` and throws.
         */
        private lateinit var block: Block
        private var position: Int = 0

        fun newInstance(context: Context, b: Block, p: Int) {
            block = b
            position = p
            val intent = Intent(context, VideoListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Read by both the fullscreen button and `onBackPressed` to decide whether to enter or leave
     * fullscreen.
     */
    private var isFullScreen = false

    private lateinit var manager: LinearLayoutManager
    private lateinit var binding: ActivityVideoListBinding
    private var cardSelected: Card? = null
    private lateinit var adapter: VideoListAdapter
    /**
     * The same instance is handed to the adapter, so `clear`, `addAll` and `shuffle` change what
     * the list shows once the adapter is notified.
     */
    private lateinit var cards: MutableList<Card>
    /**
     * Holds `requestedOrientation` as it was before fullscreen, so leaving fullscreen can restore
     * it.
     */
    private var orientation = 0
    /**
     * Counts allowed selections since the last ad; `setVideo` resets it to 0 when it decides to
     * show an ad.
     */
    private var videoCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()

        // A separate copy, so shuffling never reorders `block.assets`, which repeat uses to
        // restore the original order.
        cards = block.assets.toMutableList()
        manager = LinearLayoutManager(this)
        binding.rvVideos.layoutManager = manager
        adapter = VideoListAdapter(cards, object : VideoListAdapter.VideoListListener {
            override fun onBookmark(card: Card) {
                DbUtil.toggleBookmark(card)
                updateBookmark(card)
            }

            override fun onSelected(card: Card) {
                setVideo(card)
            }
        })

        binding.rvVideos.adapter = adapter

        // Puts the original order back and starts again from the first card; `cards[0]` throws if
        // the block has no assets.
        binding.ivRepeat.setOnClickListener {
            cards.clear()
            cards.addAll(block.assets)
            adapter.notifyDataSetChanged()
            setVideo(cards[0])
        }

        binding.ivShuffle.setOnClickListener {
            Collections.shuffle(cards)
            adapter.notifyDataSetChanged()
            setVideo(cards[0])
        }

        // Starts at the index passed to `newInstance`, which must lie within the block's assets.
        setVideo(cards[position])

        binding.ivFullScreen.setOnClickListener {
            if (!isFullScreen) {
                setFullScreenMode()
            } else {
                exitFullScreenMode()
            }

        }
    }

    private fun setFullScreenMode() {
        isFullScreen = true
        // Saved before landscape is forced, because `exitFullScreenMode` restores this exact
        // value.
        orientation = requestedOrientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        binding.clMain.setBackgroundColor(Color.BLACK)
        // In ConstraintLayout a height of 0 means match constraints, so with the bottom tied to
        // the parent the player stretches to the bottom edge.
        binding.videoView.layoutParams.height = 0

        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.clMain)
        constraintSet.connect(R.id.videoView, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(binding.clMain)
        this.window!!.setFullscreen()
    }

    private fun exitFullScreenMode() {
        isFullScreen = false
        requestedOrientation = orientation
        binding.clMain.setBackgroundColor(Color.WHITE)
        // Puts back the fixed 200dp player height used outside fullscreen.
        binding.videoView.layoutParams.height = Utility.dpToPx(200f, this)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.clMain)
        constraintSet.connect(R.id.videoView, ConstraintSet.BOTTOM, ConstraintSet.UNSET, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(binding.clMain)
        // Window fullscreen is left one second after the layout change; `lifecycleScope` cancels
        // this if the activity is destroyed first.
        lifecycleScope.launch {
            delay(1000)
            this@VideoListActivity.window!!.exitFullscreen()
        }
    }

    /**
     * Replaces the action bar title with the shared custom header: the action icon is hidden, back
     * finishes the activity, and colors come from `CustomizationConfig`.
     */
    private fun setupView() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setCustomView(R.layout.actionbar)
            // programmatically adding a custom view
            actionBar.setDisplayOptions(actionBar.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM)
            val customView = actionBar.customView
            customView.findViewById<View>(R.id.ivAction).visibility = View.GONE
            val backButton = customView.findViewById<ImageView>(R.id.ivBackImgTop)
            backButton.visibility = View.VISIBLE
            backButton.setOnClickListener { finish() }
            backButton.setColorFilter(CustomizationConfig.navBarTextColor)
            val imageView = customView.findViewById<ImageView>(R.id.ivLogo)
            ProfileConfig.loadHeader(imageView!!)
            this.window.statusBarColor = CustomizationConfig.navBarBackgroundColor
        }
    }

    private fun setVideo(card: Card) {
        // When access is denied, the method returns before anything changes, so the selection,
        // counter and player stay as they were.
        if(shouldShowPaywall(card))
            return

        cardSelected = card
        var showAd = true
        // Counted before the ad check below, so the current video counts toward the interval.
        videoCount++

        binding.tvTitle.text = card.title
        if (card.source.isEmpty()) {
            binding.tvSource.visibility = View.GONE
        } else {
            binding.tvSource.text = card.source
            binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
        }

        if (card.summary.isEmpty()) {
            binding.clDescription.visibility = View.GONE
        } else {
            binding.tvDescription.text = card.summary
            binding.clDescription.visibility = View.VISIBLE
            binding.clDescription.setOnClickListener {
                CardDetailsBottomDialog.create(card, supportFragmentManager) {
                    updateBookmark(card)
                }
            }
        }

        if (card.flags.isEmpty()) {
            binding.tvFlags.visibility = View.GONE
        } else {
            binding.tvFlags.visibility = View.VISIBLE
            binding.tvFlags.text = card.flags
        }

        // Formats as abbreviated month, two-digit day and four-digit year, using the device
        // locale's month names.
        val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        binding.tvDate.text = formatter.format(card.date)

        // Listeners are re-bound on each selection so the share and bookmark buttons act on the
        // card now shown.
        binding.ivShare.setOnClickListener {
            Utility.getInstance().shareArticle(card, this)
        }

        binding.ivBookmark.setOnClickListener {
            DbUtil.toggleBookmark(card)
            updateBookmark(card)
        }

        adapter.setSelectedCard(card)
        updateBookmark(card)
        // Scrolls the chosen row to 100 px below the top of the list.
        manager.scrollToPositionWithOffset(cards.indexOf(card), 100)

        // With an interval of 3, the fourth selection since the last reset is the first that may
        // get an ad. If the block has no ad unit, the counter keeps growing and every later
        // selection checks again.
        if (videoCount > AppConfig.videoAdInterval) {
            showAd = block.getVideoAdUnit().isNotEmpty()
        } else {
            showAd = false
        }
        if (showAd) {
            videoCount = 0
        }
        VideoPlayer.setCard(cardSelected!!, binding.videoView, showAd)
        // Completion and error both advance to the next card, so playback continues through the
        // list without user input.
        VideoPlayer.addListener(object : VideoPlayer.PlayerListener {
            override fun onResumed() {}
            override fun onPaused() {}
            override fun onCompleted() {
                playNextVideo()
            }
            override fun onError(error: Exception) {
                runOnUiThread {
                    Toast.makeText(this@VideoListActivity, error.localizedMessage, Toast.LENGTH_SHORT).show()
                }
                playNextVideo()
            }
            override fun onReady() {}
            override fun onReleased() {}
        })
    }

    /**
     * The top bookmark icon changes only when the card is the one playing; its list row is
     * refreshed either way.
     */
    fun updateBookmark(card: Card) {
        if (card.uuid == cardSelected?.uuid) {
            binding.ivBookmark.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
        }
        adapter.notifyItemChanged(cards.indexOf(card))
    }

    private fun playNextVideo() {
        // Example with 5 cards: index 3 plays index 4, while index 4 is greater than 3 and stops.
        // A selection not found in the list gives -1, which plays the first card.
        val index = cards.indexOf(cardSelected)
        if(index > cards.size - 2)
            return

        setVideo(cards[index + 1])
    }

    private fun shouldShowPaywall(card: Card): Boolean {
        // Denied access shows either an upgrade message or a full paywall. Allowed access with a
        // message shows a meter notice. Only denial blocks playback.
        val result = verifyCard(card)
        if(!result.access) {
            if(result.isNagPaywall()) {
                Paywall.showUpgradeMessage(binding.clRestricted.clRestricted, result, card.uuid)
            } else {
                Paywall.showPaywall(binding.clRestricted.clRestricted, result, card.uuid, true)
            }
        } else if(!result.message.isNullOrEmpty()) {
            Paywall.showMeterMessage(binding.clRestricted.clRestricted, result)
        }
        return !result.access
    }

    override fun onPause() {
        // Pausing with the activity keeps audio from playing in the background.
        VideoPlayer.pauseVideo()
        super.onPause()
    }

    override fun onDestroy() {
        // The player is released on destroy, before the superclass teardown.
        VideoPlayer.releasePlayer()
        super.onDestroy()
    }

    /**
     * In fullscreen, back returns to the normal layout instead of closing the screen.
     */
    override fun onBackPressed() {
        if(isFullScreen) {
            exitFullScreenMode()
        } else {
            super.onBackPressed()
        }
    }
}
