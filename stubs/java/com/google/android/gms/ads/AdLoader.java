// Stand-in for Google Mobile Ads' AdLoader: a load reports "no fill" to the builder's AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        LoadAdError.reportNoFill(e -> { if (listener != null) listener.onAdFailedToLoad(e); });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {}

        public Builder withAdListener(AdListener listener) { this.listener = listener; return this; }

        /**
         * The listener and sizes are dropped, so no AdManagerAdView is ever delivered, unlike the
         * SDK.
         */
        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener onLoaded, AdSize... sizes) { return this; }

        public Builder withAdManagerAdViewOptions(AdManagerAdViewOptions options) { return this; }

        public AdLoader build() { return new AdLoader(listener); }
    }
}
