/*
 * Binds an elections block of issues: header, optional subtitle, a vertical list of issues and an
 * optional horizontal related-content row. It works like the candidates holder, except that the
 * subtitle is shown when the block has one and the list uses ElectionIssueAdapter. Text,
 * background and accent colors come from the block itself; only the accent bar's visibility comes
 * from CustomizationConfig.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockElectionsBinding
import com.callavia.android.feed.adapter.ElectionIssueAdapter
import com.callavia.android.feed.adapter.ElectionsRelatedAdapter
import com.callavia.android.feed.model.Block

class ElectionIssuesViewHolder(val binding: BlockElectionsBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        binding.root.setBackgroundColor(block.backgroundColorNoCustomization)
        // With an empty title the accent bar is not touched and keeps its previous state.
        if (block.title.isNotEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.setTextColor(block.textColorNoCustomization)
            binding.tvTitle.text = block.title
            binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
            binding.vAccent.setBackgroundColor(block.accentColorNoCustomization)
        } else {
            binding.tvTitle.visibility = View.GONE
        }

        binding.tvSubTitle.text = block.subtitle
        // An empty subtitle is hidden rather than left as blank space.
        binding.tvSubTitle.visibility = if (block.subtitle.isNotEmpty()) View.VISIBLE else View.GONE
        binding.tvSubTitle.setTextColor(block.textColorNoCustomization)

        binding.rvCards.layoutManager = LinearLayoutManager(binding.root.context)
        binding.rvCards.adapter = ElectionIssueAdapter(block)
        // Both conditions must hold for the related row; otherwise its whole container is hidden.
        if (block.showRelated && block.relatedContent.isNotEmpty()) {
            binding.tvRelatedContent.setTextColor(block.textColorNoCustomization)
            binding.clRelatedContent.visibility = View.VISIBLE
            binding.rvRelatedContent.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            binding.rvRelatedContent.adapter = ElectionsRelatedAdapter(block, block.relatedContent)
        } else {
            binding.clRelatedContent.visibility = View.GONE
        }
    }
}
