/*
 * Exercises the app's Google Drive features against a LocalDriveServer that works from a temporary
 * folder, from which the tests read file content as <id>.bin and metadata from the .json files.
 * Each test goes through start(), which points the app's Drive root URL at that server, then
 * drives the pages by clicks. signIn answers the page's sign-in request with ACCOUNT. Results are
 * checked by reading the server folder directly through serverFiles. Backup version codes link the
 * two sides: code() parses a file's description, and tests compare it with the code the app keeps
 * in its config.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.open;
import static tw.com.galberia.mymoneylog.AsUser.text;
import static tw.com.galberia.mymoneylog.AsUser.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestHook;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.AutoGDriveBackup;
import tw.com.galberia.publib.DialogCheckExit;
import tw.com.galberia.publib.PubDataAccess;
import tw.com.galberia.stubs.drive.LocalDriveServer;

/** Google Drive from the start: backup and restore, auto-backup on exit, the VIP page's Drive sync. */
@RunWith(RobolectricTestRunner.class)
public class DriveJobsTest {
    /**
     * Account name handed back by the answered sign-in; the Drive page must show exactly this.
     */
    private static final String ACCOUNT = "user@example.com";
    /**
     * Drive file name the app backs up under; also passed to the direct AutoGDriveBackup calls so
     * those files look like the app's own.
     */
    private static final String BACKUP_NAME = "MyMoneyLog.db";

