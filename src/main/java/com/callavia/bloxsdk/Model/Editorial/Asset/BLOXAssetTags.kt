/*
 * Splits an asset's tags object into four string lists, site, section, keyword and geo, each
 * filled in the constructor by convertJsonToList.
 */
package com.callavia.bloxsdk.Model.Editorial.Asset

import org.json.JSONArray
import org.json.JSONObject

class BLOXAssetTags(var data: JSONObject) {

    var site: ArrayList<String> = ArrayList()
    var section: ArrayList<String> = ArrayList()
    var keyword: ArrayList<String> = ArrayList()
    var geo: ArrayList<String> = ArrayList()

    init {
        site = convertJsonToList(data.optJSONArray("site"))
        section = convertJsonToList(data.optJSONArray("section"))
        keyword = convertJsonToList(data.optJSONArray("keyword"))
        geo = convertJsonToList(data.optJSONArray("geo"))
    }

    /**
     * All four arrays are required, because a missing one makes the !! throw NullPointerException.
     * Entries are copied in order as text.
     */
    fun convertJsonToList(jsonArray: JSONArray?): ArrayList<String> {
        val arrayList: ArrayList<String> = ArrayList()
        if (jsonArray!!.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                arrayList.add(jsonArray.optString(i))
            }
        }
        return arrayList
    }

}
