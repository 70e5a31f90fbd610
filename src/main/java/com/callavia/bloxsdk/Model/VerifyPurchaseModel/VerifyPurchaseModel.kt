/*
 * Gson reads a purchase-verification reply into two nullable flags, success and valid.
 */
package com.callavia.bloxsdk.Model.VerifyPurchaseModel

import com.google.gson.annotations.SerializedName

data class VerifyPurchaseModel(
    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("valid")
    var valid: Boolean? = null
)
