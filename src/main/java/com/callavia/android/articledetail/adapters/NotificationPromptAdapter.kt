/*
 * Shows notification topics as rows in the article detail screen, each with a switch that starts
 * from the topic's current subscription state. Colors come from CustomizationConfig and text sizes
 * go through Prefs. When the user flips a switch, an analytics event is sent first. Turning a
 * switch on asks for notification permission before the view model subscribes, and turning it off
 * asks the view model to unsubscribe. Each callback then sets the switch to the reported outcome
 * and shows a toast on failure.
 */
package com.callavia.android.articledetail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.AnalyticsCollector
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.databinding.ArticleItemNotificationBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

/**
 * Rows follow the order of topics, and viewModel carries out every subscribe and unsubscribe
 * request made from a row.
 */
class NotificationPromptAdapter(
    val topics: List<NotificationTopic>,
    val viewModel: ArticleDetailViewModel
) : RecyclerView.Adapter<NotificationPromptAdapter.NotificationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder =
        NotificationHolder(
            ArticleItemNotificationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun getItemCount() = topics.size

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) = holder.binding.run {
        val topic = topics[position]

        ivIcon.setColorFilter(CustomizationConfig.notificationPromptColor)
        tvTitle.text = topic.label
        // Base sizes of 15 for the title and 14 for the description are passed through Prefs.
        tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(15))
        tvTitle.setTextColor(CustomizationConfig.notificationPromptColor)
        tvDescription.text = topic.description
        tvDescription.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
        tvDescription.setTextColor(CustomizationConfig.articleTextColor)
        // On a recycled row, the previous listener is still attached when this runs, but the
        // isPressed check below makes it ignore this programmatic change.
        swNotification.isChecked = NotificationConfig.isTopicSubscribed(topic)
        swNotification.setOnCheckedChangeListener { switch, isChecked ->
            // Only react to user-initiated changes, not programmatic ones
            if (switch.isPressed) {
                AnalyticsCollector.sendNotificationSubscribeEvent(
                    "article_prompt",
                    topic.label,
                    topic.id,
                    isChecked
                )

                if (isChecked) {
                    // Subscribing only goes ahead after the permission callback reports granted.
                    root.activity().checkNotificationPermission { granted ->
                        if (granted) {
                            viewModel.subscribeToNotifications(topic) { isSubscribed ->
                                swNotification.isChecked = isSubscribed
                                if (!isSubscribed) {
                                    root.activity().showToast("Error")
                                }
                            }
                        } else {
                            root.activity().showToast("Error")
                            // Permission was refused, so the switch is set back to off because
                            // nothing was subscribed.
                            swNotification.isChecked = false
                        }
                    }
                } else {
                    viewModel.unSubscribeFromNotifications(topic) { isUnsubscribed ->
                        swNotification.isChecked = !isUnsubscribed
                        if (!isUnsubscribed) {
                            root.activity().showToast("Error")
                        }
                    }
                }
            }
        }
    }

    class NotificationHolder(val binding: ArticleItemNotificationBinding) :
        RecyclerView.ViewHolder(binding.root)
}
