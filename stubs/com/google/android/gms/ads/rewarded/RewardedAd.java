// Stand-in for the Google Mobile Ads SDK: a rewarded ad; every load fills, on the main looper, with
// a plain ad that show() puts up as a full-screen dialog (PlainFullScreenAd); its close button gives
// the reward just before the ad ends.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlainFullScreenAd;

public class RewardedAd {
    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Shows on every call and rewards each close; an SDK ad shows once.
        PlainFullScreenAd.show(activity, callback, () -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
