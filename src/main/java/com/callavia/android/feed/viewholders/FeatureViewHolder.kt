/*
 * Lays out feature cards after the common card-block binding. Tablets get a two-column
 * GridAdLayoutManager that is also given block.assets, phones a plain vertical list, and
 * FeatureCardAdapter builds every card from the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.FeatureCardAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.Utility

class FeatureViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        // Utility.isTablet decides the layout, so the same block can show in two columns or one
        // depending on the device.
        if (Utility.isTablet(itemView.context)) {
            binding.rvCards.layoutManager = GridAdLayoutManager(
                itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter = FeatureCardAdapter(block)
    }
}
