/*
 * Drives the app under Robolectric to check its ads: the rewarded ad that sets a no-ad deadline at
 * the end of tomorrow, the page ad that a save brings once the use time passes ten minutes, and
 * how banner taps are handled against open histories kept in Firestore. Before each test,
 * FirestoreChkAD's static inst is cleared through reflection and both history collections are
 * emptied, so each test starts with no click check and no stored opens. Helpers find the
 * full-screen ad by its "Close" button, read the history documents from the server, and send
 * synthetic taps to page 9's banner box. One banner test serves time from a local HTTP server; the
 * other starts with no time server.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubDataAccess;

/** Ads from the start: the rewarded day without ads, the page ad, and the banner's click limit. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used both as a limit parameter and to
     * backdate a stored open.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Loaded by name so the tests can reach its static field inst and its methods through
     * reflection.
     */
    private static final Class<?> CHK = ReflectionHelpers.loadClass(AdJobsTest.class.getClassLoader(), "tw.com.galberia.publib.FirestoreChkAD");

    /** A new process, no click check made yet, and the ad server's store without histories. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(CHK, "inst", null);
        for (String kind : new String[]{"APP", "USER"}) {
            // Each document that the server currently holds is deleted, in the APP history first
            // and then in USER.
            for (DocumentSnapshot d : docs(kind)) {
                history(kind).document(d.getId()).delete();
            }
        }
    }

    /** The plain full-screen ad on top, or null. */
    private static Dialog fullScreenAd() {
        Dialog d = AsUser.dialog();
        // Only a dialog whose window holds a "Close" view counts, so any other dialog on top gives
        // null.
        return d != null && closeButton(d) != null ? d : null;
    }

    private static View closeButton(Dialog ad) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains "Close", ignoring case, and the
        // first match is taken.
        ad.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- the rewarded day ----

    @Test
    public void watchingTheRewardedAdGivesTheRestOfTomorrowWithoutAds() throws Exception {
        ActivityMultiPage a = AsUser.start();
        AsUser.page(a, 11);                                      // drawer: VIP
        ActivityController<ActivityVipMyMoneyLog> vip = AsUser.open(a, ActivityVipMyMoneyLog.class);
        View card = vip.get().findViewById(R.id.publib_activity_vip_cv_1d);
        AsUser.waitFor(() -> card.getVisibility() == View.VISIBLE);
        AsUser.click(vip.get().findViewById(R.id.publib_activity_vip_btn_1d));
        AsUser.click(closeButton(fullScreenAd()));
        // LocalTime.MAX is the last instant of the day, so this is the last millisecond of
        // tomorrow in the device's zone, and the stored deadline must equal it exactly.
        long endOfTomorrow = LocalDate.now().plusDays(1).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(endOfTomorrow, DataAccess.getNoAdDeadline(a));
        // The VIP activity is torn down first, so the banner check runs on the main activity
        // again.
        vip.pause().stop().destroy();
        assertFalse(AppJobsTest.bannerShown(a));
    }

    // ---- the page ad ----

    /** Saves a record on page 0 and gives the page ad time to come; returns it, or null. */
    static Dialog saveThenPageAd(ActivityMultiPage a) throws InterruptedException {
        View form = AsUser.page(a, 0);
        ((EditText) form.findViewById(R.id.myview_edit_record_et_val)).setText("5");
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));
        // A real one-second wait, followed by settle, gives any delayed posts time to run before
        // the ad is looked for.
        Thread.sleep(1000);
        AsUser.settle();
        return fullScreenAd();
    }

    @Test
    public void pastTenMinutesOfUseASaveShowsThePageAdWhoseCloseStartsTheCountAgain() throws Exception {
        ActivityMultiPage a = AsUser.start();
        // 600,001 ms is one millisecond past ten minutes of use, so the first save is already over
        // the threshold.
        PubDataAccess.setConfig_USE_TIME_FROM_LAST_PAD(a, 600_001);
        Dialog ad = saveThenPageAd(a);
        assertNotNull(ad);
        AsUser.click(closeButton(ad));
        // Closing the ad sets the counter back to 0, so the second save right after it must bring
        // no ad.
        assertEquals(0, PubDataAccess.getConfig_USE_TIME_FROM_LAST_PAD(a));
        assertNull(saveThenPageAd(a));
    }

    // ---- the banner and its click limit ----

    private static CollectionReference history(String kind) {
        // Path AD / OPEN_HISTORY / kind, where kind is APP or USER.
        return FirebaseFirestore.getInstance().collection("AD").document("OPEN_HISTORY").collection(kind);
    }

    private static List<DocumentSnapshot> docs(String kind) {
        // Source.SERVER reads from the backend rather than the local cache, so deletes and writes
        // made by the app are seen.
        return history(kind).get(Source.SERVER).getResult().getDocuments();
    }

    /** The open history of the app (APP) or of this device (USER), or null. */
    private static DocumentSnapshot opens(String kind) {
        return docs(kind).isEmpty() ? null : docs(kind).get(0);
    }

    private static long count(String kind) {
        DocumentSnapshot d = opens(kind);
        // A history that does not exist counts as 0; otherwise field "a" is read as a Long.
        return d == null ? 0 : (Long) d.get("a");
    }

    private static int times(String kind) {
        // The size of the list in field "c"; the document must exist.
        return ((List<?>) opens(kind).get("c")).size();
    }

    /** Whether FirestoreChkAD's last check lets taps through. */
    private static boolean allowed() {
        // Calls getInst() on the class, then chkBannerAdAcceptClickOnServer on the instance it
        // returns.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(CHK, "getInst"), "chkBannerAdAcceptClickOnServer");
    }

    /** Page 9's banner box once its banner has loaded. */
    private static ViewGroup banner(ActivityMultiPage a) throws InterruptedException {
        ViewGroup box = AsUser.page(a, 9).findViewById(R.id.myview_more_fl_adView);
        // The wait ends only when the box is visible and laid out with a nonzero height, so the
        // tap has a real centre.
        AsUser.waitFor(() -> box.getVisibility() == View.VISIBLE && box.getHeight() > 0);
        return box;
    }

    /** A finger down and up in the middle of the banner. */
    private static void tap(ViewGroup box) throws InterruptedException {
        // The down and up events share the down time t, the up comes 50 ms later, and both are
        // aimed at the box's centre.
        long t = SystemClock.uptimeMillis();
        float x = box.getWidth() / 2f, y = box.getHeight() / 2f;
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AsUser.settle();
    }

    @Test
    public void bannerTapsAreRecordedUntilTheServerLimitThenSwallowed() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the app is started.
        HttpServer time = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        time.createContext("/", e -> {                           // answers with its Date header
            // Status 204 with length -1 sends no body; the reply still carries the Date header
            // that the HTTP server adds.
            e.sendResponseHeaders(204, -1);
            e.close();
        });
        time.start();
        try {
            // param_1 is a one-day window and param_2 allows two opens in it; merge keeps the
            // document's other fields.
            Map<String, Object> limits = new HashMap<>();        // the server's limit: two opens a day
            limits.put("id", BuildConfig.APPLICATION_ID);
            limits.put("param_1", DAY);
            limits.put("param_2", 2L);
            // This open is two days old, so it lies outside the one-day window, and the check
            // drops it, as asserted below.
            limits.put("c", Collections.singletonList(new Timestamp(new Date(System.currentTimeMillis() - 2 * DAY))));
            history("APP").document("app").set(limits, SetOptions.merge());

            ViewGroup box = banner(AsUser.start("http://127.0.0.1:" + time.getAddress().getPort() + "/"));
            AsUser.waitFor(AdJobsTest::allowed);
            assertEquals(0, times("APP"));                       // the open of two days ago is dropped
            tap(box);
            // Waits until the first tap is recorded for this device before the check is run again.
            AsUser.waitFor(() -> count("USER") == 1);
            AsUser.waitFor(AdJobsTest::allowed);                 // one open of two
            // The wait gives the second open a timestamp at least a second after the first.
            Thread.sleep(1000);                                  // the next open a second later
            tap(box);
            AsUser.waitFor(() -> count("USER") == 2);
            AsUser.settle();
            // With two opens already recorded, this third tap is swallowed, and every count stays
            // at 2.
            tap(box);                                            // the limit is reached
            assertFalse(allowed());
            assertEquals(2, count("APP"));
            assertEquals(2, times("APP"));
            assertEquals(2, times("USER"));
        } finally {
            time.stop(0);
        }
    }

    @Test
    public void withoutATimeServerBannerTapsAreSwallowed() throws Exception {
        ActivityMultiPage a = AsUser.start();
        tap(banner(a));
        // With no time server, the AD_INFO setting stays at its empty default and no APP history
        // is written.
        assertEquals("", a.getSharedPreferences("PUBLIB_SETTINGS", Context.MODE_PRIVATE).getString("AD_INFO", "")); // no open noted
        assertNull(opens("APP"));
    }
}
