/*
 * Reuses the cards block binding to list a block's assets through AudioSliderAdapter, picking the
 * layout by device type.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.AudioSliderAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility

class AudioSliderViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        // Runs after the superclass binding: tablets get a two-column GridAdLayoutManager given
        // the block's assets, and other devices get a vertical LinearLayoutManager.
        if (Utility.isTablet(itemView.context)) {
            val gridLayoutManager = GridAdLayoutManager(itemView.context, 2, block.assets)
            binding.rvCards.layoutManager = gridLayoutManager
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter =
            AudioSliderAdapter(block)
    }
}
