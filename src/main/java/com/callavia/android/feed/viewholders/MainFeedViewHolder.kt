package com.callavia.android.feed.viewholders

import com.callavia.android.feed.model.Block

/**
 * A feed row that shows one block.
 */
interface MainFeedViewHolder {
    /**
     * Fills this row's views from the given block.
     */
    fun bindViewHolder(block: Block)
}
