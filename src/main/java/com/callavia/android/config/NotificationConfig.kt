package com.callavia.android.config

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import com.callavia.android.R
import com.callavia.android.articledetail.model.Article
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.network.getInt
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getString
import com.callavia.android.utilities.network.parseNotificationTopics

/**
 * Utility class to manage the notification properties from the profile config
 */
object NotificationConfig {
    private val allNotificationTopics: MutableList<NotificationTopic> = mutableListOf()
    private val subscribedTopics: MutableSet<String> = mutableSetOf()
    private val notificationPromptCounts = mutableMapOf<String, Int>()
    
    private val _topicSubscriptions = MutableLiveData<Set<String>>()
    val topicSubscriptions: LiveData<Set<String>> = _topicSubscriptions

    fun addSubscribedTopic(topic: NotificationTopic) {
        subscribedTopics.add(topic.id)
        // The live value is the same mutable set each time, not a copy, so observers see later
        // changes to it before the next post arrives.
        _topicSubscriptions.postValue(subscribedTopics)
    }

    fun removeSubscribedTopic(topic: NotificationTopic) {
        subscribedTopics.remove(topic.id)
        _topicSubscriptions.postValue(subscribedTopics)
    }
    
    /**
     * No new value is posted here, so observers of topicSubscriptions keep the last set they
     * received.
     */
    fun clearSubscribedTopics() {
        subscribedTopics.clear()
    }

    fun isTopicSubscribed(topic: NotificationTopic): Boolean {
        return subscribedTopics.contains(topic.id)
    }

    /**
     * Set the notification topics that the site uses
     */
    private fun setNotificationTopics() {
        allNotificationTopics.clear()
        val jsonElement = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
        allNotificationTopics.addAll(parseNotificationTopics(getJsonArray(getJsonObject(jsonElement, "notification"),
            "topics")))
    }

    /**
     * Get the value of how often the user should be prompted for notification topics
     *
     * @return Int
     */
    private val nudgeFrequency: Int
        get() {
            val jsonElement = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
            return getInt(getJsonObject(jsonElement, "notification"), "nudge_frequency")
        }

    /**
     * Get the title for the Notification prompt
     *
     * @param context Context
     * @return String
     */
    fun getNudgeTitle(context: Context): String {
        val jsonElement = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
        var title = getString(getJsonObject(jsonElement, "notification"), "nudge_title")
        // An empty nudge_title in the config falls back to the bundled prompt header string.
        if (title.isEmpty()) title = context.getString(R.string.notification_prompt_header)
        return title
    }

    /**
     * Get the notification topics available to the current user segment
     *
     * @return List<NotificationTopic>
     */
    val notificationTopics: List<NotificationTopic>
        get() {
            // The parsed topics are cached after the first read; an empty topic list in the config
            // means the profile JSON is parsed again on every access.
            if (allNotificationTopics.isEmpty()) {
                setNotificationTopics()
            }
            val notificationTopics: MutableList<NotificationTopic> = ArrayList()
            for (topic in allNotificationTopics) {
                // Segments 0 and 1 are shown to everyone, 2 only to logged-in non-subscribers, 3
                // to any logged-in user, 4 to subscribers; any other value is never shown.
                when (topic.userSegment) {
                    0 -> notificationTopics.add(topic)
                    1 -> notificationTopics.add(topic)
                    2 -> if (UserProfile.isLoggedIn() && !UserProfile.isSubscriber()) notificationTopics.add(
                        topic
                    )

                    3 -> if (UserProfile.isLoggedIn()) notificationTopics.add(topic)
                    4 -> if (UserProfile.isSubscriber()) notificationTopics.add(topic)
                }
            }
            return notificationTopics
        }

    /**
     * Check to see whether the list of notificationTopics only contains higher user segment topics
     * @return Boolean
     */
    fun hasOnlyHigherSegmentTopics(): Boolean {
        // True only when the config has topics but none fit the current user, and the user is
        // either logged out or not a subscriber.
        return if (notificationTopics.isEmpty() && allNotificationTopics.isNotEmpty()) !UserProfile.isSubscriber() || !UserProfile.isLoggedIn() else false
    }

