// Stand-in for PAL's NonceManager: gives its nonce; the playback signals go nowhere.
package com.google.ads.interactivemedia.pal;

import android.view.MotionEvent;

public class NonceManager {
    private final String nonce;

    NonceManager(String nonce) { this.nonce = nonce; }

    public String getNonce() { return nonce; }
    public void sendAdClick() {}
    public void sendAdTouch(MotionEvent event) {}
    public void sendPlaybackStart() {}
    public void sendPlaybackEnd() {}
}
