/*
 * Shows every asset of one block as a list row in one of three layouts: a banner ad, a horizontal
 * feature card, or a vertical headline-with-preview card. getItemViewType chooses the layout from
 * the asset's banner flag and thumbnail orientation. onCreateViewHolder inflates the matching
 * binding. onBindViewHolder branches on the holder class and styles each card from
 * CustomizationConfig for this block. Both card layouts share the same flag, source, date,
 * play-icon, share, bookmark and open-on-click behaviour. Bookmark changes go through DbUtil and
 * trigger a rebind of the clicked row.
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
import com.callavia.android.databinding.CardFeatureBinding
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility

import java.util.Locale

class FeatureCardAdapter(val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The banner flag is checked first, so a banner with a "horizontal" thumbnail still gets type
     * 2. Any other orientation, including null, gets type 0, for example "vertical" -> 0.
     */
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        return when {
            card.isBanner -> 2
            card.thumbOrientation == "horizontal" -> 1
            else -> 0
        }
    }

    /**
     * Type 1 maps to the feature binding, type 2 to the banner, and everything else to the
     * vertical preview binding, matching the values from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> HorizontalViewHolder(CardFeatureBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            2 -> BannerViewHolder(ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> VerticalViewHolder(CardHeadlineWithPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    /**
     * Binding branches on the holder's class instead of the view type; each class is created for
     * exactly one type in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        if (holder is HorizontalViewHolder) {
            val binding = holder.binding

            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))

            // Thumbnail and play-button shapes are built per block from the view's context.
            binding.ivThumb.shapeAppearanceModel =
                CustomizationConfig.getThumbShapeAppearanceModel(
                    block,
                    binding.root.context
                )

            binding.cvPlay.shapeAppearanceModel =
                CustomizationConfig.getPlayShapeAppearanceModel(
                    block,
                    binding.root.context
                )

            binding.ivPlay.setBackgroundColor(CustomizationConfig.getAccentColor(block))
            binding.tvTitle.text = card.title
            binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))

            // Flag text is upper-cased in the default locale, and its background colour is derived
            // from the flag string by Utility.
            if (card.flags.isNullOrEmpty()) binding.tvFlag.visibility = View.GONE
            else {
                binding.tvFlag.visibility = View.VISIBLE
                binding.tvFlag.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.tvFlag.text = card.flags.uppercase(Locale.getDefault())
            }

            // A non-empty source fills two views. tvSection is always shown, while tvSource
            // follows the configured source visibility, so only the section label is guaranteed to
            // appear.
            if (card.source.isNullOrEmpty()) {
                binding.tvSource.visibility = View.GONE
                binding.tvSection.visibility = View.GONE
            } else {
                binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.tvSource.text = card.source
                binding.tvSection.visibility = View.VISIBLE
                binding.tvSection.text = card.source
                // Two colours are set in a row; the text colour set last is the one the section
                // label shows.
                binding.tvSection.setTextColor(
                    CustomizationConfig.getAccentColor(block)
                )
                binding.tvSection.setTextColor(CustomizationConfig.getTextColor(block))
            }

            // The date string is built by the asset itself using the view's context.
            binding.tvDate.text = card.getTimeStamp(binding.root.context)
            binding.tvDate.setTextColor(CustomizationConfig.getTextColor(block))
            // This is an exact, case-sensitive match on "video", unlike a case-insensitive check.
            binding.cvPlay.visibility = if (card.assetIcon == "video") View.VISIBLE else View.GONE
            // No placeholder is set here, so the thumbnail has no default image while loading.
            Picasso.get().load(card.imageUrl).into(binding.ivThumb)
            CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)

            binding.bShare.imageTintList =
                ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            binding.bShare.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }
            binding.bSave.imageTintList =
                ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            // The icon reflects the stored bookmark state at bind time.
            binding.bSave.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
            // After the toggle, notifyItemChanged at the click-time position reruns this bind,
            // which swaps the icon.
            binding.bSave.setOnClickListener {
                DbUtil.toggleBookmark(card)
                notifyItemChanged(holder.absoluteAdapterPosition)
            }

            holder.itemView.setOnClickListener{
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        } else if (holder is BannerViewHolder) {
            // Banner rows all bind the block's single ad unit and use none of the asset's fields.
            holder.bindViewHolder(block.bannerAdUnit)
        } else if (holder is VerticalViewHolder) {
            val binding = holder.binding
            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))

            // Unlike the horizontal card, the thumbnail shape call passes an extra true argument,
            // and no play-button shape is applied.
            binding.imageView.shapeAppearanceModel =
                CustomizationConfig.getThumbShapeAppearanceModel(
                    block,
                    binding.root.context,
                    true
                )
            binding.titleTextView.text = card.title
            binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))

            if (card.flags.isNullOrEmpty()) {
                binding.flagTextView.visibility = View.GONE
            } else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }

            // Only one source view exists in this layout, and its visibility again defers to the
            // configuration.
            if (card.source.isNullOrEmpty()) {
                binding.sourceTextView.visibility = View.GONE
            } else {
                binding.sourceTextView.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.sourceTextView.text = card.source
                binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
            }

            binding.dateTextView.text = card.getTimeStamp(binding.root.context)
            binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
            binding.playIconImageView.setBackgroundColor(
                CustomizationConfig.getAccentColor(block)
            )

            CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
            // The play icon is tinted with the accent colour above and shown only for an exact
            // "video" icon value.
            binding.playIconImageView.visibility =
                if (card.assetIcon == "video") View.VISIBLE else View.GONE
            Picasso.get().load(card.imageUrl).into(binding.imageView)


            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }
            binding.shareButton.imageTintList =
                ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            binding.saveButton.imageTintList =
                ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)

            // The same toggle-then-rebind pattern as the horizontal card keeps the save icon in
            // step with storage.
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                notifyItemChanged(holder.absoluteAdapterPosition)
            }

            // Set click listener for the entire item view
            holder.itemView.setOnClickListener{
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        }
    }

    /**
     * The count includes banner rows, since banners are ordinary entries in block.assets.
     */
    override fun getItemCount(): Int {
        return block.assets.size
    }

    /**
     * Holds the feature-card binding so onBindViewHolder can reach its views.
     */
    class HorizontalViewHolder(val binding: CardFeatureBinding) :
        RecyclerView.ViewHolder(binding.root) {}

    /**
     * Holds the vertical preview binding, matched by class in onBindViewHolder.
     */
    inner class VerticalViewHolder(val binding: CardHeadlineWithPreviewBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
}
