/*
 * Shows a block's notification topics in a horizontal list and keeps the list in step with the
 * topic subscriptions. Each bind builds a new adapter, fills it with the block's current topics,
 * and replaces the previous subscription observer with one that refills this adapter.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.config.NotificationConfig
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.NotificationSliderAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.activity

class NotificationSliderViewHolder(
    override val binding: BlockCardsBinding
) : CardsViewHolder(binding) {

    /**
     * Held so the next bind can remove the old observer; otherwise earlier observers would keep
     * refilling adapters from earlier blocks.
     */
    private var topicsObserver: Observer<Set<String>>? = null

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        binding.rvCards.layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        val adapter = NotificationSliderAdapter(block)
        binding.rvCards.adapter = adapter
        // A recycled list may still be scrolled, so it goes back to the first topic.
        binding.rvCards.smoothScrollToPosition(0)

        val topics = NotificationConfig.getTopicsForBlock(block)
        binding.tvTitle.visibility = if (topics.isEmpty()) View.GONE else View.VISIBLE

        adapter.setValues(topics)

        // Refresh the topics whenever the subscriptions change.
        topicsObserver?.let { NotificationConfig.topicSubscriptions.removeObserver(it) }
        val observer = Observer<Set<String>> {
            adapter.setValues(NotificationConfig.getTopicsForBlock(block))
        }
        topicsObserver = observer
        // Uses the activity as lifecycle owner, so the observer is tied to the activity's
        // lifecycle and not to this row.
        NotificationConfig.topicSubscriptions.observe(binding.root.activity(), observer)

    }
}
