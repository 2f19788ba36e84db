package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * PageAdShowHelp's 10-minute rule, with App's interval. The class name prefix below puts
 * PageAdShowHelp alone on Robolectric's clock, so foreground time can be advanced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, // a library's rules need no app start
        instrumentedPackages = "tw.com.galberia.publib.PageAdShowHelp",
        shadows = PageAdIntervalTest.ShadowInterstitialAd.class)
public class PageAdIntervalTest {
    /** Notes who asks for an interstitial and answers no fill, so no ad shows. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static, so each check clears it before reading it.
         */
        static final List<Context> askedBy = new ArrayList<>();

        @Implementation
        protected static void load(Context context, String unit, AdRequest request, InterstitialAdLoadCallback callback) {
            askedBy.add(context);
            // The failure is answered at once, so no ad shows and askedBy can be read right after
            // the resume.
            callback.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    /** Not one of the app's own pages. */
    public static class Foreign extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 0 means no no-ads time. The lambda below reads this field on each call, so a change during a
     * test takes effect.
     */
    private long noAdDeadline = 0;
    /**
     * 600000 ms is the 10-minute interval; any activity except a Foreign one counts as the app's
     * own page.
     */
    private final PageAdShowHelp help = new PageAdShowHelp(app, 600000, () -> noAdDeadline, a -> !(a instanceof Foreign));
    private Activity page;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void pass(long ms) {
        // Only the instrumented PageAdShowHelp sees this clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private long usedMs() {
        // The stored foreground time summed since the last page ad.
        return PubDataAccess.getConfig_USE_TIME_FROM_LAST_PAD(app);
    }

    /** Resumes the page; true when an interstitial was tried for it (the show path loads one for the activity). */
    private boolean resumeTriesAd(boolean pageAllows) {
        ShadowInterstitialAd.askedBy.clear();
        help.doOnActivityResumed(page, () -> pageAllows);
        // Only a load for this very activity counts as a try.
        return ShadowInterstitialAd.askedBy.contains(page);
    }

    @Test
    public void onlyForegroundTimeOfOwnPagesIsSummed() {
        help.doOnActivityResumed(page, null);
        pass(240_000);
        help.doOnActivityPaused(page);
        pass(3_600_000);                              // in the background
        help.doOnActivityResumed(page, null);
        pass(120_000);
        help.doOnActivityPaused(page);
        // 240,000 + 120,000 = 360,000 ms; the hour in the background adds nothing.
        assertEquals(360_000, usedMs());

        Activity foreign = Robolectric.buildActivity(Foreign.class).setup().get();
        help.doOnActivityResumed(foreign, null);
        pass(300_000);
        help.doOnActivityPaused(foreign);
        // The 5 minutes on a Foreign page add nothing.
        assertEquals(360_000, usedMs());
    }

    @Test
    public void anAdIsTriedPastTenMinutesOnAQuickReturnThePageAllows() {
        help.doOnActivityResumed(page, null);
        pass(600_000);
        help.doOnActivityPaused(page);
        // Away 1 s, which is a quick return.
        pass(1_000);
        assertFalse(resumeTriesAd(true));             // exactly 10 minutes: not past
        // One more foreground millisecond makes 600,001 ms, past the limit.
        pass(1);
        help.doOnActivityPaused(page);
        pass(3_000);
        assertFalse(resumeTriesAd(true));             // back after 3 s: not a quick return
        help.doOnActivityPaused(page);
        // 2,999 ms away still counts as a quick return, where 3,000 ms did not.
        pass(2_999);
        assertFalse(resumeTriesAd(false));            // the page forbids it
        help.doOnActivityPaused(page);
        pass(2_999);
        assertTrue(resumeTriesAd(true));

        noAdDeadline = Long.MAX_VALUE;                // no-ads time bought
        help.doOnActivityPaused(page);
        assertFalse(resumeTriesAd(true));
    }

    @Test
    public void aTryDuringThePageSkipsTheResumeConditions() {
        // The stored sum is set straight to the limit, so 1 ms more in the foreground passes it.
        PubDataAccess.setConfig_USE_TIME_FROM_LAST_PAD(app, 600_000);
        help.doOnActivityResumed(page, null);
        pass(1);
        ShadowInterstitialAd.askedBy.clear();
        // No pause or return comes before this try.
        help.tryShowPageAdDuringActivity(page, null);
        assertTrue(ShadowInterstitialAd.askedBy.contains(page));
    }
}
