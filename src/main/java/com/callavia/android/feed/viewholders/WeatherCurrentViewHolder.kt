/*
 * Fills a current-weather feed block with text drawn from the shared MainViewModel. bindViewHolder
 * first applies the block's colors, title and accent bar, then registers two observers that fill
 * the text fields as weather lists arrive. Each observer reads only index 0 and does nothing on an
 * empty list, so the previous text stays on screen. The observers are registered against the
 * activity rather than the holder, so they outlive a single bind; the holder keeps the last pair
 * in fields to remove them on rebind.
 */
package com.callavia.android.feed.viewholders

import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import com.callavia.android.utilities.activity

import androidx.lifecycle.ViewModelProvider

import java.util.Locale

/**
 * Displays current weather conditions inside a feed block.
 *
 * Obtains [MainViewModel] from the owning [MainActivity]. Observes two LiveData sources:
 *  - [MainViewModel.hourlyWeather] — the first entry provides temperature, icon, and short description
 *  - [MainViewModel.dailyWeather] — the first entry provides location, description, and high/low temps
 *
 * Weather icon glyph is looked up via [WeatherIconClass] and rendered with the weather icon
 * [android.graphics.Typeface] from [Utility.getWeatherIconTypeface].
 *
 * @property binding View binding for `block_weather_current.xml`.
 */
class WeatherCurrentViewHolder(
    private val binding: BlockWeatherCurrentBinding
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    /**
     * Observers from the most recent bind; both are null before the first bind, so the first
     * removeObserver calls are skipped.
     */
    private var boundHourlyObserver: Observer<List<HourlyWeather>>? = null
    private var boundDailyObserver: Observer<List<DailyWeather>>? = null

    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.backgroundColorNoCustomization)

        // A recycled holder may have hidden the title earlier, so text, color and visibility are
        // all set again on every bind.
        if (block.title.isEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        }

        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        binding.tvLocation.setTextColor(block.textColorNoCustomization)
        binding.tvWeatherIcon.setTextColor(block.accentTextColor)
        binding.tvTemperature.setTextColor(block.textColorNoCustomization)
        binding.tvShortDescription.setTextColor(block.textColorNoCustomization)
        binding.tvHiLo.setTextColor(block.textColorNoCustomization)
        binding.tvDescription.setTextColor(block.textColorNoCustomization)

        // The cast assumes the item view sits inside MainActivity; any other host throws
        // ClassCastException. A provider keyed on the activity returns the same MainViewModel the
        // activity and other holders use.
        val activity = itemView.activity() as MainActivity
        val mainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)

        val hourlyObserver = Observer<List<HourlyWeather>> { hourlyWeatherArray ->
            if (hourlyWeatherArray.isNotEmpty()) {
                val hourlyWeather = hourlyWeatherArray[0]
                // The temperature is formatted with the default locale, e.g. 72 becomes "72°".
                binding.tvTemperature.text = String.format(Locale.getDefault(), "%d°", hourlyWeather.temperature)
                // The glyph returned by getIcon only renders as an icon in the weather typeface,
                // so both are set together.
                binding.tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(itemView.context)
                binding.tvWeatherIcon.text =
                        WeatherIconClass.getWeatherIconInstance(itemView.context).getIcon(hourlyWeather.icon_code)
                binding.tvShortDescription.text = hourlyWeather.conditions
            }
        }

        val dailyObserver = Observer<List<DailyWeather>> { dailyWeatherArray ->
            if (dailyWeatherArray.isNotEmpty()) {
                val dailyWeather = dailyWeatherArray[0]
                // A city of Austin and a state of TX become "Austin, TX".
                binding.tvLocation.text = String.format("%s, %s", dailyWeather.city, dailyWeather.state)
                binding.tvDescription.text = dailyWeather.description
                // A high of 85 and a low of 60 produce "H:85° L:60°".
                binding.tvHiLo.text = String.format(
                    Locale.getDefault(), "H:%d° L:%d°",
                    dailyWeather.high_temp,
                    dailyWeather.low_temp
                )
            }
        }

        val hourlyWeather: LiveData<List<HourlyWeather>> = mainViewModel.hourlyWeather
        // Observers are tied to the activity lifecycle, not to this holder, so the pair from
        // the previous bind is removed before the new pair is added.
        boundHourlyObserver?.let { hourlyWeather.removeObserver(it) }
        boundHourlyObserver = hourlyObserver
        // If the LiveData already holds a list and the activity is started, the new observer
        // receives it right away, so a rebound holder fills in without waiting for a fresh load.
        hourlyWeather.observe(activity, hourlyObserver)

        val dailyWeather: LiveData<List<DailyWeather>> = mainViewModel.dailyWeather
        boundDailyObserver?.let { dailyWeather.removeObserver(it) }
        boundDailyObserver = dailyObserver
        dailyWeather.observe(activity, dailyObserver)
    }
}
