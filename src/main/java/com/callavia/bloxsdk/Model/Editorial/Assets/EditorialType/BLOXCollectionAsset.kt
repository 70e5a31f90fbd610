/*
 * Builds a collection asset from a JSON object, on top of the base asset parsing. The "content"
 * array is mapped item by item into embedded content objects by type, as for articles. The search
 * and sort rule arrays are copied as strings. The required "results" object becomes start/limit
 * paging values, and an optional preview image and the collection mode are also read.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedHTMLContent
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedList
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedRelatedContent
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedStringContent
import com.callavia.bloxsdk.Model.Editorial.BLOXAssetPreviewImage
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContent
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContentType
import org.json.JSONObject

class BLOXCollectionAsset(assetData: JSONObject) : BLOXAsset(assetData) {

    var previewImage: BLOXAssetPreviewImage? = null
    var content: ArrayList<BLOXAssetEmbeddedContent> = ArrayList() // Can be a BLOXAsset, or BLOXList, or...
    var searchRules: ArrayList<String> = ArrayList()
    var sortRules: ArrayList<String> = ArrayList()
    /**
     * Set on every successful construction, because a missing "results" object makes the
     * constructor throw.
     */
    var results: BLOXCollectionSearchResults? = null
    var collectionMode: String? = null

    init {
        ///////// Content /////////
        val contentJSONArray = assetData.optJSONArray("content")
        // Without a "content" array, content keeps its empty default.
        if (contentJSONArray != null) {
            val mutableContentList = ArrayList<BLOXAssetEmbeddedContent>()
            for (index in 0 until contentJSONArray.length()) {
                // Throws JSONException when an element is not an object.
                val item = contentJSONArray.getJSONObject(index)
                // Each item's type, even an empty one, goes straight to fromValue; a null result
                // drops the item silently.
                val contentType = BLOXAssetEmbeddedContentType.fromValue(item.optString("type"))
                contentType?.let {
                    when (it) {
                        BLOXAssetEmbeddedContentType.PARAGRAPH -> mutableContentList.add(BLOXAssetEmbeddedStringContent(BLOXAssetEmbeddedContentType.PARAGRAPH, item))
                        BLOXAssetEmbeddedContentType.LIST -> mutableContentList.add(BLOXAssetEmbeddedList(item))
                        BLOXAssetEmbeddedContentType.HTML -> mutableContentList.add(BLOXAssetEmbeddedHTMLContent(BLOXAssetEmbeddedContentType.HTML, item))
                        BLOXAssetEmbeddedContentType.ASSET -> mutableContentList.add(BLOXAssetEmbeddedAsset(item))
                        BLOXAssetEmbeddedContentType.RELATED -> mutableContentList.add(BLOXAssetEmbeddedRelatedContent(item))
                        else -> {}
                    }
                }
            }
            content = mutableContentList
        }
        ///////// Preview image /////////
        val previewImageObj = assetData.optJSONObject("preview_image")
        // Absent "preview_image" leaves previewImage null; missing width or height become 0.
        if (previewImageObj != null) {
            val url = previewImageObj.optString("url")
            val width = previewImageObj.optInt("width")
            val height = previewImageObj.optInt("height")
            previewImage = BLOXAssetPreviewImage(url, width, height)
        }
        ///////// Collection rules /////////
        val searchRulesJSONArray = assetData.optJSONArray("search_rules")
        // Both rule lists start empty and are only appended to, so a missing or non-array key
        // leaves that list empty.
        val sortRulesJSONArray = assetData.optJSONArray("sort_rules")
        //* Iterate search rules
        if (searchRulesJSONArray != null) {
            for (i in 0 until searchRulesJSONArray.length()) {
                // optString stores each element as text, converting numbers and other values to
                // strings.
                searchRules.add(searchRulesJSONArray.optString(i))
            }
        }
        //* Iterate sort rules
        if (sortRulesJSONArray != null) {
            for (i in 0 until sortRulesJSONArray.length()) {
                sortRules.add(sortRulesJSONArray.optString(i))
            }
        }
        ///////// Results options /////////
        val resultsOptions = assetData.getJSONObject("results")
        val start = resultsOptions.optInt("start")
        // A missing start or limit reads as 0, so {"start":20} gives (20, 0).
        val limit = resultsOptions.optInt("limit")
        results = BLOXCollectionSearchResults(start, limit)
        ///////// Collection mode /////////
        collectionMode = assetData.optString("collection_mode")
    }
}
