/*
 * Renders a Block's assets as RecyclerView rows. Assets marked isBanner show as banner ads bound
 * to block.bannerAdUnit, and the rest show as cards with a thumbnail, optional play icon, title,
 * flag, source, date, badge, share and bookmark buttons. getItemViewType tags banners with 2,
 * onCreateViewHolder inflates by that tag, and onBindViewHolder branches on the holder's own type
 * before filling views. Thumbnails are fetched by Picasso from card.imageUrl, while shapes, colors
 * and source visibility are read per bind from CustomizationConfig using the block.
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
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility

import java.util.Locale

class HeadlineWithPreviewCardAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Banner rows are type 2 and cards type 0; onCreateViewHolder and onBindViewHolder both
     * compare against 2, so the value must match in all three places.
     */
    override fun getItemViewType(position: Int): Int {
        return if (block.assets[position].isBanner) {
            2
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            BannerViewHolder(
                ItemBannerAdBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        } else {
            HeadlinePreviewViewHolder(
                CardHeadlineWithPreviewBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This reads the type the holder was created with, so the cast matches the class that
        // onCreateViewHolder built for that type.
        if (holder.getItemViewType() == 2) {
            (holder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (holder as HeadlinePreviewViewHolder).binding
            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
            // Thumbnail corner shape is recomputed on every bind from the block, so recycled views
            // pick up the current block's style.
            binding.imageView.shapeAppearanceModel =
                CustomizationConfig.getThumbShapeAppearanceModel(block, binding.root.context)
            binding.titleTextView.setText(card.title)
            binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))
            // Because views are recycled, visibility is set in both branches; otherwise a card
            // without flags could keep a flag left visible by a previous card.
            if (card.flags.isEmpty()) {
                binding.flagTextView.visibility = View.GONE
            } else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.flagTextView.setText(card.flags.uppercase(Locale.getDefault()))
            }
            if (card.source.isEmpty()) {
                binding.sourceTextView.visibility = View.GONE
            } else {
                // When a source exists, its visibility still comes from CustomizationConfig's
                // block-wide setting rather than always being VISIBLE.
                binding.sourceTextView.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.sourceTextView.setText(card.source)
                binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
            }
            binding.dateTextView.setText(card.getTimeStamp(binding.root.context))
            binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
            binding.playIconImageView.setBackgroundColor(
                CustomizationConfig.getAccentColor(block)
            )
            // Only an assetIcon of exactly "video" shows the play icon. Any other value, including
            // an empty one, hides it, which also clears an icon left from a recycled row.
            binding.playIconImageView.visibility =
                if (card.assetIcon == "video") View.VISIBLE else View.GONE
            CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
            // Picasso loads asynchronously; a later load into the same imageView on rebind
            // replaces the earlier request.
            Picasso.get().load(card.imageUrl).into(binding.imageView)
            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }

            binding.shareButton.imageTintList = ColorStateList.valueOf(
                CustomizationConfig.getBlockSecondaryColor())
            binding.saveButton.imageTintList = ColorStateList.valueOf(
                CustomizationConfig.getBlockSecondaryColor())
            // The icon is chosen from DbUtil's state at bind time: bookmark_fill when the uuid is
            // saved, bookmark otherwise.
            binding.saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill
                else R.drawable.bookmark)
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // Rebinding the row makes the isBookmarked check above run again, so the icon
                // shows the toggled state. The position is taken at click time, not captured at
                // bind.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            // Tapping anywhere else on the row opens the card with block.style; the share and save
            // buttons consume their own clicks.
            holder.itemView.setOnClickListener {
                OpenAssetUtils.openAsset(
                    binding.root.context, card, block.style)
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    inner class HeadlinePreviewViewHolder(val binding: CardHeadlineWithPreviewBinding) :
        RecyclerView.ViewHolder(binding.root)
}
