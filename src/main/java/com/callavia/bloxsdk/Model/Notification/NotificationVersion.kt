/*
 * Gson maps a JSON version number and topics array onto this class.
 */
package com.callavia.bloxsdk.Model.Notification

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class NotificationVersion {
    @SerializedName("version")
    var version: Int? = null

    /**
     * Starts empty, so a reply without a topics key still gives a list.
     */
    @SerializedName("topics")
    var topics: ArrayList<NotificationTopics> = ArrayList()
}
