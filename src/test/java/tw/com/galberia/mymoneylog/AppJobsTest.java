/*
 * Runs the app under Robolectric with native graphics to check start-up and drawer features: theme
 * switching with a restart, VIP purchases through a billing test hook, recompression of stored
 * pictures, the what's-new dialog, outside links, voice input, the back and exit prompts, and the
 * exit when there is no network. Tests drive the UI through AsUser helpers. They read results from
 * DataAccess and PubDataAccess settings, from the dialogs ShadowDialog has recorded, and from the
 * intents the activity started. The billing hook is reset after each test, so purchases added in
 * one test do not reach the next. bannerShown is shared with AdJobsTest, whose saveThenPageAd the
 * VIP test uses in turn.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.item;
import static tw.com.galberia.mymoneylog.AsUser.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestHook;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.CustomIcon;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.RecordPic;
import tw.com.galberia.publib.DialogCheckExit;
import tw.com.galberia.publib.DialogCkkNoNetwork;
import tw.com.galberia.publib.PubDataAccess;

/** Theme, VIP, image compression, what's new, links, voice, exit, network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures for the compression
public class AppJobsTest {
    /**
     * Robolectric's application, used for settings, strings, system services and the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears any purchases a test added through the hook.
        BillingTestHook.reset();
    }

    /** How many dialogs of the type (with this title, for an AlertDialog) were shown. */
    private static int count(Class<?> type, String title) {
        return shown(type, title).size();
    }

    private static List<Dialog> shown(Class<?> type, String title) {
        List<Dialog> res = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // With a null title, every dialog of the type counts. With a title, the dialog is cast
            // to AlertDialog, so callers passing a title must ask for an AlertDialog type.
            if (type.isInstance(d) && (title == null || title.contentEquals(shadowOf((AlertDialog) d).getTitle()))) res.add(d);
        }
        // ShadowDialog keeps every dialog shown during the test, so counts add up across restarts
        // within one test.
        return res;
    }

    // ---- Theme ----

    @Test
    public void eachThemeAppliesAfterTheRestart() throws Exception {
        // Entry i is the primary colour of theme i, and theme 0 is the default.
        int[] primary = {R.color.theme_primary, R.color.theme_primary_1, R.color.theme_primary_2,
                R.color.theme_primary_3, R.color.theme_primary_4};
        ActivityMultiPage a = AsUser.start();
        assertEquals(a.getColor(primary[0]), toolbarColor(a));
        AsUser.page(a, 10);                                      // drawer: theme: A to E
        // The order 1 to 4 and then 0 changes the theme at every step and ends back on the
        // default.
        for (int theme : new int[]{1, 2, 3, 4, 0}) {
            // Choosing an item in the theme dialog finishes the activity; the assertion checks
            // this.
            item(theme);
            assertTrue(a.isFinishing());
            // The new instance shows the theme dialog again, so the loop picks the next theme
            // without reopening the drawer.
            a = open(a, ActivityMultiPage.class).get();          // the restart, theme dialog again
            assertEquals(a.getColor(primary[theme]), toolbarColor(a));
            assertEquals(a.getString(R.string.theme), shadowOf((AlertDialog) AsUser.dialog()).getTitle().toString());
        }
    }

    private static int toolbarColor(Activity a) {
        // The toolbar's background is read as a ColorDrawable, so its colour can be compared with
        // the theme's.
        return ((ColorDrawable) a.findViewById(R.id.activity_multi_page_tool_bar).getBackground()).getColor();
    }

    // ---- VIP ----

    private static ActivityController<ActivityVipMyMoneyLog> openVip(ActivityMultiPage a) throws InterruptedException {
        AsUser.page(a, 11);                                      // drawer: VIP
        return open(a, ActivityVipMyMoneyLog.class);
    }

    /** Page 9 shown anew: does its banner show? */
    static boolean bannerShown(ActivityMultiPage a) throws InterruptedException {
        // Going to page 1 first means page 9 is shown anew, so its banner state is set up again.
        AsUser.page(a, 1);
        ViewGroup box = AsUser.page(a, 9).findViewById(R.id.myview_more_fl_adView);
        // The banner counts as shown only if the box is visible and holds a child.
        return box.getVisibility() == View.VISIBLE && box.getChildCount() > 0;
    }

    @Test
    public void vipOpensUnpaidAndABoughtYearStopsTheAds() throws Exception {
        BillingTestHook.reset();                                 // the shop has nothing, nothing is bought
        ActivityMultiPage a = AsUser.start();
        ActivityController<ActivityVipMyMoneyLog> vip = openVip(a);
        View v = vip.get().getWindow().getDecorView();
        // With nothing in the shop, the three-year price reads "$－" and its button is disabled.
        assertEquals("$－", AsUser.text(v, R.id.publib_activity_vip_tv_3y_amount));
        assertFalse(v.findViewById(R.id.publib_activity_vip_btn_3y).isEnabled());
        assertEquals("• " + a.getString(R.string.ad_is_working), AsUser.text(v, R.id.publib_activity_vip_tv_status_content));
        assertEquals(0, DataAccess.getNoAdDeadline(a));
        vip.pause().stop().destroy();
        assertTrue(bannerShown(a));

        long now = System.currentTimeMillis();
        BillingTestHook.addPurchase("no_ad_1_year", Purchase.PurchaseState.PURCHASED, now);
        vip = openVip(a);
        v = vip.get().getWindow().getDecorView();
        long deadline = DataAccess.getNoAdDeadline(a);
        // One day is 86,400,000 ms, so the deadline must fall between 364 and 368 days after the
        // purchase time; the message shows the value on failure.
        assertTrue(String.valueOf(deadline), deadline > now + 364L * 86400000 && deadline < now + 368L * 86400000);
        assertTrue(AsUser.text(v, R.id.publib_activity_vip_tv_status_content).startsWith("• " + a.getString(R.string.no_ads)));
        vip.pause().stop().destroy();
        assertFalse(bannerShown(a));
        // Past ten minutes of use, a non-VIP save would bring the page ad, but after the purchase
        // it must not.
        PubDataAccess.setConfig_USE_TIME_FROM_LAST_PAD(a, 600_001);
        assertNull(AdJobsTest.saveThenPageAd(a));               // nor the page ad past 10 minutes
    }

    @Test
    public void aPendingPurchaseGivesNoAdsYet() throws Exception {
        BillingTestHook.addPurchase("no_ad_1_year", Purchase.PurchaseState.PENDING, System.currentTimeMillis());
        ActivityMultiPage a = AsUser.start();
        ActivityController<ActivityVipMyMoneyLog> vip = openVip(a);
        // A pending purchase shows the btn_warm view and leaves the no-ad deadline at 0.
        assertEquals(View.VISIBLE, vip.get().findViewById(R.id.publib_activity_vip_btn_warm).getVisibility());
        assertEquals(0, DataAccess.getNoAdDeadline(a));
        vip.pause().stop().destroy();
    }

    // ---- Image compression ----

    private byte[] photo(int w, int h) throws IOException {
        // AsUser.picture writes a w×h picture to a file, and its bytes are read back.
        return Files.readAllBytes(Paths.get(AsUser.picture(app, "photo.png", w, h).getPath()));
    }

    private static BitmapFactory.Options size(String table, long id) {
        try (Cursor c = App.getApp().getDaoSession().getDatabase().rawQuery(
                "SELECT IMG FROM " + table + " WHERE _id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            byte[] img = c.getBlob(0);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth, outHeight and outMimeType without building a
            // bitmap.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(img, 0, img.length, o);
            return o;
        }
    }

    @Test
    public void storedPicturesAreRecompressedOnTheFirstStartWhenDue() throws Exception {
        // an older version stored big pictures, and this one marks the compression as due
        CustomIcon icon = DataAccess.insertCustomIcon(photo(2400, 1800));
        // The picture is attached to the first sample record.
        RecordPic pic = new RecordPic(null, App.getApp().vars.samplesRecord.get(0).getId(), photo(1800, 2400), 0, 0);
        DataAccess.insertRecordPic(pic);
        // Both slots set to Long.MAX_VALUE mark the compression as due; when the work is done,
        // they become {-1, -1}.
        DataAccess.setConfig_ZIP_IMG_SIZE_20200512(app, new long[]{Long.MAX_VALUE, Long.MAX_VALUE});

        ActivityMultiPage a = AsUser.start();
        ActivityController<ActivityZipImgSize> zip = open(a, ActivityZipImgSize.class);
        // The wait ends when the compression activity finishes by itself.
        AsUser.waitFor(zip.get()::isFinishing);                  // it closes when done
        assertArrayEquals(new long[]{-1, -1}, DataAccess.getConfig_ZIP_IMG_SIZE_20200512(app));
        for (BitmapFactory.Options o : new BitmapFactory.Options[]{size("CUSTOM_ICON", icon.getId()), size("RECORD_PIC", pic.getId())}) {
            assertEquals("image/jpeg", o.outMimeType);
            // Area at most 1280 × 1280 = 1,638,400 pixels, with the 4:3 ratio kept within 0.01.
            // For example, 1478 × 1108 passes: 1,637,624 pixels and a ratio of about 1.334.
            assertTrue(o.outWidth + "x" + o.outHeight, o.outWidth * o.outHeight <= 1280 * 1280);
            assertEquals(4f / 3, (float) Math.max(o.outWidth, o.outHeight) / Math.min(o.outWidth, o.outHeight), 0.01f);
        }
    }

    @Test
    public void compressionOpensOnlyWhenDueAndPicturesAreStored() throws Exception {
        DataAccess.setConfig_ZIP_IMG_SIZE_20200512(app, new long[]{Long.MAX_VALUE, Long.MAX_VALUE});
        // Due, but with nothing stored: no activity is started, and the flag is still set to done.
        ActivityMultiPage a = AsUser.start();                    // due, but no pictures: marked done
        assertNull(shadowOf(a).getNextStartedActivity());
        assertArrayEquals(new long[]{-1, -1}, DataAccess.getConfig_ZIP_IMG_SIZE_20200512(app));

        DataAccess.insertCustomIcon(photo(2400, 1800));
        // The first start already set the flag to {-1, -1}, so a stored picture alone starts
        // nothing.
        a = AsUser.start();                                      // pictures, but not due
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- What's new, links, voice input, back and exit ----

    @Test
    public void whatsNewShowsOncePerVersion() throws Exception {
        // A stored "42" makes the start show the what's-new dialog, which must include the v43
        // news.
        DataAccess.setConfig_VERSION_NEWS(app, "42");            // updated from version 42
        String whatsNew = app.getString(R.string.whats_new);
        AsUser.start();
        assertEquals(1, count(AlertDialog.class, whatsNew));
        AlertDialog news = (AlertDialog) shown(AlertDialog.class, whatsNew).get(0);
        assertTrue(shadowOf(news).getMessage().toString().contains(app.getString(R.string.my_moneylog_news_v43)));
        AsUser.click(news.getButton(DialogInterface.BUTTON_NEGATIVE));   // show again later
        // The negative button keeps "42", so the dialog comes back at the next start.
        assertEquals("42", DataAccess.getConfig_VERSION_NEWS(app));

        AsUser.start();
        assertEquals(2, count(AlertDialog.class, whatsNew));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);                  // got it
        // The positive button stores "51", and the third start then adds no dialog: the count
        // stays 2.
        assertEquals("51", DataAccess.getConfig_VERSION_NEWS(app));
        AsUser.start();
        assertEquals(2, count(AlertDialog.class, whatsNew));
    }

    @Test
    public void rateMoreAppsAndPrivacyOpenTheirPages() throws Exception {
        ActivityMultiPage a = AsUser.start();
        AsUser.page(a, 12);                                      // feedback, then continue
        // The feedback dialog must be answered to continue before the next drawer item.
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        AsUser.page(a, 13);                                      // more apps
        AsUser.page(a, 14);                                      // privacy policy
        // the latest first
        String[] expected = {"https://sites.google.com/", "https://play.google.com/", "market://details?id=tw.com.galberia.mymoneylog"};
        // getNextStartedActivity takes the most recent intent first, so the pages are checked in
        // the reverse of the order they were opened.
        for (String start : expected) {
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().startsWith(start));
        }
    }

    @Test
    public void voiceInputFillsTheNote() throws Exception {
        ActivityMultiPage a = AsUser.start();
        View add = AsUser.page(a, 0);
        AsUser.click(add.findViewById(R.id.myview_edit_record_iv_speak_note));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("lunch with Amy", "launch with Amy")));
        // The result goes to the activity's pending request, whose intent must be a speech
        // recognition request.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, AsUser.result(a, Activity.RESULT_OK, heard).getAction());
        assertEquals("lunch with Amy", AsUser.text(add, R.id.myview_edit_record_et_note));
    }

    @Test
    public void backGoesToThePreviousPageThenAsksAndEveryTenthExitAsksForFeedback() throws Exception {
        ActivityMultiPage a = AsUser.start();
        AsUser.page(a, 1);
        AsUser.page(a, 5);
        a.onBackPressed();
        AsUser.settle();
        // Back from page 5 returns to page 1, whose action bar title is the overview string.
        assertEquals(a.getString(R.string.overview), a.getSupportActionBar().getTitle().toString());

        // Nine back presses reach the exit check: the first eight cancel, and the ninth confirms
        // and finishes. The press after the restart is the tenth, so it asks for feedback instead.
        for (int exit = 1; exit <= 9; exit++) {                  // cancel eight times, then leave
            a.onBackPressed();
            Dialog check = ShadowDialog.getLatestDialog();
            assertTrue(check instanceof DialogCheckExit && check.isShowing());
            check.findViewById(exit < 9 ? R.id.publib_dialog_check_exit_btn_cancel : R.id.publib_dialog_check_exit_btn_ok).performClick();
            // Runs the work the click posted on the main looper before the activity is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (exit < 9) assertFalse(a.isFinishing());
        }
        AsUser.settle();
        assertTrue(a.isFinishing());

        a = AsUser.start();
        a.onBackPressed();                                       // the tenth exit
        AsUser.settle();
        assertEquals(a.getString(R.string.before_exit), shadowOf((AlertDialog) AsUser.dialog()).getTitle().toString());
        // "Remind me later" still finishes the activity.
        AsUser.answer(DialogInterface.BUTTON_NEUTRAL);                   // remind me later
        assertTrue(a.isFinishing());
    }

    // ---- No-network exit ----

    private static boolean shows(View root, String s) {
        // A depth-first search over the views for a TextView whose text equals s exactly.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    @Test
    public void withoutNetworkALateInstallIsClosedWithItsMessage() throws Exception {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // installed after the app's cutoff, 2021-03-31
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1617159600000L + 86400000;
        ActivityMultiPage a = AsUser.start();
        // A null title matches this dialog by its type alone.
        assertEquals(1, count(DialogCkkNoNetwork.class, null));
        Dialog noNet = shown(DialogCkkNoNetwork.class, null).get(0);
        assertTrue(noNet.isShowing());
        assertTrue(shows(noNet.getWindow().getDecorView(), a.getString(R.string.please_check_your_internet_connection)));
        // Pressing OK on the no-network dialog closes the app's activity.
        AsUser.click(noNet.findViewById(R.id.publib_dialog_ckk_no_network_btn_ok));
        assertTrue(a.isFinishing());
    }
}
