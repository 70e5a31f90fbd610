/*
 * Describes one editorial search result that Gson fills from the keys named in each
 * @SerializedName. Every field is nullable and defaults to null.
 */
package com.callavia.bloxsdk.Model.EditorialSearch

import com.google.gson.annotations.SerializedName

data class Items(

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("start_time")
    var startTime: String? = null,

    @SerializedName("summary")
    var summary: String? = null,

    @SerializedName("published")
    var published: Boolean? = null,

    @SerializedName("priority")
    var priority: Int? = null,

    @SerializedName("update_time")
    var updateTime: String? = null,

    @SerializedName("preview_url")
    var previewUrl: String? = null

)
