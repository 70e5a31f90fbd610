/*
 * Binds the header of a cards block: a block title with the configured title color and an accent
 * bar whose visibility and color come from CustomizationConfig.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.model.Block

open class CardsViewHolder(open val binding: BlockCardsBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        if (block.title.isNotEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
            binding.tvTitle.text = block.title
            // The accent bar is updated only when a title exists; with an empty title it keeps its
            // previous state.
            binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
            binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))
        } else {
            binding.tvTitle.visibility = View.GONE
        }
    }
}
