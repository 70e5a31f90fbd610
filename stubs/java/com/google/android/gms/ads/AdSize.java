// Stand-in for Google Mobile Ads' AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }
}
