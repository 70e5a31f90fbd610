/*
 * Shows a block's cards as a horizontal, left-to-right slider after the common card-block binding,
 * with HorizontalSliderCardAdapter supplying the cards.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HorizontalSliderCardAdapter
import com.callavia.android.feed.model.Block

class HorizontalSliderViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        binding.rvCards.layoutManager = LinearLayoutManager(itemView.context,
            LinearLayoutManager.HORIZONTAL, false)
        binding.rvCards.adapter = HorizontalSliderCardAdapter(block)
        // Scrolling to position 0 after the new adapter is set brings the slider back to its first
        // card, so a reused holder starts at the beginning.
        binding.rvCards.smoothScrollToPosition(0)
    }
}
