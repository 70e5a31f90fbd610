// Stand-in for media3-exoplayer-ima's ImaAdsLoader: with no ad server here each ad request fails
// (reported to the AdErrorListener) and the content plays without ads.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {
    private final AdErrorEvent.AdErrorListener errorListener;

    private ImaAdsLoader(AdErrorEvent.AdErrorListener errorListener) { this.errorListener = errorListener; }

    @Override public void setPlayer(Player player) {}
    @Override public void release() {}
    @Override public void setSupportedContentTypes(int... contentTypes) {}

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        // Unlike media3's ImaAdsLoader, which requests the ad tag and fills in ad groups, this
        // sends an ad playback state with no ad groups and never loads the tag.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        if (errorListener != null) {
            AdError error = new AdError("No ad server here for " + adTagDataSpec.uri);
            errorListener.onAdError(() -> error);
        }
    }

    @Override public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {}
    @Override public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {}
    @Override public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {}

    public static final class Builder {
        private AdErrorEvent.AdErrorListener errorListener;

        public Builder(Context context) {}

        public Builder setAdEventListener(AdEvent.AdEventListener listener) { return this; }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListener = listener; return this; }

        public ImaAdsLoader build() { return new ImaAdsLoader(errorListener); }
    }
}
