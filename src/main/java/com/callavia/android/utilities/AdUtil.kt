/*
 * Adds advertising to the UI in two ways: a closable banner view loaded into a binding, and banner
 * placeholder cards mixed into feed blocks. Both do nothing when the user has an ad-free
 * experience. fillBlockWithAdCards picks one placement mode from AppConfig, either a global asset
 * interval or each block's own adInterval. It inserts cards whose assetType is "banner".
 */
package com.callavia.android.utilities

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.IncludeBannerAdsBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.user.UserProfile

fun IncludeBannerAdsBinding.showBannerAd(adUnit: String?) {
    if (!UserProfile.isAdsFreeExperience) {
        if (!adUnit.isNullOrEmpty()) {
            // Closing hides the whole banner area, not just the ad.
            imageCloseAds.setOnClickListener { root.visibility = View.GONE }
            val adView = AdView(root.context).apply {
                adSize = AdSize.BANNER
                adUnitId = adUnit
                loadAd(AdRequest.Builder().build())
            }
            this.adView.addView(adView)
            root.setBackgroundColor(CustomizationConfig.stickyAdBgColor)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Reveals the banner area only after an ad has loaded.
                    root.visibility = View.VISIBLE
                }

            }
        }
    }
}

fun fillBlockWithAdCards(list: List<Block>): List<Block> {
    if (UserProfile.isAdsFreeExperience)
        return list
    // Copies only the outer list. The Block objects are shared, so their asset lists change in
    // place for the caller too.
    val list = list.toMutableList()
    var shouldIncludeOnAssets = false
    var shouldIncludeOnManual = false
    val bannerAdIntervalDisplay = AppConfig.bannerAdIntervalDisplay
    // Modes are matched case-insensitively; any other value leaves every block unchanged.
    if (bannerAdIntervalDisplay.equals("assets", ignoreCase = true))
        shouldIncludeOnAssets = true
    else if(bannerAdIntervalDisplay.equals("manual", ignoreCase = true))
        shouldIncludeOnManual = true
    val interval = AppConfig.bannerAdInterval
    list.forEach { block ->
        if (block.shouldIncludeAds()) {
            // based on asset interval, generate cards
            if (shouldIncludeOnAssets) {
                var counter = 0
                var index = 0
                // With interval 2 and assets A A A A, banners land at indices 2 and 5, giving A A
                // B A A B. The bound uses the live size, so a banner can follow the last asset.
                while (index <= block.assets.size) {
                    // counter counts assets since the last banner; an interval of 0 makes this
                    // modulo throw ArithmeticException.
                    if (counter > 0 && counter % interval == 0) {
                        if (index > 0) {
                            block.assets.add(index, createBannerCard())
                            // step past the inserted banner
                            index++
                        }
                        counter = 0
                    }
                    counter += 1
                    // A lone asset gets a trailing banner only when the interval is 1 or 2,
                    // because the loop ends at index 2 before counter can grow further.
                    if (block.assets.size == 1 && counter == interval) {
                        block.assets.add(block.assets.size, createBannerCard())
                        break
                    }
                    index++
                }
            }
            if (shouldIncludeOnManual) {
                // manually defined for each block
                // check if role is defined for a block to include ads
                val adInterval = block.adInterval
                // A block without a positive adInterval gets no banners.
                if (adInterval > 0) {
                    block.assets.apply {
                        var index = 0
                        // A banner is inserted every adInterval assets, e.g. 2 over four
                        // assets gives A A B A A B.
                        while (index <= this.size) {
                            if (index > 0) {
                                add(index, createBannerCard())
                                // step past the inserted banner
                                index++
                            }
                            index += adInterval
                        }
                    }
                }
            }
        }
    }
    return list
}

private fun createBannerCard(): Card {
    return Card(
        assetType = "banner"
    )
}
