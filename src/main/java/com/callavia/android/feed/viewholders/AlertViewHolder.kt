/*
 * Shows a block's alert assets as pages in a ViewPager2, with a "breaking live" header that
 * carries a current/total page counter, and turns the pages on a timer. bindViewHolder colors the
 * row, installs an adapter over block.assets and launches a coroutine in the hosting activity's
 * lifecycleScope that advances the pager. A page callback keeps the counter in step with both
 * swipes and timed turns. Tapping an alert opens its asset with the block's style.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockAlertBinding
import com.callavia.android.databinding.ItemAlertBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.utilities.activity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertViewHolder(val binding: BlockAlertBinding) : RecyclerView.ViewHolder(binding.root),
    MainFeedViewHolder {

    private var pagingJob: Job? = null

    override fun bindViewHolder(block: Block) {
        binding.root.setBackgroundColor(CustomizationConfig.getAccentColor(block))
        binding.tvTitle.setTextColor(block.accentTextColor)
        updateTitleText()  // Refresh title with current page

        binding.viewPager.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))
        binding.viewPager.adapter = ItemAlertAdapter(block)

        // Update title whenever user scrolls to a different page
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTitleText()
            }
        })

        // Cancelling the old job before relaunching keeps a rebound holder from running two timers
        // against the same pager.
        pagingJob?.cancel()
        pagingJob = binding.root.activity().lifecycleScope.launch(Dispatchers.Main) {
            // Launched on the main dispatcher because it touches views.
            binding.bindAlertPages(this@AlertViewHolder)
        }
    }

    private fun updateTitleText() {
        // currentItem is zero-based, so the third of five pages reads 3/5 below the label.
        binding.tvTitle.text = String.format(
            Locale.getDefault(),
            "%s\n        %d/%d",
            binding.root.context.getString(R.string.breaking_live),
            binding.viewPager.currentItem + 1,
            binding.viewPager.adapter?.itemCount,
        )
    }

    private class ItemAlertAdapter(val block: Block) :
        RecyclerView.Adapter<ItemAlertHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAlertHolder {
            val binding = ItemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemAlertHolder(binding)
        }

        /**
         * Each asset gets one page; an empty asset list gives zero pages, and the timer then never
         * turns.
         */
        override fun getItemCount(): Int = block.assets.size

        override fun onBindViewHolder(holder: ItemAlertHolder, position: Int) {
            val item = block.assets[position]
            holder.binding.tvMessage.text = item.title
            holder.binding.tvMessage.setTextColor(CustomizationConfig.getTextColor(block))

            holder.itemView.setOnClickListener { OpenAssetUtils.openAsset(holder.itemView.context, item, block.style) }
        }
    }

    private class ItemAlertHolder(val binding: ItemAlertBinding) : RecyclerView.ViewHolder(binding.root)
}

/**
 * Turns to the next alert page every 15 seconds, from the last page back to the first; pages do
 * not turn while the holder's row is off screen.
 */
private suspend fun BlockAlertBinding.bindAlertPages(holder: AlertViewHolder) {
    while (true) {
        delay(15000)
        val count = viewPager.adapter?.itemCount ?: 0
        // With three pages on index 2, the next index is (2+1)%3 = 0; one page or a hidden row
        // skips this turn, but the loop keeps waiting.
        if (count > 1 && holder.itemView.isShown) {
            viewPager.currentItem = (viewPager.currentItem + 1) % count
        }
    }
}
