/*
 * Paging window for a collection: first result offset and result count.
 */
package com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType

data class BLOXCollectionSearchResults(
    val start: Int,
    val limit: Int
)
