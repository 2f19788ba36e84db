/*
 * Runs the sync-to-calendar screen through the UI against a calendar content provider that
 * Robolectric installs, and reads the results back by querying that provider for event titles.
 * Each test first sets up the provider and the calendar grant, either through AppStart or by hand,
 * and seeds any foreign events with event(). It then starts the app, opens the sync screen from
 * page 9 with openSync and runs syncLastDays. AccountGoingProvider shares its static gone flag
 * with the test that flips it, so that test sets the flag to false before opening the screen.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.MyCalendar;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.stubs.calendar.LocalCalendarProvider;

/** Sync to the calendar: the sync screen of page 9, and the day re-sync after a record is saved or deleted. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000; events are placed at today's midnight
     * plus whole hours.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    // the sample records of the last three days, as the sync titles them
    private static final List<String> SAMPLE_EVENTS = Arrays.asList("MyMoneyLog:Expense>Food>Breakfast－65",
            "MyMoneyLog:Expense>Food>Dinner－155", "MyMoneyLog:Income－1,500");

    @Test
    public void syncRangeThenAutoSyncOnSaveAndDelete() throws Exception {
        long cal = AppStart.phoneCalendar();
        ActivityMultiPage main = AsUser.start();
        long today = PubTool.getTodayNoTimeUsePool().getTime();
        // This stale app-titled event sits at noon yesterday, inside the synced range, so the
        // exact match with SAMPLE_EVENTS below shows that the sync replaces it rather than adding
        // beside it.
        event(cal, "MyMoneyLog:Expense－1", today - DAY + 12 * HOUR); // left by an earlier sync

        // Position 0 is the only writable calendar; settle lets the selection be stored, which the
        // next line reads back as the config value.
        ActivitySyncToGCalMyMoneyLog sync = openSync(main);
        ((Spinner) sync.findViewById(R.id.publib_activity_sync_to_google_cal_spr)).setSelection(0);
        AsUser.settle();
        assertEquals(cal, DataAccess.getConfig_SYNC_TO_CAL_ID(sync));
        syncLastDays(sync, 2);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // titles() returns title order, and SAMPLE_EVENTS is listed in that order, so the lists
        // can be compared directly.
        assertEquals(SAMPLE_EVENTS, titles(cal));

        // Tapping this check box turns on the day re-sync; the save and delete checks that follow
        // rely on it.
        AsUser.click(sync.findViewById(R.id.publib_activity_sync_to_google_cal_cb));
        sync.finish();
        // Page 0 is the record form; saving 42 with its default type yields the title
        // "MyMoneyLog:Expense－42".
        View form = AsUser.page(main, 0);
        ((EditText) form.findViewById(R.id.myview_edit_record_et_val)).setText("42");
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));
        List<String> withNew = new ArrayList<>(SAMPLE_EVENTS);
        withNew.add("MyMoneyLog:Expense－42");
        // Sorted so the expected list matches the title order that titles() uses.
        Collections.sort(withNew);
        assertEquals(withNew, titles(cal));

        RecyclerView list = AsUser.page(main, 2).findViewById(R.id.myview_record_list_rv);
        // The row has to be laid out as a child view before AsUser.row can find it by its value
        // text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the newest record is at the end
        AsUser.settle();
        AsUser.click(AsUser.row(list, R.id.adapter_record_tv_val, "42").findViewById(R.id.adapter_record_ll_content));
        AsUser.item(2);                                           // delete
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        // After the delete, the day re-sync leaves only the sample events.
        assertEquals(SAMPLE_EVENTS, titles(cal));
    }

    @Test
    public void syncLeavesOtherAppsOtherDaysAndReadOnlyCalendarsAlone() throws Exception {
        long cal = AppStart.phoneCalendar();
        long readOnly = AppStart.calendar("holidays@example.com", Calendars.CAL_ACCESS_READ);
        long today = PubTool.getTodayNoTimeUsePool().getTime();
        event(cal, "Dentist", today + 10 * HOUR);
        event(cal, "MyMoneyLog:Expense－7", today - 3 * DAY + 12 * HOUR);
        event(readOnly, "MyMoneyLog:Expense－8", today + 12 * HOUR);
        ActivitySyncToGCalMyMoneyLog sync = openSync(AsUser.start());
        Spinner calendars = sync.findViewById(R.id.publib_activity_sync_to_google_cal_spr);
        // The read-only calendar is not offered, so the spinner holds only the owner calendar.
        assertEquals(1, calendars.getCount());
        assertEquals(cal, ((MyCalendar) calendars.getItemAtPosition(0)).getCalID());

        syncLastDays(sync, 2);
        List<String> expected = new ArrayList<>(SAMPLE_EVENTS);
        expected.addAll(Arrays.asList("Dentist", "MyMoneyLog:Expense－7"));
        Collections.sort(expected);
        assertEquals(expected, titles(cal));
        assertEquals(Arrays.asList("MyMoneyLog:Expense－8"), titles(readOnly));
    }

    @Test
    public void withoutPermissionOrCalendarNothingSyncs() throws Exception {
        Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY);
        ActivityMultiPage main = AsUser.start();
        ActivitySyncToGCalMyMoneyLog sync = openSync(main);
        String[] asked = shadowOf(sync).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), Arrays.asList(asked));
        // Denying both permissions finishes the screen.
        sync.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(sync.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        sync = openSync(main);
        // With the grant but no calendar the spinner is empty, and tapping sync only shows the
        // invalid-input toast; the unfiltered query below counts every event and finds none.
        assertEquals(0, ((Spinner) sync.findViewById(R.id.publib_activity_sync_to_google_cal_spr)).getCount());
        AsUser.click(sync.findViewById(R.id.publib_activity_sync_to_google_cal_btn));
        assertEquals("Invalid input：Calendar", ShadowToast.getTextOfLatestToast());
        try (Cursor c = sync.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void refusedEventsAreLeftOutAndAVanishedCalendarStartsNoSyncOnReturn() throws Exception {
        Robolectric.setupContentProvider(AccountGoingProvider.class, CalendarContract.AUTHORITY);
        AccountGoingProvider.gone = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        long cal = AppStart.calendar("me@example.com", Calendars.CAL_ACCESS_OWNER);
        ActivitySyncToGCalMyMoneyLog sync = openSync(AsUser.start());
        syncLastDays(sync, 2);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), titles(cal));

        // The user leaves while a sync runs; on return the account's calendar is gone.
        ShadowPausedAsyncTask.overrideExecutor(work -> { }); // the sync is still running
        // With the executor swallowing work, this sync never completes. The calendar then vanishes
        // before the screen resumes, so on return the spinner reloads empty and the button is
        // enabled again.
        AsUser.click(sync.findViewById(R.id.publib_activity_sync_to_google_cal_btn));
        AccountGoingProvider.gone = true;
        AsUser.comeBack(sync);
        assertEquals(0, ((Spinner) sync.findViewById(R.id.publib_activity_sync_to_google_cal_spr)).getCount());
        assertTrue(sync.findViewById(R.id.publib_activity_sync_to_google_cal_btn).isEnabled());
    }

    /** The phone's calendar provider as the account goes: it refuses new events (null), and once gone lists no calendar. */
    public static class AccountGoingProvider extends LocalCalendarProvider {
        /**
         * Static, so the test can switch it without holding the provider instance; query reads it
         * on every call.
         */
        static boolean gone;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri.getPathSegments().get(0).equals("events") ? null : super.insert(uri, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An empty MatrixCursor with the caller's projection gives zero rows but the columns
            // the caller asked for.
            return gone && uri.getPathSegments().get(0).equals("calendars") ? new MatrixCursor(projection)
                    : super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /** Page 9's calendar row. */
    private static ActivitySyncToGCalMyMoneyLog openSync(ActivityMultiPage main) throws InterruptedException {
        AsUser.click(AsUser.page(main, 9).findViewById(R.id.myview_more_ll_cal));
        // AsUser.next returns the activity that the click on the calendar row started.
        return AsUser.next(main, ActivitySyncToGCalMyMoneyLog.class);
    }

    /** Picks the range from the given number of days ago to today and taps "sync now". */
    private static void syncLastDays(ActivitySyncToGCalMyMoneyLog sync, int days) throws InterruptedException {
        // With days = 2, the range runs from two days ago through today, three days in all, which
        // covers the three sample records.
        AsUser.date(sync.findViewById(R.id.publib_activity_sync_to_google_cal_dp_end), LocalDate.now());
        AsUser.date(sync.findViewById(R.id.publib_activity_sync_to_google_cal_dp_start), LocalDate.now().minusDays(days));
        AsUser.click(sync.findViewById(R.id.publib_activity_sync_to_google_cal_btn));
    }

    /** An event put in the calendar by someone else (another app, an earlier sync). */
    private static void event(long cal, String title, long start) {
        // A one-hour event in UTC, tied to the given calendar by CALENDAR_ID.
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, cal);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, start + HOUR);
        v.put(Events.EVENT_TIMEZONE, "UTC");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, v);
    }

    /** The calendar's event titles, in title order. */
    private static List<String> titles(long cal) {
        List<String> titles = new ArrayList<>();
        // Filters on the calendar id and sorts by TITLE, so callers compare against sorted lists.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.TITLE}, Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(cal)}, Events.TITLE)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }
}
