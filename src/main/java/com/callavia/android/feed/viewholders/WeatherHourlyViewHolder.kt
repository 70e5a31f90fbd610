/*
 * Binds a feed block that shows hourly weather as a horizontal strip of hours, a header for the
 * selected hour and an expandable details panel. bindViewHolder colours the views from the block,
 * builds a fresh adapter and layout manager, wires the click and scroll listeners, then subscribes
 * to the hourly and daily LiveData of the activity-scoped MainViewModel. Hourly data replaces
 * hourlyWeatherList and selects the first hour through setHour. Daily data fills the location and
 * the today/tomorrow summaries, then updateWeather redraws the selected hour so its high/low and
 * description catch up. Every day comparison is made against the first entry of hourlyWeatherList,
 * so that list must already hold data.
 */
package com.callavia.android.feed.viewholders

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherHourlyBinding
import com.callavia.android.feed.adapter.HourlyWeatherAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.activity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherHourlyViewHolder(private val binding : BlockWeatherHourlyBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Filled by the daily observer from indexes 0 and 1; while null, setHour leaves the high/low
     * and description text as they were.
     */
    private var weatherToday : DailyWeather? = null
    private var weatherTomorrow : DailyWeather? = null
    /**
     * Replaced whole by each hourly emission; the scroll listener, the click handlers and isToday
     * all index into it.
     */
    private var hourlyWeatherList : List<HourlyWeather> = ArrayList()
    private var adapter : HourlyWeatherAdapter? = null
    /**
     * Flipped only by the arrow through setExpanded; bindViewHolder does not touch it, so the
     * views keep whatever state setExpanded last applied.
     */
    private var isExpanded : Boolean = false
    private var layoutManager : LinearLayoutManager? = null
    /**
     * The last hour shown by setHour, kept so that daily data arriving later can redraw the same
     * hour.
     */
    private var currentSelection : HourlyWeather? = null
    /**
     * Kept so the next bind can detach these exact instances from the shared LiveData.
     */
    private var boundHourlyObserver : Observer<List<HourlyWeather>>? = null
    private var boundDailyObserver : Observer<List<DailyWeather>>? = null

    override fun bindViewHolder(block : Block) {
        binding.clMain.setBackgroundColor(block.backgroundColorNoCustomization)
        if (block.title.isEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        }

        // Accent bar visibility and colour come from CustomizationConfig per block, while the text
        // colours below use the block's uncustomized values.
        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))
        binding.tvLocation.setTextColor(block.textColorNoCustomization)
        ImageViewCompat.setImageTintList(binding.ivLocation, ColorStateList.valueOf(block.textColorNoCustomization))

        binding.tvDateLabel.setTextColor(block.textColorNoCustomization)
        binding.tvDate.setTextColor(block.textColorNoCustomization)
        binding.tvTemperature.setTextColor(block.textColorNoCustomization)
        binding.tvDegrees.setTextColor(block.textColorNoCustomization)
        binding.tvConditions.setTextColor(block.textColorNoCustomization)
        binding.tvHighLowTemp.setTextColor(block.textColorNoCustomization)
        binding.tvToday.setTextColor(block.textColorNoCustomization)
        binding.tvTomorrow.setTextColor(block.textColorNoCustomization)
        binding.tvDescription.setTextColor(block.textColorNoCustomization)
        binding.tvReadMore.setTextColor(block.textColorNoCustomization)

        ImageViewCompat.setImageTintList(binding.ivArrow, ColorStateList.valueOf(block.getArrowColor()))
        // The details panel has its own background and text colours, separate from the main area.
        binding.clExpand.setBackgroundColor(block.bgDetailsColor)
        binding.vCenter.setBackgroundColor(block.textDetailsColor)

        binding.tvFeelsLike.setTextColor(block.textDetailsColor)
        binding.tvLabelFeelsLike.setTextColor(block.textDetailsColor)
        binding.tvFeelsLikeDegrees.setTextColor(block.textDetailsColor)
        binding.tvHumidity.setTextColor(block.textDetailsColor)
        binding.tvLabelHumidity.setTextColor(block.textDetailsColor)
        binding.tvWindGust.setTextColor(block.textDetailsColor)
        binding.tvLabelWindGust.setTextColor(block.textDetailsColor)
        binding.tvUvIndex.setTextColor(block.textDetailsColor)
        binding.tvLabelUvIndex.setTextColor(block.textDetailsColor)

        // Created before the observers are registered, so the adapter!! in the hourly observer
        // finds a value from this same bind.
        adapter = HourlyWeatherAdapter()
        layoutManager = LinearLayoutManager(binding.clMain.context, LinearLayoutManager.HORIZONTAL, false)

        binding.rvWeatherHours.layoutManager = layoutManager
        binding.rvWeatherHours.adapter = adapter

        // Acts only when scrolling settles. For example, with a list starting late on one day, if
        // the first visible hour belongs to the next day, Tomorrow turns bold and Today turns
        // normal.
        binding.rvWeatherHours.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // If no item is visible, findFirstVisibleItemPosition returns NO_POSITION
                        // (-1); with no hour to look at, the labels stay as they are.
                        val firstIndex = layoutManager?.findFirstVisibleItemPosition() ?: 0
                        if (firstIndex !in hourlyWeatherList.indices) return
                        if (isToday(hourlyWeatherList[firstIndex])) {
                            binding.tvToday.setTypeface(null, Typeface.BOLD);
                            binding.tvTomorrow.setTypeface(null, Typeface.NORMAL);
                        } else {
                            binding.tvToday.setTypeface(null, Typeface.NORMAL);
                            binding.tvTomorrow.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            }
        })


        // indexOf of the first element is always 0, so this selects the first hour and scrolls
        // back to the start; nothing happens on an empty list.
        binding.tvToday.setOnClickListener {
            if (hourlyWeatherList.isNotEmpty()) {
                adapter?.selectPosition(hourlyWeatherList[0])
                binding.rvWeatherHours.smoothScrollToPosition(hourlyWeatherList.indexOf(hourlyWeatherList[0]))
            }
        }

        // Does nothing when every hour falls on the first hour's day or the list is empty, because
        // getTomorrowWeather then returns null.
        binding.tvTomorrow.setOnClickListener {
            getTomorrowWeather()?.let {
                adapter?.selectPosition(it)
                binding.rvWeatherHours.smoothScrollToPosition(hourlyWeatherList.indexOf(it))
            }
        }

        binding.ivArrow.setOnClickListener { this.setExpanded(!this.isExpanded)  }

        // ViewModelProvider keyed on the activity hands every holder the same MainViewModel, so
        // all bound blocks observe the same streams.
        val mainActivity = itemView.activity() as MainActivity
        val mainViewModel = ViewModelProvider(mainActivity).get(MainViewModel::class.java)

        // Observers are tied to the activity lifecycle, not the view holder, so the pair from the
        // previous bind is removed before the new pair is added.
        boundHourlyObserver?.let { mainViewModel.hourlyWeather.removeObserver(it) }
        boundDailyObserver?.let { mainViewModel.dailyWeather.removeObserver(it) }
        // setHour runs before setItems so the header already shows the first hour; the lambda
        // passed to the adapter sends each tapped hour back into setHour.
        val hourlyObserver = Observer<List<HourlyWeather>> { hourlyWeathers ->
            hourlyWeatherList = hourlyWeathers
            if (hourlyWeathers.isNotEmpty()) {
                this.setHour(hourlyWeathers[0])
            }
            adapter!!.setItems(hourlyWeathers, block, { hourlyWeather -> this.setHour(hourlyWeather) } )
        }
        boundHourlyObserver = hourlyObserver
        mainViewModel.hourlyWeather.observe(mainActivity, hourlyObserver)

        // Index 0 supplies the location and today's summary, index 1 tomorrow's; with a
        // one-element list weatherTomorrow keeps its previous value.
        val dailyObserver = Observer<List<DailyWeather>> { dailyWeathers ->
            if (dailyWeathers.isNotEmpty()) {
                val dw = dailyWeathers[0]
               binding.tvLocation.text = (String.format("%s, %s", dw.city, dw.state))
            }
            if (dailyWeathers.isNotEmpty()) {
                weatherToday = dailyWeathers[0]
            }
            if (dailyWeathers.size > 1) {
                weatherTomorrow = dailyWeathers[1]
            }
            // Reapplies currentSelection so the high/low and description reflect the new daily
            // data; does nothing before any hour has been selected.
            updateWeather()
        }
        boundDailyObserver = dailyObserver
        mainViewModel.dailyWeather.observe(mainActivity, dailyObserver)
    }

    /**
     * Fills the header and details from one hour, then chooses the daily summary by isToday. Any
     * hour not on the first hour's day gets tomorrow's summary, even if it lies further ahead.
     */
    internal fun setHour(hourlyWeather : HourlyWeather) {
        currentSelection  = hourlyWeather
        binding.tvConditions.text = hourlyWeather.conditions
        binding.tvTemperature.text = hourlyWeather.temperature.toString()
        // Gives abbreviated weekday, full month name and day of month in the device locale.
        val formatter = SimpleDateFormat("EEE, MMMM d", Locale.getDefault())

        binding.tvDate.text = formatter.format(hourlyWeather.date)

        binding.tvFeelsLike.text = hourlyWeather.feels_like.toString();
        // The doubled %% prints a literal percent sign, so humidity 40 shows as "40%"; wind speed
        // 12 shows as "12mph".
        binding.tvHumidity.text = String.format("%s%%", hourlyWeather.humidity)
        binding.tvWindGust.text = String.format("%smph", hourlyWeather.wind_speed)
        binding.tvUvIndex.text = hourlyWeather.uv_index

        if (isToday(hourlyWeather)) {
            binding.tvDateLabel.setText(R.string.today)
            weatherToday?.also {
                // %d needs integral values, so high_temp 78 and low_temp 60 give "H:78 L:60".
                binding.tvHighLowTemp.text = (String.format(Locale.getDefault(), "H:%d L:%d", it.high_temp, it.low_temp))
                binding.tvDescription.text = it.description
            }

        } else {
            binding.tvDateLabel.setText(R.string.tomorrow)
            weatherTomorrow?.also {
                binding.tvHighLowTemp.text = (String.format(Locale.getDefault(), "H:%d L:%d", it.high_temp, it.low_temp))
                binding.tvDescription.text = it.description
            }
        }
    }

    /**
     * Expanding shows the details panel, hides the read-more label, turns the arrow upside down
     * and lets the description run to 10 lines. Collapsing undoes each step and clamps the
     * description to one line.
     */
    private fun setExpanded(expand : Boolean) {
        isExpanded = expand
        if (expand) {
            binding.clExpand.visibility = View.VISIBLE
            binding.tvReadMore.visibility = View.GONE
            binding.ivArrow.rotation = 180f
            binding.tvDescription.maxLines = 10
        } else {
            binding.clExpand.visibility = View.GONE
            binding.tvReadMore.visibility = View.VISIBLE
            binding.ivArrow.rotation = 0f
            binding.tvDescription.maxLines = 1
        }
    }

    private fun updateWeather() {
        // Reapplies the last selection rather than the first hour, so a user's choice survives a
        // daily refresh.
        currentSelection?.let { setHour(it)}
    }

    // "Today" is the day of the first hour in the list
    fun isToday(weather : HourlyWeather) : Boolean {
        // Reads hourlyWeatherList[0], so it needs a non-empty list; only the day-of-year fields of
        // the two calendars are compared.
        val firstCal = Calendar.getInstance();
        firstCal.time = hourlyWeatherList[0].date
        val comparedCal = Calendar.getInstance();
        comparedCal.time = weather.date
        return firstCal[Calendar.DAY_OF_YEAR] == comparedCal[Calendar.DAY_OF_YEAR]
    }

    /**
     * Returns the first hour, in list order, whose day differs from the first hour's day, or null
     * when there is none.
     */
    private fun getTomorrowWeather() : HourlyWeather? {
        for (hw in hourlyWeatherList) {
            if (!isToday(hw)) {
                return hw
            }
        }
        return null
    }
}
