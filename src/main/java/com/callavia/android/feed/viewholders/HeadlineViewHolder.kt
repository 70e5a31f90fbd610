/*
 * Binds headline cards after the common card-block setup. Tablets use three columns here instead
 * of the two used by the other card holders, through GridAdLayoutManager with the block's assets,
 * while phones get one vertical column from HeadlineCardAdapter.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HeadlineCardAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility

class HeadlineViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            // The span count is 3, so on a tablet a row holds up to three headline cards.
            binding.rvCards.layoutManager = GridAdLayoutManager(itemView.context, 3,
                block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter = HeadlineCardAdapter(block)
    }
}
