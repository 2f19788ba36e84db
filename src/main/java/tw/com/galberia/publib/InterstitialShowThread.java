/*
 * Polls a one-element array that another part of the app fills with a loaded interstitial ad, and
 * shows the ad once it appears. The polling runs on this background thread, but showing is posted
 * to the activity's UI thread. The ad gets an InterstitialShowCallback built on this thread, so
 * dismissing it runs onAdClosed.
 */
package tw.com.galberia.publib;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

// 等待插頁廣告載入（每 0.5 秒檢查，最多 9 次），載入後於 UI 執行緒顯示
final class InterstitialShowThread extends Thread
{
    /**
     * The array is held by reference, so a later write to slot 0 by the loader is seen on the next
     * check.
     */
    final InterstitialAd[] interstitialAd;
    final Activity         activity;
    final Runnable         onAdClosed;

    InterstitialShowThread(InterstitialAd[] interstitialAd, Activity activity, Runnable onAdClosed)
    {
        this.interstitialAd = interstitialAd;
        this.activity       = activity;
        this.onAdClosed     = onAdClosed;
    }

    @Override
    public void run()
    {
        try
        {
            super.run();
            // The loop runs 9 times, with 0.5 s before each check, so it waits about 4.5 s at most.
            // If the ad never arrives, nothing is shown.
            for (int i=9; --i>=0;)
            {
                sleep(500);
                if (interstitialAd[0] != null)
                {
                    final Activity currentActivity = activity;
                    activity.runOnUiThread(() -> {
                        try
                        {
                            // Slot 0 is read again on the UI thread, so if it is null by the time
                            // the posted task runs, nothing is shown.
                            if (interstitialAd[0] == null) return;
                            // Inside the lambda, this is still the thread object, which is what
                            // lets the callback reach onAdClosed.
                            interstitialAd[0].setFullScreenContentCallback(new InterstitialShowCallback(this));
                            interstitialAd[0].show(currentActivity);
                        } catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
                    });
                    // The loop stops once the task is posted, so the ad is shown at most once per
                    // thread run.
                    break;
                }
            }
        } catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
    }

}
