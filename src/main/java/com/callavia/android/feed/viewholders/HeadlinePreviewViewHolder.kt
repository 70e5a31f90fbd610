/*
 * Shows headline-with-preview cards for a block after the common card-block binding. Tablets use a
 * two-column GridAdLayoutManager fed the block's assets, other devices a vertical
 * LinearLayoutManager, and HeadlineWithPreviewCardAdapter turns the block into cards.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HeadlineWithPreviewCardAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility

class HeadlinePreviewViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        // The superclass binding must run first, because rvCards is reconfigured just after it and
        // that later setup is the one that stays.
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            binding.rvCards.layoutManager = GridAdLayoutManager(
                itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter = HeadlineWithPreviewCardAdapter(block)
    }
}
