/*
 * Builds the rows of a block's cards and chooses each row's layout from the card's banner flag.
 * getItemViewType returns 1 for banner cards, and onCreateViewHolder turns that into a
 * BannerViewHolder; every other position gets an AudioSliderHolder. Headline rows take their
 * colours from CustomizationConfig for this block and their bookmark icon from DbUtil. A tap hands
 * the block's audio player cards and the tapped card to the hosting activity's MainViewModel. The
 * item count and each per-position lookup read block.assets directly.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardHeadlineBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import dagger.hilt.android.internal.managers.FragmentComponentManager
import java.util.Locale

/**
 * Horizontal list of a block's cards: banner cards become ad rows, every other card an audio
 * headline row.
 */
class AudioSliderAdapter(private val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // View type 1 only ever comes from a banner card; 0 and any other value fall through to a
        // headline row.
        return if (viewType == 1) {
            val binding = ItemBannerAdBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
            BannerViewHolder(binding)
        } else {
            val binding = CardHeadlineBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
            AudioSliderHolder(binding)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The card is read before the type check, so banner positions also index block.assets, and
        // position must be below getItemCount.
        val card = block.assets[position]

        if (getItemViewType(position) == 1) {
            // Banner rows ignore the card and bind only the block-level ad unit, so every banner
            // in one block shows the same unit.
            val bannerViewHolder = viewHolder as BannerViewHolder
            bannerViewHolder.bindViewHolder(block.bannerAdUnit)
        } else if (viewHolder is AudioSliderHolder) {
            viewHolder.binding.titleTextView.text = card.title
            viewHolder.binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))
            viewHolder.itemView.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))

            viewHolder.binding.ivSound.visibility = View.VISIBLE
            viewHolder.binding.ivSound.setColorFilter(CustomizationConfig.getTextColor(block))

            // Both branches set visibility on every bind, because a recycled holder may still show
            // the flag or source of an earlier card.
            if (card.flags.isEmpty()) {
                viewHolder.binding.flagTextView.visibility = View.GONE
            } else {
                viewHolder.binding.flagTextView.visibility = View.VISIBLE
                viewHolder.binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                viewHolder.binding.flagTextView.text =
                    card.flags.uppercase(Locale.getDefault())
            }

            if (card.source.isEmpty()) {
                viewHolder.binding.sourceTextView.visibility = View.GONE
            } else {
                // A non-empty source still defers to the global visibility setting, so the source
                // can stay hidden.
                viewHolder.binding.sourceTextView.visibility = CustomizationConfig.getBlockSourceVisibility()
                viewHolder.binding.sourceTextView.text = card.source
                viewHolder.binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
            }

            viewHolder.binding.dateTextView.text =
                card.getTimeStamp(viewHolder.itemView.context)
            viewHolder.binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
            CustomizationConfig.setBadgeIfNeeded(viewHolder.binding.ivBadge, card)

            viewHolder.binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(
                    card, viewHolder.itemView.context
                )
            }

            viewHolder.binding.shareButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            viewHolder.binding.saveButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            // The icon shows the bookmark state stored in DbUtil at the moment of binding.
            viewHolder.binding.saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) {
                    R.drawable.bookmark_fill
                } else {
                    R.drawable.bookmark
                }
            )
            viewHolder.binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // The icon is not set here; the row is rebound, and the rebind re-queries DbUtil.
                // absoluteAdapterPosition is read at click time, so it follows any moves made
                // after binding.
                notifyItemChanged(viewHolder.absoluteAdapterPosition)
            }

            // The activity and view model are resolved on every bind rather than on click.
            // findActivity unwraps the view's context, and the cast requires the row to live
            // inside a MainActivity.
            val mainActivity = FragmentComponentManager.findActivity(viewHolder.itemView.activity()) as MainActivity
            val model: MainViewModel = ViewModelProvider(mainActivity)[MainViewModel::class.java]
            viewHolder.itemView.setOnClickListener {
                // The player gets the whole block's audio list together with the tapped card, not
                // just the single card.
                model.setAudioPlayer(block.audioPlayerCards, card)
            }

        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: assets [banner, audio, audio] give view types 1, 0, 0, so only position 0
        // becomes an ad row.
        return if (block.assets[position].isBanner) 1 else 0
    }

    class AudioSliderHolder(val binding: CardHeadlineBinding) :
        RecyclerView.ViewHolder(binding.root)

}
