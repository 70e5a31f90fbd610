/*
 * Preserves the List<NotificationTopic> element type for Gson despite runtime generic erasure.
 */
package com.callavia.android.mainactivity.repository

import com.google.gson.reflect.TypeToken
import com.callavia.android.config.model.NotificationTopic

class SubscribedTopicsTypeToken : TypeToken<List<NotificationTopic>>()
