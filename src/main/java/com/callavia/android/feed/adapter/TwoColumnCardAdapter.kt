/*
 * Binds each entry of block.assets to one row as a two-column card or a banner slot, with
 * positions mapping one-to-one onto that list. Like the other card adapters, getItemViewType picks
 * the type from isBanner and onCreateViewHolder inflates the matching binding. For cards,
 * onBindViewHolder also applies block-specific corner shapes, an optional source line, a badge, a
 * share action and a bookmark toggle. The bookmark icon is read from DbUtil on every bind. A
 * toggle therefore asks for this row to be rebound so the icon follows the stored state.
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
import com.callavia.android.databinding.CardTwoColumnBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import java.util.Locale

/**
 * Two-column cards with source, badge, share and bookmark controls; banner slots interleave.
 */
class TwoColumnCardAdapter(private val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the inflated two-column binding so binding can reach its views directly.
     */
    class TwoColumnCardHolder(val binding: CardTwoColumnBinding) : RecyclerView.ViewHolder(binding.root)

    // View type 2 is a banner ad slot, 0 a regular card
    override fun getItemViewType(position: Int): Int {
        /**
         * Uses the same index as onBindViewHolder, so type and data agree for each position.
         */
        val card = block.assets[position]
        return if (card.isBanner) 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val binding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BannerViewHolder(binding)
        } else {
            val binding = CardTwoColumnBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            TwoColumnCardHolder(binding)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // This type came from getItemViewType, so each cast matches the holder built for it.
        if (viewHolder.itemViewType == 2) {
            val bannerViewHolder = viewHolder as BannerViewHolder
            // Every banner slot binds the block's single bannerAdUnit.
            bannerViewHolder.bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (viewHolder as TwoColumnCardHolder).binding

            // Tablets get a fixed 240 dp width in pixels; phones keep the inflated width.
            if (Utility.isTablet(binding.root.context)) {
                binding.root.layoutParams.width = Utility.dpToPx(240f, binding.root.context)
            }

            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))

            // The thumbnail and the play container both take their shape from the block, so corner
            // styles can differ per block.
            binding.ivResourceUrl.shapeAppearanceModel = CustomizationConfig.getThumbShapeAppearanceModel(block, binding.root.context)
            binding.cvPlay.shapeAppearanceModel = CustomizationConfig.getPlayShapeAppearanceModel(block, binding.root.context)
            binding.playIconImageView.setBackgroundColor(CustomizationConfig.getAccentColor(block))
            // An empty source always hides the line; otherwise the global config decides whether
            // it shows, so a non-empty source may still be hidden.
            if (card.source.isEmpty()) binding.tvSource.visibility = View.GONE else {
                binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.tvSource.text = card.source
                binding.tvSource.setTextColor(CustomizationConfig.getTextColor(block))
            }
            binding.tvTitle.text = card.title
            binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
            Picasso.get().load(card.imageUrl).into(binding.ivResourceUrl)
            // The whole play container is hidden unless assetIcon is exactly "video".
            binding.cvPlay.visibility =
                if (card.assetIcon == "video") View.VISIBLE else View.GONE
            // Both branches set visibility, so recycled rows do not keep an old flag; flags "new"
            // shows as "NEW".
            if (card.flags.isEmpty()) binding.flagTextView.visibility =  View.GONE else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }
            val badge = binding.ivBadge
            // The badge view and card go to CustomizationConfig, which decides whether and how the
            // badge shows.
            CustomizationConfig.setBadgeIfNeeded(badge, card)
            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }

            binding.shareButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            binding.saveButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            // The icon is read from stored bookmark state by uuid on every bind, not kept in the
            // holder.
            binding.saveButton.setImageResource( if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // absoluteAdapterPosition is read at click time, so the rebind targets where the
                // row sits now rather than the position captured at bind.
                notifyItemChanged(viewHolder.absoluteAdapterPosition)
            }

            binding.root.setOnClickListener {
                // The listener captures the card and block.style from this bind, so it opens the
                // asset the row currently shows.
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
