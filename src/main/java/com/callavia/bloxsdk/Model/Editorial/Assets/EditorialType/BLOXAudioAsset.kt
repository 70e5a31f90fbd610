/*
 * Builds an audio asset, adding its "content" and "resource_url" text, which are empty strings
 * when absent.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import org.json.JSONObject

class BLOXAudioAsset(assetData: JSONObject) : BLOXAsset(assetData) {
    var content: String? = null
    var resourceUrl: String? = null
    init {
        content = assetData.optString("content")
        resourceUrl = assetData.optString("resource_url")
    }
}
