// Stand-in for Google Mobile Ads' AdManagerAdRequest.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    public static final class Builder {
        /**
         * The targeting pair is dropped, unlike the SDK.
         */
        public Builder addCustomTargeting(String key, String value) { return this; }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(); }
    }
}
