// Stand-in for the Google Mobile Ads SDK (no SDK class): the plain ad that a filled interstitial or
// rewarded ad shows, a full-screen dialog with the word "Ad" and a close button.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlainFullScreenAd {
    private PlainFullScreenAd() {}

    /** Close runs onClose (a reward) and ends the ad; every end of the ad is the callback's dismissal. */
    public static void show(Activity activity, FullScreenContentCallback callback, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(38, 50, 56));
        TextView word = new TextView(activity);
        word.setText("Ad");
        word.setTextSize(48);
        word.setTextColor(Color.WHITE);
        box.addView(word);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            onClose.run();
            dialog.dismiss();
        });
        box.addView(close);
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> callback.onAdDismissedFullScreenContent());
        dialog.show();
        // Needs a callback set first; the SDK shows ads without one.
        callback.onAdShowedFullScreenContent();
    }
}
