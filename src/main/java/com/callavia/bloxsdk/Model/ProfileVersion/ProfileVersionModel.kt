/*
 * Gson maps a paged JSON reply onto this class: the page and total numbers plus a list of
 * ProfileVersionTopics results.
 */
package com.callavia.bloxsdk.Model.ProfileVersion

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProfileVersionModel {
    @SerializedName("page")
    var page: Int? = null

    @SerializedName("total")
    var total: Int? = null

    @SerializedName("results")
    var results: ArrayList<ProfileVersionTopics> = ArrayList()
}
