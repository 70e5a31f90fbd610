/*
 * Holds one election's display data, with a preview size that decides its orientation.
 */
package com.callavia.android.electiondetail

data class ElectionStats(
    val id: String,
    val type: String,
    val title: String,
    val description: String,
    val previewUrl: String,
    val previewWidth: Int,
    val previewHeight: Int
) {
    val isVerticalPreview: Boolean get() = previewHeight > previewWidth
}
