/*
 * Builds an article asset from a JSON object, after the base asset constructor has parsed the same
 * object. The init block reads the "content" array and turns each item into an embedded content
 * object chosen by its "type", keeping the array's order. It then reads the optional preview image
 * and four text fields. Last, it copies each "related_content" entry into a
 * BLOXAssetRelatedContent value.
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

/**
 * All fields are vars set once by the init block, and callers can replace them afterwards.
 */
class BLOXArticleAsset(assetData: JSONObject) : BLOXAsset(assetData) {
    /**
     * Stays an empty list when the JSON has no usable "content" array.
     */
    var content = arrayListOf<BLOXAssetEmbeddedContent>()
    var relatedContent = arrayListOf<BLOXAssetRelatedContent>()
    var previewImage: BLOXAssetPreviewImage? = null
    var subheadline: String? = null
    var hammer: String? = null
    var kicker: String? = null
    var tagline: String? = null

    init {

        ///////// Content /////////
        val contentJSONArray = assetData.optJSONArray("content")
        // optJSONArray gives null when the key is missing or holds a non-array, so content keeps
        // its empty default.
        if (contentJSONArray != null) {
            val mutableContentList = ArrayList<BLOXAssetEmbeddedContent>()
            for (index in 0 until contentJSONArray.length()) {
                // getJSONObject throws JSONException when an element is not an object, which fails
                // the whole constructor.
                val item = contentJSONArray.getJSONObject(index)
                val type = item.optString("type")

                // Items with a missing or empty "type" are skipped before the enum lookup.
                if (type.isNotEmpty()) {
                    val contentType = BLOXAssetEmbeddedContentType.fromValue(type)

                    // fromValue can give null, and those items are dropped with no error. For
                    // example, five items where one has an empty type and one an unrecognised type
                    // yield three entries.
                    contentType?.let {
                        when (it) {
                            BLOXAssetEmbeddedContentType.PARAGRAPH -> mutableContentList.add(
                                BLOXAssetEmbeddedStringContent(
                                    BLOXAssetEmbeddedContentType.PARAGRAPH,
                                    item,
                                )
                            )

                            // LIST, ASSET and RELATED constructors take only the item, while
                            // PARAGRAPH and HTML also get their content type.
                            BLOXAssetEmbeddedContentType.LIST -> mutableContentList.add(
                                BLOXAssetEmbeddedList(
                                    item
                                )
                            )

                            BLOXAssetEmbeddedContentType.HTML -> mutableContentList.add(
                                BLOXAssetEmbeddedHTMLContent(
                                    BLOXAssetEmbeddedContentType.HTML,
                                    item,
                                )
                            )

                            BLOXAssetEmbeddedContentType.ASSET -> mutableContentList.add(
                                BLOXAssetEmbeddedAsset(
                                    item
                                )
                            )

                            BLOXAssetEmbeddedContentType.RELATED -> mutableContentList.add(
                                BLOXAssetEmbeddedRelatedContent(
                                    item
                                )
                            )

                            else -> {}
                        }
                    }
                }
            }
            // The built list replaces the default only when the array exists, so an empty array
            // also leaves an empty list.
            content = mutableContentList
        }
        ///////// Preview image /////////
        val previewImageObj = assetData.optJSONObject("preview_image")
        // previewImage stays null without "preview_image". Inside it, missing width or height read
        // as 0 and a missing url as an empty string, so {"url":"u"} gives (u, 0, 0).
        if (previewImageObj != null) {
            val url = previewImageObj.optString("url")
            val width = previewImageObj.optInt("width")
            val height = previewImageObj.optInt("height")
            previewImage = BLOXAssetPreviewImage(url, width, height)
        }
        ///////// Subheadline /////////
        subheadline = assetData.optString("subheadline")
        ///////// Hammer /////////
        hammer = assetData.optString("hammer")
        ///////// Kicker /////////
        kicker = assetData.optString("kicker")
        // optString never returns null, so subheadline, hammer, kicker and tagline are empty
        // strings rather than null when their keys are absent.
        tagline = assetData.optString("tagline")
        ///////// Related Content /////////
        val mutableRelatedContentList = ArrayList<BLOXAssetRelatedContent>()
        val relatedContentJSONArray = assetData.optJSONArray("related_content")
        // relatedContent is always reassigned, becoming empty when the key is missing or the array
        // has no entries.
        if (relatedContentJSONArray != null && relatedContentJSONArray.length() > 0) {
            for (index in 0 until relatedContentJSONArray.length()) {
                // Throws if an entry is not an object, as in the content loop.
                val item = relatedContentJSONArray.getJSONObject(index)
                val contentArray = arrayListOf<String>()
                val itemContentArray = item.optJSONArray("content")
                if (itemContentArray != null) {
                    for (i in 0 until itemContentArray.length()) {
                        // optString turns non-string elements into text, so [“a”, 5] becomes ["a",
                        // "5"].
                        contentArray.add(itemContentArray.optString(i))
                    }
                }
                val id = item.optString("id")
                // A missing "inline" reads as false.
                val inline = item.optBoolean("inline")
                val style = item.optString("style")
                val title = item.optString("title")
                val type = item.optString("type")
                // The arguments are positional, with content passed before type to match the
                // constructor order.
                val bloxContent = BLOXAssetRelatedContent(
                    id,
                    inline,
                    style,
                    title,
                    contentArray,
                    type,
                )
                mutableRelatedContentList.add(bloxContent)
            }
        }
        relatedContent = mutableRelatedContentList
    }
}
