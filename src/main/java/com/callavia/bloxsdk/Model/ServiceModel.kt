/*
 * Describes one service as parsed by Gson, with Boolean, Int and String flags and a nested Config.
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor that
 * Gson calls, so absent keys keep their defaults. Here disabled and hidden are Boolean, while
 * several other flags are strings.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.SerializedName

/**
 * A config key that is present but null replaces the default Config() with null. priority rejects
 * non-integer numbers, and string fields such as testmode take a JSON number like 1 as the text
 * "1".
 */
class ServiceModel(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("notification_email")
    var notificationEmail: String? = null,
    @SerializedName("graphic")
    var graphic: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("help")
    var help: String? = null,
    @SerializedName("hidden")
    var hidden: Boolean? = null,
    @SerializedName("disabled")
    var disabled: Boolean? = null,
    @SerializedName("receipts")
    var receipts: String? = null,
    @SerializedName("notifications")
    var notifications: String? = null,
    @SerializedName("deleteTime")
    var deleteTime: String? = null,
    @SerializedName("testmode")
    var testmode: String? = null,
    @SerializedName("delivery_required")
    var deliveryRequired: String? = null,
    @SerializedName("permit_linked")
    var permitLinked: String? = null,
    @SerializedName("priority")
    var priority: Int? = null,
    @SerializedName("rule_profile_id")
    var ruleProfileId: String? = null,
    @SerializedName("driver")
    var driver: String? = null,
    @SerializedName("purchase_verify")
    var purchaseVerify: Boolean? = null,
    @SerializedName("fields_required")
    var fieldsRequired: Boolean? = null,
    @SerializedName("uses_rates")
    var usesRates: Boolean? = null,
    @SerializedName("has_rates")
    var hasRates: Boolean? = null,
    @SerializedName("needs_rates")
    var needsRates: Boolean? = null,

    @SerializedName("config")
    var config : Config? = Config()
)
