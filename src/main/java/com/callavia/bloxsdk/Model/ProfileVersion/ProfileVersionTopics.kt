/*
 * One entry of ProfileVersionModel.results, read by Gson from the JSON keys active, summary and
 * version.
 */
package com.callavia.bloxsdk.Model.ProfileVersion

import com.google.gson.annotations.SerializedName

class ProfileVersionTopics {
    @SerializedName("active")
    var active: Boolean? = null

    @SerializedName("summary")
    var summary: String? = null

    @SerializedName("version")
    var version: Int? = null
}
