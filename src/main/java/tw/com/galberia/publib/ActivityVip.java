/*
 * Sells ad-free periods and a feature-unlock period through Play Billing, offers a rewarded ad
 * that adds one ad-free day, and can mirror both deadlines to a file on the user's Google Drive. A
 * SubThread started in onResume checks doUpdateInTimerFlag once a second and, on the UI thread and
 * at most once per three seconds, runs update(). update() checks the network and reconciles the
 * local deadlines with Drive through saveCompareToGDrive. It then connects billing, consumes open
 * purchases, folds purchase history into the deadlines, reconciles with Drive again, and finally
 * queries prices to fill the offer cards. Deadlines are epoch milliseconds kept behind the public
 * get/set methods, and most events only raise the flag instead of calling update() directly.
 */
package tw.com.galberia.publib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The activity registers itself as the PurchasesUpdatedListener of the BillingClient it builds in
 * update(), so purchase-flow results come back to onPurchasesUpdated.
 */
public class ActivityVip extends AppCompatActivity implements
        com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Product ids sent in the price query and matched in purchases and history; consuming or
     * finding one extends the ad-free deadline by 1, 2 or 3 years respectively.
     */
    private static final String NO_AD_1_YEAR = "no_ad_1_year";
    private static final String NO_AD_2_YEAR = "no_ad_2_year";
    private static final String NO_AD_3_YEAR = "no_ad_3_year";

    /**
     * Product id for the feature-unlock period; it extends the specific-features deadline by one
     * year, and its card and price are used only when getSpecificFeaturesEnabled() is true.
     */
    private static final String SPECIFIC_FEATURES_1_YEAR = "specific_features_1_year";

    /**
     * isNew selects the _v2 file, which holds both deadlines and is the only one written; the
     * older name is only read by getGDriveDeadLine, for its no-ad deadline.
     */
    private static String getSyncFileName(Context context, boolean isNew) {
        if (isNew) {
            return context.getString(R.string.app_name_const) + "_VIP_DATA_v2.bin";
        } else {
            return context.getString(R.string.app_name_const) + "_VIP_DATA.bin";
        }
    }

    /**
     * Built lazily in update() after the first successful Drive reconciliation, used by
     * billingClientStartConn, doBuyClick and handlePurchase, and ended and cleared in onDestroy.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Details cached from the last successful price query; each stays null until its id comes
     * back, and doBuyClick does nothing with a null one.
     */
    private com.android.billingclient.api.SkuDetails skuDetails1;
    private com.android.billingclient.api.SkuDetails skuDetails2;
    private com.android.billingclient.api.SkuDetails skuDetails3;
    private com.android.billingclient.api.SkuDetails skuDetails_sf_1;

    /**
     * Holds the banner ad; PubTool.setAD is run on it again after every step that may change the
     * no-ad deadline.
     */
    private ViewGroup vgAd;
    private androidx.cardview.widget.CardView cv1d, cv1, cv2, cv3, cv_sf_1;
    private android.widget.TextView tv1d, tv1d_a, tv1d_desc,
            tv1, tv1_a, tv2, tv2_a, tv3, tv3_a, tv_sf_1, tv_sf_1_a,
            tv_sf_1_desc, tvStatus, tvStatusContent, tvStatusContent_sf,
            tvInfo;
    private android.widget.CheckBox cbSync;
    /**
     * btnBlock is made visible when work starts and on each reported failure, and hidden only on
     * success paths; btnError appears only together with it on failures.
     */
    private android.widget.Button btnSync, btnError, btnPendingWarm, btn1d, btn1, btn2, btn3, btn_sf_1, btnBlock;
    private android.widget.ProgressBar pb;

    /**
     * Called once in onCreate with the labels and buttons; this body does nothing, so text sizes
     * stay as the layout sets them.
     */
    public void onRequireEnlargeTextWhenInit(android.widget.TextView... tvs) {

    }

    /**
     * Gates the feature-unlock row: when false its status line is hidden, its price result is
     * ignored and onBackPressed skips its deadline. This body returns false.
     */
    public boolean getSpecificFeaturesEnabled() {
        return false;
    }

    /**
     * Text placed under the feature-unlock card once in onCreate; this body returns an empty
     * string.
     */
    public String getSpecificFeaturesDesc() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_activity_vip);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vgAd = findViewById(R.id.publib_activity_vip_fl_adView);
        // The first ad setup uses the deadline stored now; update() repeats it after each
        // reconciliation, so the banner follows any newly found deadline.
        PubTool.setAD(this, 3, vgAd, getNoAdDeadlineTime(), true);

        cv1d = findViewById(R.id.publib_activity_vip_cv_1d);
        cv1 = findViewById(R.id.publib_activity_vip_cv_1y);
        cv2 = findViewById(R.id.publib_activity_vip_cv_2y);
        cv3 = findViewById(R.id.publib_activity_vip_cv_3y);
        cv_sf_1 = findViewById(R.id.publib_activity_vip_cv_sf_1y);
        tv1d = findViewById(R.id.publib_activity_vip_tv_1d);
        tv1d_a = findViewById(R.id.publib_activity_vip_tv_1d_amount);
        tv1d_desc = findViewById(R.id.publib_activity_vip_tv_1d_desc);
        tv1 = findViewById(R.id.publib_activity_vip_tv_1y);
        tv1_a = findViewById(R.id.publib_activity_vip_tv_1y_amount);
        tv2 = findViewById(R.id.publib_activity_vip_tv_2y);
        tv2_a = findViewById(R.id.publib_activity_vip_tv_2y_amount);
        tv3 = findViewById(R.id.publib_activity_vip_tv_3y);
        tv3_a = findViewById(R.id.publib_activity_vip_tv_3y_amount);
        tv_sf_1 = findViewById(R.id.publib_activity_vip_tv_sf_1y);
        tv_sf_1_a = findViewById(R.id.publib_activity_vip_tv_sf_1y_amount);
        tv_sf_1_desc = findViewById(R.id.publib_activity_vip_tv_sf_1y_desc);
        tvStatus = findViewById(R.id.publib_activity_vip_tv_status);
        tvStatusContent = findViewById(R.id.publib_activity_vip_tv_status_content);
        tvStatusContent_sf = findViewById(R.id.publib_activity_vip_tv_status_sf_content);
        tvInfo = findViewById(R.id.publib_activity_vip_tv_info);
        cbSync = findViewById(R.id.publib_activity_vip_cb_auto_sync);
        btnSync = findViewById(R.id.publib_activity_vip_btn_auto_sync);
        btnError = findViewById(R.id.publib_activity_vip_btn_error);
        btnPendingWarm = findViewById(R.id.publib_activity_vip_btn_warm);
        btn1d = findViewById(R.id.publib_activity_vip_btn_1d);
        btn1 = findViewById(R.id.publib_activity_vip_btn_1y);
        btn2 = findViewById(R.id.publib_activity_vip_btn_2y);
        btn3 = findViewById(R.id.publib_activity_vip_btn_3y);
        btn_sf_1 = findViewById(R.id.publib_activity_vip_btn_sf_1y);
        btnBlock = findViewById(R.id.publib_activity_vip_btn_block_view);
        pb = findViewById(R.id.publib_activity_vip_pb);

        // The call passes the status, checkbox, offer labels and offer buttons; the feature-unlock
        // button and the sync button are not included.
        onRequireEnlargeTextWhenInit(tvStatus, tvStatusContent, tvStatusContent_sf, cbSync,
                tv1d, tv1d_a, tv1d_desc,
                tv1, tv1_a, tv2, tv2_a, tv3, tv3_a,
                tv_sf_1, tv_sf_1_a, tv_sf_1_desc,
                tvInfo, btn1d, btn1, btn2, btn3);

        tv_sf_1_desc.setText(getSpecificFeaturesDesc());

        // A dash means the status is not known yet; both lines are rewritten once billing connects
        // in update().
        tvStatusContent.setText("－");
        tvStatusContent_sf.setText("－");
        // The feature status line is only shown when the feature-unlock offer is enabled.
        tvStatusContent_sf.setVisibility(getSpecificFeaturesEnabled() ? View.VISIBLE : View.GONE);

        btnError.setText(getString(R.string.connection_or_service_exception) + " (" + getString(R.string.please_check_your_internet_connection) + ")");
        btnError.setVisibility(View.GONE);
        btnPendingWarm.setVisibility(View.GONE);
        // Only the 3-year card starts visible; the others appear when their price arrives, and the
        // one-day card appears once startSetReward has a loaded rewarded ad.
        cv1d.setVisibility(View.GONE);
        cv1.setVisibility(View.GONE);
        cv2.setVisibility(View.GONE);
        cv3.setVisibility(View.VISIBLE);
        cv_sf_1.setVisibility(View.GONE);
        // The first callback, the only one that changes the deadline, adds one day to the later of
        // now and the current no-ad deadline and passes the result through getLastSecUsePool. A
        // past deadline therefore counts from now, while a future one is extended, keeping unused
        // time. All three callbacks clear rewardObj, so one loaded ad is shown once and a new one
        // must be loaded.
        btn1d.setOnClickListener(view -> {
            if (rewardObj != null)
                PubTool.setAD_Reward_show(this, rewardObj,
                        () -> {
                            this.rewardObj = null;
                            setNoAdDeadlineTime(
                                    PubTool.getLastSecUsePool(
                                            PubTool.addDaysUsePool(
                                                    getMaxWithNowTime(new Date(getNoAdDeadlineTime())),
                                                    1
                                            )
                                    ).getTime()
                            );
                        }
                        , () -> {
                            this.rewardObj = null;
                        }
                        , () -> {
                            this.rewardObj = null;
                        });
            else {
                android.widget.Toast.makeText(this, R.string.please_try_again_later, android.widget.Toast.LENGTH_SHORT).show();
                doUpdateInTimerFlag.set(true);
            }
        });
        // Each buy button passes its cached details; the buttons stay disabled until the price
        // query fills them.
        btn1.setOnClickListener(view -> {
            doBuyClick(skuDetails1);
        });
        btn2.setOnClickListener(view -> {
            doBuyClick(skuDetails2);
        });
        btn3.setOnClickListener(view -> {
            doBuyClick(skuDetails3);
        });
        btn_sf_1.setOnClickListener(view -> {
            doBuyClick(skuDetails_sf_1);
        });
        // Tapping any status label seven times, with gaps of at most three seconds, opens a code
        // dialog. A gap over 3000 ms restarts the count at 1, and every quick tap after the
        // seventh opens another dialog.
        View.OnClickListener onClickToInputCode = view -> {
            try {
                long now = System.currentTimeMillis();
                if (now - statusLastClickTime > 3000) statusContinuousClickCount = 1;
                else statusContinuousClickCount++;
                statusLastClickTime = now;
                if (statusContinuousClickCount >= 7) {
                    new DialogInputText(this, getString(R.string.please_enter_the_function_code), "") {
                        @Override
                        protected void OnTextInputDone(String input) {
                            super.OnTextInputDone(input);
                            try {
                                // Builds a per-day value from fields 1 and 2 of today's date as
                                // returned by getYearMonthDayUsePool, as ymd[1] + 1 plus ymd[2] *
                                // 100, so the accepted input changes from day to day.
                                int[] ymd = PubTool.getYearMonthDayUsePool(PubTool.getTodayNoTimeUsePool());
                                long day = (long) (ymd[1] + 1) + (long) ymd[2] * 100;
                                // The input is split on every non-digit, keeping empty pieces, so
                                // the numbers must be separated by single non-digit characters;
                                // fewer than four pieces or an empty piece throws and ends in the
                                // invalid-input toast below.
                                String[] arr = input.split("\\D", -1);
                                // The first three numbers are XORed with the day value before
                                // comparison; the fourth is used as typed.
                                long s1 = Long.parseLong(arr[0]) ^ day;
                                long s2 = Long.parseLong(arr[1]) ^ day;
                                long s3 = Long.parseLong(arr[2]) ^ day;
                                long big8246 = 8270L;
                                long ss1 = Long.parseLong(arr[3]);
                                long ss2878 = 2878L;
                                long ss1566 = 1566L;
                                long ss4185 = 4185L;
                                long ss2927 = 2927L;

                                long ss7946 = 7946L;
                                long ss7003 = 7003L;

                                // At least one of the three day-adjusted numbers must equal the
                                // fixed check value; the fourth number then picks which deadline
                                // is set and for how many years from the date given by
                                // getDateNoTimeUsePool(1).
                                if (s1 == big8246 || s2 == big8246 || s3 == big8246) {
                                    if (ss1 == ss2878) {
                                        // The deadline is replaced outright rather than extended
                                        // from the current one; the four no-ad choices give 1, 2,
                                        // 3 or 10 years.
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 1);
                                        long time = date.getTime();
                                        setNoAdDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    } else if (ss1 == ss1566) {
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 2);
                                        long time = date.getTime();
                                        setNoAdDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    } else if (ss1 == ss4185) {
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 3);
                                        long time = date.getTime();
                                        setNoAdDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    } else if (ss1 == ss2927) {
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 10);
                                        long time = date.getTime();
                                        setNoAdDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);

                                    } else if (ss1 == ss7946) {
                                        // The last two choices set the feature-unlock deadline
                                        // instead, for 1 or 3 years.
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 1);
                                        long time = date.getTime();
                                        setSpecificFeaturesDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    } else if (ss1 == ss7003) {
                                        Date date = PubTool.addYearsUsePool(PubTool.getDateNoTimeUsePool(1), 3);
                                        long time = date.getTime();
                                        setSpecificFeaturesDeadlineTime(time);
                                        android.widget.Toast.makeText(ActivityVip.this, getString(R.string.done), android.widget.Toast.LENGTH_SHORT).show();
                                        doUpdateInTimerFlag.set(true);
                                    } else {
                                        android.widget.Toast.makeText(ActivityVip.this, R.string.input_error, android.widget.Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                    android.widget.Toast.makeText(ActivityVip.this, R.string.input_error, android.widget.Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // Reached on any parse failure or missing piece, and reported as
                                // invalid input rather than a wrong code.
                                PubTool.handleException(e);
                                android.widget.Toast.makeText(ActivityVip.this, R.string.invalid_input, android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                            .show();
                }
            } catch (Exception e) {
                // Guards the tap counting itself, including building the dialog.
                PubTool.handleException(e);
            }
        };
        tvStatus.setOnClickListener(onClickToInputCode);
        tvStatusContent.setOnClickListener(onClickToInputCode);
        tvStatusContent_sf.setOnClickListener(onClickToInputCode);

        // Flips the stored sync setting from the checkbox's current state. update() re-reads the
        // checkbox from getAutoSyncWithGDrive(), so the box falls back to whatever the getter
        // returns if the setter did not keep the value.
        btnSync.setOnClickListener(view -> {
            boolean isAuto = !cbSync.isChecked();
            setAutoSyncWithGDrive(isAuto);
            cbSync.setChecked(isAuto);
            doUpdateInTimerFlag.set(true);
        });

        // The info text gets the v2 Drive file name in place of its ### placeholder.
        tvInfo.setText(
                getString(R.string.vip_info_____).replace("###", getSyncFileName(this, true))
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publib_menu_2, menu);
        // Returning true keeps the inflated menu, including the refresh item handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow goes through onBackPressed, so the unsynced-period warning
        // applies to it as well.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (id == R.id.publib_menu_2_refresh) {
            // Refresh only requests an update; the timer runs it within about a second, subject to
            // the three-second throttle.
            doUpdateInTimerFlag.set(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Worker thread with a cooperative stop flag: cancel() only clears keepRun and the run loop
     * polls it, so a cancelled thread can still sleep up to one second before it exits.
     */
    private class SubThread extends Thread {
        private boolean keepRun = true;

        boolean getCanceled() {

            return !keepRun;

        }

        void cancel() {

            keepRun = false;

        }

    }

    /**
     * The timer thread currently running; onResume replaces it and onPause cancels it.
     */
    private SubThread currentSubThread = null;

    /**
     * Every timer thread holds this lock for its whole loop, so a thread started in onResume waits
     * until the cancelled one has left its loop and never runs alongside it.
     */
    private Object lockObj = new Object();

    /**
     * True between onStart and onStop; toasts from async callbacks are shown only in that window.
     */
    private boolean isBetweenStartStop = false;
    /**
     * Tap count and time of the last tap for the hidden code dialog.
     */
    private int statusContinuousClickCount = 0;
    private long statusLastClickTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Requests an update on every resume, so returning from the purchase flow or the
            // sign-in screen also refreshes.
            doUpdateInTimerFlag.set(true);//初次進入

            // A thread left from a resume without a matching pause is stopped before the new one
            // starts.
            if (currentSubThread != null && !currentSubThread.getCanceled()) {

                currentSubThread.cancel();

                Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());

            }

            // Each pass of the outer loop is 60 one-second ticks; after each pass it re-raises the
            // flag while the pending-purchase warning is visible, so pending purchases are
            // rechecked about once a minute.
            currentSubThread = new SubThread() {
                @Override
                public void run() {

                    super.run();

                    try {

                        synchronized (lockObj) {

                            while (true) {

                                for (int i = 0; i < 60; i++) {

                                    if (getCanceled()) {

                                        break;

                                    }
                                    // The flag is only read on this thread; the UI task clears it,
                                    // so several ticks may post tasks but only one of them calls
                                    // update().
                                    if (doUpdateInTimerFlag.get()) {
                                        runOnUiThread(
                                                () -> {

                                                    try {

                                                        // Cancellation is checked again on the UI thread
                                                        // because the task may run after onPause has
                                                        // cancelled the thread.
                                                        if (getCanceled()) return;

                                                        long now = System.currentTimeMillis();

                                                        // Throttle of 3000 ms between updates; a request
                                                        // that arrives sooner stays set and is retried on
                                                        // later ticks, so a refresh one second after an
                                                        // update waits about two more ticks.
                                                        if (now - comsumeUpdateTime > 3000) {

                                                            // The flag is cleared before update() runs, so any
                                                            // request raised during the update is kept for the
                                                            // next run.
                                                            if (doUpdateInTimerFlag.compareAndSet(true, false)) {

                                                                comsumeUpdateTime = now;

                                                                update();

                                                            }

                                                        }

                                                    } catch (Exception e) {

                                                        PubTool.handleException(e);

                                                    }

                                                }
                                        );


                                    }

                                    Thread.sleep(1000);

                                }

                                // Leaves the outer loop, releasing lockObj for the next thread.
                                if (getCanceled()) break;

                                runOnUiThread(
                                        () -> {

                                            try {

                                                if (getCanceled()) return;

                                                // Visibility of the warning button carries the
                                                // pending state from billingClientStartConn to this
                                                // thread.
                                                if (btnPendingWarm.getVisibility() == View.VISIBLE) {

                                                    doUpdateInTimerFlag.set(true);

                                                }

                                            } catch (Exception e) {

                                                PubTool.handleException(e);

                                            }

                                        }
                                );

                            }

                        }

                    } catch (Exception e) {

                        // An interrupt during sleep ends the thread here.
                        PubTool.handleException(e);

                    }

                }
            };

            currentSubThread.start();

        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the timer means no new update() starts while paused; async callbacks already in
        // flight still finish.
        if (currentSubThread != null && !currentSubThread.getCanceled()) {

            currentSubThread.cancel();

            Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set on start so callbacks can tell whether a toast would be visible.
        isBetweenStartStop = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isBetweenStartStop = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The billing connection lives only as long as this activity.
        if (billingClient != null) {

            billingClient.endConnection();
            billingClient = null;

        }
    }

    /**
     * Loaded rewarded ad, kept as an opaque object from PubTool; null means none is ready, and it
     * is cleared after each show.
     */
    private Object rewardObj = null;

    /**
     * Result of a purchase flow started in doBuyClick. The purchases themselves are not handled
     * here: raising the flag makes the next update() query and consume them through
     * billingClientStartConn, and this method only reports cancel and error codes.
     */
    @Override
    public void onPurchasesUpdated(
            com.android.billingclient.api.BillingResult billingResult,
            List<com.android.billingclient.api.Purchase> purchases) {

        try {

            doUpdateInTimerFlag.set(true);

            // An OK code with a null list falls to the final branch and is reported as an error.
            if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null) {

                Log.d("SuperBear", "onPurchasesUpdated():OK");

            } else if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.

                if (isBetweenStartStop)
                    android.widget.Toast.makeText(this, getString(R.string.cancelled), android.widget.Toast.LENGTH_SHORT).show();

                Log.d("SuperBear", "onPurchasesUpdated():USER_CANCELED");

            } else {
                // Handle any other error codes.

                if (isBetweenStartStop)
                    android.widget.Toast.makeText(this, getString(R.string.error) + " (#" + billingResult.getResponseCode() + ") " + billingResult.getDebugMessage(), android.widget.Toast.LENGTH_SHORT).show();
                Log.d("SuperBear", "onPurchasesUpdated():OTHER ERROR," + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

            }

        } catch (Exception e) {

            PubTool.handleException(e);

        }

    }

    /**
     * Time the timer last started update(), used for the 3000 ms throttle.
     */
    private long comsumeUpdateTime = 0;

    /**
     * Starts the Play purchase flow for the given product; a null argument does nothing.
     */
    private void doBuyClick(com.android.billingclient.api.SkuDetails skuDetails) {
        if (skuDetails != null) {
            com.android.billingclient.api.BillingFlowParams billingFlowParams =
                    com.android.billingclient.api.BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            com.android.billingclient.api.BillingResult result = billingClient.launchBillingFlow(this, billingFlowParams);
            // Only a failure to launch is reported here; the outcome of the flow arrives in
            // onPurchasesUpdated.
            if (result.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK)
                android.widget.Toast.makeText(this, getString(R.string.error) +
                        " (#" + result.getResponseCode() + "):" + result.getDebugMessage(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refresh chain run on the UI thread by the timer. It shows the busy state, then either asks
     * for Google sign-in or checks the network, reconciles with Drive, connects billing, and
     * finally renders the status lines and prices. Each reported failure leaves btnBlock and
     * btnError visible and stops the chain.
     */
    private void update() {
        try {

            Log.d("SuperBear", "update()...");

            PubTool.setAD(this, 3, vgAd, getNoAdDeadlineTime(), true);//更新廣告

            pb.setVisibility(View.VISIBLE);
            btnBlock.setVisibility(View.VISIBLE);
            btnError.setVisibility(View.GONE);

            // The checkbox mirrors the stored setting on every update, undoing any change the
            // setter did not keep.
            cbSync.setChecked(getAutoSyncWithGDrive());

            // Sign-in must come first because saveCompareToGDrive needs account; the sign-in
            // result arrives in onActivityResult, which raises the flag so this runs again.
            if (getAutoSyncWithGDrive() && account == null) {
                //若未登入
                requestLogin();
                Log.d("SuperBear", "要求登入");
            } else {

                isInternetWorking((ok, info, obj) -> {

                    // No network: the spinner stops and the error button is shown behind the
                    // blocking view.
                    if (!ok) {

                        pb.setVisibility(View.GONE);
                        btnBlock.setVisibility(View.VISIBLE);
                        btnError.setVisibility(View.VISIBLE);

                    } else {

                        // First reconciliation: o3 and o4 are the merged no-ad and feature
                        // deadlines, and with sync off they are simply the local values.
                        saveCompareToGDrive(getNoAdDeadlineTime(), getSpecificFeaturesDeadlineTime(),
                                (o1, o2, o3, o4) -> {

                                    try {

                                        if (o1) {

                                            // The merged values are applied only when o1 is true;
                                            // a failed Drive step leaves local deadlines as they
                                            // were.
                                            setNoAdDeadlineTime(o3);

                                            PubTool.setAD(ActivityVip.this, 3, vgAd, getNoAdDeadlineTime(), true);//更新廣告

                                            setSpecificFeaturesDeadlineTime(o4);

                                            // Built once and reused; enablePendingPurchases lets
                                            // purchases awaiting payment come back with PENDING
                                            // state, which handlePurchase reports.
                                            if (billingClient == null)
                                                billingClient = com.android.billingclient.api.BillingClient
                                                        .newBuilder(this)
                                                        .enablePendingPurchases()
                                                        .setListener((com.android.billingclient.api.PurchasesUpdatedListener) this)
                                                        .build();

                                            // This block runs only after billing has consumed open
                                            // purchases and merged history, so the status reflects
                                            // them.
                                            billingClientStartConn(() -> {

                                                try {

                                                    // A deadline before now, including a stored 0, shows
                                                    // the unpaid state in black; a future one shows its
                                                    // end date in blue.
                                                    Date dtNoAd = new Date(getNoAdDeadlineTime());
                                                    if (dtNoAd.getTime() < System.currentTimeMillis()) {
                                                        tvStatusContent.setText("• " + getString(R.string.ad_is_working));
                                                        tvStatusContent.setTextColor(Color.BLACK);
                                                    } else {
                                                        tvStatusContent.setText("• " + getString(R.string.no_ads) + " (" + getString(R.string.end) + "：" +
                                                                PubTool.getDateTimeString(this, PubTool.getNoTimeUsePool(dtNoAd), 3) + ")");
                                                        tvStatusContent.setTextColor(Color.BLUE);
                                                    }

                                                    Date dtSpecific = new Date(getSpecificFeaturesDeadlineTime());
                                                    if (dtSpecific.getTime() < System.currentTimeMillis()) {
                                                        tvStatusContent_sf.setText("• " + getString(R.string.specific_features_disabled));
                                                        tvStatusContent_sf.setTextColor(Color.BLACK);
                                                    } else {
                                                        tvStatusContent_sf.setText("• " + getString(R.string.specific_features_enabled) + " (" + getString(R.string.end) + "：" +
                                                                PubTool.getDateTimeString(this, PubTool.getNoTimeUsePool(dtSpecific), 3) + ")");
                                                        tvStatusContent_sf.setTextColor(Color.BLUE);
                                                    }

                                                    // Offer end dates count from the later of now and
                                                    // the current deadline, matching how handlePurchase
                                                    // extends it. With an ad-free deadline six months
                                                    // ahead, the one-year card shows an end about
                                                    // eighteen months from now.
                                                    Date dtCombine = getMaxWithNowTime(dtNoAd);
                                                    Date dtCombine_sf = getMaxWithNowTime(dtSpecific);

                                                    tv1.setText(getString(R.string.no_ads_for_one_year) + "\n" +
                                                            "(" + getString(R.string.end) + "：" +
                                                            PubTool.getDateTimeString(this, PubTool.addYearsUsePool(dtCombine, 1), 3) + ")");
                                                    tv2.setText(getString(R.string.no_ads_for_two_years) + "\n" +
                                                            "(" + getString(R.string.end) + "：" +
                                                            PubTool.getDateTimeString(this, PubTool.addYearsUsePool(dtCombine, 2), 3) + ")");
                                                    tv3.setText(getString(R.string.no_ads_for_three_years) + "\n" +
                                                            "(" + getString(R.string.end) + "：" +
                                                            PubTool.getDateTimeString(this, PubTool.addYearsUsePool(dtCombine, 3), 3) + ")");

                                                    tv_sf_1.setText(getString(R.string.specific_features_for_one_year) + "\n" +
                                                            "(" + getString(R.string.end) + "：" +
                                                            PubTool.getDateTimeString(this, PubTool.addYearsUsePool(dtCombine_sf, 1), 3) + ")");

                                                    List<String> skuList = new ArrayList<>();
                                                    skuList.add(NO_AD_1_YEAR);
                                                    skuList.add(NO_AD_2_YEAR);
                                                    skuList.add(NO_AD_3_YEAR);
                                                    skuList.add(SPECIFIC_FEATURES_1_YEAR);
                                                    SkuDetailsParams.Builder skuParams =
                                                            SkuDetailsParams.newBuilder();
                                                    skuParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                                                    // Cards are reset before the query so a failed query
                                                    // leaves no stale price or enabled button; the
                                                    // 3-year card stays visible with a dash.
                                                    pb.setVisibility(View.VISIBLE);
                                                    btnBlock.setVisibility(View.VISIBLE);
                                                    btnError.setVisibility(View.GONE);
                                                    tv1_a.setText("$－");
                                                    btn1.setEnabled(false);
                                                    cv1.setVisibility(View.GONE);
                                                    tv2_a.setText("$－");
                                                    btn2.setEnabled(false);
                                                    cv2.setVisibility(View.GONE);
                                                    tv3_a.setText("$－");
                                                    btn3.setEnabled(false);
                                                    cv3.setVisibility(View.VISIBLE);

                                                    tv_sf_1_a.setText("$－");
                                                    btn_sf_1.setEnabled(false);
                                                    cv_sf_1.setVisibility(View.GONE);

                                                    billingClient.querySkuDetailsAsync(skuParams.build(),
                                                            (billingResult, skuDetailsList) -> {
                                                                try {

                                                                    // Only OK fills prices; every other code shows the
                                                                    // error state and skips startSetReward.
                                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                                                        if (skuDetailsList != null) {
                                                                            // Results are matched by product id; the
                                                                            // feature-unlock result is dropped unless
                                                                            // getSpecificFeaturesEnabled() is true, so its card
                                                                            // stays hidden.
                                                                            for (SkuDetails skuDetail : skuDetailsList) {
                                                                                String skuStr = skuDetail.getSku();
                                                                                String price = skuDetail.getPrice();
                                                                                if (NO_AD_1_YEAR.equals(skuStr)) {
                                                                                    skuDetails1 = skuDetail;
                                                                                    tv1_a.setText(price);
                                                                                    btn1.setEnabled(true);
                                                                                    cv1.setVisibility(View.VISIBLE);
                                                                                } else if (NO_AD_2_YEAR.equals(skuStr)) {
                                                                                    skuDetails2 = skuDetail;
                                                                                    tv2_a.setText(price);
                                                                                    btn2.setEnabled(true);
                                                                                    cv2.setVisibility(View.VISIBLE);
                                                                                } else if (NO_AD_3_YEAR.equals(skuStr)) {
                                                                                    skuDetails3 = skuDetail;
                                                                                    tv3_a.setText(price);
                                                                                    btn3.setEnabled(true);
                                                                                    cv3.setVisibility(View.VISIBLE);
                                                                                } else if (SPECIFIC_FEATURES_1_YEAR.equals(skuStr) &&
                                                                                        getSpecificFeaturesEnabled()
                                                                                ) {
                                                                                    skuDetails_sf_1 = skuDetail;
                                                                                    tv_sf_1_a.setText(price);
                                                                                    btn_sf_1.setEnabled(true);
                                                                                    cv_sf_1.setVisibility(View.VISIBLE);
                                                                                }
                                                                            }
                                                                        }

                                                                        pb.setVisibility(View.GONE);
                                                                        btnBlock.setVisibility(View.GONE);
                                                                        btnError.setVisibility(View.GONE);

                                                                        // The one-day reward offer is set up only after
                                                                        // prices loaded successfully.
                                                                        startSetReward();

                                                                    } else {

                                                                        pb.setVisibility(View.GONE);
                                                                        btnBlock.setVisibility(View.VISIBLE);
                                                                        btnError.setVisibility(View.VISIBLE);

                                                                    }

                                                                } catch (Exception e) {

                                                                    PubTool.handleException(e);

                                                                }
                                                            }
                                                    );

                                                } catch (Exception e) {

                                                    PubTool.handleException(e);

                                                }


                                            });

                                        } else {

                                            pb.setVisibility(View.GONE);
                                            btnBlock.setVisibility(View.VISIBLE);
                                            btnError.setVisibility(View.VISIBLE);

                                            if (isBetweenStartStop)
                                                android.widget.Toast.makeText(
                                                        ActivityVip.this, getString(R.string.error) + ":" + o2, Toast.LENGTH_LONG)
                                                        .show();
                                            // o2 carries the Drive error text from
                                            // saveCompareToGDrive.
                                            Log.d("SuperBear", "update().saveCompareToServer().error:" + o2);

                                        }

                                    } catch (Exception e) {

                                        PubTool.handleException(e);

                                    }

                                }
                        );

                    }

                });

            }

        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }

    /**
     * Connects the billing client and, on success, consumes open purchases, rebuilds deadlines
     * from purchase history and reconciles with Drive, calling doNext only if every step succeeds.
     * A failure at any step shows the error state and doNext is not called.
     */
    private void billingClientStartConn(IDoNext doNext) {
        try {

            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    try {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // The BillingClient is ready. You can query purchases here.
                            Purchase.PurchasesResult purchasesResult =
                                    billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                // o3 from handlePurchaseList is a Boolean telling whether any
                                // purchase is pending; it drives the warning button that the timer
                                // re-polls on.
                                handlePurchaseList(purchasesResult.getPurchasesList(), (o1, o2, o3) -> {

                                    try {

                                        if (o1) {

                                            btnPendingWarm.setVisibility((Boolean) o3 ? View.VISIBLE : View.GONE);

                                            // History includes items already consumed, so earlier
                                            // purchases can restore deadlines that are not stored
                                            // locally; each record can only raise the deadlines,
                                            // never lower them.
                                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult1, purchaseHistoryRecords) -> {
                                                        try {
                                                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                                                if (purchaseHistoryRecords != null && purchaseHistoryRecords.size() > 0) {

                                                                    // Starts from the stored deadlines, which already
                                                                    // include anything just consumed above.
                                                                    long noAdMax = getNoAdDeadlineTime();
                                                                    long p_noAdMax = getSpecificFeaturesDeadlineTime();

                                                                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecords) {
                                                                        Log.d("SuperBear", "PurchaseHistoryRecord " +
                                                                                "for each current :" +
                                                                                purchase.toString());

                                                                        // Two sources per record, each kept only if it is
                                                                        // later: a developer payload whose part before the
                                                                        // first ';' is a deadline, then the original JSON.
                                                                        // With acknowledged set, a 2-year record bought at
                                                                        // time T gives T plus two years, passed through
                                                                        // getLastSecUsePool.
                                                                        if (NO_AD_1_YEAR.equals(purchase.getSku())) {
                                                                            long maxDeadline = getDeadlineTimeFromPayload(purchase, noAdMax);//嘗試從透傳參數取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                            maxDeadline = getDeadlineTimeFromJSON(purchase, 1, noAdMax);//嘗試從JSON取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                        } else if (NO_AD_2_YEAR.equals(purchase.getSku())) {
                                                                            long maxDeadline = getDeadlineTimeFromPayload(purchase, noAdMax);//嘗試從透傳參數取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                            maxDeadline = getDeadlineTimeFromJSON(purchase, 2, noAdMax);//嘗試從JSON取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                        } else if (NO_AD_3_YEAR.equals(purchase.getSku())) {
                                                                            long maxDeadline = getDeadlineTimeFromPayload(purchase, noAdMax);//嘗試從透傳參數取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                            maxDeadline = getDeadlineTimeFromJSON(purchase, 3, noAdMax);//嘗試從JSON取
                                                                            noAdMax = Math.max(noAdMax, maxDeadline);
                                                                        } else if (SPECIFIC_FEATURES_1_YEAR.equals(purchase.getSku())) {
                                                                            long maxDeadline = getDeadlineTimeFromPayload(purchase, p_noAdMax);//嘗試從透傳參數取
                                                                            p_noAdMax = Math.max(p_noAdMax, maxDeadline);
                                                                            maxDeadline = getDeadlineTimeFromJSON(purchase, 1, p_noAdMax);//嘗試從JSON取
                                                                            p_noAdMax = Math.max(p_noAdMax, maxDeadline);
                                                                        }

                                                                    }

                                                                    // Written back only when history is non-empty; an
                                                                    // empty history leaves the deadlines untouched.
                                                                    setNoAdDeadlineTime(noAdMax);
                                                                    setSpecificFeaturesDeadlineTime(p_noAdMax);

                                                                    PubTool.setAD(ActivityVip.this, 3, vgAd, getNoAdDeadlineTime(), true);//更新廣告

                                                                }

                                                                // Second reconciliation, so deadlines raised by
                                                                // consumed purchases or history reach Drive before
                                                                // the status is drawn.
                                                                saveCompareToGDrive(getNoAdDeadlineTime(), getSpecificFeaturesDeadlineTime(), (o1_1, o2_1, o3_1, o4_1) -> {

                                                                    try {

                                                                        if (o1_1) {

                                                                            setNoAdDeadlineTime(o3_1);
                                                                            PubTool.setAD(ActivityVip.this, 3, vgAd, getNoAdDeadlineTime(), true);//更新廣告

                                                                            setSpecificFeaturesDeadlineTime(o4_1);

                                                                            pb.setVisibility(View.GONE);
                                                                            btnBlock.setVisibility(View.GONE);
                                                                            btnError.setVisibility(View.GONE);

                                                                            // Continues with the status and price rendering in
                                                                            // update().
                                                                            if (doNext != null) doNext.work();

                                                                        } else {

                                                                            pb.setVisibility(View.GONE);
                                                                            btnBlock.setVisibility(View.VISIBLE);
                                                                            btnError.setVisibility(View.VISIBLE);
                                                                            if (isBetweenStartStop)
                                                                                android.widget.Toast.makeText(
                                                                                        ActivityVip.this, getString(R.string.error) + ":" + o2_1, Toast.LENGTH_LONG)
                                                                                        .show();
                                                                            Log.d("SuperBear", "update().saveCompareToServer().error:" + o2_1);

                                                                        }

                                                                    } catch (Exception e) {

                                                                        PubTool.handleException(e);

                                                                    }

                                                                });

                                                            } else {

                                                                pb.setVisibility(View.GONE);
                                                                btnBlock.setVisibility(View.VISIBLE);
                                                                btnError.setVisibility(View.VISIBLE);
                                                                if (isBetweenStartStop)
                                                                    android.widget.Toast.makeText(ActivityVip.this, getString(R.string.error) + " (#" + billingResult1.getResponseCode() + ") " + billingResult1.getDebugMessage(), android.widget.Toast.LENGTH_LONG).show();
                                                                Log.d("SuperBear", "billingClient.queryPurchaseHistoryAsync():回應失敗,code=" + billingResult1.getResponseCode());

                                                            }

                                                        } catch (Exception e) {

                                                            PubTool.handleException(e);

                                                        }

                                                    }
                                            );

                                        } else {

                                            // At least one consume failed; o2 joins the failure
                                            // texts, each ending in ';'.
                                            if (isBetweenStartStop)
                                                android.widget.Toast.makeText(ActivityVip.this, getString(R.string.error) + ":" + o2, android.widget.Toast.LENGTH_SHORT).show();
                                            Log.d("SuperBear", getString(R.string.error) + ":" + o2);

                                            pb.setVisibility(View.GONE);
                                            btnBlock.setVisibility(View.VISIBLE);
                                            btnError.setVisibility(View.VISIBLE);

                                        }

                                    } catch (Exception e) {

                                        PubTool.handleException(e);

                                    }

                                });

                            } else {

                                // The cached purchase query failed, so history and prices are not
                                // requested.
                                if (isBetweenStartStop)
                                    android.widget.Toast.makeText(ActivityVip.this, getString(R.string.error) + " (#" + purchasesResult.getBillingResult().getResponseCode() + ") " + purchasesResult.getBillingResult().getDebugMessage(), android.widget.Toast.LENGTH_SHORT).show();
                                pb.setVisibility(View.GONE);
                                btnBlock.setVisibility(View.VISIBLE);
                                btnError.setVisibility(View.VISIBLE);

                            }

                        } else {

                            // Setup failed; the next requested update calls startConnection again.
                            if (isBetweenStartStop)
                                android.widget.Toast.makeText(ActivityVip.this, getString(R.string.error) + " (#" + billingResult.getResponseCode() + ") " + billingResult.getDebugMessage(), android.widget.Toast.LENGTH_SHORT).show();
                            pb.setVisibility(View.GONE);
                            btnBlock.setVisibility(View.VISIBLE);
                            btnError.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {

                        PubTool.handleException(e);

                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnect on the next timer-driven update.

                    try {

                        // Disconnection only requests an update; it does not show the error state.
                        doUpdateInTimerFlag.set(true);

                    } catch (Exception e) {

                        PubTool.handleException(e);

                    }

                }
            });

        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }

    /**
     * Runs handlePurchase on each purchase and gathers their callbacks with a countdown. doNext
     * fires once the last callback arrives, with ok only if all were ok, the failure texts joined,
     * and whether any was pending. A null or empty list reports success at once.
     */
    private void handlePurchaseList(List<Purchase> purchaseList, IDoNextWithResult doNext) {
        try {
            if (purchaseList != null && purchaseList.size() > 0) {
                IDoNextWithResult nextToOneItem = new IDoNextWithResult() {
                    // Outstanding callbacks: three purchases with one failed consume of code 6
                    // count down 3, 2, 1, 0, and doNext then gets false, the text "(#6) " plus the
                    // debug message and ';', and the pending flag.
                    private final AtomicInteger count = new AtomicInteger(purchaseList.size());
                    private boolean isAllOk = true;//內部變數(只能在本方法內用)較安全
                    private String allInfo = "";//內部變數(只能在本方法內用)較安全
                    boolean hasAnyPending = false;

                    @Override
                    public void work(boolean ok, String info, Object obj) {
                        try {

                            if (!ok) {

                                isAllOk = false;
                                allInfo += info + ";";

                            }

                            count.getAndDecrement();//先減後取
                            // Every callback from handlePurchase passes a Boolean here, so the
                            // cast holds for the shown callers.
                            if ((Boolean) obj) hasAnyPending = true;

                            // Some callbacks come synchronously from handlePurchase and others
                            // later from consumeAsync; the completion check follows each one.
                            if (count.get() == 0 && doNext != null)
                                doNext.work(isAllOk, allInfo, hasAnyPending);

                        } catch (Exception e) {

                            PubTool.handleException(e);

                        }
                    }
                };
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase, nextToOneItem);
                }
            } else {
                // Nothing to consume: reports success with no pending item.
                if (doNext != null) doNext.work(true, "", false);
            }
        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }

    /**
     * True only for the four product ids of this screen; any other purchase is skipped without
     * touching the deadlines.
     */
    private boolean isSkuMatch(Purchase purchase) {

        if (NO_AD_1_YEAR.equals(purchase.getSku())) {
            return true;
        } else if (NO_AD_2_YEAR.equals(purchase.getSku())) {
            return true;
        } else if (NO_AD_3_YEAR.equals(purchase.getSku())) {
            return true;
        } else if (SPECIFIC_FEATURES_1_YEAR.equals(purchase.getSku())) {
            return true;
        } else {

            return false;

        }

    }

    /**
     * Consumes a purchased item that is not acknowledged and extends the matching deadline once
     * the consume succeeds. A pending item is reported as pending; an acknowledged, other-state or
     * foreign item reports success at once. On the normal paths doNext is called once per
     * purchase, either here or from the consume callback.
     */
    private void handlePurchase(Purchase purchase, IDoNextWithResult doNext) {
        try {

            if (isSkuMatch(purchase)) {

                boolean isOk = false;
                boolean isPending = false;

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // An acknowledged purchase is skipped; its time reaches the deadline through
                    // the history step instead.
                    if (!purchase.isAcknowledged()) {

                        // The base is the latest of now, the stored deadline and the purchase
                        // time. With a deadline already past and a purchase made just now, a
                        // 1-year item gives about now plus one year.
                        long noAdMax = getMaxWithNowTime(
                                new Date(getNoAdDeadlineTime()))
                                .getTime();
                        long p_noAdMax = getMaxWithNowTime(
                                new Date(getSpecificFeaturesDeadlineTime()))
                                .getTime();

                        noAdMax = Math.max(noAdMax, purchase.getPurchaseTime());
                        p_noAdMax = Math.max(p_noAdMax, purchase.getPurchaseTime());

                        long now = System.currentTimeMillis();
                        // Both bases are computed but only the one matching the product changes;
                        // isAd picks which deadline the callback writes.
                        boolean isAd = true;
                        if (NO_AD_1_YEAR.equals(purchase.getSku())) {
                            noAdMax = PubTool.addYearsUsePool(new Date(noAdMax), 1).getTime();
                        } else if (NO_AD_2_YEAR.equals(purchase.getSku())) {
                            noAdMax = PubTool.addYearsUsePool(new Date(noAdMax), 2).getTime();
                        } else if (NO_AD_3_YEAR.equals(purchase.getSku())) {
                            noAdMax = PubTool.addYearsUsePool(new Date(noAdMax), 3).getTime();
                        } else if (SPECIFIC_FEATURES_1_YEAR.equals(purchase.getSku())) {
                            p_noAdMax = PubTool.addYearsUsePool(new Date(p_noAdMax), 1).getTime();
                            isAd = false;
                        }

                        // Consuming lets the same product be bought again; the deadline is written
                        // only after Play confirms the consume.
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        Log.d("SuperBear", "呼叫:billingClient.consumeAsync()..." + purchase.getSku());

                        long fNoAdMax = noAdMax;
                        long final_p_noAdMax = p_noAdMax;

                        final boolean isAd_ = isAd;

                        // The value is fixed before the async call, so the callback writes what
                        // was computed from the deadlines at this moment.
                        final long willUpdateToTime =
                                isAd_ ? fNoAdMax : final_p_noAdMax;

                        billingClient.consumeAsync(consumeParams,
                                (billingResult, outToken) -> {
                                    try {

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            // Handle the success of the consume operation.
                                            Log.d("SuperBear", purchase.getSku() + " ConsumeAsync:OK");

                                            if (isAd_)
                                                setNoAdDeadlineTime(willUpdateToTime);
                                            else
                                                setSpecificFeaturesDeadlineTime(willUpdateToTime);

                                            // No pending flag on a finished consume.
                                            if (doNext != null) doNext.work(true, "", false);

                                        } else {
                                            // Handle error responses.
                                            if (doNext != null)
                                                doNext.work(false, "(#" + billingResult.getResponseCode() + ") " +
                                                        billingResult.getDebugMessage(), false);

                                        }

                                    } catch (Exception e) {

                                        PubTool.handleException(e);

                                    }

                                }
                        );

                        // Here isOk means the consume callback owns the doNext call, not that the
                        // consume succeeded.
                        isOk = true;

                    }

                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                    Log.d("SuperBear", purchase.getSku() + ":PENDING..." + purchase.getOriginalJson());

                    // A pending item is left unconsumed; the warning button and the timer bring it
                    // back about once a minute.
                    isPending = true;
                }

                // Reports for every case not handed to consumeAsync: acknowledged, pending or
                // other states.
                if (doNext != null && !isOk) {

                    doNext.work(true, "", isPending);

                }

            } else {//非本app商品略過

                // Other products are counted as handled so the countdown in handlePurchaseList
                // still reaches zero.
                if (doNext != null) doNext.work(true, "", false);

            }

        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }

    // Google Drive
    private GoogleSignInAccount account;
    /**
     * Recreated on each sync from the current account; it is used only within saveCompareToGDrive.
     */
    private DriveServiceHelper driveServiceHelper;

    /**
     * Stored ad-free deadline in epoch ms; this body returns 0, which the shown checks treat as
     * already expired.
     */
    public long getNoAdDeadlineTime() {

        return 0;

    }

    /**
     * Stored feature-unlock deadline in epoch ms; this body returns 0.
     */
    public long getSpecificFeaturesDeadlineTime() {

        return 0;

    }

    /**
     * Later of now and the given time, used as the starting point for extensions so that expired
     * time is not added on.
     */
    private Date getMaxWithNowTime(Date orgTime) {

        return new Date(Math.max(System.currentTimeMillis(), orgTime.getTime()));

    }

    /**
     * Uses the part before the first ';' of the developer payload as a deadline; a missing payload
     * or one without ';' returns the given value, and a non-number is logged and also returns it.
     * The caller takes the maximum, so a smaller payload value has no effect.
     */
    private long getDeadlineTimeFromPayload(PurchaseHistoryRecord purchase, long orgDeadlineTime) {
        try {

            long maxDeadline = orgDeadlineTime;
            String payload = purchase.getDeveloperPayload();//取得透傳
            if (payload != null && payload.contains(";")) {

                String[] ts = payload.split(";", -1);
                maxDeadline = Long.parseLong(ts[0]);

            }

            return maxDeadline;

        } catch (Exception e) {

            PubTool.handleException(e);

            return orgDeadlineTime;

        }
    }

    /**
     * Gives purchaseTime plus delayType years, passed through getLastSecUsePool, only when the
     * record's JSON has acknowledged set to true; otherwise, or on malformed JSON, it returns the
     * given value.
     */
    private long getDeadlineTimeFromJSON(PurchaseHistoryRecord purchase, int delayType, long orgDeadlineTime) {
        try {

            String originalJSON = purchase.getOriginalJson();
            long deadlineTimeJSON = orgDeadlineTime;
            JSONObject jsonObj = new JSONObject(originalJSON);

            if (jsonObj.optBoolean("acknowledged", false)) {
                // getLong throws if purchaseTime is absent, which lands in the catch and returns
                // the given value.
                long time = jsonObj.getLong("purchaseTime");
                Date date = new Date(time);
                deadlineTimeJSON = PubTool.getLastSecUsePool(PubTool.addYearsUsePool(date, delayType)).getTime();
                Log.d("SuperBear", "getDeadlineTimeFromJSON:" + purchase.getSku() + " , " + date + " , " + new Date(deadlineTimeJSON));
            }

            return deadlineTimeJSON;

        } catch (Exception e) {

            PubTool.handleException("SuperBear", e);

            return orgDeadlineTime;

        }
    }

    /**
     * Runs PubTool.checkNetworkTurnOn on a new thread and reports on the UI thread; an exception
     * leaves done false, giving a failure with "No connection!". obj is always null.
     */
    public void isInternetWorking(IDoNextWithResult doNext) {
        try {

            final AtomicBoolean done = new AtomicBoolean(false);

            new Thread(() -> {
                try {

                    try {

                        done.set(PubTool.checkNetworkTurnOn(ActivityVip.this));

                    } catch (Exception e) {

                        PubTool.handleException(e);

                    } finally {

                        // The report is posted from finally, so doNext runs whether or not the
                        // check threw.
                        runOnUiThread(
                                () -> {

                                    try {

                                        if (doNext != null)
                                            doNext.work(done.get(), done.get() ? "" : "No connection!", null);

                                    } catch (Exception e) {

                                        PubTool.handleException(e);

                                    }

                                }
                        );

                    }

                } catch (Exception e) {

                    PubTool.handleException(e);

                }

            }).start();

        } catch (Exception e) {

            PubTool.handleException(e);

        }
    }

    /**
     * Stored sync setting; this body returns false, so saveCompareToGDrive passes local values
     * straight through and no sign-in is requested.
     */
    public boolean getAutoSyncWithGDrive() {

        return false;

    }

    /**
     * Called by the sync button and after a failed sign-in; this body keeps nothing.
     */
    public void setAutoSyncWithGDrive(boolean isAuto) {

    }

    /**
     * Every deadline change on this screen goes through this setter and its feature counterpart
     * below.
     */
    public void setNoAdDeadlineTime(long time) {

    }

    public void setSpecificFeaturesDeadlineTime(long time) {

    }

    /**
     * Merges local deadlines with those on Drive and reports the merged pair. The v2 file is
     * rewritten when a local deadline is later than Drive's or when only the old-format file
     * exists; otherwise nothing is written. With sync off the local values pass through unchanged.
     * account must be set when sync is on, which update() arranges by asking for sign-in first.
     */
    private void saveCompareToGDrive(long noAdDeadlineTimeLocal, long specificFeaturesDeadlineTimeLocal, IDoNextWithResult_1 doNext) {
        try {

            if (getAutoSyncWithGDrive()) {

                // Drive access uses the drive.file scope, the same scope asked for at sign-in.
                final GoogleAccountCredential googleAccCredential = GoogleAccountCredential.usingOAuth2(
                        ActivityVip.this,
                        Collections.singleton("https://www.googleapis.com/auth/drive.file")
                );

                googleAccCredential.setSelectedAccount(account.getAccount());

                final Drive googleDriveService = new Drive.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(),
                        googleAccCredential)
                        .setApplicationName(getPackageName())
                        .setRootUrl(PubDataAccess.getConfig_DRIVE_ROOT_URL(ActivityVip.this))
                        .build();

                driveServiceHelper = new DriveServiceHelper(googleDriveService);

                // The listener is bound to this activity, so Tasks drops it when the activity
                // stops; a result after onStop is lost and the busy state stays until the next
                // update.
                driveServiceHelper.queryFiles()
                        .addOnCompleteListener(
                                ActivityVip.this, task -> {

                                    if (task.isSuccessful()) {

                                        FileList fl = task.getResult();
                                        // The no-ad result also folds in the old file's value; the
                                        // feature result reads only field 1 of the v2 file.
                                        ResultGetGDriveDeadLine resultNoAd = getGDriveDeadLine(fl, true);
                                        ResultGetGDriveDeadLine resultSpecific = getGDriveDeadLine(fl, false);

                                        // Merged values are the larger of local and Drive for each
                                        // deadline; with a local value of 0 and Drive holding a
                                        // date, Drive's date wins.
                                        AtomicLong noAdMaxNew = new AtomicLong(
                                                Math.max(noAdDeadlineTimeLocal, resultNoAd.deadline));
                                        AtomicLong specificNewMax = new AtomicLong(
                                                Math.max(specificFeaturesDeadlineTimeLocal, resultSpecific.deadline));

                                        // Drive already holds both maxima, and the old file either
                                        // is absent or already has a v2 file beside it, so no
                                        // upload is needed.
                                        if (resultNoAd.deadline >= noAdMaxNew.get() &&
                                                resultSpecific.deadline >= specificNewMax.get()
                                                && (resultNoAd.fileOldFound == null || resultNoAd.fileNewFound != null)
                                        ) {//雲端的資料已涵蓋

                                            doNext.work(true, "", noAdMaxNew.get(), specificNewMax.get());

                                        } else {//資料需新增並以新格式上傳雲端

                                            // Keeps any extra fields already in the v2 file's
                                            // description, writes fields 0 and 1 with the merged
                                            // deadlines, and encodes the text with the account id
                                            // as key.
                                            String descEncode = putIntoDescAndGetEncode(
                                                    getDescIfNullRetEmpStr(resultNoAd.fileNewFound), account.getId(),
                                                    noAdMaxNew.get(), specificNewMax.get());

                                            // Recreates the file under the v2 name with the
                                            // encoded text as its description. On failure the
                                            // merged values are still passed along, but with ok
                                            // false, so callers show the error state and do not
                                            // apply them.
                                            driveServiceHelper.delAndCreateFile(getSyncFileName(ActivityVip.this, true), descEncode)
                                                    .addOnCompleteListener(ActivityVip.this, task1 -> {
                                                        if (task1.isSuccessful()) {
                                                            doNext.work(true, "", noAdMaxNew.get(), specificNewMax.get());
                                                        } else {
                                                            doNext.work(false, "ERROR:" + (task1.getException() == null ? "" : task1.getException().toString()),
                                                                    noAdMaxNew.get(), specificNewMax.get());
                                                        }
                                                    });

                                        }

                                    } else {
                                        // The file listing failed; local values are returned with
                                        // ok false.
                                        doNext.work(false, "ERROR:" + (task.getException() == null ? "" : task.getException().toString()),
                                                noAdDeadlineTimeLocal, specificFeaturesDeadlineTimeLocal);
                                    }

                                }
                        );

            } else {

                doNext.work(true, "", noAdDeadlineTimeLocal, specificFeaturesDeadlineTimeLocal);

            }


        } catch (Exception e) {

            PubTool.handleException(e);
            // Exceptions, such as a null account while sync is on, report failure with the local
            // values.
            doNext.work(false, "ERROR:" + e.toString(), noAdDeadlineTimeLocal, specificFeaturesDeadlineTimeLocal);

        }
    }

    /**
     * Starts Google sign-in with email and the drive.file scope under request code 0, and clears
     * account so nothing uses an earlier one until onActivityResult sets it.
     */
    private void requestLogin() {

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), 0);
        account = null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 0) {//回授權帳號資訊或取消

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled; on success
                // the stored account lets the next update() reach Drive.
                account = task.getResult(ApiException.class);

                doUpdateInTimerFlag.set(true);

            } catch (ApiException e) {

                boolean showConsole;

                // showConsole is false only when the user cancelled.
                if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    showConsole = true;
                } else {//使用者取消
                    showConsole = false;
                }

                Exception e2 = new Exception("signInResult:failed code=" + e.getStatusCode(), e);

                PubTool.handleException(e2, showConsole);

                // A failed sign-in turns sync off so the next update() goes to the network path
                // instead of asking to sign in again.
                setAutoSyncWithGDrive(false);

                doUpdateInTimerFlag.set(true);

            }

        }

    }

    /**
     * Result of reading the Drive listing: the newest non-trashed v2 and old files, if any, and
     * the deadline parsed from them, 0 when none.
     */
    private class ResultGetGDriveDeadLine {

        File fileNewFound = null;
        File fileOldFound = null;
        long deadline = 0;

    }

    /**
     * Sorts the listing newest first by creation time, picks the newest non-trashed file of each
     * name, decodes each description with the account id as key and splits it on '|'. The old file
     * gives field 0, only for the no-ad deadline; the v2 file gives field 0 for no-ad and field 1
     * for features. Returns the larger value, at least 0.
     */
    private ResultGetGDriveDeadLine getGDriveDeadLine(FileList fl, boolean isNoAd) {
        ResultGetGDriveDeadLine result = new ResultGetGDriveDeadLine();
        if (fl != null) {
            try {

                long oldDeadlineTime = 0,
                        newDeadlineTime = 0;

                // An empty listing leaves both files null and the deadline 0.
                if (fl.getFiles() == null || fl.getFiles().size() == 0)
                    return result;

                //針對多個同名檔於雲端
                Collections.sort(fl.getFiles(), (n1, n2) ->
                        -Long.compare(n1.getCreatedTime().getValue(), n2.getCreatedTime().getValue()));

                for (com.google.api.services.drive.model.File f : fl.getFiles()) {

                    if (!f.getTrashed() && f.getName().equals(getSyncFileName(ActivityVip.this, false))) {

                        result.fileOldFound = f;
                        break;

                    }
                }

                for (com.google.api.services.drive.model.File f : fl.getFiles()) {

                    if (!f.getTrashed() && f.getName().equals(getSyncFileName(ActivityVip.this, true))) {

                        result.fileNewFound = f;
                        break;

                    }
                }

                if (isNoAd) {
                    //資料只存在自己id,若使用不同帳號想一起連線要另設計
                    try {
                        if (result.fileOldFound != null)
                            oldDeadlineTime = Long.parseLong(
                                    PubTool.StringXORer.decode(result.fileOldFound.getDescription(), account.getId()).split("\\|", -1)[0]
                            );
                    } catch (Exception e) {

                        // A description that fails to decode or parse is logged and counts as 0
                        // without hiding the v2 value.
                        PubTool.handleException(e);

                    }
                }

                // The new file keeps the no-ad deadline in field 0 and the specific-features deadline in field 1
                try {
                    if (result.fileNewFound != null)
                        newDeadlineTime = Long.parseLong(
                                PubTool.StringXORer.decode(result.fileNewFound.getDescription(), account.getId()).split("\\|", -1)[isNoAd ? 0 : 1]
                        );
                } catch (Exception e) {

                    PubTool.handleException(e);

                }

                // The outer max keeps a negative parsed value from being reported.
                result.deadline = Math.max(0, Math.max(oldDeadlineTime, newDeadlineTime));
                return result;

            } catch (Exception e) {

                // Any other failure resets the result, so the caller treats Drive as holding
                // nothing.
                PubTool.handleException(e);
                result.deadline = 0;
                result.fileOldFound = null;
                result.fileNewFound = null;

            }

        }
        return result;
    }

    /**
     * Decodes an existing description with the account id, rewrites it with putIntoDesc and
     * encodes the result with the same key; a null or blank input starts from an empty text.
     */
    private static String putIntoDescAndGetEncode(String descEncode, String googlePlusAccountID,
                                                  long noAdDeadline, long normalDeadline) {

        String descDecode = PubTool.StringXORer.encode(
                putIntoDesc(
                        (descEncode == null || descEncode.trim().length() == 0) ? "" :
                                PubTool.StringXORer.decode(descEncode, googlePlusAccountID),
                        noAdDeadline, normalDeadline
                ),
                googlePlusAccountID
        );

        return descDecode;

    }

    /**
     * Builds '|'-terminated text with field 0 set to the ad deadline and field 1 to the other
     * deadline, copying any later fields unchanged. Given "a|b|c|" with 5 and 9 it returns
     * "5|9|c|", and an empty or null desc gives "5|9|".
     */
    private static String putIntoDesc(String desc, long deadLineAdTime, long normalDeadlineTime) {

        String[] items = new String[]{};
        if (desc != null && desc.trim().length() != 0)
            items = desc.split("\\|", -1);

        List<String> ll = new ArrayList<>();
        for (String s : items) ll.add(s);

        // Trailing blank fields are dropped first; otherwise the trailing '|' would add an empty
        // field on each rewrite, turning "5|9|" into "5|9||".
        while (ll.size() > 0 && ll.get(ll.size() - 1).trim().length() == 0)
            ll.remove(ll.size() - 1);

        while (ll.size() < 2) ll.add("");

        String descResultDecode_onlyThisAppSection = "";
        // Ensures at least two fields, so both deadlines are always written even into an empty
        // description.
        for (int i = 0; i < ll.size(); i++) {//判斷其存在則覆蓋否則增加
            descResultDecode_onlyThisAppSection = i == 0 ?
                    descResultDecode_onlyThisAppSection + deadLineAdTime : (
                    i == 1 ? descResultDecode_onlyThisAppSection + normalDeadlineTime :
                            descResultDecode_onlyThisAppSection + ll.get(i));//其餘用以前的(不動)
            descResultDecode_onlyThisAppSection += "|";
        }
        return descResultDecode_onlyThisAppSection;

    }

    /**
     * Continuation with no result, used by billingClientStartConn to resume update().
     */
    private interface IDoNext {
        void work();
    }

    /**
     * Callback of saveCompareToGDrive: ok, error text, then the no-ad and feature deadlines to
     * apply when ok is true.
     */
    public interface IDoNextWithResult_1 {
        void work(boolean ok, String info, long timeFixed, long timeFixed_s);
    }

    /**
     * General callback; obj carries the Boolean pending flag in purchase handling and null from
     * the network check.
     */
    public interface IDoNextWithResult {
        void work(boolean ok, String info, Object obj);
    }

    /**
     * Public static entry to the private putIntoDesc, with the same inputs and result.
     */
    public static String test_putIntoDesc(String desc, long deadLineAdTime, long normalDeadlineTime) {

        return putIntoDesc(desc, deadLineAdTime, normalDeadlineTime);

    }

    /**
     * Update request flag: many places set it and only the timer's UI task clears it. It is atomic
     * because the timer thread reads it while the UI thread writes it.
     */
    final AtomicBoolean doUpdateInTimerFlag = new AtomicBoolean(false);

    /**
     * Sets up the one-day reward card. With no ad held, the card is hidden and disabled and
     * PubTool is asked to load one, and the card appears when the load callback hands over the ad.
     * With an ad already held, the card is shown at once.
     */
    private void startSetReward() {

        Runnable updateDeadTime = () -> {
            Date dtCombine = getMaxWithNowTime(new Date(getNoAdDeadlineTime()));
            // The same base and day count as the reward callback in onCreate, so the end date
            // shown matches what a watched ad grants.
            dtCombine = PubTool.getLastSecUsePool(PubTool.addDaysUsePool(dtCombine, 1));

            tv1d.setText(getString(R.string.no_ads_for_one_day) + "\n" +
                    "(" + getString(R.string.end) + "：" +
                    PubTool.getDateTimeString(this, dtCombine, 3) + ")");
        };

        if (rewardObj == null) {
            cv1d.setVisibility(View.GONE);
            cv1d.setEnabled(false);
            PubTool.setAD_Reward_init(this, (Object o1) -> {

                rewardObj = o1;
                cv1d.setVisibility(View.VISIBLE);
                cv1d.setEnabled(true);
                updateDeadTime.run();

            });
        } else {
            cv1d.setVisibility(View.VISIBLE);
            cv1d.setEnabled(true);
            updateDeadTime.run();
        }

    }

    /**
     * Returns the file's description, or an empty string when the file or its description is null,
     * so putIntoDescAndGetEncode starts fresh.
     */
    private String getDescIfNullRetEmpStr(File file) {

        if (file == null || file.getDescription() == null) return "";
        else return file.getDescription();

    }

    /**
     * While a paid period is active and Drive sync is off, leaving asks for confirmation with an
     * information dialog; the feature deadline counts only if getSpecificFeaturesEnabled() is
     * true. Otherwise the default back action runs.
     */
    @Override
    public void onBackPressed() {

        boolean b1 = System.currentTimeMillis() <= getNoAdDeadlineTime();
        boolean b_3 = false;
        if (getSpecificFeaturesEnabled()) {
            b_3 = System.currentTimeMillis() <= getSpecificFeaturesDeadlineTime();
        }

        if ((b1 || b_3) && !getAutoSyncWithGDrive()) {

            // Not cancelable, so the user must pick staying or exiting.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.information)
                    .setIcon(R.drawable.publib_ic_info)
                    .setMessage(R.string.vip_info_1____)
                    .setCancelable(false)
                    .setPositiveButton(R.string.stay_here,
                            (DialogInterface dialogInterface, int which) -> dialogInterface.dismiss())

                    .setNegativeButton(R.string.exit,
                            (DialogInterface dialogInterface, int which) -> {

                                dialogInterface.dismiss();
                                // Calls the default back action directly, bypassing this check so
                                // the dialog is not shown again.
                                super.onBackPressed();

                            })

                    .show();

        } else {

            super.onBackPressed();

        }
    }
}
