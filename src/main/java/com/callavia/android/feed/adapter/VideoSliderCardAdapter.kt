/*
 * Adapts the asset list of one Block into RecyclerView rows, one CardVideoSliderBinding per Card.
 * Colors, thumbnail shape, source visibility and badge come from CustomizationConfig based on the
 * block, and Picasso loads each thumbnail. Tapping a row opens VideoListActivity with the whole
 * block and the tapped position, so row positions and the item count both refer to block.assets.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardVideoSliderBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility
import com.callavia.android.videolist.VideoListActivity
import java.util.Locale

class VideoSliderCardAdapter(private val block: Block) : RecyclerView.Adapter<VideoSliderCardAdapter.VideoSliderHolder>() {

    class VideoSliderHolder(val binding: CardVideoSliderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSliderHolder {
        val binding = CardVideoSliderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoSliderHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoSliderHolder, position: Int) {
        val binding = holder.binding
        // Position indexes block.assets, the same list getItemCount sizes, so the two stay in
        // step.
        val card = block.assets[position]
        binding.root.backgroundTintList =
            ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
        binding.ivThumbnail.shapeAppearanceModel = CustomizationConfig.getThumbShapeAppearanceModel(block, holder.itemView.context)
        binding.ivPlay.setBackgroundColor(CustomizationConfig.getBlockAccentColor())
        // Both branches set visibility because holders are recycled, so an empty source hides the
        // label rather than showing a previous card's text.
        if (card.source.isEmpty()) {
            binding.tvSource.visibility = View.GONE
        } else {
            binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
            binding.tvSource.text = card.source
            binding.tvSource.setTextColor(CustomizationConfig.getTextColor(block))
        }
        binding.tvTitle.text = card.title
        binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
        Picasso.get().load(card.imageUrl).into(binding.ivThumbnail)
        // An empty flags string hides the label; otherwise its background color comes from the
        // flag value and the text is upper-cased, so "live" shows as "LIVE".
        if (card.flags.isEmpty()) {
            binding.tvFlag.visibility = View.GONE
        } else {
            binding.tvFlag.visibility = View.VISIBLE
            binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
            binding.tvFlag.text = card.flags.uppercase(Locale.getDefault())
        }
        CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
        // The listener keeps the position from bind time and passes it to VideoListActivity along
        // with the block.
        holder.itemView.setOnClickListener { VideoListActivity.newInstance(holder.itemView.context, block, position) }
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

}
