/*
 * Lets the user pick a writable calendar and a date range, then runs a sync over that range in an
 * AsyncTask while the inputs are locked and a progress bar shows. onResume asks for calendar
 * read/write permission, loads the calendar list into the spinner and, if the last run was cut
 * off, starts it again. onPause cancels any running task. lastRunBgWorkBreak is set when a run
 * starts, cleared only when it finishes, and kept across recreation, so an interrupted run
 * resumes. The protected hooks (execSync, calendar ID, auto-sync flag, help text, no-ad deadline)
 * do nothing here, so a subclass supplies storage and the sync itself by overriding them.
 */
package tw.com.galberia.publib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Date;
import java.util.List;

public class ActivitySyncToGoogleCal extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_RW_CALENDAR = 0;

    private Spinner spinner_sync_select_cal = null;
    private CheckBox cb_auto_sync = null;
    private Button btn_sync_now = null;
    private ProgressBar pb_status = null;
    private DatePicker dp_start = null;
    private DatePicker dp_end = null;

    private List<MyCalendar> allCal = null;

    private BgWork bgWork = null;
    /**
     * True from onPreExecute until onPostExecute. Cancellation leaves it true, which is what lets
     * onResume restart the run.
     */
    private boolean lastRunBgWorkBreak = false;


    //-----------------------------------------------------------------------------------------------------<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_activity_sync_to_google_cal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setViewsRef();
        setViewsListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad setup runs on every resume so that it always uses the current value of
        // getNoAdDeadline().
        PubTool.setAD(ActivitySyncToGoogleCal.this, 3, findViewById(R.id.publib_activity_sync_to_google_cal_fl_adView), getNoAdDeadline(), true);

        setCb_auto_sync();
        // Passing true makes the system permission dialog appear. The spinner is filled only after
        // both permissions are granted.
        if(checkPermission(true)) {
            getWritableCalendars();
            setSpinner();
            // Restarts a run cut off by onPause or by recreation, but only if a calendar can be
            // selected, because reStartBgWork reads the selected item.
            if (lastRunBgWorkBreak && spinner_sync_select_cal.getSelectedItem() != null) reStartBgWork();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here means no task outlives the visible activity. onResume relies on the flag
        // to start it again.
        cancelBgWork();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("lastRunBgWorkBreak", lastRunBgWorkBreak);
        // Each picker date is stored as epoch milliseconds. onRestoreInstanceState splits it back
        // into year, month and day.
        outState.putLong("dpStartDate", PubTool.createDateUsePool(dp_start.getYear(), dp_start.getMonth(), dp_start.getDayOfMonth()).getTime());
        outState.putLong("dpEndDate", PubTool.createDateUsePool(dp_end.getYear(), dp_end.getMonth(), dp_end.getDayOfMonth()).getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The lifecycle calls this before onResume, so the restored flag is already set when
        // onResume decides whether to restart.
        lastRunBgWorkBreak = savedInstanceState.getBoolean("lastRunBgWorkBreak");
        int[] ymd = PubTool.getYearMonthDayUsePool(new Date(savedInstanceState.getLong("dpStartDate")));
        // The null listener re-initialises the picker without attaching a change callback.
        dp_start.init(ymd[0], ymd[1], ymd[2], null);
        ymd = PubTool.getYearMonthDayUsePool(new Date(savedInstanceState.getLong("dpEndDate")));
        dp_end.init(ymd[0], ymd[1], ymd[2], null);
    }
    //-----------------------------------------------------------------------------------------------------/


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RW_CALENDAR:
                // Both the read and the write grant are required. If either is denied, or fewer
                // than two results come back, the activity closes. For example, granting read but
                // denying write ends the screen.
                if (grantResults.length <= 1 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
        }
    }


    //-----------------------------------------------------------------------------------------------------<
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publib_sync_to_gcal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.menu_publib_sync_to_gcal_info) {
            new AlertDialog.Builder(ActivitySyncToGoogleCal.this)
                    .setIcon(R.drawable.publib_ic_info)
                    .setTitle(R.string.information)
                    .setMessage(getMenuHelpInfo())
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //-----------------------------------------------------------------------------------------------------/


    //-----------------------------------------------------------------------------------------------------<
    private void setViewsRef() {
        spinner_sync_select_cal = findViewById(R.id.publib_activity_sync_to_google_cal_spr);
        cb_auto_sync = findViewById(R.id.publib_activity_sync_to_google_cal_cb);
        btn_sync_now = findViewById(R.id.publib_activity_sync_to_google_cal_btn);
        pb_status = findViewById(R.id.publib_activity_sync_to_google_cal_pb);
        dp_start = findViewById(R.id.publib_activity_sync_to_google_cal_dp_start);
        dp_end = findViewById(R.id.publib_activity_sync_to_google_cal_dp_end);
    }

    private void setViewsListener() {
        spinner_sync_select_cal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                long selectedCalID = ((MyCalendar) adapterView.getSelectedItem()).getCalID();
                // A value is saved only when the ID differs from the stored one. This also covers
                // the selection made programmatically in setSpinner.
                if (getCalendarID() != selectedCalID) saveCalendarID(selectedCalID);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cb_auto_sync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // As with the spinner, a value is saved only when the box differs from the stored
            // flag. setCb_auto_sync's setChecked therefore causes no write.
            if (getAutoSyncCalendar() != isChecked) {
                saveAutoSyncCalendar(isChecked);
            }
        });

        btn_sync_now.setOnClickListener(view -> {
            // Passing false means a missing permission gives a toast instead of a second dialog.
            if(checkPermission(false)) {
                if (spinner_sync_select_cal.getSelectedItem() == null) {
                    Toast.makeText(ActivitySyncToGoogleCal.this, getString(R.string.invalid_input)+"："+getString(R.string.calendar), Toast.LENGTH_SHORT).show();
                }
                else {
                    reStartBgWork();
                }
            }
        });
    }

    /**
     * 取消原本在背景跑的活
     */
    private void cancelBgWork() {
        if (bgWork != null && !bgWork.isCancelled()) {
            // cancel(true) also interrupts the worker thread. The isCancelled check keeps an
            // already cancelled task from being cancelled again.
            bgWork.cancel(true);
        }
    }

    /**
     * 重新開始在背景運作的活
     */
    private void reStartBgWork() {
        cancelBgWork();
        // A new AsyncTask instance is needed each time because an AsyncTask can execute only once.
        // Replacing bgWork also makes the old task's onCancelled skip its UI reset.
        bgWork = new BgWork();

        BgParams bgParams = new BgParams();
        // The range covers whole days: the start is midnight and the end is 23:59:59. Picking the
        // same day for both therefore syncs that single full day.
        bgParams.dStart = PubTool.createDate(dp_start.getYear(), dp_start.getMonth(), dp_start.getDayOfMonth(), 0, 0, 0);
        bgParams.dEnd = PubTool.createDate(dp_end.getYear(), dp_end.getMonth(), dp_end.getDayOfMonth(), 23, 59, 59);
        // A selected item must exist here. The button path and the onResume path check for it.
        bgParams.calId = ((MyCalendar) spinner_sync_select_cal.getSelectedItem()).getCalID();
        bgWork.execute(bgParams);
    }

    /**
     * 取得行事曆，初始化 spinner 用
     */
    private void getWritableCalendars() {
        allCal = CalendarTool.getWritableCalendars(this);
    }

    /**
     * 初始化 spinner
     */
    private void setSpinner() {
        // The spinner shows each MyCalendar through its toString(). The list order is the order
        // CalendarTool returns.
        ArrayAdapter adapter = new ArrayAdapter<>(ActivitySyncToGoogleCal.this, android.R.layout.simple_spinner_item, allCal);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sync_select_cal.setAdapter(adapter);
        long oldCalID = getCalendarID();
        // A negative ID means no saved calendar. The base getCalendarID returns -1, so the spinner
        // keeps its default first item unless a subclass stores an ID.
        if (oldCalID >= 0) {
            for (MyCalendar myCalendar : allCal) {
                if (myCalendar.getCalID() == oldCalID) {
                    spinner_sync_select_cal.setSelection(allCal.indexOf(myCalendar));
                    break;
                }
            }
        }
    }

    private void setCb_auto_sync() {
        cb_auto_sync.setChecked(getAutoSyncCalendar());
    }

    /**
     * 檢查讀寫行事曆的權限，必要時要求
     */
    private boolean checkPermission(boolean showPopRequest) {
        boolean hasP;
        if (ActivityCompat.checkSelfPermission(ActivitySyncToGoogleCal.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ActivitySyncToGoogleCal.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            hasP = true;
        }
        else {
            if (showPopRequest) {
                // The answer arrives asynchronously in onRequestPermissionsResult, so this call
                // returns false even if the user then grants.
                ActivityCompat.requestPermissions(ActivitySyncToGoogleCal.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_RW_CALENDAR);
            }
            else {
                Toast.makeText(ActivitySyncToGoogleCal.this, R.string.no_permission_to_perform, Toast.LENGTH_SHORT).show();
            }
            hasP = false;
        }
        return hasP;
    }

    /**
     * 開始同步
     */
    protected void execSync(final Date dStart, final Date dEnd, final long calId, final PubTool.IMyOInterface<Boolean> isCancelled, final PubTool.IMyIInterface<Integer> updateProgress) {
    }
    //-----------------------------------------------------------------------------------------------------/


    /**
     * 取得選擇的行事曆 ID
     */
    protected long getCalendarID() {
        // -1 here means no stored calendar. setSpinner skips restoring the selection for any
        // negative value.
        return -1;
    }

    /**
     * 儲存選擇的行事曆 ID
     */
    protected void saveCalendarID(long calID) {
    }

    /**
     * Read at every onResume to set the checkbox, and compared before each save.
     */
    protected boolean getAutoSyncCalendar() {
        return false;
    }

    protected void saveAutoSyncCalendar(boolean autoSync) {
    }

    protected String getMenuHelpInfo() { return ""; }

    /**
     * 取得無廣告期限，設置 ad 用
     */
    protected long getNoAdDeadline() {
        return 0;
    }



    //-----------------------------------------------------------------------------------------------------<
    private class BgParams {
        /**
         * Built on the UI thread in reStartBgWork and read only in doInBackground.
         */
        Date dStart;
        Date dEnd;
        long calId;
    }

    class BgWork extends AsyncTask<BgParams, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marked as interrupted from the start. Only a normal finish in onPostExecute clears
            // it.
            lastRunBgWorkBreak = true;
            // All inputs are locked so that the calendar and range cannot change while the sync
            // runs. The screen is also kept on so that the run is not interrupted by the screen
            // turning off.
            btn_sync_now.setEnabled(false);
            spinner_sync_select_cal.setEnabled(false);
            cb_auto_sync.setEnabled(false);
            dp_start.setEnabled(false);
            dp_end.setEnabled(false);
            pb_status.setVisibility(View.VISIBLE);
            pb_status.setProgress(0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Void doInBackground(final BgParams... params) {
            // Adapts the task to execSync. The first lambda reports this task's cancel state, and
            // the second forwards each progress value through publishProgress. Any exception from
            // publishing is logged instead of stopping the sync.
            execSync(params[0].dStart, params[0].dEnd, params[0].calId, () -> isCancelled(), progress -> {
                try {
                    publishProgress(progress);
                } catch (Exception e) {
                    PubTool.handleException("SuperBear", e);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reached only when the task was not cancelled, so the run counts as complete and
            // onResume will not repeat it.
            lastRunBgWorkBreak = false;
            btn_sync_now.setEnabled(true);
            spinner_sync_select_cal.setEnabled(true);
            cb_auto_sync.setEnabled(true);
            dp_start.setEnabled(true);
            dp_end.setEnabled(true);
            pb_status.setVisibility(View.INVISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Toast.makeText(ActivitySyncToGoogleCal.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // A run that a newer one replaced leaves the inputs to the newer one.
            if (bgWork != this) return;
            // lastRunBgWorkBreak is left true here on purpose, so that a run cancelled by onPause
            // restarts on the next onResume.
            btn_sync_now.setEnabled(true);
            spinner_sync_select_cal.setEnabled(true);
            cb_auto_sync.setEnabled(true);
            dp_start.setEnabled(true);
            dp_end.setEnabled(true);
            pb_status.setVisibility(View.INVISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value of each batch is shown. Each updateProgress call publishes one
            // value.
            pb_status.setProgress(values[0]);
        }
    }
    //-----------------------------------------------------------------------------------------------------/

}
