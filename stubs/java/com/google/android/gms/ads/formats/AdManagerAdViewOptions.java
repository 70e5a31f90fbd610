// Stand-in for Google Mobile Ads' AdManagerAdViewOptions.
package com.google.android.gms.ads.formats;

public final class AdManagerAdViewOptions {
    public static final class Builder {
        public AdManagerAdViewOptions build() { return new AdManagerAdViewOptions(); }
    }
}
