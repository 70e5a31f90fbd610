/*
 * Lists daily forecasts as rows that expand one at a time to show rain, humidity, wind and UV
 * details. setItems replaces the whole list together with the Block whose colours style every row.
 * Expansion state is a single selected position held by the adapter, so each tap sets it and then
 * redraws every row.
 */
package com.callavia.android.feed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemDailyWeatherBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import java.util.Locale

class DailyWeatherAdapter : RecyclerView.Adapter<DailyWeatherAdapter.DailyWeatherHolder>() {
    private val weatherList = mutableListOf<DailyWeather>()
    /**
     * -1 means no row is expanded; otherwise this holds the adapter position of the one open row.
     */
    private var selectedPosition = -1
    /**
     * Assigned only in setItems; binding never reads it earlier because the list is empty, and so
     * the item count is zero, until setItems runs.
     */
    lateinit var block: Block

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<DailyWeather>, block: Block) {
        weatherList.clear()
        weatherList.addAll(list)
        this.block = block
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyWeatherHolder =
        DailyWeatherHolder(ItemDailyWeatherBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DailyWeatherHolder, position: Int) {
        val day = weatherList[position]
        holder.binding.apply {
            tvDate.text = day.day_name
            tvDate.setTextColor(block.textColorNoCustomization)
            // %d needs an integer value; a high of 72 formats as "72°" using the device locale's
            // digits.
            tvHighTemp.text = String.format(Locale.getDefault(), "%d°", day.high_temp)
            tvHighTemp.setTextColor(block.textColorNoCustomization)
            tvLowTemp.text = String.format(Locale.getDefault(), "%d°", day.low_temp)
            // The low temperature uses the block's secondary colour so it reads as less prominent
            // than the high.
            tvLowTemp.setTextColor(block.secondaryTextColor)
            tvDescription.text = day.description
            tvDescription.setTextColor(block.textColorNoCustomization)
            tvRain.text = day.precip_chance
            tvRain.setTextColor(block.valueTextColor)
            tvRainLabel.setTextColor(block.conditionTextColor)
            tvHumidity.text = day.humidity
            tvHumidity.setTextColor(block.valueTextColor)
            tvHumidityLabel.setTextColor(block.conditionTextColor)
            tvWind.text = day.wind_speed
            tvWind.setTextColor(block.valueTextColor)
            tvWindLabel.setTextColor(block.conditionTextColor)
            tvUvIndex.text = day.uv_index
            tvUvIndex.setTextColor(block.valueTextColor)
            tvUvIndexLabel.setTextColor(block.conditionTextColor)
            // The icon is text drawn in a weather icon font: the typeface is set first, then
            // icon_code is mapped to the glyph to show.
            tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(root.context)
            tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(root.context).getIcon(day.icon_code)
            tvWeatherIcon.setTextColor(block.textColorNoCustomization)
            // Tapping a row toggles its expanded details; only one row is expanded at a time
            holder.itemView.setOnClickListener {
                // Tapping the open row sets -1 and collapses it; tapping row 4 while row 2 is open
                // sets 4.
                selectedPosition = if (selectedPosition == holder.bindingAdapterPosition) -1 else holder.bindingAdapterPosition
                // Every row is redrawn so the row that was open before also collapses.
                notifyDataSetChanged()
            }
            // Compared with bindingAdapterPosition, the same value the click handler stores, so
            // the check matches the stored selection.
            if (selectedPosition == holder.bindingAdapterPosition) {
                // The chevron turns 90 degrees while the details are shown and goes back to 0 when
                // they are hidden.
                ivChevron.rotation = 90F
                clExpand.visibility = View.VISIBLE
            } else {
                ivChevron.rotation = 0F
                clExpand.visibility = View.GONE
            }
        }
    }

    @Suppress("UseCompatLoadingForDrawables")
    class DailyWeatherHolder(val binding: ItemDailyWeatherBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return weatherList.size
    }
}
