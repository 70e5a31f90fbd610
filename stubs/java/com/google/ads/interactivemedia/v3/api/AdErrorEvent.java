// Stand-in for IMA's AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
