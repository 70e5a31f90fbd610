/*
 * Describes a notification topic and flattens its raw sections array into a set of topic keys:
 * each section's topic plus one "topic/subtopic" key per sub-topic.
 */
package com.callavia.android.config.model

import com.google.gson.JsonArray
import com.callavia.android.utilities.network.getJsonArray
import com.callavia.android.utilities.network.getString

data class NotificationTopic(
    val id: String,
    val label: String,
    val description: String,
    val userSegment: Int,
    private val sections: JsonArray
) {
    /**
     * For a section "news" with sub-topic "local" this yields {"news", "news/local"}; repeated
     * keys collapse because the result is a set.
     */
    fun getSectionsList(): Set<String> {
        val result = HashSet<String>()
        // Any exception stops the walk, and the keys gathered up to that point are still returned.
        try {
            sections.forEach {
                val section = it.asJsonObject
                val sectionTopic = section.getString("topic")
                result.add(sectionTopic)
                section.getJsonArray("sub_topics").forEach { subTopicElement ->
                    val subTopic = subTopicElement.asJsonObject
                    result.add("$sectionTopic/${subTopic.getString("topic")}")
                }
            }
        } catch (e: Exception) { e.printStackTrace(); }

        return result
    }
}
