/*
 * Carries an original and a new screen name, mapped to snake_case JSON keys by Gson.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.SerializedName

class ChangeScreenNameNModel {
    @SerializedName("original_screen_name")
    var originalName : String? = null

    @SerializedName("new_screen_name")
    var newName : String? = null
}
