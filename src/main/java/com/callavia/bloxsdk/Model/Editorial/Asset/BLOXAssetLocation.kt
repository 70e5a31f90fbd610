/*
 * Holds an asset's location object, copying each field as a string in the constructor. A missing
 * key gives an empty string through optString, and latitude and longitude stay text rather than
 * numbers.
 */
package com.callavia.bloxsdk.Model.Editorial.Asset

import org.json.JSONObject

class BLOXAssetLocation(var data: JSONObject) {

    var address: String?
    var municipality: String?
    var region: String?
    var postalCode: String?
    var country: String?
    var latitude: String?
    var longitude: String?

    init {
        address = data.optString("address")
        municipality = data.optString("municipality")
        region = data.optString("region")
        postalCode = data.optString("postal_code")
        country = data.optString("country")
        latitude = data.optString("latitude")
        longitude = data.optString("longitude")
    }
}
