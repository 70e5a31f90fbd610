/*
 * Turns a list of feed blocks into RecyclerView rows, one row per block. A block's style string is
 * mapped to a view type through its position in STYLES, and onCreateViewHolder maps that number
 * back to the style to choose a view holder and inflate its binding. Many card styles share
 * CardListViewHolder, which is given one function that builds a layout manager and one that builds
 * a card adapter. The list is empty until setValues runs, and setValues adds the ad cards before
 * any row is bound.
 */
package com.callavia.android.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.customviews.GridAdLayoutManager
import com.callavia.android.databinding.BlockAlertBinding
import com.callavia.android.databinding.BlockBreakingNewsBinding
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.databinding.BlockElectionsBinding
import com.callavia.android.databinding.BlockLiveVideoBinding
import com.callavia.android.databinding.BlockMegaSliderBinding
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.databinding.BlockWeatherCustomBinding
import com.callavia.android.databinding.BlockWeatherGlimpseBinding
import com.callavia.android.databinding.BlockWeatherHourlyBinding
import com.callavia.android.databinding.BlockWeatherWeekBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.AlertViewHolder
import com.callavia.android.feed.viewholders.AudioSliderViewHolder
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.feed.viewholders.BreakingNewsViewHolder
import com.callavia.android.feed.viewholders.CardsViewHolder
import com.callavia.android.feed.viewholders.ContinueWatchingViewHolder
import com.callavia.android.feed.viewholders.ElectionCandidatesViewHolder
import com.callavia.android.feed.viewholders.ElectionIssuesViewHolder
import com.callavia.android.feed.viewholders.ElectionProgressViewHolder
import com.callavia.android.feed.viewholders.ElectionTableViewHolder
import com.callavia.android.feed.viewholders.ExtendedViewHolder
import com.callavia.android.feed.viewholders.FeatureViewHolder
import com.callavia.android.feed.viewholders.HeadlinePreviewViewHolder
import com.callavia.android.feed.viewholders.HeadlineViewHolder
import com.callavia.android.feed.viewholders.HorizontalSliderViewHolder
import com.callavia.android.feed.viewholders.LiveVideoViewHolder
import com.callavia.android.feed.viewholders.MainFeedViewHolder
import com.callavia.android.feed.viewholders.MegaSliderViewHolder
import com.callavia.android.feed.viewholders.MegaViewHolder
import com.callavia.android.feed.viewholders.NotificationSliderViewHolder
import com.callavia.android.feed.viewholders.VideoSliderViewHolder
import com.callavia.android.feed.viewholders.WeatherCurrentViewHolder
import com.callavia.android.feed.viewholders.WeatherCustomViewHolder
import com.callavia.android.feed.viewholders.WeatherGlimpseViewHolder
import com.callavia.android.feed.viewholders.WeatherHourlyViewHolder
import com.callavia.android.feed.viewholders.WeatherWeekViewHolder
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.fillBlockWithAdCards

/**
 * The home and section feeds: one row per block, shown by the view holder of the block's style.
 * A block of an unknown style gets an empty row.
 */
class MainFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The blocks as shown, ad cards included; setValues replaces them all, and getItemViewType and
     * onBindViewHolder read them by position.
     */
    private val blocks = mutableListOf<Block>()

    /**
     * copy shares every other field with the caller's block; only the asset list is new. An empty
     * input clears the feed.
     */
    fun setValues(values: List<Block>) {
        blocks.clear()
        // Ad cards go into copies of the card lists, so the blocks AppConfig keeps never collect
        // them twice.
        blocks.addAll(fillBlockWithAdCards(values.map { it.copy(assets = it.assets.toMutableList()) }))
        // The whole list is redrawn, since rows may change type as well as count.
        notifyDataSetChanged()
    }

    override fun getItemCount() = blocks.size

    // 0 is the unknown style; a known one is its place in STYLES plus one.
    override fun getItemViewType(position: Int) = STYLES.indexOf(blocks[position].style) + 1

    /**
     * viewType is the style's index in STYLES plus one: "banner" sits at index 2, so its type is
     * 3, and getOrNull(2) gives "banner" back. Type 0 comes from a style not in STYLES;
     * getOrNull(-1) then returns null and the else branch makes a bare View with no binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Captured by the layout lambdas below, which run at bind time, not here.
        val context = parent.context
        // Each call inflates a new binding, so every holder owns its own views.
        fun cards() = BlockCardsBinding.inflate(inflater, parent, false)
        fun elections() = BlockElectionsBinding.inflate(inflater, parent, false)
        return when (STYLES.getOrNull(viewType - 1)) {
            "alert_banner" -> AlertViewHolder(BlockAlertBinding.inflate(inflater, parent, false))
            "breaking_news" -> BreakingNewsViewHolder(BlockBreakingNewsBinding.inflate(inflater, parent, false))
            "banner" -> BannerViewHolder(ItemBannerAdBinding.inflate(inflater, parent, false))
            "live_video" -> LiveVideoViewHolder(BlockLiveVideoBinding.inflate(inflater, parent, false))
            "mega_slider" -> MegaSliderViewHolder(BlockMegaSliderBinding.inflate(inflater, parent, false))
            "continue_watching" -> ContinueWatchingViewHolder(cards())
            "headline" -> HeadlineViewHolder(cards())
            "headline_with_preview" -> HeadlinePreviewViewHolder(cards())
            "feature" -> FeatureViewHolder(cards())
            "extended_details" -> ExtendedViewHolder(cards())
            "mega" -> MegaViewHolder(cards())
            "horizontal_slider" -> HorizontalSliderViewHolder(cards())
            "video_slider" -> VideoSliderViewHolder(cards())
            "audio_slider" -> AudioSliderViewHolder(cards())
            "notification_slider" -> NotificationSliderViewHolder(cards())
            "player" -> CardListViewHolder(cards(), { list(context, it) }) { BlockPlayerAdapter(it) }
            "pinned_content" -> CardListViewHolder(cards(), { LinearLayoutManager(context) }) { PinnedContentAdapter(it) }
            "portrait" -> CardListViewHolder(cards(), { slider(context) }) { PortraitCardAdapter(it) }
            "square" -> CardListViewHolder(cards(), { slider(context) }) { SquareCardAdapter(it) }
            "two_column" -> CardListViewHolder(cards(), { GridAdLayoutManager(context, 2, it.assets) }) { TwoColumnCardAdapter(it) }
            "weather_current" -> WeatherCurrentViewHolder(BlockWeatherCurrentBinding.inflate(inflater, parent, false))
            "weather_custom" -> WeatherCustomViewHolder(BlockWeatherCustomBinding.inflate(inflater, parent, false))
            "weather_glimpse" -> WeatherGlimpseViewHolder(BlockWeatherGlimpseBinding.inflate(inflater, parent, false))
            "weather_hourly" -> WeatherHourlyViewHolder(BlockWeatherHourlyBinding.inflate(inflater, parent, false))
            "weather_week" -> WeatherWeekViewHolder(BlockWeatherWeekBinding.inflate(inflater, parent, false))
            "candidates-block" -> ElectionCandidatesViewHolder(elections())
            "issues-block" -> ElectionIssuesViewHolder(elections())
            "progress" -> ElectionProgressViewHolder(elections())
            "table" -> ElectionTableViewHolder(elections())
            else -> object : RecyclerView.ViewHolder(View(context)) {}
        }
    }

    /**
     * The block read here sits at the same position that gave the view type, so the holder fits
     * the block's style.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val block = blocks[position]
        // Banner rows take only the block's ad unit and pos. A holder that matches neither branch,
        // such as the blank row for an unknown style, is left as it was created.
        when (holder) {
            is MainFeedViewHolder -> holder.bindViewHolder(block)
            is BannerViewHolder -> holder.bindViewHolder(block.bannerAdUnit, block.pos)
        }
    }

    /**
     * A card block whose cards are laid out and filled by the given functions.
     */
    private class CardListViewHolder(
        binding: BlockCardsBinding,
        private val layout: (Block) -> RecyclerView.LayoutManager,
        private val cards: (Block) -> RecyclerView.Adapter<*>
    ) : CardsViewHolder(binding) {
        /**
         * GridAdLayoutManager and the card adapters are built from the block itself, so every bind
         * makes new ones and a recycled holder never keeps what it built for a previous block.
         */
        override fun bindViewHolder(block: Block) {
            super.bindViewHolder(block)
            binding.rvCards.layoutManager = layout(block)
            binding.rvCards.adapter = cards(block)
        }
    }

    companion object {
        /**
         * Order matters. A style's index plus one is its view type, so reordering renumbers every
         * type. A style added here without a branch in onCreateViewHolder still renders as a blank
         * row. A style listed twice would always resolve to its first index.
         */
        private val STYLES = listOf(
            "alert_banner", "breaking_news", "banner", "live_video", "mega_slider", "continue_watching",
            "headline", "headline_with_preview", "feature", "extended_details", "mega",
            "horizontal_slider", "video_slider", "audio_slider", "notification_slider", "player",
            "pinned_content", "portrait", "square", "two_column", "weather_current", "weather_custom",
            "weather_glimpse", "weather_hourly", "weather_week", "candidates-block", "issues-block",
            "progress", "table"
        )

        // Two grid columns on tablets, one list on phones.
        private fun list(context: Context, block: Block): RecyclerView.LayoutManager =
            if (Utility.isTablet(context)) GridAdLayoutManager(context, 2, block.assets)
            else LinearLayoutManager(context)

        /**
         * A horizontal, non-reversed row of cards, shared by the portrait and square styles.
         */
        private fun slider(context: Context) =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
}
