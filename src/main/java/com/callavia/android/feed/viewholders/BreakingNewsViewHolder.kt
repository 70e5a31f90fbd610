/*
 * Shows a block of breaking-news cards in a ViewPager2 that loops endlessly and advances itself
 * every 45 seconds. Each bind stores the block, sets the title and accent bar, removes the
 * previous page callback and timer, then installs a fresh adapter, callback and coroutine. The
 * inner adapter pads the cards with a copy at each end, and the callback jumps from those copies
 * to the matching real card.
 */
package com.callavia.android.feed.viewholders

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockBreakingNewsBinding
import com.callavia.android.databinding.RowBreakingNewsBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BreakingNewsViewHolder(private val binding: BlockBreakingNewsBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Assigned first in each bind; the inner adapter reads it for counts and cards.
     */
    private lateinit var block: Block
    /**
     * Kept so the next bind can unregister it; otherwise each rebind of a recycled holder would
     * stack another callback on the pager.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    private var autoAdvanceJob: Job? = null

    override fun bindViewHolder(block: Block) {
        this.block = block
        // The header title shows only while the accent bar is visible; otherwise the block title
        // is folded into each card's text.
        if (block.title.isNotEmpty() && CustomizationConfig.getAccentBarVisibility(block) == View.VISIBLE) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
        } else {
            binding.tvTitle.visibility = View.GONE
        }
        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        pageCallback?.let { binding.vpCards.unregisterOnPageChangeCallback(it) }
        pageCallback = null
        autoAdvanceJob?.cancel()
        if (block.assets.isNotEmpty()) {
            binding.vpCards.adapter = BreakingItemAdapter()
            // The first and last pages are copies of the last and first cards; jump back to the real ones for endless paging.
            binding.vpCards.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // With 3 assets the pages are 0..4: selecting 0 jumps to page 3 and selecting 4
                // jumps to page 1, each 500 ms later and without animation.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            binding.vpCards.postDelayed({
                                binding.vpCards.setCurrentItem(block.assets.size, false)
                            }, 500)
                        }
                        block.assets.size + 1 -> {
                            binding.vpCards.postDelayed({
                                binding.vpCards.setCurrentItem(1, false)
                            }, 500)
                        }
                    }
                }
            }.also { pageCallback = it })
            // Starts on the first real card so the leading copy sits to its left.
            binding.vpCards.setCurrentItem(1)
            // Runs on the main thread in the activity's lifecycleScope until that scope ends or
            // the next bind cancels it.
            autoAdvanceJob = binding.root.activity().lifecycleScope.launch(Dispatchers.Main) {
                delay(45000)
                while (true) {
                    // Every 45 s it moves one page forward from a real card, scrolls back to page
                    // 1 from the last real card, and does nothing on the trailing copy.
                    var currentItem = binding.vpCards.currentItem
                    if (currentItem == block.assets.size) {
                        binding.vpCards.setCurrentItem(1)
                    } else if (currentItem < block.assets.size) {
                        currentItem += 1
                        binding.vpCards.setCurrentItem(currentItem)
                    }
                    delay(45000)
                }
            }
        }
    }

    private class BreakingItemHolder(val binding: RowBreakingNewsBinding) :
        RecyclerView.ViewHolder(binding.root)

    private inner class BreakingItemAdapter : RecyclerView.Adapter<BreakingItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BreakingItemHolder {
            val binding = RowBreakingNewsBinding.inflate(
                LayoutInflater.from(itemView.context),
                parent,
                false
            )

            return BreakingItemHolder(binding)
        }

        /**
         * Position 0 shows the last asset, size+1 shows the first, and any other p shows asset
         * p-1.
         */
        override fun onBindViewHolder(holder: BreakingItemHolder, position: Int) {
            val card =
                if (position == 0) {
                    block.assets[block.assets.size - 1]
                } else if (position == block.assets.size + 1) {
                    block.assets[0]
                } else {
                    block.assets[position - 1]
                }

            // Without a header title, the block title is prefixed in bold to each card.
            if (CustomizationConfig.getAccentBarVisibility(block) == View.VISIBLE) {
                holder.binding.tvTitle.text = card.title
            } else {
                @Suppress("DEPRECATION")
                holder.binding.tvTitle.text =
                    Html.fromHtml("<b>${block.title}</b>  ${card.title}", Html.FROM_HTML_MODE_COMPACT)
            }
            holder.binding.tvTitle.setTextColor(block.textColorNoCustomization)
            holder.itemView.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))

            holder.itemView.setOnClickListener { view ->
                OpenAssetUtils.openAsset(itemView.context, card, block.style)
            }
        }

        override fun getItemCount(): Int = block.assets.size + 2
    }
}
