/*
 * Plain value holder for ad settings: article, collection and e-edition each get an enabled flag,
 * ad unit and interval; articles add a type.
 */
package com.callavia.android.config.model

data class Monetization(
        val articleSettingsEnabled: Boolean,
        val articleAdUnit: String,
        val articleAdInterval: Int,
        val articleAdType: String,
        val collectionSettingsEnabled: Boolean,
        val collectionAdUnit: String,
        val collectionAdInterval: Int,
        val eEditionSettingsEnabled: Boolean,
        val eEditionAdUnit: String,
        val eEditionAdInterval: Int
    )
