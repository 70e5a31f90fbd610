/*
 * Binds each asset of a Block into a pinned-content card with a thumbnail, title, flag badge,
 * source, timestamp, optional play overlay, and share and save buttons. Colors, shapes and source
 * visibility are looked up from CustomizationConfig on every bind, with the block passed in where
 * the look depends on it. The save button toggles the stored bookmark and rebinds that row so the
 * icon re-reads DbUtil, and tapping the card opens the asset with the block's style. There is a
 * single view type, and assets are read straight from the block by position.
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
import com.callavia.android.databinding.CardPinnedContentBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import java.util.Locale

class PinnedContentAdapter(private val block: Block) : RecyclerView.Adapter<PinnedContentAdapter.PinnedContentViewHolder>() {

    class PinnedContentViewHolder(val binding: CardPinnedContentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinnedContentViewHolder {
        val binding = CardPinnedContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PinnedContentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PinnedContentViewHolder, position: Int) {
        val binding = holder.binding
        val card = block.assets[position]
        binding.cvMain.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
        // Thumbnail and play-button shapes are rebuilt on each bind from the block and the
        // context.
        binding.imageView.shapeAppearanceModel = CustomizationConfig.getThumbShapeAppearanceModel(block, holder.itemView.context)
        binding.cvPlay.shapeAppearanceModel = CustomizationConfig.getPlayShapeAppearanceModel(block, holder.itemView.context)
        binding.playIconImageView.setBackgroundColor(CustomizationConfig.getAccentColor(block))
        binding.titleTextView.text = card.title
        binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))
        // A non-empty flag picks its badge color through getFlagColor and is shown upper-cased; an
        // empty flag removes the badge from the layout.
        if (card.flags.isEmpty())
            binding.flagTextView.visibility = View.GONE
        else {
            binding.flagTextView.visibility = View.VISIBLE
            binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
            binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
        }
        // The source fills two views: sourceTextView follows the global visibility setting and the
        // block text color, while tvSection is always shown in the accent color when a source
        // exists; both are hidden when it is empty.
        if (card.source.isEmpty()) {
            binding.sourceTextView.visibility = View.GONE
            binding.tvSection.visibility = View.GONE
        } else {
            binding.sourceTextView.visibility = CustomizationConfig.getBlockSourceVisibility()
            binding.sourceTextView.text = card.source
            binding.tvSection.visibility = View.VISIBLE
            binding.tvSection.text = card.source
            binding.tvSection.setTextColor(CustomizationConfig.getBlockAccentColor())
            binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
        }
        binding.dateTextView.text = card.getTimeStamp(holder.itemView.context)
        binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
        // Only an assetIcon exactly equal to "video" shows the play overlay, and the comparison is
        // case-sensitive.
        binding.cvPlay.visibility = if (card.assetIcon == "video") View.VISIBLE else View.GONE
        Picasso.get().load(card.imageUrl).into(binding.imageView)
        binding.shareButton.setOnClickListener{
            Utility.getInstance().shareArticle(card, holder.itemView.context)
        }
        binding.shareButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
        binding.saveButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
        // Bookmark state is read at bind time, so the icon changes only when the row is bound
        // again.
        binding.saveButton.setImageResource(if(DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
        binding.saveButton.setOnClickListener{
            DbUtil.toggleBookmark(card)
            // The holder's current position is used so the right row rebinds even if items moved
            // after binding; the rebind then shows the toggled icon.
            notifyItemChanged(holder.absoluteAdapterPosition)
        }
        holder.itemView.setOnClickListener {
            // Opens the asset captured at bind time, using the block's style.
            OpenAssetUtils.openAsset(holder.itemView.context, card, block.style)
        }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }
}
