/*
 * Builds a PDF asset from JSON, reading its text content, a preview image and the resource URL
 * during construction.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import com.callavia.bloxsdk.Model.Editorial.BLOXAssetPreviewImage

import org.json.JSONObject

class BLOXPDFAsset (assetData: JSONObject) : BLOXAsset(assetData) {
    var content: String? = null;
    var previewImage: BLOXAssetPreviewImage? = null;
    var resourceUrl: String? = null;

    init {
        content = assetData.optString("content");
        // The !! throws NullPointerException when preview_image is missing or not an object, so
        // this constructor requires it; width and height still fall back to 0.
        val previewImageData = assetData.optJSONObject("preview_image")!!;
        val url = previewImageData.optString("url");
        val width = previewImageData.optInt("width");
        val height = previewImageData.optInt("height");
        previewImage = BLOXAssetPreviewImage(url = url, width = width, height = height);
        resourceUrl = assetData.optString("resource_url");
    }
}
