/*
 * Weather settings screen: the user enters a zipcode or turns on current-location use, taps
 * update, and sees the first daily and hourly weather entries held by the activity-wide
 * MainViewModel. With the switch on, the button asks MainActivity to update the location. With it
 * off, the button checks the zipcode, saves it and asks the view model to load weather for it.
 * Either way, results reach the screen only through the two observers, which fill the text views.
 * All colors come from CustomizationConfig.
 */
package com.callavia.android.mainactivity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.DialogSimpleMessage;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentManageWeatherBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.mainactivity.MainActivity;
import com.callavia.android.mainactivity.MainViewModel;
import com.callavia.android.mainactivity.model.DailyWeather;
import com.callavia.android.mainactivity.model.HourlyWeather;
import com.callavia.android.utilities.Utility;

public class ManageWeatherFragment extends Fragment {
    private FragmentManageWeatherBinding binding;
    private MainViewModel mainViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentManageWeatherBinding.inflate(inflater, container, false);

        // Scoped to the activity, so this screen shares one view model with MainActivity and shows
        // weather loaded from either place.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Prefilled with the zipcode AppConfig holds; a new value is saved through Prefs in
        // loadWeather.
        binding.etZipcode.setText(AppConfig.INSTANCE.getZipcode());

        CustomizationConfig.setSecondaryColor(binding.swLocation);

        binding.bUpdate.setOnClickListener(view -> {
            // The keyboard is hidden before either path runs, so the results are not covered.
            Utility.hideKeyboard(requireActivity());

            // When the switch is on, the zipcode text box is ignored. The cast requires the host
            // activity to be a MainActivity.
            if (binding.swLocation.isChecked()) {
                ((MainActivity) requireActivity()).updateLocation();
            } else {
                loadWeather();
            }
        });

        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvUseCurrentLocation.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvDescription.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvConditions.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvFeelsLike.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvCurrentTemp.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvSunset.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvSunrise.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvHighLowTemp.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvCity.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.etZipcode.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());

        CustomizationConfig.INSTANCE.setSelectedColors(binding.bUpdate);

        // Tied to the view's lifecycle, so updates stop once the view is destroyed. Only the first
        // entry is shown, and an empty list leaves the previous text in place.
        mainViewModel.getDailyWeather().observe(getViewLifecycleOwner(), data -> {
            if (!data.isEmpty()) {
                DailyWeather dailyWeather = data.get(0);

                // City and state are joined by a comma with no space.
                binding.tvCity.setText(String.format("%s,%s", dailyWeather.city, dailyWeather.state));
                binding.tvHighLowTemp.setText(String.format(getString(R.string.high_low_temp_d_d), dailyWeather.high_temp, dailyWeather.low_temp));
                binding.tvSunrise.setText(String.format(getString(R.string.sunrise_s), dailyWeather.sunrise));
                binding.tvSunset.setText(String.format(getString(R.string.sunset_s), dailyWeather.sunset));
                binding.tvDescription.setText(dailyWeather.description);
            }
        });

        // The first hourly entry supplies the current temperature, feels-like value and
        // conditions.
        mainViewModel.getHourlyWeather().observe(getViewLifecycleOwner(), data -> {
            if (!data.isEmpty()) {
                HourlyWeather hourlyWeather = data.get(0);
                binding.tvCurrentTemp.setText(String.format(getString(R.string.current_temp_d), hourlyWeather.temperature));
                binding.tvFeelsLike.setText(String.format(getString(R.string.feels_like_d), hourlyWeather.feels_like));
                binding.tvConditions.setText(String.format(getString(R.string.current_conditions_s), hourlyWeather.conditions));
            }
        });

        // Logged each time the view is created, including after returning to this screen.
        AnalyticsCollector.sendScreenEvent("Settings (Weather)");

        return binding.getRoot();
    }

    private void loadWeather() {
        String zipcode = binding.etZipcode.getText().toString();

        // The entered zipcode must be exactly five characters long.
        if (zipcode.length() != 5) {
            // The error appears in a child-fragment dialog, and the early return keeps a rejected
            // value from replacing the stored zipcode or starting a load.
            DialogSimpleMessage.create(null, getString(R.string.invalid_zipcode), getChildFragmentManager());
            return;
        }

        // The zipcode is saved first, then the view model is asked to load weather for the same
        // value.
        Prefs.setZipcode(zipcode);
        mainViewModel.loadWeather(zipcode);
    }
}