    /**
     * A fresh folder per test, so no server files carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private LocalDriveServer server;

    @Before
    public void startServer() throws Exception {
        folder = tmp.newFolder("drive");
        // The server is built on the test's folder, which is why serverFiles can read its state
        // without going through HTTP.
        server = new LocalDriveServer(folder);
        // start() later reads getRootUrl() and hands it to the app, so no address is fixed in the
        // tests.
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void driveBackupThenRestoreBringsBackTheBackedUpRecords() throws Exception {
        ActivityMultiPage main = start();
        String recordsAtBackup = records(main);

        ActivityController<ActivityDataBackupMyMoneyLogG> g = openDrivePage(main);
        AsUser.click(g.get().findViewById(R.id.activity_data_backup_my_money_log_g_btn_sign_in));
        signIn(g);
        assertEquals(ACCOUNT, text(g.get(), R.id.activity_data_backup_my_money_log_g_tv_account));
        assertEquals(main.getString(R.string.no_data), text(g.get(), R.id.activity_data_backup_my_money_log_g_tv_remote_info));
        JsonObject backup = backUp(g);
        assertEquals(BACKUP_NAME, backup.get("name").getAsString());
        // The uploaded content must begin with the SQLite file header; ISO-8859-1 maps each byte
        // to one char, so binary content cannot break the comparison.
        assertTrue(new String(Files.readAllBytes(new File(folder, backup.get("id").getAsString() + ".bin").toPath()),
                "ISO-8859-1").startsWith("SQLite format 3"));
        // The page is destroyed before the data changes, so reopening it builds a fresh page that
        // loads the remote listing again.
        g.pause().stop().destroy();

        // The user adds a record after the backup.
        View add = AsUser.page(main, 0);
        ((TextView) add.findViewById(R.id.myview_edit_record_et_val)).setText("1234");
        AsUser.click(add.findViewById(R.id.myview_edit_record_cv_save));
        // Makes sure the data really differs before the restore, otherwise the final equality
        // would prove nothing.
        assertNotEquals(recordsAtBackup, records(main));

        // The page lists the backup again and restores it.
        g = openDrivePage(main);
        // A newline after the name shows the reopened page listed the server file on its own,
        // without a new sign-in.
        assertTrue(text(g.get(), R.id.activity_data_backup_my_money_log_g_tv_remote_info).startsWith(BACKUP_NAME + "\n"));
        AsUser.click(g.get().findViewById(R.id.activity_data_backup_my_money_log_g_btn_restore));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        // The restore finishes asynchronously; the "done" toast is the signal it has completed.
        waitFor(() -> main.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        g.pause().stop().destroy();
        assertEquals(recordsAtBackup, records(main));
    }

    @Test
    public void exitUploadsOverTheCopyThisDeviceWrote() throws Exception {
        ActivityMultiPage main = start();
        String ownCode = enableAutoBackupAndBackUp(main);

        exit(main);
        List<JsonObject> files = serverFiles();
        // Two metadata files: the manual backup plus the file uploaded on exit.
        assertEquals(2, files.size());
        String newCode = DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(main);
        assertNotEquals(ownCode, newCode);
        assertTrue(files.stream().anyMatch(f -> code(f).equals(newCode) && f.get("name").getAsString().equals(BACKUP_NAME)));
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void exitNotifiesAndUploadsNothingWhenAnotherDeviceChangedTheCopy() throws Exception {
        ActivityMultiPage main = start();
        String ownCode = enableAutoBackupAndBackUp(main);
        // A second device on the same account uploads through the app's own code path.
        String[] dbDirAndName = App.getApp().getDbDirAndName();
        // The empty callbacks drop the new code, so the config still holds ownCode while the
        // server's newest file carries another code.
        AutoGDriveBackup.backup(main, dbDirAndName[0], dbDirAndName[1], BACKUP_NAME, code -> { }, err -> { });
        // The upload runs in the background; the test waits for it before exiting so the exit
        // check sees both files.
        waitFor(() -> serverFiles().size() == 2);

        exit(main);
        assertEquals(2, serverFiles().size());
        assertEquals(ownCode, DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(main));
        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(main.getString(R.string.google_drive_auto_backup_stopped), shadowOf(posted.get(0)).getContentText());
        // The notification's content intent saves its intents; the last one is what a tap opens,
        // and its ALERT_START extra carries the warning text.
        Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(main.getString(R.string.the_remote_data_may_have_been_modified_by_other_devices_or_the_version_cannot_be_confirmed___),
                opens[opens.length - 1].getStringExtra("ALERT_START"));
    }

    @Test
    public void autoBackupWithoutBeginOrEndCallbacksStillUploadsOnce() throws Exception {
        ActivityMultiPage main = start();
        String ownCode = enableAutoBackupAndBackUp(main);
        String[] db = App.getApp().getDbDirAndName();
        for (int i = 0; i < 2; i++) { // the second start comes while the first is working, and is dropped
            // The supplier and consumer lambdas let AutoGDriveBackup read and store the version
            // code through the app's config, as the app's own calls would.
            AutoGDriveBackup.startTryBackup(main, 0, () -> true, inBg -> { }, () -> { }, false, db[0], db[1], BACKUP_NAME,
                    ActivityDataBackupMyMoneyLogG.class, -1, -1, R.drawable.ic_noti, () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(main),
                    code -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(main, code), null, null);
        }
        // The stored code changing shows the upload has finished and that its code came back
        // through the setter lambda.
        waitFor(() -> !ownCode.equals(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(main)));
        // Manual backup plus one auto upload; a third file would mean the second start also
        // uploaded.
        assertEquals(2, serverFiles().size());
    }

    @Test
    public void vipDriveSyncUnpaidGrantsNoAds() throws Exception {
        // Clears the billing stub so no purchase exists and the account counts as unpaid.
        BillingTestHook.reset();
        ActivityMultiPage main = start();
        AsUser.page(main, 11);
        ActivityController<ActivityVipMyMoneyLog> vip = open(main, ActivityVipMyMoneyLog.class);
        try {
            AsUser.click(vip.get().findViewById(R.id.publib_activity_vip_btn_auto_sync));
            signIn(vip);
            // The progress bar stays up from the update that asked for the sign-in until the next
            // update has synced with Drive and asked the billing client.
            View pb = vip.get().findViewById(R.id.publib_activity_vip_pb);
            waitFor(() -> pb.getVisibility() == View.GONE);
            assertEquals(View.GONE, vip.get().findViewById(R.id.publib_activity_vip_btn_error).getVisibility());
            // Sync must be on, ads still working, no no-ad deadline (0), and no VIP data file
            // written to the server.
            assertTrue(DataAccess.getAutoSyncWithGDriveVIP(main));
            assertEquals("• " + main.getString(R.string.ad_is_working),
                    text(vip.get(), R.id.publib_activity_vip_tv_status_content));
            assertEquals(0L, DataAccess.getNoAdDeadline(main));
            assertTrue(serverFiles().stream().noneMatch(f -> f.get("name").getAsString().contains("_VIP_DATA")));
        } finally {
            vip.pause().stop().destroy();
            AsUser.settle();
        }
    }

    /**
     * Every test must start through here: the Drive root URL has to point at the local server
     * before any Drive call is made.
     */
    private ActivityMultiPage start() throws InterruptedException {
        ActivityMultiPage main = AsUser.start();
        PubDataAccess.setConfig_DRIVE_ROOT_URL(main, server.getRootUrl());
        return main;
    }

    /** The record count that page 2 (list by date range) shows. */
    private static String records(ActivityMultiPage main) throws InterruptedException {
        return AsUser.text(AsUser.page(main, 2), R.id.myview_record_list_tv_records);
    }

    /** Page 9, backup row, "backup and recovery", "Google Drive". */
    private static ActivityController<ActivityDataBackupMyMoneyLogG> openDrivePage(ActivityMultiPage main) throws InterruptedException {
        // Opens the backup row, takes the first list item and the second button of the menu
        // dialog; open() then returns the Drive page controller.
        AsUser.click(AsUser.page(main, 9).findViewById(R.id.myview_more_ll_backup));
        AsUser.item(0);
        AsUser.click(AsUser.dialog().findViewById(R.id.publib_dialog_buttons_menu_btn2));
        return open(main, ActivityDataBackupMyMoneyLogG.class);
    }

