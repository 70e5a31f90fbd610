// Stand-in for Google Mobile Ads' AppOpenAd: a load reports "no fill".
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    private FullScreenContentCallback callback;

    /**
     * Only the callback is used; the SDK sends the request to its ad server.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        LoadAdError.reportNoFill(loadCallback::onAdFailedToLoad);
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public abstract void show(Activity activity);

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
