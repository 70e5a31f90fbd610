package com.callavia.android.feed.viewholders

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.user.UserProfile

class BannerViewHolder(val binding: ItemBannerAdBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bindViewHolder(unitId: String, pos: String = "") {
        // Ads-free users get no request at all, leaving the banner container empty.
        if (!UserProfile.isAdsFreeExperience) {
            AdLoader.Builder(binding.root.context, unitId).forAdManagerAdView({ adView ->
                adView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // Views are added without clearing rlBanner, so rebinding a recycled holder can
                // stack several ads.
                binding.rlBanner.addView(adView)
            }, AdSize.BANNER, AdSize(300, 50), AdSize.MEDIUM_RECTANGLE
            ).withAdManagerAdViewOptions(AdManagerAdViewOptions.Builder().build()).build()
                .loadAd(
                    if (pos.isEmpty()) {
                        AdRequest.Builder().build()
                    } else {
                        AdManagerAdRequest.Builder().addCustomTargeting("pos", pos).build()
                    }
                )
        }
    }
}
