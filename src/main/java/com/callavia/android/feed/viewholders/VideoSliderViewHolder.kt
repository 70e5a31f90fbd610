package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager

import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.VideoSliderCardAdapter
import com.callavia.android.feed.model.Block

/**
 * A view holder for video slider blocks.
 *
 * Reuses the [BlockCardsBinding] layout and shows the cards in a horizontal list backed by
 * [VideoSliderCardAdapter].
 */
class VideoSliderViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {

    /**
     * The base bind runs first, so the horizontal layout manager and adapter set here replace
     * whatever it put on rvCards.
     */
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        binding.rvCards.layoutManager = LinearLayoutManager(
            itemView.context, LinearLayoutManager.HORIZONTAL, false
        )
        // A new adapter is built on every bind, so a recycled holder never shows the cards of the
        // block it held before.
        binding.rvCards.adapter = VideoSliderCardAdapter(block)
    }
}
