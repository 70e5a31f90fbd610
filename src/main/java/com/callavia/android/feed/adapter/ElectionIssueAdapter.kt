/*
 * Lists election issue cards from a Block's assets, each showing a title and summary on a card
 * tinted with the block's election card colour. A "view more" tap on a card opens the election
 * detail screen for that card's uuid. The item count follows block.assets directly.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.CardElectionIssueBinding
import com.callavia.android.electiondetail.ElectionDetailActivity
import com.callavia.android.feed.model.Block

class ElectionIssueAdapter(val block: Block) : RecyclerView.Adapter<ElectionIssueAdapter.IssueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueViewHolder {
        return IssueViewHolder(
            CardElectionIssueBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        val card = block.assets[position]
        val binding = holder.binding
        // The tint is applied on every bind, so every card takes the block's election card colour.
        binding.root.backgroundTintList = ColorStateList.valueOf(block.electionCardColor)
        binding.tvTitle.setTextColor(block.textColorNoCustomization)
        binding.tvSummary.setTextColor(block.textColorNoCustomization)
        binding.tvTitle.text = card.title
        binding.tvSummary.text = card.summary
        // Inside apply, this is the row's context, which openElectionDetails needs to start the
        // detail screen for card.uuid.
        binding.tvViewMore.setOnClickListener {
            binding.root.context.apply {
                ElectionDetailActivity.openElectionDetails(this, card.uuid)
            }
        }
    }

    class IssueViewHolder(val binding: CardElectionIssueBinding) : RecyclerView.ViewHolder(binding.root)
}