    /**
     * Get the Notification topics that have a matching tag with the block's notificationTopics
     * populated value.
     *
     * @param block Block
     * @return List<NotificationTopic>
     */
    fun getTopicsForBlock(block: Block): List<NotificationTopic> {
        val notificationTopics: MutableList<NotificationTopic> = ArrayList()
        val notificationTopicsForConfig = this.notificationTopics
        val blockNotificationTopics = block.notificationTopics
        // A block with no topic labels of its own gets every topic available to the user.
        if (blockNotificationTopics.isEmpty()) {
            notificationTopics.addAll(this.notificationTopics)
        } else {
            for (blockTopic in blockNotificationTopics) {
                try {
                    for (notificationTopic in notificationTopicsForConfig) {
                        // Block topics are matched by label, not by id, and a topic is added once
                        // for each matching block label.
                        if (notificationTopic.label == blockTopic) notificationTopics.add(
                            notificationTopic
                        )
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        return notificationTopics
    }

    /**
     * Get the prompt count for the Article that the user is currently viewing.
     *
     * @param id String
     * @return Int
     */
    private fun getNotificationPromptCount(id: String): Int {
        // Counts live only in memory in this object, so every topic starts at 0 again when the
        // process restarts; clearData leaves them as they are.
        return if (notificationPromptCounts.containsKey(id)) notificationPromptCounts[id] ?: 0 else 0
    }

    /**
     * Increase the prompt count for the Article that the user is currently viewing.
     *
     * @param id String
     */
    private fun increaseNotificationPromptCount(id: String) {
        val count = getNotificationPromptCount(id) + 1
        notificationPromptCounts[id] = count
    }

    /**
     * Reset the prompt count for the Article that the user is currently viewing.
     *
     * @param id String
     */
    private fun resetNotificationPromptCount(id: String) {
        notificationPromptCounts[id] = 1
    }

    /**
     * Get the Notification topics that match the section tags of the Article.
     *
     * @param article Article
     * @param verifyFrequency Boolean
     * @return List<NotificationTopic>
     */
    fun getNotificationPromptsForArticle(
        article: Article,
        verifyFrequency: Boolean
    ): List<NotificationTopic> {
        val promptsForArticle: MutableList<NotificationTopic> = ArrayList()
        val topics = notificationTopics

        // first see which topic(s) are set for this section
        for (topic in topics) {
            val sectionsList = topic.getSectionsList()

            for (tag in article.sectionTags) {
                // The break makes each topic match at most once per article, so a topic whose
                // sections hold several of the article's tags is added and frequency-checked only
                // once.
                if (sectionsList.contains(tag) && !promptsForArticle.contains(topic)) {
                    // The frequency check runs only once a section matches, so counts advance only
                    // for topics that fit this article.
                    if (!verifyFrequency || verifyTopicFrequency(topic)) {
                        promptsForArticle.add(topic)
                    }
                    break
                }
            }
        }
        return promptsForArticle
    }

    /**
     * Verify the frequency that the topic prompt should be shown to the user
     *
     * @param topic NotificationTopic
     * @return Boolean
     */
    private fun verifyTopicFrequency(topic: NotificationTopic): Boolean {
        // A nudge_frequency of 0 turns frequency-checked prompts off entirely; no topic passes,
        // whatever its count.
        val configFrequency = nudgeFrequency
        if (configFrequency == 0) return false

        val promptCount = getNotificationPromptCount(topic.id)
        // With nudge_frequency 3, successive checks for one topic give true, false, false, true,
        // false, false: the first check stores 1, later ones count up until the stored count
        // reaches 3, and the reset puts it back to 1, not 0.
        if (promptCount == 0) {
            increaseNotificationPromptCount(topic.id)
            return true
        } else {
            if (configFrequency <= promptCount) {
                resetNotificationPromptCount(topic.id)
                return true
            }
            increaseNotificationPromptCount(topic.id)
        }
        return false
    }

    /**
     * Clear all notification data
     *
     */
    fun clearData() {
        allNotificationTopics.clear()
    }
}
