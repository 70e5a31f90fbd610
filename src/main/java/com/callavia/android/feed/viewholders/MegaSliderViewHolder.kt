/*
 * Shows a block's cards in a ViewPager2 that loops endlessly, with left and right arrows and a
 * timed auto-advance. bindViewHolder first removes the page callback and timer job left by an
 * earlier bind, then sets the title and accent bar. It installs an inner adapter with two padding
 * pages and registers a callback that moves the pager off those pages. The adapter maps each page
 * back into block.assets and wires share, bookmark and open actions for each card. The lateinit
 * block field is shared by the holder and the adapter, so bindViewHolder must run before any page
 * is bound.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockMegaSliderBinding
import com.callavia.android.databinding.CardMegaSliderBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MegaSliderViewHolder(private val binding: BlockMegaSliderBinding) :

    RecyclerView.ViewHolder(binding.root),
    MainFeedViewHolder {

    /**
     * Set on every bind and read by the adapter, so rebinding a recycled holder makes the pages
     * show the new block's cards.
     */
    private lateinit var block: Block
    /**
     * Auto-advance interval in milliseconds for delay(): 15000 ms is 15 seconds per page.
     */
    private val timer: Long = 15000
    /**
     * The callback and job are kept so the next bind can remove them; otherwise a recycled holder
     * would stack callbacks and run several timers on one pager.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    private var autoAdvanceJob: Job? = null

    override fun bindViewHolder(block: Block) {
        this.block = block
        // Clean up before anything else, because a recycled holder arrives still carrying the
        // previous block's callback and timer.
        pageCallback?.let { binding.vpCards.unregisterOnPageChangeCallback(it) }
        pageCallback = null
        autoAdvanceJob?.cancel()
        autoAdvanceJob = null

        if (block.title.isNotEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
        } else {
            binding.tvTitle.visibility = View.GONE
        }

        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        // With no cards, no callback or timer is set up; the rest of the method only touches the
        // title and accent.
        if (block.assets.isNotEmpty()) {
            binding.vpCards.adapter = MegaSliderAdapter()
            // Pages 0 and size + 1 duplicate the last and first cards; jump to the real page to loop endlessly.
            pageCallback = (object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Example with 3 cards (pages 0 to 4): landing on page 0, a copy of card 3,
                    // jumps after 500 ms without animation to page 3; landing on page 4, a copy of
                    // card 1, jumps to page 1.
                    if (position == 0) {
                        binding.vpCards.postDelayed({
                            binding.vpCards.setCurrentItem(block.assets.size, false)
                        }, 500)
                    } else if (position == block.assets.size + 1) {
                        binding.vpCards.postDelayed({
                            binding.vpCards.setCurrentItem(1, false)
                        }, 500)
                    }

                }

            }).also { binding.vpCards.registerOnPageChangeCallback(it) }
            // Page 1 holds the first real card.
            binding.vpCards.setCurrentItem(1, true)

            binding.ivRight.setOnClickListener {
                val currentIndex = binding.vpCards.currentItem
                // Page size + 1 is the last page, so the arrow stops there and the page callback
                // wraps from it to page 1.
                if (currentIndex < block.assets.size + 1) {
                    binding.vpCards.setCurrentItem(currentIndex + 1, true)
                }
            }
            binding.ivLeft.setOnClickListener {
                val currentIndex = binding.vpCards.currentItem
                // Page 0 is the lowest page; the callback wraps it to the last real card.
                if (currentIndex > 0) {
                    binding.vpCards.setCurrentItem(currentIndex - 1, true)
                }
            }
            // Auto-advance the slider every timer interval.
            autoAdvanceJob = binding.root.activity().lifecycleScope.launch(Dispatchers.Main) {
                delay(timer)
                while (true) {
                    val currentIndex = binding.vpCards.currentItem
                    // With 3 cards, page 3 goes straight to page 1 with animation and page 2 goes
                    // to page 3; a padding page (4) is skipped here and left to the page callback.
                    if (currentIndex == block.assets.size) {
                        binding.vpCards.setCurrentItem(1, true)
                    } else if (currentIndex < block.assets.size) {
                        binding.vpCards.setCurrentItem(currentIndex + 1, true)
                    }
                    delay(timer)
                }
            }

        }
    }

    private inner class MegaSliderAdapter : RecyclerView.Adapter<MegaSliderCardHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MegaSliderCardHolder {
            // Inflates with the outer holder's context rather than the parent's.
            val binding = CardMegaSliderBinding.inflate(
                LayoutInflater.from(itemView.context),
                parent,
                false
            )
            return MegaSliderCardHolder(binding)
        }

        override fun onBindViewHolder(holder: MegaSliderCardHolder, position: Int) {
            // Example with 3 cards: page 0 shows assets[2], page 4 shows assets[0], and page 2
            // shows assets[1].
            val card: Card = when (position) {
                0 -> {
                    block.assets[block.assets.size - 1]
                }
                block.assets.size + 1 -> {
                    block.assets[0]
                }
                else -> {
                    block.assets[position - 1]
                }
            }

            Picasso.get().load(card.imageUrl).into(holder.binding.ivThumb)
            holder.binding.tvTitle.text = card.title
            if (card.source.isEmpty()) {
                holder.binding.tvSource.visibility = View.GONE
            } else {
                holder.binding.tvSource.apply {
                    visibility = CustomizationConfig.getBlockSourceVisibility()
                    text = card.source
                }
            }
            holder.binding.tvTimestamp.text = card.getTimeStamp(holder.itemView.context)
            if (card.flags.isEmpty()) {
                holder.binding.tvFlag.visibility = View.GONE
            } else {
                holder.binding.tvFlag.visibility = View.VISIBLE
                // The flag's background color is looked up from the flag text, and the text is
                // shown in upper case.
                holder.binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                holder.binding.tvFlag.text = card.flags.uppercase(Locale.getDefault())
            }

            CustomizationConfig.setBadgeIfNeeded(holder.binding.ivBadge, card)

            holder.binding.ivShare.setOnClickListener {
                Utility.getInstance().shareArticle(card, this@MegaSliderViewHolder.itemView.context)
            }

            // The icon shows the stored bookmark state on every bind, and a click toggles the
            // bookmark and then reads the state again.
            holder.binding.ivSave.setImageResource(
                if (DbUtil.isBookmarked(card.uuid))
                    R.drawable.bookmark_fill
                else
                    R.drawable.bookmark
            )

            holder.binding.ivSave.setOnClickListener {
                DbUtil.toggleBookmark(card)
                holder.binding.ivSave.setImageResource(
                    if (DbUtil.isBookmarked(card.uuid))
                        R.drawable.bookmark_fill
                    else
                        R.drawable.bookmark
                )
            }

            holder.itemView.setOnClickListener {
                // Opens the card using the style of the block bound at the moment of the click.
                OpenAssetUtils.openAsset(this@MegaSliderViewHolder.itemView.context, card, block.style)
            }
        }

        /**
         * Two extra pages hold the copies of the last and first cards that make the loop possible.
         */
        override fun getItemCount() = block.assets.size + 2

    }

    private class MegaSliderCardHolder(val binding: CardMegaSliderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
