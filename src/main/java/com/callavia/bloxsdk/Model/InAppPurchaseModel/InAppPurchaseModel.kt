/*
 * Holds a purchase reply parsed by Gson, with success, valid and error all kept as nullable
 * strings.
 */
package com.callavia.bloxsdk.Model.InAppPurchaseModel

import com.google.gson.annotations.SerializedName

class InAppPurchaseModel {

    @SerializedName("success")
    var success: String? = null

    @SerializedName("valid")
    var valid: String? = null

    @SerializedName("error")
    var error: String? = null
}
