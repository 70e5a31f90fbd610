/*
 * Shows the shared audio player as a full-height bottom sheet, with the playing card's details,
 * seek and skip controls, and a playlist of audio cards taken from the activity's view model.
 * onCreateView binds the views and controls, then setObservers reacts to each card the view model
 * reports as playing by registering the player listener and refreshing the title, thumbnail,
 * bookmark and description. The listener updates the play button, seek bar and time labels from
 * player events. Playing a new card disables the play button until onReady restores it, and
 * onDismiss unregisters the listener.
 */
package com.callavia.android.feed.fragments

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.loopj.android.http.JsonHttpResponseHandler
import com.squareup.picasso.Picasso
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.DialogAudioPlayerBinding
import com.callavia.android.databinding.ItemAudioDialogBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.sections.DbUtil
import com.callavia.android.services.APIService
import com.callavia.android.utilities.Utility

import cz.msebera.android.httpclient.Header

import java.util.Locale

import org.json.JSONObject

class DialogAudioPlayer : BottomSheetDialogFragment() {

    private lateinit var binding: DialogAudioPlayerBinding
    private lateinit var viewModel: MainViewModel
    private lateinit var cards: MutableList<Card>
    /**
     * Null until the view model first emits a playing card; the adapter compares rows against it
     * and the bookmark icon looks up its uuid.
     */
    private var currentCard: Card? = null

