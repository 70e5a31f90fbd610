/*
 * Holds one related-content entry, with its string content list defaulting to empty.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

data class BLOXAssetRelatedContent(
    val id: String,
    val inline: Boolean,
    val style: String,
    val title: String,
    val content: ArrayList<String> = arrayListOf<String>(),
    val type: String
)
