/*
 * Binds each entry of block.assets to one row as a square card or a banner slot, with positions
 * mapping one-to-one onto that list. getItemViewType picks the type from isBanner,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder fills it. Banners bind
 * the block's bannerAdUnit; cards get title, image, colours, a play icon, a flag label and a tap
 * handler. The play icon's accent is read without the block, unlike the background and text
 * colours.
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
import com.callavia.android.databinding.CardSquareBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.utilities.Utility
import java.util.Locale

/**
 * Same layout rules as the portrait adapter but with square cards.
 */
class SquareCardAdapter(private val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the inflated square binding so binding can reach its views directly.
     */
    class SquareCardHolder(val binding: CardSquareBinding) : RecyclerView.ViewHolder(binding.root)

    // View type 2 is a banner ad slot, 0 a regular card
    override fun getItemViewType(position: Int): Int {
        /**
         * Uses the same index as onBindViewHolder, so the type and the bound asset agree.
         */
        val card = block.assets[position]
        return if (card.isBanner) 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val binding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BannerViewHolder(binding)
        } else {
            val binding = CardSquareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
           SquareCardHolder(binding)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // The type read here came from getItemViewType, so the casts match the holders
        // onCreateViewHolder created.
        if (viewHolder.itemViewType == 2) {
            val bannerViewHolder = viewHolder as BannerViewHolder
            // All banner slots share the one bannerAdUnit of the block.
            bannerViewHolder.bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (viewHolder as SquareCardHolder).binding

            // Tablets get a fixed 240 dp width in pixels; phones keep the layout's width.
            if (Utility.isTablet(binding.root.context)) {
                binding.root.layoutParams.width = Utility.dpToPx(240f, binding.root.context)
            }

            binding.root.backgroundTintList =
                ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
            binding.tvTitle.text = card.title
            binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
            Picasso.get().load(card.imageUrl).into(binding.ivResourceUrl)
            // Uses getBlockAccentColor with no block argument, so this accent does not follow
            // per-block settings the way the background and title colours do.
            binding.playIconImageView.setBackgroundColor(CustomizationConfig.getBlockAccentColor())
            binding.playIconImageView.visibility =
                if (card.assetIcon == "video") View.VISIBLE else View.GONE

            // Setting visibility in both branches clears a flag left by a recycled row; flags
            // "sale" would show as "SALE".
            if (card.flags.isEmpty()) binding.flagTextView.visibility =  View.GONE else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }

            binding.root.setOnClickListener {
                // card and block.style are captured at bind time, so the listener opens the asset
                // the row shows.
                OpenAssetUtils.openAsset(binding.root.context, card, block.style)
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
