/*
 * Renders one election progress card for each entry in block.assets, tinted with the block's card
 * and text colors. Each card hosts its own vertical list of candidates, backed by a
 * ProgressItemAdapter created during the outer bind from the same block and that card. The inner
 * adapter writes each candidate's name, vote count and percentage. It then widens a filled bar
 * over a background bar in proportion to the percentage, once the background has been measured.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.databinding.CardElectionProgressBinding
import com.callavia.android.databinding.ItemElectionProgressBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card

/**
 * Shows one progress card per block asset.
 */
class ElectionProgressAdapter(val block: Block) : RecyclerView.Adapter<ElectionProgressAdapter.ProgressViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val viewBinding = CardElectionProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProgressViewHolder(viewBinding)
    }

    override fun getItemCount() = block.assets.size

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val card = block.assets[position]
        holder.binding.apply {
            root.setBackgroundColor(block.electionCardColor)
            tvTitle.text = card.title
            tvTitle.setTextColor(block.textColorNoCustomization)
            tvEstimated.setTextColor(block.textColorNoCustomization)
            //TODO: calculate estimated percentage of votes counted if exist
            tvEstimated.text = String.format(root.context.getString(R.string.est_f_of_votes_reported), 0.0)
            // A new layout manager and ProgressItemAdapter are attached on every bind, so a
            // recycled card lists the candidates of its new card and not those of the card it
            // showed before.
            rvCandidates.layoutManager = LinearLayoutManager(root.context)
            rvCandidates.adapter = ProgressItemAdapter(block, card)
        }
    }

    class ProgressViewHolder(val binding: CardElectionProgressBinding) : RecyclerView.ViewHolder(binding.root)

    class ProgressItemAdapter(val block: Block, val card: Card) : RecyclerView.Adapter<ProgressItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressItemViewHolder {
            val viewBinding = ItemElectionProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProgressItemViewHolder(viewBinding)
        }

        override fun getItemCount() = card.candidates.size

        override fun onBindViewHolder(holder: ProgressItemViewHolder, position: Int) {
            val candidate = card.candidates[position]
            holder.binding.apply {
                tvTitle.text = candidate.name
                tvTitle.setTextColor(block.textColorNoCustomization)
                // Formatting follows the default locale: 12345 votes at 45.678 percent gives
                // "12,345 votes (45.68%)" in an English locale, where %% prints a literal percent
                // sign.
                tvVotes.text = String.format("%,d votes (%,.2f%%)", candidate.totalVotes, candidate.votesPercentage)
                tvVotes.setTextColor(block.textColorNoCustomization)
                barBackground.setBackgroundColor(block.getProgressBarColor(position))
                barFilled.setBackgroundColor(block.getProgressBarColor(position))
                // A candidate at 0.0 percent gets no filled bar at all, so only the background bar
                // shows.
                barFilled.visibility = if (candidate.votesPercentage > 0.0) View.VISIBLE else View.GONE
                // Posting waits until the background bar has been laid out, because measuredWidth
                // is 0 before then. With a 600 px background and 45.5 percent, the filled bar
                // becomes 273 px, and toInt drops any fractional pixel.
                barBackground.post {
                    val barWidth = barBackground.measuredWidth
                    val filledWidth = (barWidth * candidate.votesPercentage) / 100
                    barFilled.layoutParams.width = filledWidth.toInt()
                    barFilled.requestLayout()
                }
            }
        }
    }

    class ProgressItemViewHolder(val binding: ItemElectionProgressBinding) : RecyclerView.ViewHolder(binding.root)
}
