/*
 * Gson mapping of a created user's record; every field is nullable.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.SerializedName

class CreateUserModel {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("screen_name")
    var screenName: String? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("avatar_url")
    var avatarUrl: String? = null
    @SerializedName("is_admin")
    var admin: Boolean? = null
    /**
     * Typed Any, so Gson stores a JSON number here as Double and an object as a map.
     */
    @SerializedName("auth_time")
    var authTime: Any? = null
    @SerializedName("status")
    var status: String? = null
}
