/*
 * Turns a Block's asset list into RecyclerView rows, one row per asset. Assets marked isBanner
 * become banner ad rows bound to the block's single bannerAdUnit; every other asset becomes a
 * headline card with title, flag, source, date, badge, share and bookmark buttons. getItemViewType
 * picks the row kind, onCreateViewHolder inflates the matching binding, and onBindViewHolder fills
 * it, all by indexing the same block.assets list. Colors and source visibility come from
 * CustomizationConfig, bookmark state from DbUtil, and a row tap hands the card and block.style to
 * OpenAssetUtils.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardHeadlineBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility

import java.util.Locale

/**
 * Binds each entry of block.assets to a row.
 */
class HeadlineCardAdapter(private val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Banner rows report type 1 and headline rows type 0; onCreateViewHolder and onBindViewHolder
     * both test for 1, so all three must change together.
     */
    override fun getItemViewType(position: Int): Int {
        return if (block.assets[position].isBanner) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            BannerViewHolder(
                ItemBannerAdBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        } else {
            HeadlineViewHolder(
                CardHeadlineBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from block.assets rather than read from the holder. Every banner
        // row binds the same block.bannerAdUnit, so the asset at this position only decides the
        // row kind.
        if (getItemViewType(position) == 1) {
            (viewHolder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (viewHolder as HeadlineViewHolder).binding
            binding.titleTextView.text = card.title
            binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))
            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
            // Holders are recycled, so both branches set visibility explicitly: a card with no
            // flags must hide a flag view that an earlier card may have made visible.
            if (card.flags.isEmpty()) {
                binding.flagTextView.visibility = View.GONE
            } else {
                binding.flagTextView.visibility = View.VISIBLE
                // The background color is derived from the flag text itself by Utility, so each
                // flag value can get its own color.
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }
            if (card.source.isEmpty()) {
                binding.sourceTextView.visibility = View.GONE
            } else {
                // A non-empty source is not forced visible; CustomizationConfig's block-wide
                // setting decides, so the view can stay hidden even when text is set.
                binding.sourceTextView.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.sourceTextView.text = card.source
                binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
            }
            binding.dateTextView.text = card.getTimeStamp(binding.root.context)
            binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
            CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(
                    card,
                    binding.root.context
                )
            }
            binding.shareButton.imageTintList = ColorStateList.valueOf(
                CustomizationConfig.getBlockSecondaryColor()
            )
            binding.saveButton.imageTintList = ColorStateList.valueOf(
                CustomizationConfig.getBlockSecondaryColor()
            )
            // The icon reflects DbUtil's stored state at bind time, e.g. a card whose uuid is
            // bookmarked shows bookmark_fill, otherwise bookmark.
            binding.saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill
                else R.drawable.bookmark
            )
            binding.saveButton.setOnClickListener { v: View? ->
                DbUtil.toggleBookmark(card)
                // Rebinding this row reruns the isBookmarked check above, so the icon flips to
                // match the toggled state; absoluteAdapterPosition is read at click time, so it
                // follows the row if it has moved since this bind.
                notifyItemChanged(viewHolder.absoluteAdapterPosition)
            }
            binding.root.setOnClickListener { v: View? ->
                OpenAssetUtils.openAsset(
                    binding.root.context,
                    card,
                    block.style
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    inner class HeadlineViewHolder(val binding: CardHeadlineBinding) :
        RecyclerView.ViewHolder(binding.getRoot())
}
