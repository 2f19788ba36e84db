// Stand-in for the Google Mobile Ads SDK: a banner size; the plain banner is always 50 dp high, so it keeps none.
package com.google.android.gms.ads;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize();
    }
}
