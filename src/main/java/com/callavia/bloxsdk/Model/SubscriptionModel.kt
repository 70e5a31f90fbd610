/*
 * Gson mapping of one user-service subscription record: identifiers, timing, rate, payment and
 * renewal details. Most values are strings, including times and flags, while trial, renewable and
 * isRenewal are Boolean and expireTime is left untyped.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubscriptionModel {
    @SerializedName("userServiceID")
    @Expose
    var userServiceID: String? = null
    @SerializedName("userUUID")
    @Expose
    var userUUID: String? = null
    @SerializedName("service")
    @Expose
    var service: String? = null
    /**
     * This is a String here, unlike ServiceModel's Boolean disabled, so a JSON true arrives as the
     * text "true".
     */
    @SerializedName("disabled")
    @Expose
    var disabled: String? = null
    @SerializedName("duration")
    @Expose
    var duration: String? = null
    @SerializedName("startTime")
    @Expose
    var startTime: String? = null
    /**
     * Typed Any, so a numeric expiry becomes a Double and a string stays a String, and callers
     * must check which type they got.
     */
    @SerializedName("expireTime")
    @Expose
    var expireTime: Any? = null
    @SerializedName("recurring")
    @Expose
    var recurring: String? = null
    @SerializedName("testmode")
    @Expose
    var testmode: String? = null
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("rate")
    @Expose
    var rate: String? = null
    @SerializedName("rate_id")
    @Expose
    var rateId: String? = null
    @SerializedName("notes")
    @Expose
    var notes: String? = null
    @SerializedName("trial")
    @Expose
    var trial: Boolean? = null
    @SerializedName("transactionTime")
    @Expose
    var transactionTime: String? = null
    @SerializedName("account_last_4")
    @Expose
    var accountLast4: String? = null
    @SerializedName("transactionID")
    @Expose
    var transactionID: String? = null
    @SerializedName("paymentHandler")
    @Expose
    var paymentHandler: String? = null
    /**
     * A JSON number such as 9.5 is stored as the text "9.5".
     */
    @SerializedName("price")
    @Expose
    var price: String? = null
    @SerializedName("renewable")
    @Expose
    var renewable: Boolean? = null
    @SerializedName("isRenewal")
    @Expose
    var isRenewal: Boolean? = null
    @SerializedName("refundTransactionID")
    @Expose
    var refundTransactionID: String? = null
    @SerializedName("external_id")
    @Expose
    var externalId: String? = null
    @SerializedName("previous_id")
    @Expose
    var previousId: String? = null
}
