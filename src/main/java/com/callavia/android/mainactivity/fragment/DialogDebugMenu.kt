/*
 * Debug dialog that fills text views with the profile version saved in Prefs, the user id, the
 * Firebase token and some fixed values. Tapping the select-profile view opens the version picker.
 * On every resume the dialog resizes its window relative to the current activity window.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.window.layout.WindowMetricsCalculator
import com.callavia.android.R
import com.callavia.android.databinding.DialogDebugBinding
import com.callavia.android.db.Prefs
import com.callavia.android.user.UserProfile

class DialogDebugMenu : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DialogDebugBinding.inflate(inflater, container, false)
        binding.run {
            tvSelectedProfile.text = Prefs.getSelectedAppManVersion().toString()
            tvVersionNumber.text = "2024082011"
            tvBuildNumber.text = "9.13.2"
            // If the user id is empty, the anonymous label is shown in its place.
            tvUuid.text = UserProfile.getUserId().ifEmpty { getString(R.string.anonymous) }
            tvFCMToken.text = Prefs.getFirebaseToken()
            tvUrl.text = "https://news.example/"
            tvAppmanProfile.text = "YOUR_APP_PROFILE_ID"
            tvSelectProfile.setOnClickListener {
                // The picker is shown through parentFragmentManager, so it opens next to this
                // dialog rather than inside it.
                DialogDebugMenuAppManVersion()
                    .show(parentFragmentManager, "appmanVersions")
            }
        }
        return binding.root

    }

    override fun onResume() {
        super.onResume()
        // The size is computed again on each resume, so it always follows the window as it is at
        // that moment.
        val metrics = WindowMetricsCalculator.getOrCreate()
            .computeCurrentWindowMetrics(requireActivity())
        val width = metrics.bounds.width()
        val height = metrics.bounds.height()
        dialog?.window?.run {
            // Width becomes 80% and height 90%, truncated by toInt; for example, a 1080x2400
            // window gives 864x2160.
            setLayout((width * 0.8).toInt(), (height * 0.9).toInt())
        }
    }
}
