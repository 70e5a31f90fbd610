/*
 * Binds each entry of block.assets to exactly one row, so positions map one-to-one onto that list
 * and banner entries take their own slots. getItemViewType marks an entry as banner or card,
 * onCreateViewHolder inflates the matching binding for that type, and onBindViewHolder fills it.
 * Banners get the block's bannerAdUnit; cards get title, image, colours, a play icon, a flag label
 * and a tap handler. Background, text and accent colours all come from CustomizationConfig keyed
 * by this block.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardPortraitBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.utilities.Utility
import java.util.Locale

/**
 * Shows a block's assets as portrait cards, with banner-ad slots mixed in.
 */
class PortraitCardAdapter(val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the inflated portrait binding so binding can reach its views directly.
     */
    class PortraitCardHolder(val binding: CardPortraitBinding) : RecyclerView.ViewHolder(binding.root)

    // View type 2 is a banner ad slot, 0 a regular card
    override fun getItemViewType(position: Int): Int {
        /**
         * Reads the same list that onBindViewHolder indexes, so the type and the bound data agree
         * for any position.
         */
        val card = block.assets[position]
        return if (card.isBanner) 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val binding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BannerViewHolder(binding)
        } else {
            val binding = CardPortraitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PortraitCardHolder(binding)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the value getItemViewType returned, so each cast below matches the
        // holder that onCreateViewHolder built for that type.
        if (viewHolder.itemViewType == 2) {
            val bannerViewHolder = viewHolder as BannerViewHolder
            // Every banner slot binds the same bannerAdUnit from the block; the asset at this
            // position adds nothing to it.
            bannerViewHolder.bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (viewHolder as PortraitCardHolder).binding

            // Only tablets get the fixed 240 dp width, converted to pixels; on phones the width
            // from the inflated layout stays.
            if (Utility.isTablet(binding.root.context)) {
                binding.root.layoutParams.width = Utility.dpToPx(240f, binding.root.context)
            }

            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
            binding.tvTitle.text = card.title
            binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
            Picasso.get().load(card.imageUrl).into(binding.ivResourceUrl)
            binding.playIconImageView.setBackgroundColor(CustomizationConfig.getAccentColor(block))
            // Shown only when assetIcon equals "video" exactly; any other value, including other
            // casing, hides it. Both branches set visibility, so a recycled holder never keeps a
            // stale icon.
            binding.playIconImageView.visibility =
                if (card.assetIcon == "video") View.VISIBLE else View.GONE

            // Both branches set visibility, so a recycled row that showed a flag loses it. For
            // example, flags "new" shows as "NEW" on a colour chosen from the flag text.
            if (card.flags.isEmpty()) binding.flagTextView.visibility =  View.GONE else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }

            binding.root.setOnClickListener {
                // The listener captures the card and block.style from this bind, so a recycled row
                // opens the asset it shows now.
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
