/*
 * Shows hourly forecast rows, each with an hour label, a weather glyph, the precipitation chance
 * and the temperature, and highlights one selected row using colors from a Block. setItems
 * replaces the data, stores the Block and the callback, and selects the first hour if nothing is
 * selected yet. Tapping a row goes through selectPosition, which records the choice, reports it to
 * the callback and rebinds every row so the highlight moves. The selection is matched by timestamp
 * rather than by object, so a highlighted hour stays highlighted across a refresh that brings in
 * an equal timestamp.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemHourlyWeatherBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import java.text.SimpleDateFormat
import java.util.Locale

class HourlyWeatherAdapter : RecyclerView.Adapter<HourlyWeatherAdapter.HourlyWeatherHolder>() {
    /**
     * The adapter's own list: setItems clears it and copies the given items in, so later changes
     * to the caller's list do not reach the rows.
     */
    private val weatherList = ArrayList<HourlyWeather>()
    /**
     * Kept across setItems calls and compared only by timestamp while binding.
     */
    private var selectedItem: HourlyWeather? = null
    /**
     * Rows only bind after setItems, because the list stays empty until then, so this is assigned
     * before any bind reads it.
     */
    private lateinit var block: Block
    private var listener: ((HourlyWeather) -> Unit)? = null

    class HourlyWeatherHolder(var binding: ItemHourlyWeatherBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyWeatherHolder {
        return HourlyWeatherHolder(ItemHourlyWeatherBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: HourlyWeatherHolder, position: Int) {
        val data = weatherList[position]
        // Pattern "ha" gives the hour plus the AM/PM marker, so 15:00 shows as "3PM" in an English
        // locale.
        holder.binding.tvHour.text = SimpleDateFormat("ha", Locale.getDefault()).format(data.date)
        holder.binding.tvHour.setTextColor(block.textColorNoCustomization)
        holder.binding.tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(holder.itemView.context)
        holder.binding.tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(holder.itemView.context).getIcon(data.icon_code)
        // The "%%" is a literal percent sign, so a precip_chance of 40 renders as "40%".
        holder.binding.tvPrecipChance.text = String.format(Locale.getDefault(), "%s%%", data.precip_chance)
        holder.binding.tvTemperature.text = String.format(Locale.getDefault(), "%d\u00b0", data.temperature)

        // Each branch sets the background tint, hour weight and all three text colors, so a
        // recycled row never keeps the look of its previous item.
        if (selectedItem != null && data.timestamp == selectedItem!!.timestamp) {
            holder.binding.llMain.backgroundTintList = ColorStateList.valueOf(block.bgColorSelected)
            holder.binding.tvHour.setTypeface(null, Typeface.BOLD)
            holder.binding.tvWeatherIcon.setTextColor(block.textColorRectangleSelected)
            holder.binding.tvPrecipChance.setTextColor(block.textColorRectangleSelected)
            holder.binding.tvTemperature.setTextColor(block.textColorRectangleSelected)
        } else {
            holder.binding.llMain.backgroundTintList = ColorStateList.valueOf(block.bgColorUnSelected)
            holder.binding.tvHour.setTypeface(null, Typeface.NORMAL)
            holder.binding.tvWeatherIcon.setTextColor(block.textColorRectangleUnSelected)
            holder.binding.tvPrecipChance.setTextColor(block.textColorRectangleUnSelected)
            holder.binding.tvTemperature.setTextColor(block.textColorRectangleUnSelected)
        }
        holder.itemView.setOnClickListener{
            selectPosition(data)
        }
    }

    override fun getItemCount(): Int {
        return weatherList.size
    }

    fun setItems(items: List<HourlyWeather>, block: Block, listener: ((HourlyWeather) -> Unit)?) {
        weatherList.clear()
        weatherList.addAll(items)
        // Preselect the first hour when nothing is selected yet
        if (selectedItem == null && weatherList.isNotEmpty())
            // The listener is not called for this automatic choice; only taps through
            // selectPosition report a selection.
            selectedItem = weatherList[0]
        this.block = block
        this.listener = listener
        // Rebinds every row because both the items and the block colors may have changed.
        notifyDataSetChanged()
    }

    fun selectPosition(weather: HourlyWeather?) {
        selectedItem = weather
        // Passing null clears the highlight without calling the listener.
        if (weather != null) {
            listener?.invoke(weather)
        }
        // A full rebind updates both the previously and the newly selected rows.
        notifyDataSetChanged()
    }
}
