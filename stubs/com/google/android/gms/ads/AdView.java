// Stand-in for the Google Mobile Ads SDK: a banner view; every load fills, on the main looper, with
// a plain ad: a strip with the word "Ad". A tap on the strip is the user opening the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** The plain banner has one height, so size and unit are not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Shows the strip, then tells the listener the ad has loaded. */
    public void loadAd(AdRequest request) {
        // Never checks size or unit ID; the SDK throws when either is unset.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getChildCount() == 0) {
                TextView strip = new TextView(getContext());
                strip.setText("Ad");
                strip.setGravity(Gravity.CENTER);
                strip.setTextColor(Color.rgb(33, 33, 33));
                strip.setBackgroundColor(Color.rgb(255, 213, 79));
                strip.setOnClickListener(v -> adListener.onAdOpened());
                addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
            }
            adListener.onAdLoaded();
        });
    }
}