    /** Waits for the sign-in screen the page starts, answers it with ACCOUNT, then the page comes back to the front. */
    private static void signIn(ActivityController<? extends Activity> page) throws InterruptedException {
        // A one-element array lets the lambda store what it finds, since a lambda can only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] request = {null};
        waitFor(() -> (request[0] = nextForResult(page.get())) != null);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request[0].intent.getAction());
        // Pausing before the result and resuming after it follows the lifecycle of a page that the
        // sign-in screen had covered.
        page.pause();
        shadowOf(page.get()).receiveResult(request[0].intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, ACCOUNT));
        page.resume();
        // Lets the work that the sign-in result starts run before callers make their assertions.
        AsUser.settle();
    }

    /** The next activity started for a result, skipping plain starts (request code -1); null if none. */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            // Each call takes the next entry off the shadow's queue, so skipped plain starts are
            // gone for later calls too.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode < 0);
        return next;
    }

    /** Presses "back up" on the Drive page and returns the newest file on the server. */
    private JsonObject backUp(ActivityController<ActivityDataBackupMyMoneyLogG> g) throws Exception {
        // Counting first lets the test check that exactly one file was added.
        int before = serverFiles().size();
        AsUser.click(g.get().findViewById(R.id.activity_data_backup_my_money_log_g_btn_backup));
        // A confirmation dialog is answered only when the click shows one; otherwise the backup
        // starts directly.
        if (AsUser.dialog() instanceof AlertDialog)
            AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        // The remote info starts with the backup name once the upload has finished and been
        // listed.
        waitFor(() -> text(g.get(), R.id.activity_data_backup_my_money_log_g_tv_remote_info).startsWith(BACKUP_NAME));
        List<JsonObject> files = serverFiles();
        assertEquals(before + 1, files.size());
        // serverFiles is sorted oldest first, so the last entry is the upload just made.
        JsonObject newest = files.get(files.size() - 1);
        // The app's stored auto-backup code must equal the new file's code; the exit tests depend
        // on this link.
        assertEquals(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(g.get()), code(newest));
        return newest;
    }

    /** Turns on auto-backup on the Drive page (which asks for the sign-in) and backs up once; gives the stored code. */
    private String enableAutoBackupAndBackUp(ActivityMultiPage main) throws Exception {
        ActivityController<ActivityDataBackupMyMoneyLogG> g = openDrivePage(main);
        // Turning the switch on starts a sign-in, so signIn must follow before the switch state
        // can be checked.
        AsUser.click(g.get().findViewById(R.id.activity_data_backup_my_money_log_g_sw_auto_backup));
        signIn(g);
        assertTrue(DataAccess.getConfig_GDRIVE_AUTO_BACKUP(main));
        String code = code(backUp(g));
        g.pause().stop().destroy();
        return code;
    }

    /** Back until the exit check shows, OK, then waits until the app has closed. */
    private static void exit(ActivityMultiPage main) throws InterruptedException {
        // Presses back at most three times until the exit check is the current dialog; the bound
        // stops an endless loop if it never appears, and the click below then fails.
        for (int i = 0; i < 3 && !(AsUser.dialog() instanceof DialogCheckExit); i++) {
            main.onBackPressed();
            AsUser.settle();
        }
        AsUser.click(AsUser.dialog().findViewById(R.id.publib_dialog_check_exit_btn_ok));
        // Tests check the server and the notifications only after this wait.
        waitFor(main::isFinishing);
    }

    private static String code(JsonObject file) {
        // Parses the code with the app's own helper, so it reads the description in the format the
        // app writes.
        return AutoGDriveBackup.getVersionCode(file.get("description").getAsString());
    }

    /** The server's file metadata, oldest first. */
    private List<JsonObject> serverFiles() {
        List<JsonObject> files = new ArrayList<>();
        try {
            // Only .json files are metadata; the .bin content files sit in the same folder and are
            // skipped.
            for (File f : folder.listFiles((dir, name) -> name.endsWith(".json")))
                files.add(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonObject());
        } catch (Exception e) {
            // Read or parse errors become AssertionError, so waitFor lambdas can call this without
            // handling checked exceptions.
            throw new AssertionError(e);
        }
        // createdTime values are compared as strings, which orders them by time as long as every
        // one has the same fixed-width format.
        files.sort((a, b) -> a.get("createdTime").getAsString().compareTo(b.get("createdTime").getAsString()));
        return files;
    }
}
