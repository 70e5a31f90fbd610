/*
 * Declares suspending calls that register or replace a Firebase push token and manage its topic
 * subscriptions. All of them return a Boolean except the call that lists subscribed topics.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.NotificationTopic

interface NotificationRepository {
    suspend fun registerFirebaseToken(token: String): Boolean
    suspend fun subscribe(token: String, topicId: String): Boolean
    suspend fun getSubscribedTopics(token: String): List<NotificationTopic>
    suspend fun unsubscribe(token: String, topicId: String): Boolean
    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean
}
