/*
 * Binds a feed block showing a week of daily weather. It styles the title, accent bar, location
 * and day-count text from the block and the customization config, then subscribes to the daily
 * weather LiveData shared through the activity's MainViewModel. Each emission updates the location
 * from the first entry and passes the whole list to the nested list's adapter. The holder keeps
 * its last observer so that a rebind replaces the subscription instead of stacking a new one.
 */
package com.callavia.android.feed.viewholders

import android.content.res.ColorStateList
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherWeekBinding
import com.callavia.android.feed.adapter.DailyWeatherAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.utilities.activity

class WeatherWeekViewHolder(
    val binding: BlockWeatherWeekBinding,
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    val adapter = DailyWeatherAdapter()

    private var weatherObserver: Observer<List<DailyWeather>>? = null

    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.backgroundColorNoCustomization)
        // An empty title hides the text view entirely, so the body moves up instead of leaving a
        // blank row.
        when (block.title.isEmpty()) {
            true -> binding.tvTitle.visibility = View.GONE

            false -> {
                binding.tvTitle.text = block.title
                binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
                binding.tvTitle.visibility = View.VISIBLE
            }
        }

        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        binding.tvLocation.setTextColor(block.textColorNoCustomization)
        binding.tvDays.setTextColor(block.textColorNoCustomization)
        // The day count is always 7, whatever the size of the list the LiveData delivers.
        binding.tvDays.text = String.format(binding.root.context.getString(R.string.next_s_days), 7)

        ImageViewCompat.setImageTintList(binding.ivLocation, ColorStateList.valueOf(block.textColorNoCustomization))

        // The item view must sit inside a MainActivity, or this cast throws.
        val mainActivity = itemView.activity() as MainActivity
        // The observer is tied to the activity's lifecycle, not this holder's, so the previous
        // one is removed before a rebind adds a new one.
        val dailyWeather = ViewModelProvider(mainActivity).get(MainViewModel::class.java).dailyWeather
        weatherObserver?.let { dailyWeather.removeObserver(it) }
        val observer = Observer<List<DailyWeather>> { dailyWeathers: List<DailyWeather> ->
            when (dailyWeathers.isEmpty()) {
                // On an empty list the location keeps its previous text, but the adapter below
                // still receives the empty list.
                true -> Unit
                false -> binding.tvLocation.text = String.format("%s, %s", dailyWeathers[0].city, dailyWeathers[0].state)
            }
            adapter.setItems(dailyWeathers, block)
        }
        weatherObserver = observer
        dailyWeather.observe(mainActivity, observer)

        // Each bind attaches a new layout manager and the same adapter instance.
        binding.rvWeatherDays.layoutManager = LinearLayoutManager(itemView.context)
        binding.rvWeatherDays.adapter = adapter
    }
}
