/*
 * Binds a cards block through the shared CardsViewHolder setup, then lists the block's cards
 * vertically using a MegaCardAdapter built for that block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.MegaCardAdapter
import com.callavia.android.feed.model.Block

class MegaViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        binding.rvCards.layoutManager =
            LinearLayoutManager(itemView.context)
        binding.rvCards.adapter = MegaCardAdapter(block)
    }

}
