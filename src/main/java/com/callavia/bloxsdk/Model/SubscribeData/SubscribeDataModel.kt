/*
 * Holds a subscription reply parsed by Gson: a success flag and a nullable list of
 * SubscribeDataTopic entries.
 */
package com.callavia.bloxsdk.Model.SubscribeData

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SubscribeDataModel {
    @SerializedName("success")
    var success: Boolean? = null
    @SerializedName("topics")
    var topics: ArrayList<SubscribeDataTopic>? = ArrayList()
}
