/*
 * Lists related content titles for a block, with one row per entry in content. Tapping a row opens
 * that entry by its uuid through OpenAssetUtils, passing "article" and the block's style.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.databinding.ItemElectionsRelatedBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.RelatedContent

class ElectionsRelatedAdapter(
    val block: Block,
    val content: List<RelatedContent>
) : RecyclerView.Adapter<ElectionsRelatedAdapter.ElectionsRelatedViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElectionsRelatedViewHolder {
        val binding = ItemElectionsRelatedBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ElectionsRelatedViewHolder(binding)
    }

    override fun getItemCount() = content.size

    override fun onBindViewHolder(holder: ElectionsRelatedViewHolder, position: Int) {
        val item = content[position]
        holder.binding.apply {
            tvTitle.text = item.title
            // The listener is set again on every bind and captures this position's item, so a
            // recycled row opens the content it currently shows.
            root.setOnClickListener {
                OpenAssetUtils.openAsset(root.context, item.uuid, "article", block.style)
            }
        }
    }

    class ElectionsRelatedViewHolder(val binding: ItemElectionsRelatedBinding) : RecyclerView.ViewHolder(binding.root)
}
