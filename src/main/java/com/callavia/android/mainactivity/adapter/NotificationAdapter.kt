/*
 * Shows each topic in NotificationConfig as a row with a title, a description that is hidden when
 * empty, and a subscribe switch coloured through CustomizationConfig. The adapter holds no copy of
 * the list: the row count and each row's content are read from NotificationConfig whenever they
 * are asked for. The switch's state comes from NotificationConfig.isTopicSubscribed, and only
 * toggles the user makes by hand are passed to the view model to subscribe or unsubscribe.
 */
package com.callavia.android.mainactivity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.databinding.ItemNotificationBinding
import com.callavia.android.mainactivity.NotificationViewModel

class NotificationAdapter(
    val viewModel: NotificationViewModel
) : RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    class NotificationHolder(val binding: ItemNotificationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(
            binding = ItemNotificationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return NotificationConfig.notificationTopics.size
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        val topic: NotificationTopic = NotificationConfig.notificationTopics[position]
        holder.binding.run {
            tvTitle.text = topic.label
            tvDescription.text = topic.description
            // An empty description sets the view to GONE, so the row collapses to the title alone.
            tvDescription.isVisible = topic.description.isNotEmpty()
            swSubscribe.isChecked = NotificationConfig.isTopicSubscribed(topic)
            swSubscribe.apply {
                CustomizationConfig.setSecondaryColor(this)
            }
            tvTitle.setTextColor(CustomizationConfig.sectionTextColor)
            root.setBackgroundColor(CustomizationConfig.sectionCellBackgroundColor)
            // No divider below the last topic
            holder.binding.vDivider.isVisible =
                NotificationConfig.notificationTopics.size - 1 > position
            // The listener is replaced on every bind. A recycled switch still carries the previous
            // row's listener when isChecked is set above, so the isPressed check makes sure only a
            // real touch reaches the view model; without it, binding a row could subscribe or
            // unsubscribe a different topic.
            swSubscribe.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) if (isChecked) {
                    viewModel.subscribeToNotifications(topic)
                } else {
                    viewModel.unSubscribeFromNotifications(topic)
                }
            }
        }
    }
}
