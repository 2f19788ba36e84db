// Stand-in for the Google Mobile Ads SDK: the error of a load that finds no ad (the stand-in always
// fills; a test's own ad service answers with it).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private LoadAdError(String message) {
        super(message);
    }

    /** No ad to show. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
