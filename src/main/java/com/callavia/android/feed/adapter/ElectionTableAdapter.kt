/*
 * Renders one election results table for each entry in block.assets, coloring labels, dividers and
 * text from the block. The incumbent note is shown only when the card has an incumbent candidate.
 * Each table nests a TableItemAdapter, built during the outer bind, that lists the card's
 * candidates as rows with an optional photo, a name, a vote count and a percentage. Incumbents get
 * a trailing asterisk on their name, which pairs with the note on the table.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardElectionTableBinding
import com.callavia.android.databinding.ItemElectionTableBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card

/**
 * Shows one results table per block asset.
 */
class ElectionTableAdapter(val block: Block) : RecyclerView.Adapter<ElectionTableAdapter.TableViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder {
        val viewBinding = CardElectionTableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TableViewHolder(viewBinding)
    }

    override fun getItemCount() = block.assets.size

    override fun onBindViewHolder(holder: TableViewHolder, position: Int) {
        val card = block.assets[position]
        holder.binding.apply {
            root.setBackgroundColor(block.electionCardColor)
            // GONE rather than INVISIBLE, so the table gives up the note's space when no candidate
            // is an incumbent.
            tvIncumbent.visibility = if (card.hasIncumbentCandidate()) View.VISIBLE else View.GONE
            tvIncumbent.setTextColor(block.textColorNoCustomization)
            tvEstimated.setTextColor(block.textColorNoCustomization)
            labelCandidate.setTextColor(block.textColorNoCustomization)
            labelPercent.setTextColor(block.textColorNoCustomization)
            labelVotes.setTextColor(block.textColorNoCustomization)
            dividerTop.setBackgroundColor(block.textColorNoCustomization)
            dividerBottom.setBackgroundColor(block.textColorNoCustomization)
            //TODO: calculate estimated percentage of votes counted if exist
            tvEstimated.text = String.format(root.context.getString(R.string.estimated_f_of_all_votes_are_in), 0.0)
            // The layout manager and item adapter are replaced on each bind, so a recycled table
            // lists only its current card's candidates.
            rvCandidates.layoutManager = LinearLayoutManager(root.context)
            rvCandidates.adapter = TableItemAdapter(block, card)
        }
    }

    class TableViewHolder(val binding: CardElectionTableBinding) : RecyclerView.ViewHolder(binding.root)

    class TableItemAdapter(val block: Block, val card: Card) : RecyclerView.Adapter<TableItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableItemViewHolder {
            val viewBinding = ItemElectionTableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TableItemViewHolder(viewBinding)
        }

        override fun getItemCount() = card.candidates.size

        override fun onBindViewHolder(holder: TableItemViewHolder, position: Int) {
            val candidate = card.candidates[position]
            holder.binding.apply {
                // A photo appears only when the block enables images and the candidate has a
                // non-empty URL, and Picasso then loads it into the row's image view. In every
                // other case the view is hidden, so a recycled row does not keep a photo slot
                // visible.
                if (block.showImages && candidate.photoUrl.isNotEmpty()) {
                    ivCandidate.visibility = View.VISIBLE
                    Picasso.get().load(candidate.photoUrl).into(ivCandidate)
                } else {
                    ivCandidate.visibility = View.GONE
                }
                // An incumbent candidate named "Name" shows as "Name*", while any other candidate
                // shows the plain name.
                tvCandidate.text = "${candidate.name}${if (candidate.incumbent) "*" else ""}"
                tvCandidate.setTextColor(block.textColorNoCustomization)
                // Formatting follows the default locale: 12345 votes becomes "12,345", and on the
                // next field a percentage of 45.678 becomes "45.68%".
                tvVotes.text = String.format("%,d",candidate.totalVotes)
                tvVotes.setTextColor(block.textColorNoCustomization)
                tvPercentage.text = String.format("%,.2f%%",candidate.votesPercentage)
                tvPercentage.setTextColor(block.textColorNoCustomization)
                // The first row has no divider, so separators appear only between consecutive
                // candidates.
                divider.visibility = if (position == 0) View.GONE else View.VISIBLE
                divider.setBackgroundColor(block.textColorNoCustomization)
            }
        }

    }

    class TableItemViewHolder(val binding: ItemElectionTableBinding) : RecyclerView.ViewHolder(binding.root)
}
