/*
 * Reads three string properties of a related asset from a JSON object.
 */
package com.callavia.bloxsdk.Model.Editorial

import org.json.JSONObject

class BLOXAssetRelatedAssetProperties {
    var assetId: String?
    var assetType: String?
    var resourceUrl: String?

    constructor(data: JSONObject) {
        // optString gives an empty string, not null, for a missing key.
        assetId = data.optString("asset_id")
        assetType = data.optString("asset_type")
        resourceUrl = data.optString("resource_url")
    }
}
