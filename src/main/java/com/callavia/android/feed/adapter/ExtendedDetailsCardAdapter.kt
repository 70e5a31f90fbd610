/*
 * Shows every asset of one block as a vertical list row: a banner ad row for assets flagged as
 * banners, or an extended detail card for all others. getItemViewType classifies each position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * block.assets entry. Card colours come from CustomizationConfig for this block and are recomputed
 * on every bind. The bookmark button writes through DbUtil and then asks the adapter to rebind
 * that row, so the icon always reflects the stored state.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardExtendedDetailsBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility

import java.util.Locale

/**
 * Shows each asset of one block as either a banner ad row or an extended detail card. Type 1 is
 * a banner and type 0 is a detail card.
 */
class ExtendedDetailsCardAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 (from getItemViewType) gets the banner layout; any other value falls through to
        // the detail card.
        return if (viewType == 1) {
            val binding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BannerViewHolder(binding)
        } else {
            val binding = CardExtendedDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ExtendedAssetViewHolder(binding)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The asset is read before the type check, but the banner path never uses it.
        val card = block.assets[position]
        if (getItemViewType(position) == 1) {
            (viewHolder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
            return
        }
        val binding = (viewHolder as ExtendedAssetViewHolder).binding
        binding.root.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))
        binding.tvTitle.text = card.title
        binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
        binding.tvRelatedCoverage.setTextColor(CustomizationConfig.getTextColor(block))
        binding.tvRelatedCoverage.setBackgroundColor(CustomizationConfig.getAccentColor(block))
        binding.bShare.imageTintList =
            ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
        binding.bSave.imageTintList =
            ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())

        // A missing source always hides the label, but a present source still defers to the
        // configured visibility, so it can stay hidden.
        if (card.source.isEmpty() == true) binding.tvSource.visibility = View.GONE else {
            binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
            binding.tvSource.text = card.source
            binding.tvSource.setTextColor(CustomizationConfig.getTextColor(block))
        }

        // The default image is shown until Picasso finishes loading the card image.
        Picasso.get().load(card.imageUrl)
            .placeholder(R.drawable.default_image).into(binding.ivImage)
        binding.tvRelatedCoverage.visibility =
            if (card.relatedContent.isNotEmpty()) View.VISIBLE else View.GONE

        // The comparison ignores case, so "Video" and "VIDEO" both show the play icon.
        binding.ivPlay.visibility = if (card.assetIcon.equals("video", ignoreCase = true)) View.VISIBLE else View.GONE

        if (card.flags.isEmpty()) binding.tvFlag.visibility = View.GONE else {
            binding.tvFlag.visibility = View.VISIBLE
            binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
            binding.tvFlag.text = card.flags.uppercase(Locale.getDefault())
        }

        // The nested list gets a fresh layout manager and adapter on every bind, fed with this
        // card's related content. The coverage label above is hidden when that list is empty.
        binding.rvRelatedContent.layoutManager = LinearLayoutManager(binding.root.context)
        binding.rvRelatedContent.adapter = RelatedContentAdapter(card.relatedContent, block)
        CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
        binding.bShare.setOnClickListener {
            Utility.getInstance().shareArticle(card, binding.root.context)
        }
        binding.bSave.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)

        // Toggling updates storage, and notifyItemChanged reruns onBindViewHolder, which re-reads
        // isBookmarked to pick the icon. The position is read at click time rather than captured
        // at bind, so it stays correct if rows have moved.
        binding.bSave.setOnClickListener {
            DbUtil.toggleBookmark(card)
            notifyItemChanged(viewHolder.absoluteAdapterPosition)
        }

        viewHolder.itemView.setOnClickListener{
            OpenAssetUtils.openAsset(binding.root.context, card, block.style)
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    /**
     * For example, assets [article, banner, article] give types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        if (card.isBanner) {
            return 1
        }
        return 0
    }
    class ExtendedAssetViewHolder(binding: CardExtendedDetailsBinding) : RecyclerView.ViewHolder(binding.root) {
        val binding = binding
    }
}
