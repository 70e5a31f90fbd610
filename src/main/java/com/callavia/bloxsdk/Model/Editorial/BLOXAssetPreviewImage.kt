/*
 * Holds a preview image's URL and pixel size, defaulting to empty and zero.
 */
package com.callavia.bloxsdk.Model.Editorial

data class BLOXAssetPreviewImage(
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0
)
