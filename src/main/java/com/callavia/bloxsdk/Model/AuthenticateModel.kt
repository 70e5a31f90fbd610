/*
 * Holds the Gson-parsed authentication reply: a nested token, user identity strings and a services
 * list.
 */
package com.callavia.bloxsdk.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthenticateModel {
    @SerializedName("authtoken")
    @Expose
    var authtoken: AuthToken? = null

    /**
     * Gson builds this without its constructor, so a missing key leaves value null despite the
     * non-null type.
     */
    data class AuthToken(
        val value : String,
        val expires : Long,
        val httponly : Boolean
    )

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("screen_name")
    @Expose
    var screenName: String? = null
    @SerializedName("avatar_url")
    @Expose
    var avatarUrl: String? = null
    /**
     * Separate from screenName: each property is filled only by its own JSON key.
     */
    @SerializedName("screenname")
    @Expose
    var screenname: String? = null
    @SerializedName("avatarurl")
    @Expose
    var avatarurl: String? = null
    @SerializedName("auth_assertion_url")
    @Expose
    var authAssertionUrl: String? = null

    @SerializedName("services")
    @Expose
    var services: List<Any>? = null
}
