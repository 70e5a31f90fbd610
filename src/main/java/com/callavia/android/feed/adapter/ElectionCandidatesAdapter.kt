/*
 * Lists election entries from a Block's assets, showing each as either a single candidate card or
 * a race card that nests its own list of candidates. The view type chosen from assetType picks
 * both the layout and the ViewHolder, and onBindViewHolder branches on the holder class to match.
 * Both the top-level list and each nested race list bind candidates through the same
 * CandidateViewHolder.bind, which wires the name, the photo and a profile link.
 */
package com.callavia.android.feed.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockElectionsBinding
import com.callavia.android.databinding.CardElectionCandidateBinding
import com.callavia.android.electiondetail.ElectionDetailActivity
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card

class ElectionCandidatesAdapter(val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Race cards (2) show a nested list of candidates, everything else (1) is a single candidate
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        // The match is exact: only assetType "race" gives 2; any other value, including an empty
        // one, gives a single candidate layout.
        return if (card.assetType == "race") 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Assigned in both branches below, so it is always set before it is returned.
        lateinit var holder: RecyclerView.ViewHolder
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        if (viewType == 2) {
            val binding = BlockElectionsBinding.inflate(inflater, parent, false)
            holder = RaceViewHolder(binding)
        } else {
            val binding = CardElectionCandidateBinding.inflate(inflater, parent, false)
            holder = CandidateViewHolder(binding)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return block.assets.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        if (holder is CandidateViewHolder) {
            // For a single-candidate card, the card's title, thumbnail and uuid fill the
            // candidate's name, photo and profile id.
            holder.bind(block, card.title, card.thumbnail, card.uuid)
        } else if (holder is RaceViewHolder) {
            val binding = holder.binding
            // An empty title hides the race heading; a non-empty one shows it with the block's
            // text colour and accent bar.
            if (card.title.isNotEmpty()) {
                binding.tvTitle.visibility = View.VISIBLE
                binding.tvTitle.setTextColor(block.textColorNoCustomization)
                binding.tvTitle.text = card.title
                binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
                binding.vAccent.setBackgroundColor(block.accentColorNoCustomization)
            } else {
                binding.tvTitle.visibility = View.GONE
            }
            // Each bind gives the nested list a new layout manager and a new adapter built for
            // this card, so a recycled race row shows only the current race's candidates.
            binding.rvCards.layoutManager = LinearLayoutManager(binding.root.context)
            binding.rvCards.adapter = CandidateRaceAdapter(card, block)
        }
    }

    /**
     * Adapter for one race: it has one row per entry in card.candidates and styles them with the
     * outer block.
     */
    private class CandidateRaceAdapter(
        val card: Card, val block: Block
    ) : RecyclerView.Adapter<CandidateViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CandidateViewHolder {
            return CandidateViewHolder(
                CardElectionCandidateBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return card.candidates.size
        }

        override fun onBindViewHolder(holder: CandidateViewHolder, position: Int) {
            val candidate = card.candidates[position]
            holder.bind(block, candidate.name, candidate.photoUrl, candidate.uuid)
            // The incumbent badge is set in both cases so a recycled row does not keep the
            // previous candidate's badge.
            holder.binding.tvIncumbent.visibility = if (candidate.incumbent) View.VISIBLE else View.GONE
        }
    }

    class CandidateViewHolder(val binding: CardElectionCandidateBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Binds the name, the photo (cleared when [photoUrl] is empty, so a recycled row drops the
         * previous one) and the profile link to [uuid]'s page.
         */
        fun bind(block: Block, name: String, photoUrl: String, uuid: String) {
            binding.tvName.text = name
            binding.tvName.setTextColor(block.textColorNoCustomization)
            binding.tvViewProfile.visibility = if (block.showProfile) View.VISIBLE else View.GONE
            // OR-ing keeps the existing paint flags and only adds underline, so rebinding the same
            // view leaves it unchanged.
            binding.tvViewProfile.paintFlags =
                binding.tvViewProfile.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // The listener is replaced on each bind, so a tap always opens the uuid bound most
            // recently.
            binding.tvViewProfile.setOnClickListener {
                ElectionDetailActivity.openElectionDetails(binding.root.context, uuid)
            }
            if (photoUrl.isNotEmpty()) {
                Picasso.get().load(photoUrl).into(binding.ivPhoto)
            } else {
                // Any pending load is cancelled first so a slow earlier request cannot finish into
                // this recycled row after it is cleared.
                Picasso.get().cancelRequest(binding.ivPhoto)
                binding.ivPhoto.setImageDrawable(null)
            }
        }
    }
    class RaceViewHolder(val binding: BlockElectionsBinding) : RecyclerView.ViewHolder(binding.root)
}
