/*
 * Service configuration values, all kept as strings; absent keys stay null through the default
 * constructor.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("autoSignup")
    var autoSignup: String? = null,
    @SerializedName("duration")
    var duration: String? = null,
    @SerializedName("trial")
    var trial: String? = null
)
