/*
 * Pairs a video's type string with its id.
 */
package com.callavia.bloxsdk.Model.Editorial

data class BLOXVideoMetadata(
    var type : String ,
    var id: String
)
