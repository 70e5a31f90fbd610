/*
 * Builds a feed card that pairs a weather forecast with a preview of one story, and lets the user
 * switch the forecast between today and tomorrow. bindViewHolder applies the block's colors and
 * fills the story from the block. It wires the today and tomorrow controls, and on its first call
 * subscribes to the activity's MainViewModel hourly and daily weather data. Each emission is
 * stored in the holder's fields and then drawn by updateWeather. updateWeather is passed the saved
 * isTomorrow flag, so new data keeps the day the user picked. Private helpers choose the hourly
 * entry for each day and turn a card's publication date into a relative time label.
 */
package com.callavia.android.feed.viewholders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherGlimpseBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mediaplayer.VideoPlayerView
import com.callavia.android.utilities.activity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WeatherGlimpseViewHolder(private val binding: BlockWeatherGlimpseBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Hold the first and second entries of the latest daily list; they stay null until the daily
     * observer delivers entries, and a later shorter list leaves the old values in place.
     */
    private var weatherToday: DailyWeather? = null
    private var weatherTomorrow: DailyWeather? = null
    /**
     * Written by updateWeather and passed back by both observers, so a data update redraws
     * whichever day is currently selected.
     */
    private var isTomorrow = false
    /**
     * Latest hourly forecast in emitted order; index 0 is read as the current hour and is the
     * reference for which entries count as today.
     */
    private var hourlyWeatherList: List<HourlyWeather> = ArrayList()
    /**
     * Set on the first bind so that binding a recycled holder again does not register a second
     * pair of observers.
     */
    private var weatherObserved = false

    /**
     * Runs on every bind and resets all block-driven view state, while weather values arrive only
     * through the observers registered on the first call.
     */
    override fun bindViewHolder(block: Block) {
        binding.apply {
            clMain.setBackgroundColor(block.backgroundColorNoCustomization)
            if (block.title.isEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.text = block.title
                tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
                tvTitle.visibility = View.VISIBLE
            }
            // Accent bar visibility and color come from CustomizationConfig for this block, while
            // the other views use the block's non-customized text and background colors.
            vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
            vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

            // Set colors for weather forecast section
            tvLocation.setTextColor(block.textColorNoCustomization)
            ImageViewCompat.setImageTintList(ivLocation, ColorStateList.valueOf(block.textColorNoCustomization))
            tvDateLabel.setTextColor(block.textColorNoCustomization)
            tvDate.setTextColor(block.textColorNoCustomization)
            tvTemperature.setTextColor(block.textColorNoCustomization)
            tvDegrees.setTextColor(block.textColorNoCustomization)
            tvConditions.setTextColor(block.textColorNoCustomization)
            tvHighLowTemp.setTextColor(block.textColorNoCustomization)
            tvToday.setTextColor(block.textColorNoCustomization)
            tvTomorrow.setTextColor(block.textColorNoCustomization)
            divider.setBackgroundColor(block.textColorNoCustomization)

            // Set colors for story section
            tvStoryLabel.setTextColor(block.textColorNoCustomization)
            tvStoryHeader.setTextColor(block.textColorNoCustomization)
            tvTimeAgo.setTextColor(block.textColorNoCustomization)
            horDivider1.setBackgroundColor(block.textColorNoCustomization)
            divider.setBackgroundColor(block.textColorNoCustomization)

            // Set colors for weather glimpse details section
            horDivider2.setBackgroundColor(block.textColorNoCustomization)
            horDivider3.setBackgroundColor(block.textColorNoCustomization)
            horDivider4.setBackgroundColor(block.textColorNoCustomization)
            horDivider5.setBackgroundColor(block.textColorNoCustomization)
            tvSunrise.setTextColor(block.textColorNoCustomization)
            tvSunset.setTextColor(block.textColorNoCustomization)
            tvRain.setTextColor(block.textColorNoCustomization)
            tvHumidity.setTextColor(block.textColorNoCustomization)
            tvWind.setTextColor(block.textColorNoCustomization)
            tvUvIndex.setTextColor(block.textColorNoCustomization)
            tvSunriseLabel.setTextColor(block.textColorNoCustomization)
            tvSunsetLabel.setTextColor(block.textColorNoCustomization)
            tvHumidityLabel.setTextColor(block.textColorNoCustomization)
            tvWindLabel.setTextColor(block.textColorNoCustomization)
            tvRainLabel.setTextColor(block.textColorNoCustomization)
            tvUvIndexLabel.setTextColor(block.textColorNoCustomization)

            // Configure story section
            if (block.assets.isNotEmpty()) {
                // Only the first asset is shown.
                val card = block.assets[0]
                tvStoryHeader.text = card.title
                // An empty string comes back when pubDate is missing or does not parse, which
                // leaves the label blank.
                tvTimeAgo.text = getTimeAgoText(itemView.context, card)
                if (card.type == "video") {
                    videoView.visibility = View.VISIBLE
                    ivThumbnail.visibility = View.INVISIBLE
                    tvStoryHeader.setOnClickListener(null)
                    videoView.visibility = View.VISIBLE
                    // canProceed returns false when MainActivity reports that this card needs the
                    // paywall, so the player is told not to go ahead.
                    videoView.setData(card, object : VideoPlayerView.ClickInterceptor {
                        override fun canProceed(): Boolean {
                            // The cast requires the holder's view to sit in a MainActivity; any
                            // other host throws ClassCastException.
                            val mainActivity = binding.root.activity() as MainActivity
                            return !mainActivity.shouldShowPaywall(card)
                        }
                    })
                } else {
                    // Click listeners are set only for non-video cards. The video branch clears
                    // the header's listener so it cannot open an earlier card.
                    videoView.visibility = View.GONE
                    ivThumbnail.visibility = View.VISIBLE
                    Picasso.get()
                        .load(card.imageUrl)
                        .into(ivThumbnail)
                    // Thumbnail and header open the same card with the block's style, so either
                    // tap behaves the same.
                    ivThumbnail.setOnClickListener { v: View? ->
                        OpenAssetUtils.openAsset(
                            itemView.context, card, block.style
                        )
                    }
                    tvStoryHeader.setOnClickListener { v: View? ->
                        OpenAssetUtils.openAsset(
                            itemView.context, card, block.style
                        )
                    }
                }
            } else {
                // With no asset, the text, listeners and image are cleared so a recycled holder
                // shows nothing from the block it held before.
                tvStoryHeader.text = ""
                tvTimeAgo.text = ""
                tvStoryHeader.setOnClickListener(null)
                ivThumbnail.setOnClickListener(null)
                // Cancels any pending Picasso load into this view so a late result cannot refill
                // the thumbnail after it is cleared.
                Picasso.get().cancelRequest(ivThumbnail)
                ivThumbnail.setImageDrawable(null)
                videoView.visibility = View.GONE
            }

            // Configure weather glimpse details section
            tvToday.setOnClickListener { v: View? -> updateWeather(false) }
            tvTomorrow.setOnClickListener { v: View? -> updateWeather(true) }
            ivToday.setOnClickListener { v: View? -> updateWeather(false) }
            ivTomorrow.setOnClickListener { v: View? -> updateWeather(true) }

            val mainActivity = itemView.activity() as MainActivity
            // Scoped to the activity, the provider returns the one shared MainViewModel, so every
            // holder observes the same LiveData.
            val mainViewModel = ViewModelProvider(mainActivity).get(
                MainViewModel::class.java
            )
            // Observers are added once per holder with the activity as owner, and they write into
            // this holder's fields and views.
            if (weatherObserved) return@apply
            weatherObserved = true
            // LiveData delivers its current value as soon as an active observer registers, so a
            // holder bound after weather has loaded fills at once.
            mainViewModel.hourlyWeather.observe(mainActivity) { hourlyWeatherList: List<HourlyWeather> ->
                this@WeatherGlimpseViewHolder.hourlyWeatherList = hourlyWeatherList
                updateWeather(isTomorrow)
            }
            // Index 0 is today and index 1 tomorrow; the location line comes from today's entry,
            // e.g. city Springfield and state IL give "Springfield, IL".
            mainViewModel.dailyWeather.observe(mainActivity) { dailyWeatherList: List<DailyWeather> ->
                if (dailyWeatherList.isNotEmpty()) {
                    val current = dailyWeatherList[0]
                    tvLocation.text = java.lang.String.format("%s, %s", current.city, current.state)
                }
                if (dailyWeatherList.isNotEmpty()) {
                    weatherToday = dailyWeatherList[0]
                }
                // A one-entry list leaves weatherTomorrow as it was, possibly null, in which case
                // the tomorrow view keeps its detail rows as last drawn.
                if (dailyWeatherList.size > 1) {
                    weatherTomorrow = dailyWeatherList[1]
                }
                updateWeather(isTomorrow)
            }
        }
    }

    /**
     * Saves the choice, makes the chosen label bold and tints its icon blue, then fills the
     * headline from the chosen hourly entry and the detail rows from the chosen daily entry. A
     * null entry skips its half, leaving those views unchanged.
     */
    private fun updateWeather(isTomorrow: Boolean) {
        this.isTomorrow = isTomorrow
        val hourlyWeather: HourlyWeather?
        val dailyWeather: DailyWeather?
        if (isTomorrow) {
            hourlyWeather = getTomorrowWeather()
            dailyWeather = weatherTomorrow
            binding.tvToday.setTypeface(null, Typeface.NORMAL)
            binding.tvTomorrow.setTypeface(null, Typeface.BOLD)
            binding.tvDateLabel.setText(R.string.tomorrow)
            binding.ivTomorrow.setImageTintList(ColorStateList.valueOf(Color.BLUE))
            binding.ivToday.setImageTintList(null)
        } else {
            hourlyWeather = getTodayWeather()
            dailyWeather = weatherToday
            binding.tvToday.setTypeface(null, Typeface.BOLD)
            binding.tvTomorrow.setTypeface(null, Typeface.NORMAL)
            binding.tvDateLabel.setText(R.string.today)
            binding.ivTomorrow.setImageTintList(null)
            binding.ivToday.setImageTintList(ColorStateList.valueOf(Color.BLUE))
        }
        if (hourlyWeather != null) {
            // Formats the entry's date in the default locale, e.g. "Tue, March 5" in English; a
            // new formatter is built on each call.
            binding.tvDate.text = SimpleDateFormat("EEE, MMMM d", Locale.getDefault()).format(
                hourlyWeather.date
            )
            binding.tvConditions.text = hourlyWeather.conditions
            binding.tvTemperature.text = hourlyWeather.temperature.toString()
        }
        if (dailyWeather != null) {
            // %d needs integer values for high_temp and low_temp, otherwise formatting throws; 78
            // and 61 give "H:78 L:61".
            binding.tvHighLowTemp.text = java.lang.String.format(
                Locale.getDefault(),
                "H:%d L:%d",
                dailyWeather.high_temp,
                dailyWeather.low_temp
            )
            binding.tvSunrise.text = dailyWeather.sunrise
            binding.tvSunset.text = dailyWeather.sunset
            // "%%" prints a literal percent sign, so a precip_chance of 40 shows as "40%".
            binding.tvRain.text = String.format("%s%%", dailyWeather.precip_chance)
            binding.tvHumidity.text = String.format("%s%%", dailyWeather.humidity)
            // Direction and speed are joined with a space and a unit suffix, e.g. NW and 12 give
            // "NW 12mph".
            binding.tvWind.text = String.format(
                "%s %smph",
                dailyWeather.wind_direction,
                dailyWeather.wind_speed
            )
            binding.tvUvIndex.text = dailyWeather.uv_index
        }
    }

    /**
     * Compares only the day-of-year field of the entry and of the first hourly entry, in the
     * default time zone. The list must not be empty, and the only caller reaches this from inside
     * a loop over that list.
     */
    private fun isToday(nextHour: HourlyWeather): Boolean {
        val today: HourlyWeather = hourlyWeatherList[0]
        val todayCalendar = Calendar.getInstance()
        todayCalendar.setTime(today.date)
        val nextHourCalendar = Calendar.getInstance()
        nextHourCalendar.setTime(nextHour.date)
        return todayCalendar[Calendar.DAY_OF_YEAR] == nextHourCalendar[Calendar.DAY_OF_YEAR]
    }

    /**
     * Returns the first entry whose day differs from that of the first entry, which is the
     * earliest listed hour of a later day. It returns null when the list is empty or every entry
     * falls on the first day.
     */
    private fun getTomorrowWeather(): HourlyWeather? {
        for (hourlyWeather in hourlyWeatherList) {
            if (!isToday(hourlyWeather)) {
                return hourlyWeather
            }
        }
        return null
    }

    private fun getTodayWeather(): HourlyWeather? {
        // Today's reading is simply the first hourly entry, or null for an empty list.
        return if (hourlyWeatherList.isEmpty()) null else hourlyWeatherList[0]
    }

    /**
     * Returns the age of the card as whole minutes under an hour, whole hours under a day, or
     * whole days otherwise, each in its localized string.
     */
    private fun getTimeAgoText(context: Context, card: Card?): String {
        try {
            val now = Date()
            val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
            // A missing pubDate parses an empty string, which throws and returns "" through the
            // catch. The parse also has to match this pattern with English day and month names.
            val pubDate = dateFormat.parse(card?.pubDate ?: "") ?: Date()
            // Elapsed seconds between now and pubDate; each unit below is cut by integer division,
            // so 5400 seconds is 90 minutes and falls through to the hours branch as 1.
            val duration = (now.time - pubDate.time) / 1000
            return when {
                // A pubDate in the future gives a negative duration, which lands here with a
                // negative minute count.
                duration / 60 < 60 -> {
                    java.lang.String.format(
                        Locale.getDefault(),
                        context.getString(R.string.minutes_ago),
                        duration / 60
                    )
                }
                // For example, 100000 seconds is 27 hours, so it skips this branch and shows 1
                // day.
                duration / (60 * 60) < 24 -> {
                    java.lang.String.format(
                        Locale.getDefault(),
                        context.getString(R.string.hours_ago),
                        duration / (60 * 60)
                    )
                }
                else -> {
                    java.lang.String.format(
                        Locale.getDefault(),
                        context.getString(R.string.days_ago),
                        duration / (60 * 60 * 24)
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure in parsing or formatting is only printed, and control falls through to
            // return an empty string.
            e.printStackTrace()
        }
        return ""
    }
}
