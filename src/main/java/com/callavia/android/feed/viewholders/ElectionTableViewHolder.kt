/*
 * Binds an election-table block into a feed row with the same steps as the progress variant, but
 * fills the vertical card list through ElectionTableAdapter. It colours the root, toggles the
 * title and accent bar, and shows related content in a horizontal list only on request.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockElectionsBinding
import com.callavia.android.feed.adapter.ElectionTableAdapter
import com.callavia.android.feed.adapter.ElectionsRelatedAdapter
import com.callavia.android.feed.model.Block

class ElectionTableViewHolder(
    val binding: BlockElectionsBinding
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        binding.root.setBackgroundColor(block.backgroundColorNoCustomization)
        // An empty title collapses tvTitle with GONE, so it takes no space in the layout.
        if (block.title.isNotEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.setTextColor(block.textColorNoCustomization)
            binding.tvTitle.text = block.title
            // The accent bar's visibility comes from CustomizationConfig for this block and is set
            // only when a title is shown.
            binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block) 
            binding.vAccent.setBackgroundColor(block.accentColorNoCustomization)
        } else {
            binding.tvTitle.visibility = View.GONE
        }
        binding.tvSubTitle.visibility = View.GONE
        binding.rvCards.layoutManager = LinearLayoutManager(binding.root.context)
        // The table adapter gets the whole block, not a sub-list, to build its rows.
        binding.rvCards.adapter = ElectionTableAdapter(block)

        // The related section appears only if the block enables it and lists at least one item;
        // otherwise the container is set to GONE.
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
