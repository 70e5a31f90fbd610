/*
 * Builds an image asset from a JSON object, on top of whatever BLOXAsset reads. The init block
 * walks the optional "content" array in order and turns each entry into a typed embedded-content
 * object chosen by its "type" string. It then reads an optional preview image and two URL strings.
 * Every property is set during construction, and because all are vars, callers can overwrite them
 * afterwards.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedList
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedRelatedContent
import com.callavia.bloxsdk.Model.Editorial.Assets.embedType.BLOXAssetEmbeddedStringContent
import com.callavia.bloxsdk.Model.Editorial.BLOXAssetPreviewImage
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContent
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContentType

import org.json.JSONObject

class BLOXImageAsset(assetData: JSONObject) : BLOXAsset(assetData) {
    /**
     * Stays an empty list when the JSON has no "content" array; otherwise init replaces it with
     * the whole parsed list.
     */
    var content: ArrayList<BLOXAssetEmbeddedContent> = ArrayList();
    var previewImage: BLOXAssetPreviewImage? = null;
    var resourceUrl: String? = null;
    var hiresUrl: String? = null;

    init {
        // Parse Content
        val contentJSON = assetData.optJSONArray("content");
        contentJSON?.let {
            var parsedContent = ArrayList<BLOXAssetEmbeddedContent>()
            val length = contentJSON.length();
            for(i in 0 until length) {
                // getJSONObject throws JSONException for an entry that is not a JSON object, which
                // aborts construction of the entire asset.
                val currentData = contentJSON.getJSONObject(i);
                val currentDataType = currentData.optString("type");
                val type = BLOXAssetEmbeddedContentType.fromValue(currentDataType);
                // PARAGRAPH and HTML both become string content tagged with their own type. An
                // entry whose type matches none of the five cases falls to the empty else and is
                // skipped. So an array of four entries with one unknown type yields three items,
                // still in source order.
                when (type) {
                    BLOXAssetEmbeddedContentType.PARAGRAPH -> {
                        var parsed = BLOXAssetEmbeddedStringContent(type = BLOXAssetEmbeddedContentType.PARAGRAPH, data = currentData);
                        parsedContent.add(parsed);
                    }
                    BLOXAssetEmbeddedContentType.LIST -> {
                        var parsed = BLOXAssetEmbeddedList(data = currentData);
                        parsedContent.add(parsed);
                    }
                    BLOXAssetEmbeddedContentType.HTML -> {
                        var parsed = BLOXAssetEmbeddedStringContent(type = BLOXAssetEmbeddedContentType.HTML, data = currentData);
                        parsedContent.add(parsed);
                    }
                    BLOXAssetEmbeddedContentType.ASSET -> {
                        var parsed = BLOXAssetEmbeddedAsset(data = currentData);
                        parsedContent.add(parsed);
                    }
                    BLOXAssetEmbeddedContentType.RELATED -> {
                        var parsed = BLOXAssetEmbeddedRelatedContent(data = currentData);
                        parsedContent.add(parsed);
                    }
                    else -> {}
                }
            }
            content = parsedContent;
        };

        // Parse preview image
        val previewImageJSON = assetData.optJSONObject("preview_image");
        // With no preview_image object, previewImage stays null; inside one, a missing url gives
        // an empty string and missing width or height gives 0 through optInt.
        previewImageJSON?.let {
            val url = previewImageJSON.optString("url");
            val width = previewImageJSON.optInt("width");
            val height = previewImageJSON.optInt("height");
            previewImage = BLOXAssetPreviewImage(url = url, width = width, height = height)
        }
        // optString returns an empty string rather than null for an absent key, so both URLs are
        // non-null once init finishes.
        resourceUrl = assetData.optString("resource_url");
        hiresUrl = assetData.optString("hires_url");
    }
}
