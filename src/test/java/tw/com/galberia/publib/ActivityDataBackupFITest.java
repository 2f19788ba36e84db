package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Restoring a local backup: only a database of this app no newer than the live one goes in; a restore ends even when the user leaves, and a failed one is not reported done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a library's rules need no app start
public class ActivityDataBackupFITest {
    /** What the app's subclass adds: the live database, and App's theme; its end hook runs atRecoveryEnd. */
    public static class Backup extends ActivityDataBackup_FI {
        /**
         * Static so a test can swap the end hook between restores; by default it does nothing.
         */
        static Runnable atRecoveryEnd = () -> { };

        @Override
        public void onRecoveryEndInBackground(List extraInfo, BgStatus bgStatus) {
            atRecoveryEnd.run();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public String getDbDir() {
            // The directory of the database the app opens by this name.
            return getDatabasePath(getDbName()).getParent();
        }

        @Override
        public String getDbName() {
            return "MyMoneyLog.db";
        }
    }

    private static void makeDb(File f, int version, String table) {
        f.getParentFile().mkdirs();
        // Deleted first, so the file holds only the one table made below and not a table from an
        // earlier call.
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE " + table + " (x)");
        // Sets the database's user_version, which the restore weighs against the live one's 5.
        db.setVersion(version);
        db.close();
    }

    /**
     * Live database at version 5 and one backup file (a database at backupVersion, or text when
     * it is -1); taps Recovery and confirms. True when the backup replaced the live database.
     */
    private static boolean restore(Backup a, int backupVersion) throws Exception {
        File live = new File(a.getDbDir(), a.getDbName());
        makeDb(live, 5, "live");
        File dir = new File(ActivityDataBackup_FI.createBackupsDirPath(a));
        // Clears earlier backups so this file is the only one to restore.
        for (File f : dir.listFiles()) f.delete();
        File backup = new File(dir, "MyMoneyLog_1.db");
        if (backupVersion < 0) Files.write(backup.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        else makeDb(backup, backupVersion, "backup");
        a.update();

        a.findViewById(R.id.publib_activity_data_backup_fi_btn_recovery).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restored means the live file is now byte for byte the backup.
        boolean restored = Arrays.equals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(live.toPath()));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        boolean refusalShown = last.isShowing()
                && a.getString(R.string.recovery__dlg_error_info).contentEquals(shadowOf(last).getMessage());
        // Exactly one must hold: the backup went in, or the refusal dialog is showing.
        assertEquals(restored, !refusalShown);
        return restored;
    }

    @Test
    public void onlyADatabaseNoNewerThanTheLiveOneIsRestored() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the restore's copy runs at once
        PubDataAccess.setConfig_SERVER_TIME_URL(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/"); // the banner's time check: nothing listens
        ActivityController<Backup> screen = Robolectric.buildActivity(Backup.class).setup();
        Backup a = screen.get();
        // No-op hook for the four plain cases.
        Backup.atRecoveryEnd = () -> { };
        assertFalse(restore(a, 6));   // newer
        assertFalse(restore(a, -1));  // not a database
        assertTrue(restore(a, 5));    // same version
        assertTrue(restore(a, 4));    // older

        // The user leaves while the restore runs: it still ends, as done.
        Backup.atRecoveryEnd = () -> screen.pause().stop();
        assertTrue(restore(a, 4));
        assertEquals(a.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // Brings the screen back to resumed before the next restore.
        screen.restart().resume();
        // A failing end hook shows the error, and no "done" after it.
        Backup.atRecoveryEnd = () -> { throw new IllegalStateException("not reopened"); };
        assertTrue(restore(a, 4));
        // The toast is the error string, " : ", then the exception's toString.
        assertEquals(a.getString(R.string.error) + " : java.lang.IllegalStateException: not reopened",
                ShadowToast.getTextOfLatestToast());
    }
}
