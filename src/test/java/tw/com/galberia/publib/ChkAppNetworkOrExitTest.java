/*
 * Tests the exit ChkAppNetworkOrExit runs as an activity resumes. With no active network, an
 * install after the cutoff and no ads-free time, the first resume shows DialogCkkNoNetwork and
 * returns true. Pressing OK finishes that page, and each page resumed afterwards finishes too,
 * until the Home class closes and ends the cascade. A network, an install time at or before the
 * cutoff, or a future no-ads deadline each keep the page open with no dialog. phone() sets the
 * shadow connectivity and the package's firstInstallTime, while resume() reads noAdDeadline
 * through a supplier, so a test can change either between calls.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The no-network exit, called on each resume as App calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a library's rules need no app start
public class ChkAppNetworkOrExitTest {
    private static final long CUTOFF = 1617159600000L; // App's first-install limit

    /** The activity the exit unwinds to (ActivityMultiPage in the app). */
    public static class Home extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through a supplier on every resume, so a change takes effect at the next call; 0 lies
     * in the past and grants no ads-free time.
     */
    private long noAdDeadline = 0;

    private void phone(boolean online, long firstInstallTime) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // Edited in the shadow package info, where the check finds it at the next resume.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = firstInstallTime;
    }

    private boolean resume(Activity a) {
        // The last supplier always answers false; true here means the exit acted on this resume.
        return ChkAppNetworkOrExit.getInst().doOnActivityResume(a, Home.class, CUTOFF, () -> noAdDeadline, () -> false);
    }

    private static Activity page(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void noNetworkAsksThenClosesEveryPageDownToHome() {
        // built first: the cascade after OK lasts 5 s of real time
        Activity page = page(Activity.class), below = page(Activity.class), home = page(Home.class), next = page(Activity.class);
        phone(false, CUTOFF + 1);
        assertTrue(resume(page));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof DialogCkkNoNetwork && dlg.isShowing());
        assertFalse(page.isFinishing());

        dlg.findViewById(R.id.publib_dialog_ckk_no_network_btn_ok).performClick();
        assertTrue(page.isFinishing());
        assertTrue(resume(below));                   // the page under it resumes and closes too
        assertTrue(below.isFinishing());
        assertTrue(resume(home));                    // Home closes last and ends the cascade
        assertTrue(home.isFinishing());

        phone(true, CUTOFF + 1);
        // With the network back, a page resumed after Home is left open.
        assertFalse(resume(next));
        assertFalse(next.isFinishing());
    }

    @Test
    public void networkEarlyInstallOrNoAdsTimeKeepThePage() {
        Activity page = page(Activity.class);
        phone(true, CUTOFF + 1);
        assertFalse(resume(page));
        phone(false, CUTOFF);                        // installed up to the cutoff
        assertFalse(resume(page));
        phone(false, CUTOFF + 1);
        // A deadline one minute ahead counts as ads-free time and holds off the exit even while
        // offline.
        noAdDeadline = System.currentTimeMillis() + 60_000;
        assertFalse(resume(page));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());
    }
}
