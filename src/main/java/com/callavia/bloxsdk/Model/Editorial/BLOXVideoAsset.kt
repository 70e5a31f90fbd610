/*
 * Builds a video asset from a JSON object, after the base asset has read the same object. It reads
 * the text content, preview image, resource and screenshot URLs, and video metadata.
 */
package com.callavia.bloxsdk.Model.Editorial

import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset

import org.json.JSONObject

class BLOXVideoAsset(assetData: JSONObject) : BLOXAsset(assetData) {
    var content: String?
    var previewImage: BLOXAssetPreviewImage?
    var resourceUrl: String?
    var screenshotUrl: String?
    var videoMetadata: BLOXVideoMetadata?

    init {
        // get throws if "content" is missing, and the safe cast leaves null for a non-string
        // value.
        content = assetData.get("content") as? String
        // getJSONObject throws unless "preview_image" is present and is an object, so a video
        // cannot be built without it.
        val previewData = assetData.getJSONObject("preview_image")
        val previewDataUrl = previewData.optString("url")
        // A missing or non-numeric width or height becomes 0.
        val previewDataWidth = previewData.optInt("width")
        val previewDataHeight = previewData.optInt("height")
        previewImage =
            BLOXAssetPreviewImage(previewDataUrl, previewDataWidth, previewDataHeight)
        // opt returns null for a missing key, so both URLs may be null.
        resourceUrl = assetData.opt("resource_url") as? String
        screenshotUrl = assetData.opt("screenshot_url") as? String
        // "video_metadata" is required in the same way as "preview_image", while its "type" and
        // "id" default to empty strings.
        val videoMetadataDict = assetData.getJSONObject("video_metadata")
        val videoMetaDataType = videoMetadataDict.optString("type")
        val videoMetaDataId = videoMetadataDict.optString("id")
        videoMetadata = BLOXVideoMetadata(videoMetaDataType, videoMetaDataId)
    }
}