    /**
     * Added to AudioPlayer each time a card is emitted and removed in onDismiss.
     */
    private val listener = object : AudioPlayer.PlayerListener {
        override fun onReady() {
            // Waits 100 ms, then clears the loading animation that onCompleted or a row tap
            // started and shows the play or pause icon for the new state.
            binding.ivPlay.postDelayed({
                binding.ivPlay.clearAnimation()
                updatePlayButton()
            }, 100)
            // Restores the handler that onCompleted and row taps set to null while the next card
            // loads.
            binding.ivPlay.setOnClickListener { AudioPlayer.togglePlayer() }
            // Duration is in milliseconds, the same unit as onProgress values and seekTo, so seek
            // bar positions map directly to player positions.
            binding.seekBar.max = AudioPlayer.duration.toInt()
            binding.tvLength.text = formatMillis(AudioPlayer.duration.toInt())
        }

        override fun onPaused() {
            updatePlayButton()
        }

        override fun onResumed() {
            updatePlayButton()
        }

        // Blocks the play button and shows a loading animation while the next card starts; with no
        // audio cards left, the sheet closes.
        override fun onCompleted() {
            binding.ivPlay.setOnClickListener(null)
            Utility.setProgressAnimation(requireActivity(), binding.ivPlay)
            if (!viewModel.hasMoreAudioCards()) { dismiss() }
        }

        override fun onProgress(progress: Int) {
            binding.seekBar.progress = progress
            binding.tvPosition.text = formatMillis(progress)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogAudioPlayerBinding.inflate(inflater, container, false)
        binding.root.setBackgroundColor(CustomizationConfig.getBlockBackgroundColor())

        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        cards = viewModel.audioCards

        // Sets the icon from the player's current state before any listener event arrives.
        updatePlayButton()

        // Colors.
        binding.tvTitle.setTextColor(AppConfig.defaultTextColor)
        binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
        binding.tvSource.setTextColor(AppConfig.defaultTextColor)
        binding.tvDescription.setTextColor(AppConfig.defaultTextColor)
        binding.tvPosition.setTextColor(AppConfig.defaultTextColor)
        binding.tvLength.setTextColor(AppConfig.defaultTextColor)
        binding.seekBar.progressTintList = ColorStateList.valueOf(CustomizationConfig.getBlockAccentColor())

        // Play button.
        binding.ivPlay.setOnClickListener { AudioPlayer.togglePlayer() }

        // Set length.
        binding.seekBar.max = AudioPlayer.duration.toInt()
        binding.tvLength.text = formatMillis(AudioPlayer.duration.toInt())

        // Close.
        binding.clMain.setOnClickListener { dismiss() }

        // Seek bar.
        binding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek; onProgress also sets progress, and seeking on those
                // updates would feed player positions back into the player.
                if (fromUser) {
                    AudioPlayer.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { }
            override fun onStopTrackingTouch(seekBar: SeekBar) { }
        })

        // Forward.
        binding.tvForward.setOnClickListener { AudioPlayer.seekForward() }

        // Back.
        binding.tvBack.setOnClickListener { AudioPlayer.seekBack() }

        // Playlist.
        binding.rvCards.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCards.adapter = CardAdapter()

        // Drag to reorder the playlist.
        val callback = object: ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.absoluteAdapterPosition
                val toPosition = target.absoluteAdapterPosition

                // Removing the card and reinserting it at the target index matches what
                // notifyItemMoved expects, for example moving index 1 to 3 in [A,B,C,D,E] gives
                // [A,C,D,B,E].
                val card = cards[fromPosition]
                cards.remove(card)
                cards.add(toPosition, card)
                binding.rvCards.adapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) { }
        }

        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(binding.rvCards)

        setObservers()

        AnalyticsCollector.sendScreenEvent("Player (Audio)")

        return binding.root
    }

    private fun setObservers() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        viewModel.audioCardPlaying.observe(viewLifecycleOwner) { card ->
            currentCard = card
            AudioPlayer.addListener(listener)

            binding.tvTitle.text = card.title
            binding.tvSource.text = card.source

            if (card.thumbnail.isEmpty()) {
                binding.ivThumb.setImageResource(R.drawable.audio_bg)
            } else {
                Picasso.get().load(card.thumbnail).into(binding.ivThumb)
            }

            // Rebinds every row so the playing-card marker and remove button follow the new
            // current card.
            binding.rvCards.adapter?.notifyDataSetChanged()

            // The share and bookmark handlers are rebound on each emission so they act on the card
            // now playing.
            binding.ivShare.setOnClickListener { Utility.getInstance().shareArticle(card, requireContext()) }

            updateBookmark()
            binding.ivBookmark.setOnClickListener {
                DbUtil.toggleBookmark(card)
                updateBookmark()
            }

            loadDescription(card.uuid)
        }
    }

    private fun updateBookmark() {
        // Uses the uuid of currentCard, which may be null before a card has been emitted.
        binding.ivBookmark.setImageResource(if (DbUtil.isBookmarked(currentCard?.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
    }

    private fun updatePlayButton() {
        binding.ivPlay.setImageResource(if (AudioPlayer.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
    }

    /**
     * Fetches the article asynchronously and shows its "summary" field; an empty summary or a
     * missing field shows the no-description text.
     */
    private fun loadDescription(articleId: String) {
        APIService.getArticle(articleId, object: JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>, response: JSONObject) {
                try {
                    binding.progressBar.visibility = View.GONE
                    val description = response.getString("summary")
                    binding.tvDescription.text = if (description.isEmpty()) getString(R.string.no_description) else description
                } catch (e: Exception) {
                    binding.tvDescription.setText(R.string.no_description)
                    e.printStackTrace()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: JSONObject?) {
                Log.d("Error", "Code:" + statusCode)
                binding.tvDescription.setText(R.string.no_description)
            }
        })
    }

    private fun formatMillis(millis: Int): String {
        // Converts milliseconds to whole minutes and seconds, for example 125000 gives "02:05";
        // minutes are not wrapped into hours, so 3700000 gives "61:40", and zero or negative
        // values give "00:00".
        return if (millis <= 0) "00:00" else String.format(Locale.getDefault(),"%02d:%02d", (millis / 1000) / 60, (millis / 1000) % 60)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Unregisters before the dialog goes away so player events no longer reach this dialog's
        // views.
        AudioPlayer.removeListener(listener)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by onStart, so the sheet can be sized to the full window height and
        // forced expanded rather than opening at its peek height.
        dialog?.let {
            val bottomSheet = it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = getWindowHeight()
            bottomSheet.layoutParams = layoutParams

            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun getWindowHeight(): Int {
        // On API 30 and above, the height is the window bounds minus the system bar insets, for
        // example 2400 − 80 − 48 = 2272; older versions use the display's height in pixels.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
    }

    private inner class CardAdapter: RecyclerView.Adapter<CardHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
            val binding = ItemAudioDialogBinding.inflate(layoutInflater, parent, false)
            return CardHolder(binding)
        }

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            // Binds from the cards list directly, so any change to it must be followed by a notify
            // call.
            val card = cards[position]

            if (card.thumbnail.isEmpty()) {
                holder.binding.ivThumb.setImageResource(R.drawable.audio_bg)
            } else {
                Picasso.get().load(card.thumbnail).into(holder.binding.ivThumb)
            }

            holder.binding.tvTitle.text = card.title
            // Rows are matched to the playing card with Card equality; the playing row hides both
            // its marker and its remove button, so the current card cannot be removed here.
            holder.binding.vSelected.visibility = if (card == currentCard) View.GONE else View.VISIBLE
            holder.binding.ivRemove.visibility = if (card == currentCard) View.GONE else View.VISIBLE

            // Removes the first card equal to this one, then rebinds every row.
            holder.binding.ivRemove.setOnClickListener {
                cards.remove(card)
                notifyDataSetChanged()
            }

            holder.itemView.setOnClickListener {
                // Disables the play button and shows the loading animation until the listener's
                // onReady restores the button for the new card.
                binding.ivPlay.setOnClickListener(null)
                Utility.setProgressAnimation(requireActivity(), binding.ivPlay)
                viewModel.playCard(card)
            }
        }

        override fun getItemCount(): Int {
            return cards.size
        }
    }

    private class CardHolder(var binding: ItemAudioDialogBinding): RecyclerView.ViewHolder(binding.root)
}
