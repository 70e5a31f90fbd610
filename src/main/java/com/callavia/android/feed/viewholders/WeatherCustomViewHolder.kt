package com.callavia.android.feed.viewholders

import android.view.View
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherCustomBinding
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

/**
 * Allows the user to enter a ZIP code to view weather.
 *
 * Includes a toggle for using the device's current location via [MainActivity.updateLocation].
 * Observes [MainViewModel.zipcode] and copies a non-empty value into the ZIP code field, then
 * resets the observed value.
 *
 * @property binding View binding for `block_weather_custom.xml`.
 */
class WeatherCustomViewHolder(private val binding: BlockWeatherCustomBinding
                              ) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    private var zipcodeObserver: Observer<String>? = null

    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.backgroundColorNoCustomization)

        if (block.title.isEmpty())
            binding.tvTitle.visibility = View.GONE
        else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        }

        binding.vAccent.visibility = CustomizationConfig.getAccentBarVisibility(block)
        binding.vAccent.setBackgroundColor(CustomizationConfig.getAccentColor(block))

        binding.tvHeader.setTextColor(block.textColorNoCustomization)
        binding.tvHeaderDescription.setTextColor(block.textColorNoCustomization)
        binding.tvUseCurrentLocation.setTextColor(block.textColorNoCustomization)
        binding.tvZipcodeDescription.setTextColor(block.textColorNoCustomization)

        val button: Button = binding.bUpdate
        CustomizationConfig.setSelectedColors(button)

        // The field is seeded from the stored ZIP code on each bind, and any text typed before the
        // view was recycled is lost.
        binding.etZipcode.setText(AppConfig.zipcode)

        val activity = itemView.activity() as MainActivity

        val model = ViewModelProvider(activity).get(MainViewModel::class.java)

        binding.bUpdate.setOnClickListener { view ->
            if (binding.swLocation.isChecked)
                activity.updateLocation()
            else {
                val zipcode = binding.etZipcode.text.toString()
                Utility.hideKeyboard(activity)
                // Only the length is checked, so five characters of any kind pass this test.
                if (zipcode.length != 5) {
                    DialogSimpleMessage.create(
                        null, activity.getString(R.string.invalid_zipcode),
                        activity.supportFragmentManager
                    )
                } else {
                    // The ZIP code is saved before loading, so it is kept even if the weather
                    // request fails.
                    Prefs.setZipcode(zipcode)
                    model.loadWeather(zipcode)
                }
            }
        }

        val observer = Observer<String> { zipcode ->
            if (zipcode.isNotEmpty()) {
                binding.etZipcode.setText(zipcode)
                // Resetting the value to "" marks it as consumed. The empty check above then
                // ignores that reset, and a later rebind does not overwrite the user's typing with
                // the old value.
                model.zipcode.postValue("")
            }
        }

        // This observer is bound to the activity lifecycle, and the one from the previous bind is
        // removed first so only one is active per view holder.
        zipcodeObserver?.let { model.zipcode.removeObserver(it) }
        zipcodeObserver = observer
        model.zipcode.observe(activity, observer)
    }
}
