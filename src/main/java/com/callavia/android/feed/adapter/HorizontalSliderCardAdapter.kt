/*
 * Fills one card per entry of block.assets, each with a thumbnail, a play overlay for video
 * assets, title, optional source, flag, badge, and share and bookmark buttons. The adapter is
 * typed to its own HorizontalSliderViewHolder, so onCreateViewHolder always builds that holder and
 * onBindViewHolder needs no cast or type check. Styling is read on every bind from
 * CustomizationConfig using the block, and bookmark state is read from DbUtil whenever a row is
 * bound.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardHorizontalSliderBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility

import java.util.Locale

/**
 * Single view type, with no banner handling.
 */
class HorizontalSliderCardAdapter(private val block: Block) :
    RecyclerView.Adapter<HorizontalSliderCardAdapter.HorizontalSliderViewHolder>() {

    /**
     * Keeps the inflated binding so onBindViewHolder reaches each view directly.
     */
    class HorizontalSliderViewHolder(val binding: CardHorizontalSliderBinding) :
        RecyclerView.ViewHolder(binding.getRoot())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalSliderViewHolder {
        return HorizontalSliderViewHolder(
            CardHorizontalSliderBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: HorizontalSliderViewHolder, position: Int) {
        val card = block.assets[position]
        val binding = holder.binding
        binding.root.backgroundTintList =
            ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
        // Both the thumbnail and the play overlay take their shapes from CustomizationConfig for
        // this block, and they are reapplied on each bind.
        binding.ivResourceUrl.shapeAppearanceModel =
            CustomizationConfig.getThumbShapeAppearanceModel(block, binding.root.context)

        binding.cvPlay.shapeAppearanceModel =
            CustomizationConfig.getPlayShapeAppearanceModel(block, binding.root.context)
        binding.playIconImageView.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        // An empty source hides both the source and the section views.
        if (card.source.isEmpty()) {
            binding.tvSource.setVisibility(View.GONE)
            binding.tvSection.setVisibility(View.GONE)
        } else {
            // With a source present, visibility follows CustomizationConfig's block-wide setting,
            // so the text may be set yet stay hidden.
            binding.tvSource.setVisibility(CustomizationConfig.getBlockSourceVisibility())
            binding.tvSource.setText(card.source)
            binding.tvSource.setTextColor(CustomizationConfig.getTextColor(block))
        }
        binding.tvTitle.setText(card.title)
        binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
        // Picasso fetches card.imageUrl asynchronously; rebinding the same view starts a new load
        // that replaces the pending one.
        Picasso.get()
            .load(card.imageUrl)
            .into(binding.ivResourceUrl)
        CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
        // The play overlay shows only when assetIcon is exactly "video" and is hidden otherwise,
        // which clears it on recycled rows.
        binding.cvPlay.visibility = if (card.assetIcon == "video") View.VISIBLE else View.GONE
        // Card Flag
        if (card.flags.isEmpty()) {
            binding.flagTextView.visibility = View.GONE
        } else {
            binding.flagTextView.visibility = View.VISIBLE
            // The flag color is derived from the flag text by Utility, and the text is shown
            // upper-cased in the device locale.
            binding.flagTextView.setBackgroundColor(
                Utility.getInstance().getFlagColor(card.flags)
            )
            binding.flagTextView.setText(card.flags.uppercase(Locale.getDefault()))
        }
        binding.shareButton.setOnClickListener { v: View? ->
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
        // The icon mirrors DbUtil's bookmark state for card.uuid at bind time.
        binding.saveButton.setImageResource(
            if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill
            else R.drawable.bookmark
        )
        binding.saveButton.setOnClickListener { v: View? ->
            DbUtil.toggleBookmark(card)
            // Rebinding makes the icon check above run again, so it shows the toggled state;
            // absoluteAdapterPosition is read when the click happens.
            notifyItemChanged(holder.absoluteAdapterPosition)
        }
        // A tap on the card outside the buttons opens it using the block's style.
        holder.itemView.setOnClickListener { v: View? ->
            OpenAssetUtils.openAsset(
                binding.root.context,
                card,
                block.style
            )
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
