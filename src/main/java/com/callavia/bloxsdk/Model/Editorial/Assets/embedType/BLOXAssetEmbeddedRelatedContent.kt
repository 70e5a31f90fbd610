/*
 * Parses a related-content block, typed RELATED, into a title, a related_type string and a list of
 * strings taken from its content array.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.embedType

import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContent
import com.callavia.bloxsdk.Model.EditorialModel.BLOXAssetEmbeddedContentType

import org.json.JSONObject

class BLOXAssetEmbeddedRelatedContent(data: JSONObject) : BLOXAssetEmbeddedContent(BLOXAssetEmbeddedContentType.RELATED) {
    var content: ArrayList<String> = ArrayList();
    var title: String? = null;
    var relatedType: String? = null;

    init {
        title = data.optString("title");

        // Parse Content
        val contentJSON = data.optJSONArray("content");
        contentJSON?.let {
            var mutatingContent = ArrayList<String>();
            val length = contentJSON.length();
            for (i in 0 until length) {
                // optString(i) converts each element to text, so non-string entries are kept as
                // strings rather than rejected.
                mutatingContent.add(contentJSON.optString(i))
            };
            content = mutatingContent;
        };

        relatedType = data.optString("related_type");
    }
}
