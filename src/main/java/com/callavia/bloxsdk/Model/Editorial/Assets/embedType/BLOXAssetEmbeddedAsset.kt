/*
 * Parses an embedded asset entry found inside another asset's content array, with its type fixed
 * to ASSET. It reads the title, the thumbnail URL and optional properties. From its own nested
 * content array it keeps only paragraph entries, as string content and in their original order.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.embedType

import com.callavia.bloxsdk.Model.Editorial.BLOXAssetRelatedAssetProperties
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContent
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContentType

import org.json.JSONObject

class BLOXAssetEmbeddedAsset(data: JSONObject) : BLOXAssetEmbeddedContent(BLOXAssetEmbeddedContentType.ASSET) {
    var content: ArrayList<BLOXAssetEmbeddedStringContent> = ArrayList();
    var title: String? = null;
    var properties: BLOXAssetRelatedAssetProperties? = null;
    var thumbnailUrl: String? = null;

    init {
        title = data.optString("title");

        val propertiesData = data.optJSONObject("properties");
        // properties stays null when the JSON lacks a properties object, instead of being built
        // from empty data.
        properties = propertiesData?.let { BLOXAssetRelatedAssetProperties(propertiesData) };
        thumbnailUrl = data.optString("thumbnail_url");


        // Parse Content
        val contentJSON = data.optJSONArray("content");
        contentJSON?.let {
            var mutatingContent = ArrayList<BLOXAssetEmbeddedStringContent>();
            val length = contentJSON.length();
            for(i in 0 until length) {
                // A non-object element makes getJSONObject throw, which fails the whole embedded
                // asset.
                val currentData = contentJSON.getJSONObject(i);
                val currentDataType = currentData.optString("type");
                if(currentDataType != null) {
                    val type = BLOXAssetEmbeddedContentType.fromValue(currentDataType);
                    // Only PARAGRAPH is kept here; list, HTML, asset and related entries nested in
                    // an embedded asset are dropped, unlike the broader parsing in BLOXImageAsset.
                    if (type == BLOXAssetEmbeddedContentType.PARAGRAPH) {
                        var parsed = BLOXAssetEmbeddedStringContent(type = BLOXAssetEmbeddedContentType.PARAGRAPH, data = currentData);
                        mutatingContent.add(parsed);
                    }
                }
            }
            content = mutatingContent;
        };
    }
}
