/*
 * Binds a list of cards to video rows that show a title, an optional source, a date, a thumbnail,
 * a flag badge, and share and bookmark buttons. Bookmark taps and row taps are handed to
 * VideoListListener, and the adapter does not act on them itself. selectedId marks which row shows
 * the "Playing now" banner, and setSelectedCard changes it and rebinds every row.
 */
package com.callavia.android.videolist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ItemVideoBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import java.text.SimpleDateFormat
import java.util.Locale

class VideoListAdapter(private val cards: List<Card>, private val listener: VideoListListener) :
    RecyclerView.Adapter<VideoListAdapter.VideoListHolder>() {

    interface VideoListListener {
        fun onBookmark(card: Card)
        fun onSelected(card: Card)
    }

    /**
     * Holds the uuid of the card shown as playing; only setSelectedCard changes it.
     */
    private var selectedId: String = ""

    class VideoListHolder(var binding: ItemVideoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListHolder {
        val binding =
            ItemVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoListHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoListHolder, position: Int) {
        val item = cards[position]
        holder.binding.run {

            tvTitle.text = item.title

            if (item.source.isEmpty())
                tvSource.visibility = View.GONE
            else {
                tvSource.text = item.source
                tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
            }

            val format = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            tvDate.text = format.format(item.date)

            //image
            Picasso.get().load(item.imageUrl).into(ivThumbnail)

            //"Playing now" banner
            clPlayingNow.visibility = if (selectedId == item.uuid) View.VISIBLE else View.GONE

            // A non-empty flags string is shown as its own badge text, with a background color
            // chosen by Utility from that same string.
            if (item.flags.isEmpty())
                tvFlag.visibility = View.GONE
            else {
                tvFlag.visibility = View.VISIBLE
                tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(item.flags))
                tvFlag.text = item.flags
            }

            ivShare.setOnClickListener {
                Utility.getInstance().shareArticle(item, holder.itemView.context)
            }

            // The icon reflects DbUtil's stored state at bind time, so it only changes after this
            // row is bound again.
            ivBookmark.setImageResource(
                if (DbUtil.isBookmarked(item.uuid)) R.drawable.bookmark_fill
                else R.drawable.bookmark
            )
            // Unlike the details dialog, the adapter does not toggle the bookmark; the listener
            // must do it and cause a rebind for the icon to update.
            ivBookmark.setOnClickListener {
                listener.onBookmark(item)
            }

            // A row tap only reports the card; the banner moves only when the caller then calls
            // setSelectedCard.
            holder.itemView.setOnClickListener {
                listener.onSelected(item)
            }
        }
    }


    override fun getItemCount() = cards.size

    fun setSelectedCard(card: Card) {
        selectedId = card.uuid
        // Every row is rebound, so the previously selected row loses its banner and the new one
        // gains it.
        notifyDataSetChanged()
    }
}
