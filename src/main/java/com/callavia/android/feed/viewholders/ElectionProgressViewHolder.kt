/*
 * Binds an election-progress block into a feed row by colouring the root, showing or hiding the
 * title and its accent bar, and filling a vertical card list through ElectionProgressAdapter. A
 * second, horizontal list of related content is added only when the block asks for it and has
 * items.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockElectionsBinding
import com.callavia.android.feed.adapter.ElectionProgressAdapter
import com.callavia.android.feed.adapter.ElectionsRelatedAdapter
import com.callavia.android.feed.model.Block

class ElectionProgressViewHolder(
    val binding: BlockElectionsBinding
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        binding.root.setBackgroundColor(block.backgroundColorNoCustomization)
        // Every bind sets tvTitle visibility in both branches, so a holder reused for a block
        // without a title does not keep showing an earlier one.
        if (block.title.isNotEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.setTextColor(block.textColorNoCustomization)
            binding.tvTitle.text = block.title
            binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block) 
            binding.vAccent.setBackgroundColor(block.accentColorNoCustomization)
        } else {
            binding.tvTitle.visibility = View.GONE
        }
        // The subtitle is hidden on every bind, whatever the block holds.
        binding.tvSubTitle.visibility = View.GONE
        // Each bind attaches a new vertical layout manager and a new adapter built from the whole
        // block, replacing any left from an earlier block.
        binding.rvCards.layoutManager = LinearLayoutManager(binding.root.context)
        binding.rvCards.adapter = ElectionProgressAdapter(block)

        // Both conditions must hold, so showRelated true with an empty relatedContent still hides
        // the section.
        if (block.showRelated && block.relatedContent.isNotEmpty()) {
            binding.tvRelatedContent.setTextColor(block.textColorNoCustomization)
            binding.clRelatedContent.visibility = View.VISIBLE
            binding.rvRelatedContent.layoutManager = LinearLayoutManager(binding.root.context,
                LinearLayoutManager.HORIZONTAL, false)
            binding.rvRelatedContent.adapter = ElectionsRelatedAdapter(block, block.relatedContent)
        } else {
            binding.clRelatedContent.visibility = View.GONE
        }
    }
}
