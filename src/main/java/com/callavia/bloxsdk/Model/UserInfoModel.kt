/*
 * Holds a user profile that Gson fills from JSON, using each SerializedName key. Every field
 * except the avatar URL starts as null. Implementing Serializable also allows Java serialization.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserInfoModel(avatarUrl : String) : Serializable {
    /**
     * With the Any? type, Gson keeps whatever JSON value arrives: a string, a number read as
     * Double, a map or a list.
     */
    @SerializedName("about")
    var about: Any? = null

    @SerializedName("address")
    var address: Any? = null

    /**
     * The JSON key "is_admin" is stored in a property named admin.
     */
    @SerializedName("is_admin")
    var admin: Boolean? = null

    @SerializedName("auth_time")
    var authTime: String? = null

    @SerializedName("birthday")
    var birthday: Any? = null

    @SerializedName("city")
    var city: Any? = null

    @SerializedName("country")
    var country: Any? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("first_name")
    var firstName: Any? = null

    @SerializedName("home_town")
    var homeTown: Any? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("last_name")
    var lastName: Any? = null

    @SerializedName("municipality")
    var municipality: Any? = null

    @SerializedName("phone")
    var phone: Any? = null

    @SerializedName("postal_code")
    var postalCode: Any? = null

    @SerializedName("region")
    var region: Any? = null

    @SerializedName("screen_name")
    var screenName: String? = null

    @SerializedName("state")
    var state: Any? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("zip_code")
    var zipCode: Any? = null

    /**
     * The value comes from the constructor argument and is written and read under the key
     * "avatar_url".
     */
    @SerializedName("avatar_url")
    var avatarUrl: String = avatarUrl
}
