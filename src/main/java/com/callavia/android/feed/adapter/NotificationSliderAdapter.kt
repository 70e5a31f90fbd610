/*
 * Lists the notification topics of one feed block, coloured from that block's customization, with
 * a switch for each topic. Each switch starts from the stored subscription state. A user's tap
 * goes to the activity's NotificationViewModel, and turning a topic on first asks for notification
 * permission.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.databinding.ItemNotificationBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.NotificationViewModel
import com.callavia.android.utilities.activity

/**
 * The notification topics of a feed block, each with a switch bound to its subscription state.
 */
class NotificationSliderAdapter(private val block: Block) :
    RecyclerView.Adapter<NotificationSliderAdapter.NotificationHolder>() {

    /**
     * Filled only through setValues; the block given to the constructor supplies the colours, not
     * the topics.
     */
    private val topics = mutableListOf<NotificationTopic>()

    fun setValues(values: List<NotificationTopic>) {
        topics.clear()
        topics.addAll(values)
        notifyDataSetChanged()
    }

    override fun getItemCount() = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NotificationHolder(
        ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    /**
     * Every bind resets all views, since a recycled row may still show another topic.
     */
    override fun onBindViewHolder(holder: NotificationHolder, position: Int) = holder.binding.run {
        val topic = topics[position]
        root.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))
        tvTitle.text = topic.label
        tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
        tvDescription.text = topic.description
        tvDescription.isVisible = topic.description.isNotEmpty()
        tvDescription.setTextColor(CustomizationConfig.getTextColor(block))
        // Rows in this slider never show a divider.
        vDivider.isVisible = false
        // The state is set before the listener, and only a user's tap (isPressed) acts on it.
        swSubscribe.isChecked = NotificationConfig.isTopicSubscribed(topic)
        CustomizationConfig.setSecondaryColor(swSubscribe)
        // The new listener replaces the one left from the row's previous topic. Until then, that
        // old listener sees the isChecked change made above and ignores it, because the switch is
        // not pressed.
        swSubscribe.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                // Scoped to the hosting activity, so every row shares one view model with it.
                val viewModel = ViewModelProvider(root.activity())[NotificationViewModel::class.java]
                if (isChecked) {
                    // If permission is refused, the switch is turned back off and no subscription
                    // is made.
                    root.activity().checkNotificationPermission { granted ->
                        if (granted) viewModel.subscribeToNotifications(topic) else swSubscribe.isChecked = false
                    }
                } else {
                    viewModel.unSubscribeFromNotifications(topic)
                }
            }
        }
    }

    class NotificationHolder(val binding: ItemNotificationBinding) :
        RecyclerView.ViewHolder(binding.root)
}
