// Stand-in for IMA's AdEvent (interactivemedia is not served here).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType { LOADED, TAPPED, SKIPPED, COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
