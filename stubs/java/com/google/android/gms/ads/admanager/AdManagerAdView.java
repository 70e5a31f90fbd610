// Stand-in for Google Mobile Ads' AdManagerAdView (never produced here: no ad ever loads).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) { super(context); }
}
