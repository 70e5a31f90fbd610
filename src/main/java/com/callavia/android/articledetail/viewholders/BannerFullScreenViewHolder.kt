/*
 * Loads an ad-manager banner into the holder's rlBanner container each time bindViewHolder runs
 * with an ad unit id, unless the user has the ad-free experience. The AdListener passed to the
 * constructor is attached to every load, so whoever creates the holder receives its load and
 * failure events.
 */
package com.callavia.android.articledetail.viewholders

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.callavia.android.databinding.ItemBannerFullscreenAdBinding
import com.callavia.android.user.UserProfile

class BannerFullScreenViewHolder(
    val binding: ItemBannerFullscreenAdBinding,
    val adListener: AdListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bindViewHolder(unitId: String) {
        //no ad is loaded for an ad-free experience
        if (UserProfile.isAdsFreeExperience) return
        // The request accepts a standard 320x50 banner, a 300x50 banner or a 300x250 medium
        // rectangle, and whichever is served is stretched to fill the container.
        AdLoader.Builder(binding.root.context, unitId)
            .withAdListener(adListener)
            .forAdManagerAdView({ ad: AdManagerAdView ->
                ad.layoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                // Runs only after an ad has loaded, and each load adds another child view to
                // rlBanner.
                binding.rlBanner.addView(ad)
            },
                AdSize.BANNER,
                AdSize(300, 50),
                AdSize.MEDIUM_RECTANGLE
            )
            .withAdManagerAdViewOptions(AdManagerAdViewOptions.Builder().build())
            .build().loadAd(AdRequest.Builder().build())
    }
}
