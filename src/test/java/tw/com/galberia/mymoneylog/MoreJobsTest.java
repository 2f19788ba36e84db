/*
 * Robolectric tests drive the app as a user would, through the AsUser helpers, on page 9: CSV
 * export of a date range shared through a chooser, local database backups (create, rename, share,
 * delete, restore), display settings, and the app password. Two pieces of static process state are
 * reset by reflection. The FileProvider path cache is cleared before each test, and the PwdChecker
 * singleton is cleared after each test and whenever a test simulates the app starting again. Tests
 * that share a file must register a share target before starting the activity.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.item;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.haibin.calendarview.WeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import tw.com.galberia.mymoneylog.model.PwdChecker;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.ActivityDataBackup_FI;
import tw.com.galberia.publib.DialogButtonsMenu;
import tw.com.galberia.publib.DialogChooseDateRange;
import tw.com.galberia.publib.DialogInputText;

/** Page 9 (more): CSV export, local backup, settings, password. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * The Robolectric application, used to register the share target and to reach the PwdChecker
     * singleton.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps each authority's folders for the process; each test has new folders. */
    @Before
    public void setUp() throws Exception {
        // sCache is the static map FileProvider fills on first use; clearing it makes the next
        // share rebuild its roots from this test's cache and backup folders, so paths such as
        // /cache/MyMoneyLog.csv resolve against the current directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the checker after every test keeps a password lock or its timing from one test
        // out of the next.
        newProcess();
    }

    /** PwdChecker lives in the process: a new one, as when the app's process starts again. */
    private static void newProcess() throws Exception {
        // Nulling the static singleton drops whatever the checker held in memory; the stored
        // password setting is not touched here.
        Field inst = PwdChecker.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    /**
     * setText replaces the text without key events; text-change listeners on the field still run.
     */
    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** An app on the phone that receives shared files. */
    private static void shareTargetInstalled(Application app) throws Exception {
        // A package that handles ACTION_SEND for any MIME type lets the share chooser resolve;
        // without it the app shows unable_to_process_request instead, as the second CSV test
        // expects.
        ComponentName c = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** The file shared through the chooser started last: checks the intent and returns its Uri. */
    private static Uri sharedUri(Activity a) {
        // getNextStartedActivity takes the next recorded start off the queue, or null if there is
        // none; the latest toast is the failure message, so a refused share reports why.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the checks look inside it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri from the app's own "<package>.fileProvider" authority,
        // not a file Uri.
        assertEquals("content", uri.getScheme());
        assertEquals(a.getPackageName() + ".fileProvider", uri.getAuthority());
        return uri;
    }

    // ---- CSV export ----

    private static LocalDate daysAgo(int days) {
        // Dates are relative to today because the sample records sit a fixed number of days before
        // now, as the expected rows below show.
        return LocalDate.now().minusDays(days);
    }

    /** Page 9, backup row, "export CSV": the date range dialog with the range picked. */
    private static Dialog csvRange(ActivityMultiPage a, LocalDate from, LocalDate to) throws InterruptedException {
        // Item 1 of the backup row's menu is CSV export; item 0 is backup and recovery, used in
        // openBackup.
        AsUser.click(AsUser.page(a, 9).findViewById(R.id.myview_more_ll_backup));
        item(1);
        assertTrue(AsUser.dialog() instanceof DialogChooseDateRange);
        return AsUser.range(from, to);
    }

    @Test
    public void csvOfADateRangeIsOfferedToShare() throws Exception {
        shareTargetInstalled(app);
        ActivityMultiPage a = AsUser.start();
        csvRange(a, daysAgo(4), daysAgo(2));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);                 // the note on the file, "continue"

        Uri uri = sharedUri(a);
        // The export always lands in the cache folder under this fixed name, which the provider
        // publishes as /cache/MyMoneyLog.csv.
        File f = new File(a.getCacheDir(), "MyMoneyLog.csv");
        assertEquals("/cache/MyMoneyLog.csv", uri.getPath());
        // Rows end in CRLF; String.split drops the trailing empty piece, so the line count equals
        // the record count.
        String[] lines = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r\n");
        // the samples in those three days, oldest first: time, in/out, main and sub type, amount, note
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd ");
        // The pattern ends in a space, so four days ago at 12:10 gives the date, a space, then
        // "12:10:00", matching the first cell.
        String[][] expected = {
                {day.format(daysAgo(4)) + "12:10:00", "Expense", "100"},
                {day.format(daysAgo(4)) + "15:30:00", "Income", "73"},
                {day.format(daysAgo(3)) + "21:45:00", "Expense", "920"},
                {day.format(daysAgo(2)) + "20:20:00", "Income", "1500"}};
        assertEquals(expected.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            // The limit -1 keeps trailing empty cells, such as an empty note, so the six-column
            // count is exact.
            String[] cells = lines[i].split("\t", -1);
            assertEquals(lines[i], 6, cells.length);          // accounts are off: no account column
            assertEquals(expected[i][0], cells[0]);
            assertEquals(expected[i][1], cells[1]);
            assertEquals(expected[i][2], cells[4]);
        }
    }

    @Test
    public void csvRefusesAReversedOrEmptyRangeAndNeedsAnAppToShareWith() throws Exception {
        ActivityMultiPage a = AsUser.start();
        // From after to is refused with a toast, and the range dialog stays open for another try.
        Dialog d = csvRange(a, daysAgo(2), daysAgo(4));
        assertEquals(a.getString(R.string.invalid_date_range), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // Thirty-five to forty days back holds no samples, so no file is written.
        csvRange(a, daysAgo(40), daysAgo(35));                  // no records then
        assertEquals(a.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getCacheDir(), "MyMoneyLog.csv").exists());

        // With no share target registered in this test, pressing continue gives a toast and starts
        // nothing.
        csvRange(a, daysAgo(4), daysAgo(2));                    // nothing on the phone takes a file
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.unable_to_process_request), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- Local backup ----

    /** Page 9, backup row, "backup and recovery", "local file". */
    private static ActivityDataBackupMyMoneyLog openBackup(ActivityMultiPage a) throws InterruptedException {
        // Item 0 opens a button menu whose first button picks local files; AsUser.next returns the
        // backup screen that starts.
        AsUser.click(AsUser.page(a, 9).findViewById(R.id.myview_more_ll_backup));
        item(0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DialogButtonsMenu);
        AsUser.click(menu.findViewById(R.id.publib_dialog_buttons_menu_btn1));
        return AsUser.next(a, ActivityDataBackupMyMoneyLog.class);
    }

    /** Backup button, then OK on the proposed name, or on the given one. */
    private static void backUp(ActivityDataBackupMyMoneyLog b, String name) throws InterruptedException {
        // With a null name the proposed name is kept; the first backup test shows it is
        // "MyMoneyLog.db".
        AsUser.click(b.findViewById(R.id.publib_activity_data_backup_fi_btn_backup));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogInputText);
        // The text field lives in the dialog's own window, so it is looked up from that window's
        // decor view.
        if (name != null) type(d.getWindow().getDecorView(), R.id.publib_dialog_input_text_et, name);
        AsUser.click(d.findViewById(R.id.publib_dialog_input_text_btn_ok));
    }

    private static File[] backups(Activity b) {
        // listFiles gives no particular order, so callers index [0] only when one file exists.
        return new File(ActivityDataBackup_FI.createBackupsDirPath(b)).listFiles();
    }

    /** Taps the backup file in row 0, selected already, and picks an item of its menu. */
    private static void rowMenu(ActivityDataBackupMyMoneyLog b, int item) throws InterruptedException {
        // The first tap on a row that is already selected opens its menu; items 1, 2 and 3 are
        // delete, share and rename, as the tests use them.
        RecyclerView rv = b.findViewById(R.id.publib_activity_data_backup_fi_rv_files);
        AsUser.click(rv.findViewHolderForAdapterPosition(0).itemView);
        item(item);
    }

    @Test
    public void backUpChangeDataThenRestoreBringsTheDataBack() throws Exception {
        ActivityMultiPage a = AsUser.start();
        // The record count on page 2 before anything changes, to compare after the restore.
        int before = AsUser.listed(AsUser.page(a, 2));
        ActivityDataBackupMyMoneyLog b = openBackup(a);
        backUp(b, null);
        assertEquals("MyMoneyLog.db", backups(b)[0].getName());

        // change data: delete the first record of the list on page 2 (row menu, delete, yes)
        View list = AsUser.page(a, 2);
        RecyclerView rv = list.findViewById(R.id.myview_record_list_rv);
        // Tapping the content area of row 0 opens that record's menu; item 2 is delete and the
        // positive button confirms it.
        AsUser.click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_record_ll_content));
        item(2);
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before - 1, AsUser.listed(list));

        // Recovery restores the selected backup, here the only one, row 0, after a confirmation.
        AsUser.click(b.findViewById(R.id.publib_activity_data_backup_fi_btn_recovery));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(b.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // Page 1 is shown first and then page 2, so the count is read from the list shown after
        // leaving and returning to it.
        AsUser.page(a, 1);
        assertEquals(before, AsUser.listed(AsUser.page(a, 2)));
    }

    @Test
    public void aBackupFileIsRenamedSharedAndDeleted() throws Exception {
        shareTargetInstalled(app);
        ActivityMultiPage a = AsUser.start();
        ActivityDataBackupMyMoneyLog b = openBackup(a);
        backUp(b, null);

        // The rename changes both the file on disk and the name shown in the row.
        rowMenu(b, 3);                                           // change name
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.publib_dialog_input_text_et, "before-trip.db");
        AsUser.click(d.findViewById(R.id.publib_dialog_input_text_btn_ok));
        assertEquals("before-trip.db", backups(b)[0].getName());
        assertEquals("before-trip.db", AsUser.text(b, R.id.publib_data_backup_f_each_tv_file_name));

        rowMenu(b, 2);                                           // share
        // Backups are published under /backups, so the shared Uri carries the folder and the new
        // name.
        assertEquals("/backups/before-trip.db", sharedUri(b).getPath());

        // After deleting the only file, the no-data text replaces the empty list.
        rowMenu(b, 1);                                           // delete, OK
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, backups(b).length);
        assertEquals(View.VISIBLE, b.findViewById(R.id.publib_activity_data_backup_fi_tv_no_data).getVisibility());
    }

    @Test
    public void backupNamesMustBeFreeAndEndInDotDb() throws Exception {
        ActivityMultiPage a = AsUser.start();
        ActivityDataBackupMyMoneyLog b = openBackup(a);
        // Recovery with no backup selected only shows a toast.
        AsUser.click(b.findViewById(R.id.publib_activity_data_backup_fi_btn_recovery));
        assertEquals(b.getString(R.string.please_select_backup_file), ShadowToast.getTextOfLatestToast());

        // An empty name, a bare extension, a wrong extension and a name with a colon are each
        // refused with a toast that starts with the error text; the input dialog stays open, so it
        // is dismissed by hand before the next try.
        for (String bad : new String[]{"", ".db", "backup.txt", "a:b.db"}) {
            backUp(b, bad);
            assertTrue(bad, ShadowToast.getTextOfLatestToast().startsWith(b.getString(R.string.error)));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(0, backups(b).length);

        backUp(b, "one.db");
        backUp(b, "two.db");
        // Which name sits in row 0 depends on the list order, so the rename target is whichever of
        // the two names is not in that row.
        String first = AsUser.text(b, R.id.publib_data_backup_f_each_tv_file_name);
        rowMenu(b, 3);                                           // rename it to the other, taken name
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.publib_dialog_input_text_et, first.equals("one.db") ? "two.db" : "one.db");
        AsUser.click(d.findViewById(R.id.publib_dialog_input_text_btn_ok));
        assertEquals(b.getString(R.string.the_name_has_been_duplicated), ShadowToast.getTextOfLatestToast());
        // The refused rename leaves both files in place.
        assertEquals(2, backups(b).length);
    }

    // ---- Settings ----

    @Test
    public void textSizeWeekStartAndStartPageTakeEffect() throws Exception {
        ActivityMultiPage a = AsUser.start();
        // The note field's size at the default setting, to compare after restarting.
        float note = ((TextView) a.findViewById(R.id.myview_edit_record_et_note)).getTextSize();
        View more = AsUser.page(a, 9);
        AsUser.click(more.findViewById(R.id.myview_more_ll_enlarge_size));
        // Item 3 of the size menu adds three steps to the text size.
        item(3);                                                 // +3
        ((Spinner) more.findViewById(R.id.myview_more_spr_week_start)).setSelection(1);  // Saturday
        // Settling lets the spinner's selection callback run before the next click.
        AsUser.settle();
        AsUser.click(more.findViewById(R.id.myview_more_ll_start_page));
        item(5);                                                 // chart (item 0 is the default)

        // The calendar's first child is its week bar, and the bar's first label shows the day
        // weeks start on.
        WeekBar bar = (WeekBar) ((ViewGroup) AsUser.page(a, 3).findViewById(R.id.myview_record_list_calendar_view)).getChildAt(0);
        // With the second spinner entry picked, the first label must equal entry 6 of
        // week_string_array.
        assertEquals(a.getResources().getStringArray(R.array.week_string_array)[6], ((TextView) bar.getChildAt(0)).getText().toString());

        // A new activity reads the saved settings, as when the app is opened again.
        ActivityMultiPage again = AsUser.start();                // the app opened again
        // Start-page item n maps to pager index n - 1 because item 0 is the default, so item 5
        // opens index 4, the chart page.
        assertEquals(4, ((ViewPager) again.findViewById(R.id.activity_multi_page_vp)).getCurrentItem());
        assertEquals(again.getString(R.string.chart), again.getSupportActionBar().getTitle().toString());
        TextView bigger = AsUser.page(again, 0).findViewById(R.id.myview_edit_record_et_note);
        assertTrue(bigger.getTextSize() > note);
    }

    // ---- Password ----

    private static ActivitySetPwd openSetPwd(ActivityMultiPage a) throws InterruptedException {
        AsUser.click(AsUser.page(a, 9).findViewById(R.id.myview_more_ll_set_password));
        return AsUser.next(a, ActivitySetPwd.class);
    }

    private static void save(ActivitySetPwd s, String pwd, String again) throws InterruptedException {
        View v = s.getWindow().getDecorView();
        type(v, R.id.activity_set_pwd_et_pwd, pwd);
        type(v, R.id.activity_set_pwd_et_pwd_confirm, again);
        AsUser.click(v.findViewById(R.id.activity_set_pwd_btn_save));
    }

    /** The app opened again later (a new process): the launcher and what it started. */
    private static ActivityController<ActivityMultiPage> reopen() throws Exception {
        // Clearing the checker first makes the new activity behave as at a process start; setup
        // runs the full create-to-resume lifecycle, and settling runs pending work such as
        // starting the check screen.
        newProcess();
        ActivityController<ActivityMultiPage> c = Robolectric.buildActivity(ActivityMultiPage.class).setup();
        AsUser.settle();
        return c;
    }

    @Test
    public void aSetPasswordIsAskedOnReturnAndAfterTheReLockDelayAndBackClosesTheApp() throws Exception {
        // Cleared at the start as well, so no checker state from earlier in the process affects
        // this test.
        newProcess();
        ActivityMultiPage a = AsUser.start();
        ActivitySetPwd set = openSetPwd(a);
        save(set, "2468", "2468");
        assertEquals(set.getString(R.string.act_password_is_set), AsUser.text(set, R.id.activity_set_pwd_tv_status));
        AsUser.click(set.findViewById(R.id.activity_set_pwd_tv_buffer_time));
        item(0);                                                 // re-lock after 10 s, the shortest delay

        // opening the app asks; a wrong password keeps the lock, the right one lets the user in
        ActivityController<ActivityMultiPage> home = reopen();
        home.pause();                                            // under the check screen
        // AsUser.open builds a controller for the check screen that home started.
        ActivityController<ActivityChkPwd> chk = AsUser.open(home.get(), ActivityChkPwd.class);
        EditText pwd = chk.get().findViewById(R.id.activity_chk_pwd_et_pwd);
        pwd.setText("1357");
        AsUser.click(chk.get().findViewById(R.id.activity_chk_pwd_btn_ok));
        assertEquals(chk.get().getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(chk.get().isFinishing());
        // A wrong password is cleared from the field and the screen stays open.
        assertEquals("", pwd.getText().toString());
        pwd.setText("2468");
        AsUser.click(chk.get().findViewById(R.id.activity_chk_pwd_btn_ok));
        assertTrue(chk.get().isFinishing());
        chk.pause().stop();
        home.resume();
        AsUser.settle();
        assertFalse(home.get().isFinishing());
        // Right after a correct password, resuming home starts no second check.
        assertNull(shadowOf(home.get()).getNextStartedActivity());   // not asked again at once

        // back within the delay: still open; back after it: asked again
        home.pause().stop();
        // A stop and restart inside the 10-second delay asks for nothing.
        home.restart().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop();
        // A real 10.5-second wait passes the 10-second delay chosen above with half a second to
        // spare, and this test is that much slower.
        Thread.sleep(10_500);
        home.restart().resume();
        home.pause();
        chk = AsUser.open(home.get(), ActivityChkPwd.class);

        // back on the check screen closes the app: the next screen to show finishes itself
        chk.get().onBackPressed();
        assertTrue(chk.get().isFinishing());
        assertTrue(PwdChecker.getInst(app).isNeedEndAppIfChkPwdCancel());
        chk.pause().stop();
        home.resume();
        AsUser.settle();
        assertTrue(home.get().isFinishing());
        // The flag is cleared once home has acted on it, so a later cancel starts from a clear
        // state.
        assertFalse(PwdChecker.getInst(app).isNeedEndAppIfChkPwdCancel());
    }

    @Test
    public void aPasswordMustBeTypedTwiceAlikeAndClearingItEndsTheCheck() throws Exception {
        ActivityMultiPage a = AsUser.start();
        ActivitySetPwd set = openSetPwd(a);
        // Both fields empty, and two different entries, are each refused with the same input_error
        // toast.
        save(set, "", "");
        assertEquals(set.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        save(set, "2468", "2486");
        assertEquals(set.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // Neither refused save stored a password.
        assertEquals("", DataAccess.getConfig_USER_PWD(set));

        save(set, "2468", "2468");
        // Clearing asks for confirmation first; once confirmed, the status shows no password.
        AsUser.click(set.findViewById(R.id.activity_set_pwd_btn_clear));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(set.getString(R.string.act_password_not_set), AsUser.text(set, R.id.activity_set_pwd_tv_status));
        ActivityController<ActivityMultiPage> home = reopen();
        // With the password cleared, a fresh start opens no check screen.
        assertNull(shadowOf(home.get()).getNextStartedActivity());   // no check screen
    }
}
