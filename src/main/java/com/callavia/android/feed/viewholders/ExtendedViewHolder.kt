/*
 * Extends the shared card-block binding with a layout that depends on screen class. Tablets get a
 * two-column GridAdLayoutManager built from the block's assets, other devices a single vertical
 * list, and ExtendedDetailsCardAdapter supplies the cards.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.ExtendedDetailsCardAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility

class ExtendedViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        // The base binding runs first, and the layout manager and adapter are set after it, so
        // these replace whatever the base may have set on rvCards.
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            binding.rvCards.layoutManager = GridAdLayoutManager(
                itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter = ExtendedDetailsCardAdapter(block)
    }
}
