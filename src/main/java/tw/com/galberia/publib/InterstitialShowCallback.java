package tw.com.galberia.publib;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * The dismissal runs the owner's onAdClosed.
 */
class InterstitialShowCallback extends FullScreenContentCallback
{
    final InterstitialShowThread owner;
    InterstitialShowCallback(InterstitialShowThread owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        owner.onAdClosed.run();
    }

}
