/*
 * Lets the user choose the reading text size, either a fixed size from a seek bar or a dynamic
 * mode, and shows it on sample text. Saved preferences fill both controls when the view is
 * created. Each control saves its change to Prefs and then calls updateTemplate, which reads Prefs
 * again, so the sample always shows what was just saved. The seek bar is disabled whenever dynamic
 * mode is on.
 */
package com.callavia.android.mainactivity.fragment

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.FragmentTextSettingBinding
import com.callavia.android.db.Prefs

class TextSettingFragment : Fragment(R.layout.fragment_text_setting) {
    private lateinit var binding: FragmentTextSettingBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentTextSettingBinding.bind(view)

        // Both controls are filled from Prefs before their listeners are attached, so restoring
        // the saved state does not write it back.
        binding.seekBar.progress = Prefs.getFontSetting()
        binding.swDynamic.isChecked = Prefs.isDynamicFontEnabled()

        CustomizationConfig.setSecondaryColor(binding.swDynamic)

        binding.seekBar.isEnabled = !Prefs.isDynamicFontEnabled()
        binding.clMain.setBackgroundColor(CustomizationConfig.sectionBackgroundColor)
        binding.tvTitle.setTextColor(CustomizationConfig.getSectionHeaderColor())
        binding.tvTemplate.setTextColor(CustomizationConfig.sectionTextColor)

        // Draws the sample once with the restored settings, before any user input.
        updateTemplate()

        binding.swDynamic.setOnCheckedChangeListener { _, isChecked ->
            Prefs.setDynamicFontEnabled(isChecked)
            binding.seekBar.isEnabled = !isChecked
            updateTemplate()
        }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only changes made by touch are saved; progress set from code leaves Prefs alone.
                if (fromUser) {
                    Prefs.setFontSetting(progress)

                    updateTemplate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    private fun updateTemplate() {
        // Dynamic font uses a fixed base size; otherwise the user's chosen size
        binding.tvTemplate.setTextSize(Prefs.getTypedValue(),
            if (Prefs.isDynamicFontEnabled()) 15f else Prefs.getFontValue())
    }

    /**
     * The screen is reported on every resume, so coming back to it from another screen counts
     * again.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsCollector.sendScreenEvent("Settings (Reading)")
    }
}
