/*
 * Reuses the cards block header and fills its list with a horizontal slider of the
 * continue-watching markers held in AppConfig.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.config.AppConfig
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.ContinueWatchingSliderCardAdapter
import com.callavia.android.feed.model.Block

class ContinueWatchingViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        if (AppConfig.continueWatchingMarkers.isNotEmpty()) {
            super.bindViewHolder(block)

            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            binding.rvCards.adapter = ContinueWatchingSliderCardAdapter(AppConfig.continueWatchingMarkers)
        } else {
            // With no markers only the title is hidden; the accent bar and card list are left as
            // they were.
            binding.tvTitle.visibility = View.GONE
        }
    }
}
