// Stand-in for the Google Mobile Ads SDK: the error every load answers with here (no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private LoadAdError(String message) {
        super(message);
    }

    /** The only answer the stand-in gives: no ad to show. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
