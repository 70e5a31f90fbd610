/*
 * Shows an onboarding step whose header, cover image, button and call-to-action texts come from
 * NavigationConfig; an empty value leaves the layout's own text in place. Tapping the button logs
 * a tutorial-completion event. It then either saves the location at once, if coarse location
 * permission is already granted, or asks for that permission through the launcher. Saving reads
 * the fused provider's last location, turns it into a postal code stored in Prefs, and tells the
 * shared OnboardingViewModel to show the reading step. The view model's loading flag is raised
 * before the lookup and lowered on every exit path.
 */
package com.callavia.android.onboarding.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.LocationServices
import com.squareup.picasso.Picasso
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.databinding.FragmentWeatherBinding
import com.callavia.android.db.Prefs
import com.callavia.android.onboarding.OnboardingFragment
import com.callavia.android.onboarding.OnboardingViewModel
import java.util.HashMap
import java.util.Locale

class WeatherFragment : Fragment(R.layout.fragment_weather) {

    private lateinit var binding: FragmentWeatherBinding
    private lateinit var viewModel: OnboardingViewModel
    /**
     * Registered as a field so it exists before the fragment starts. A denied request does
     * nothing, so the user stays on this step with no message.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            saveLocation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentWeatherBinding.bind(view)
        // Scoped to the activity, so the loading flag and navigation are shared with the
        // onboarding host rather than owned by this fragment.
        viewModel = ViewModelProvider(requireActivity()).get(OnboardingViewModel::class.java)

        if (NavigationConfig.weatherHeaderTitle.isNotEmpty()) {
            binding.tvHeader.text = NavigationConfig.weatherHeaderTitle
        }

        if (NavigationConfig.weatherHeaderDescription.isNotEmpty()) {
            binding.tvDescription.text = NavigationConfig.weatherHeaderDescription
        }

        if (NavigationConfig.weatherUrl.isNotEmpty()) {
            Picasso.get().load(NavigationConfig.weatherUrl).into(binding.ivCover)
        }

        if (NavigationConfig.weatherButtonText.isNotEmpty()) {
            binding.bSign.text = NavigationConfig.weatherButtonText
        }

        binding.ivIcon.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)

        // Unlike the header texts, an empty call-to-action text hides its view instead of keeping
        // the layout default.
        if (NavigationConfig.weatherCtrTitle.isNotEmpty()) {
            binding.tvCtrTitle.text = NavigationConfig.weatherCtrTitle
        } else {
            binding.tvCtrTitle.visibility = View.GONE
        }

        if (NavigationConfig.weatherCtrSubtitle.isNotEmpty()) {
            binding.tvCtrSubTitle.text = NavigationConfig.weatherCtrSubtitle
        } else {
            binding.tvCtrSubTitle.visibility = View.GONE
        }

        CustomizationConfig.setSelectedColors(binding.bSign)
        binding.bSign.setOnClickListener {
            val params = HashMap<String, Any>()
            params["af_success"] = true
            params["af_tutorial_id"] = 3
            params["af_content"] = "Weather"
            // Sent on every tap before the permission is checked, so a later denial or failed
            // lookup is still logged as a completed tutorial.
            AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_tutorial_completion", params)
            checkLocationPermission()
        }
    }

    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            saveLocation()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    private fun saveLocation() {
        // Each branch of the completion listener below must post false again; otherwise the
        // loading state stays on.
        viewModel.isLoading.postValue(true)
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            if (!isAdded) {
                viewModel.isLoading.postValue(false)
                return@addOnCompleteListener
            }
            if (task.isSuccessful) {
                val geocoder = Geocoder(requireContext(), Locale.getDefault())

                try {
                    // The result is null when no last location is known. Dereferencing it, or the
                    // asserted geocoder list, throws into the catch below, which shows the same
                    // error dialog.
                    val location = task.result
                    val addresses =
                        geocoder.getFromLocation(location.latitude, location.longitude, 1)!!
                    // Only the first match is used. An empty list still moves on to the reading
                    // step, with no zip code stored.
                    if (addresses.size > 0) {
                        Prefs.setZipcode(addresses[0].postalCode)
                    }
                    viewModel.isLoading.postValue(false)
                    viewModel.showFragment(OnboardingFragment.READING_FRAGMENT)
                } catch (e: Exception) {
                    // The user stays on this screen, so tapping the button again retries the whole
                    // lookup.
                    DialogSimpleMessage.create(
                        null,
                        getString(R.string.unable_to_get_location),
                        childFragmentManager
                    )
                    e.printStackTrace()
                    viewModel.isLoading.postValue(false)
                }
            } else {
                DialogSimpleMessage.create(
                    null,
                    getString(R.string.unable_to_get_location),
                    childFragmentManager
                )
                viewModel.isLoading.postValue(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first display, so returning to this screen sends the
        // event again.
        AnalyticsCollector.sendScreenEvent("Onboarding (Weather)")
    }
}
