/*
 * Turns a Block's assets into list rows, making each asset either a banner ad or a mega card
 * according to its isBanner flag. getItemViewType and onCreateViewHolder share the codes 1 for
 * banner and 0 for card, and onBindViewHolder dispatches on the holder's class. Card rows take
 * their colors and source visibility from CustomizationConfig, load the image with Picasso and
 * show the bookmark state stored in DbUtil. The save button toggles the bookmark and rebinds only
 * that row, and tapping the card opens the asset using the block's style.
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
import com.callavia.android.databinding.CardMegaBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import java.util.Locale

class MegaCardAdapter(val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MegaCardViewHolder(val binding: CardMegaBinding) : RecyclerView.ViewHolder(binding.root)

    // View type 1 is a banner ad, 0 a mega card
    override fun getItemViewType(position: Int): Int {
        /**
         * Assets are read straight from the block by position with no copy, so the view type, the
         * bind and the item count all depend on that list staying in step.
         */
        val cardMain = block.assets[position]
        return if (cardMain.isBanner) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any code other than 1 produces a mega card holder.
        if (viewType == 1) {
            val binding: ItemBannerAdBinding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BannerViewHolder(binding)
        } else {
            val binding: CardMegaBinding = CardMegaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MegaCardViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        if (holder is BannerViewHolder) {
            // Banner rows use only the block-wide ad unit, not the asset's own fields.
            holder.bindViewHolder(block.bannerAdUnit)
        } else if (holder is MegaCardViewHolder) {
            val binding = holder.binding
            binding.root.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))
            binding.tvTitle.text = card.title.trim()
            // An empty source hides the label outright; otherwise the global visibility setting
            // decides, and it may still hide it.
            if (card.source.isEmpty()) {
                binding.tvSource.visibility = View.GONE
            } else {
                binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
                binding.tvSource.text = card.source
            }
            binding.tvSummary.text = card.summary.trim()
            binding.tvSummary.setTextColor(CustomizationConfig.getTextColor(block))
            binding.tvTimestamp.text = card.getTimeStamp(binding.root.context)
            binding.tvTimestamp.setTextColor(CustomizationConfig.getTextColor(block))
            // A non-empty flag chooses the badge background through getFlagColor and is shown in
            // upper case, so "breaking" becomes "BREAKING".
            if (card.flags.isEmpty())
                binding.flagTextView.visibility = View.GONE
            else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }
            // A recycled row gets a new load into the same ImageView, which replaces the image of
            // the card it showed before.
            Picasso.get()
                .load(card.imageUrl)
                .into(binding.ivResourceUrl)
            CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }
            binding.shareButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            binding.saveButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
            // The icon reflects the stored state at bind time; the toggle below does not change it
            // directly.
            binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // Uses the holder's current position rather than the bound position, so the
                // correct row rebinds even if items moved; that rebind re-reads DbUtil and flips
                // the icon.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            holder.itemView.setOnClickListener {
                // The card's asset and the block's style are captured at bind time and passed on
                // when the row is tapped.
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
