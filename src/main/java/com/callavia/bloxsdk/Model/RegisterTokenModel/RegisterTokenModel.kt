/*
 * Gson reads a token-registration reply into this data class: a success flag, an action string,
 * and separate lists of subscribed topic names and topic errors.
 */
package com.callavia.bloxsdk.Model.RegisterTokenModel

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class RegisterTokenModel(
    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("action")
    var action: String? = null,

    @SerializedName("topics_subscribed")
    var topicsSubscribed: ArrayList<String> = ArrayList(),

    @SerializedName("topics_errors")
    var topicsErrors: ArrayList<String> = ArrayList()
)
