/*
 * Holds one page of editorial search results, filled by Gson from the keys named in
 * @SerializedName.
 */
package com.callavia.bloxsdk.Model.EditorialSearch

import com.google.gson.annotations.SerializedName

data class EditorialSearchModel(
    @SerializedName("total")
    var total: Int? = null,

    @SerializedName("offset")
    var offset: Int? = null,

    @SerializedName("limit")
    var limit: Int? = null,

    @SerializedName("items")
    var items: ArrayList<Items> = ArrayList()
)
