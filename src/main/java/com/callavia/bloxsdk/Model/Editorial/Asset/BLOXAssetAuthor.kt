/*
 * Holds one entry from an asset's authors array, copying each field from the JSON object once in
 * the constructor. Every field comes from optString, so a missing key yields an empty string
 * rather than null. postalCode is read from the key postalCode, while BLOXAssetLocation reads
 * postal_code.
 */
package com.callavia.bloxsdk.Model.Editorial.Asset

import org.json.JSONObject

class BLOXAssetAuthor(var data: JSONObject) {

    var id: String
    var screenName: String
    var firstName: String?
    var lastName: String?
    var email: String
    var avatarUrl: String?
    var title: String?
    var address: String?
    var municipality: String?
    var region: String?
    var postalCode: String?
    var country: String?

    init {
        id = data.optString("id")
        screenName = data.optString("screen_name")
        firstName = data.optString("first_name")
        lastName = data.optString("last_name")
        email = data.optString("email")
        avatarUrl = data.optString("avatar_url")
        title = data.optString("title")
        address = data.optString("address")
        municipality = data.optString("municipality")
        region = data.optString("region")
        postalCode = data.optString("postalCode")
        country = data.optString("country")
    }

}
