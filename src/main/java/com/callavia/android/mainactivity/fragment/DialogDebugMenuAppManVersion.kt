/*
 * Debug dialog that loads the profile versions for a fixed profile id from UserRepository and
 * lists each one, marking the version equal to ProfileConfig.activeProfileVersion as active.
 * Tapping a row asks for confirmation. On yes, the chosen version is saved in Prefs,
 * AppSetupActivity starts in a new task that replaces the existing one, and the current activity
 * finishes. onViewCreated binds the view and sets the layout manager before the fetch starts. The
 * adapter is attached only after the fetch succeeds; on failure the error is logged and sent to
 * Crashlytics, and the list stays empty.
 */
package com.callavia.android.mainactivity.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.config.AppSetupActivity
import com.callavia.android.config.ProfileConfig
import com.callavia.android.databinding.DialogDebugAppManVersionBinding
import com.callavia.android.databinding.ItemVersionDialogBinding
import com.callavia.android.db.Prefs
import com.callavia.android.user.UserRepository
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class DialogDebugMenuAppManVersion :
    Hilt_DialogDebugMenuAppManVersion(R.layout.dialog_debug_app_man_version) {

    /**
     * Set in onViewCreated; getAppManVersions and the adapter rely on it already being assigned.
     */
    private lateinit var binding: DialogDebugAppManVersionBinding

    @Inject
    lateinit var repository: UserRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DialogDebugAppManVersionBinding.bind(view)
        binding.rvVersion.layoutManager = LinearLayoutManager(requireContext())
        getAppManVersions()
    }

    private fun getAppManVersions() {
        // The fetch runs in the fragment's lifecycleScope, so it is cancelled when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            try {
                val versionSummaries = repository
                    .getAppManProfiles("YOUR_APP_PROFILE_ID")
                binding.rvVersion.adapter = VersionAdapter(
                    items = versionSummaries
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    private fun showConfirmationDialog(version: Int) {
        DialogSimpleMessage.Builder()
            .setTitle(getString(R.string.warning))
            .setMessage(getString(R.string.the_app_will_now_crash))
            .setYesMessage(getString(R.string.ok))
            .setNoMessage(getString(R.string.cancel))
            .setYesListener {
                dialog?.dismiss()
                // The version is saved before the setup activity starts, so that activity can read
                // the new selection.
                Prefs.setSelectedAppManVersion(version)
                val intent = Intent(activity, AppSetupActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
                // setup starts as the only activity; finish() below also closes the current one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                activity?.finish()
            }
            .setNoListener { dialog?.dismiss() }
            .show(childFragmentManager)
    }

    private class VersionHolder(var binding: ItemVersionDialogBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * It is declared inner so a row tap can call the fragment's showConfirmationDialog.
     */
    private inner class VersionAdapter(
        val items: List<Pair<Int, String>>
    ) : RecyclerView.Adapter<VersionHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): VersionHolder {
            return VersionHolder(
                ItemVersionDialogBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: VersionHolder, position: Int) {
            val item = items[position]
            // For example, when the active version is 3, the item (3, summary) is shown as
            // "version 3(active)" and any other version appears without the suffix.
            if (item.first == ProfileConfig.activeProfileVersion) {
                holder.binding.tvVersionName.text = "version ${item.first}(active)"
            } else {
                holder.binding.tvVersionName.text = "version ${item.first}"
            }
            holder.binding.tvVersionSummary.text = item.second
            // The click handler captures this row's item, so a tap passes its version number to
            // the confirmation dialog.
            holder.itemView.setOnClickListener {
                showConfirmationDialog(item.first)
            }
        }
    }
}
