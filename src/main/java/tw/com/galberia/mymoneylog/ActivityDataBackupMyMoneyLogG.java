/*
 * Signs a Google account in with the drive.file scope, uploads the local database file to Drive,
 * and restores it from the newest backup found there. onResume calls update(), which reads the
 * last signed-in account and asks AutoGDriveBackup for the backup file. The lookup's callback sets
 * remoteFile and decides which buttons are enabled, and each finished backup or restore calls
 * update() again. A version code is kept both in the config and in the Drive file's description,
 * and it links a remote backup to this device's data. A blocking progress layer covers the page
 * while Drive work runs.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.Date;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.AutoGDriveBackup;
import tw.com.galberia.publib.DriveServiceHelper;
import tw.com.galberia.publib.PubDataAccess;
import tw.com.galberia.publib.PubTool;

/**
 * Google Drive backup of the database file (extras DB_DIR_PATH, DB_NAME, GOOGLE_BACKUP_FILE_NAME;
 * ALERT_START is shown when AutoGDriveBackup's notification opened the page): sign in with the
 * drive.file scope, back up, restore the newest backup, and the auto-backup settings.
 */
public class ActivityDataBackupMyMoneyLogG extends AppCompatActivity {
    /**
     * This is the only request code this page starts an activity with, and onActivityResult
     * ignores any other code.
     */
    private static final int REQ_SIGN_IN = 0;

    /**
     * These are read once from the intent extras in onCreate. restore() joins dbDirPath and dbName
     * with "/" to get the database file path.
     */
    private String dbDirPath, dbName, googleBackupFileName;
    private TextView tvAccount, tvRemoteInfo;
    private Button btnBackup, btnRestore;
    private View vgPbBlock;
    /**
     * Newest untrashed Drive file with the backup name; null when none was found.
     */
    private File remoteFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_backup_my_money_log_g);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.google_drive);

        dbDirPath = getIntent().getStringExtra("DB_DIR_PATH");
        dbName = getIntent().getStringExtra("DB_NAME");
        googleBackupFileName = getIntent().getStringExtra("GOOGLE_BACKUP_FILE_NAME");

        TextView tvAlert = findViewById(R.id.activity_data_backup_my_money_log_g_tv_alert);
        tvAccount = findViewById(R.id.activity_data_backup_my_money_log_g_tv_account);
        tvRemoteInfo = findViewById(R.id.activity_data_backup_my_money_log_g_tv_remote_info);
        Button btnSignIn = findViewById(R.id.activity_data_backup_my_money_log_g_btn_sign_in);
        btnBackup = findViewById(R.id.activity_data_backup_my_money_log_g_btn_backup);
        btnRestore = findViewById(R.id.activity_data_backup_my_money_log_g_btn_restore);
        Switch swAutoBackup = findViewById(R.id.activity_data_backup_my_money_log_g_sw_auto_backup);
        Switch swOnlyInBg = findViewById(R.id.activity_data_backup_my_money_log_g_sw_only_in_bg);
        vgPbBlock = findViewById(R.id.activity_data_backup_my_money_log_g_fl_pb_block);
        Tool.addTextSizeForCfgMin8Max20(this, tvAlert, tvAccount, tvRemoteInfo, btnSignIn, btnBackup,
                btnRestore, swAutoBackup, swOnlyInBg);

        // The extra goes through GetEmptyStrIfNullOrOri before trim(). An alert made only of
        // spaces therefore counts as empty, and the view is hidden.
        String alert = PubTool.GetEmptyStrIfNullOrOri(getIntent().getStringExtra("ALERT_START")).trim();
        tvAlert.setText(alert);
        tvAlert.setVisibility(alert.length() > 0 ? View.VISIBLE : View.GONE);

        btnSignIn.setOnClickListener(v -> signIn());
        // With no remote backup found, the upload starts at once. Otherwise the user must first
        // confirm overwriting the existing Drive file.
        btnBackup.setOnClickListener(v -> {
            if (remoteFile == null) {
                backup();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.override)
                        .setMessage(getString(R.string.really_override) + "？")
                        .setPositiveButton(android.R.string.ok, (d, w) -> backup())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        // remoteFile is copied to a local before the dialog opens, so the restore acts on the file
        // named in the message. The button is enabled only in update()'s RESULT_OK branch, where
        // remoteFile has just been set.
        btnRestore.setOnClickListener(v -> {
            File file = remoteFile;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.recovery)
                    .setIcon(R.drawable.publib_ic_warn)
                    .setMessage(file.getName() + "\n\n" + getString(R.string.backup_info_2))
                    .setPositiveButton(R.string.execute, (d, w) -> restore(file))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });

        // Both switches get their stored values before any listener is attached, so loading them
        // neither saves anything nor starts a sign-in. The background-only option can be changed
        // only while auto-backup is on.
        swAutoBackup.setChecked(DataAccess.getConfig_GDRIVE_AUTO_BACKUP(this));
        swOnlyInBg.setChecked(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this));
        swOnlyInBg.setEnabled(swAutoBackup.isChecked());
        swAutoBackup.setOnCheckedChangeListener((b, isChecked) -> {
            DataAccess.setConfig_GDRIVE_AUTO_BACKUP(this, isChecked);
            swOnlyInBg.setEnabled(isChecked);
            // Auto-backup needs a signed-in account.
            if (isChecked && GoogleSignIn.getLastSignedInAccount(this) == null) {
                signIn();
            }
        });
        swOnlyInBg.setOnCheckedChangeListener((b, isChecked) ->
                DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this, isChecked));
    }

    /**
     * Signs out first, so the user can also pick another account.
     */
    private void signIn() {
        // Requests the email and the drive.file scope. restore() builds its Drive credential with
        // the same scope.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // The sign-in page is started from the sign-out task's completion listener, whether or not
        // the sign-out succeeded.
        client.signOut().addOnCompleteListener(this, task -> startActivityForResult(client.getSignInIntent(), REQ_SIGN_IN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SIGN_IN) {
            // The account is read again in update(), which onResume runs next.
            try {
                GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            } catch (ApiException e) {
                // A user's cancel reaches handleException with false; every other status code is
                // passed with true.
                PubTool.handleException(e, e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            }
        }
    }

    /**
     * Shows the account and looks up the newest backup on Drive.
     */
    private void update() {
        // Starts from a reset state: no remote file, restore disabled, and backup allowed only
        // with an account. Without an account the method returns here and makes no Drive request.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        remoteFile = null;
        btnRestore.setEnabled(false);
        btnBackup.setEnabled(account != null);
        tvRemoteInfo.setText("");
        if (account == null) {
            tvAccount.setText(R.string.act_gdrive_not_signed_in);
            return;
        }
        tvAccount.setText(account.getAccount().name);
        setBusy(true);
        // The busy layer stays until this callback arrives. RESULT_OK shows the name and creation
        // time and enables restore, RESULT_FILE_NOT_FOUND shows no data, and any other code is
        // shown as a connection problem.
        AutoGDriveBackup.findBackupFileInfo(this, googleBackupFileName, result -> {
            setBusy(false);
            if (result.resultCode == AutoGDriveBackup.FindGFileResult.RESULT_OK) {
                remoteFile = result.foundFile;
                String info = remoteFile.getName() + "\n"
                        + PubTool.getDateTimeStringUsePool(this, new Date(remoteFile.getCreatedTime().getValue()), 17);
                // A backup that this device did not write may hold other data.
                if (!AutoGDriveBackup.getVersionCode(remoteFile.getDescription())
                        .equals(DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(this))) {
                    info += "\n" + getString(R.string.the_remote_data_may_have_been_modified_by_other_devices_or_the_version_cannot_be_confirmed___);
                }
                tvRemoteInfo.setText(info);
                btnRestore.setEnabled(true);
            } else if (result.resultCode == AutoGDriveBackup.FindGFileResult.RESULT_FILE_NOT_FOUND) {
                tvRemoteInfo.setText(R.string.no_data);
            } else {
                tvRemoteInfo.setText(R.string.please_check_your_internet_connection);
            }
        });
    }

    /**
     * The WAL checkpoint runs before the upload, so the file on disk holds the committed data. On
     * failure only a toast is shown, and the saved code and remoteFile stay as they were.
     */
    private void backup() {
        setBusy(true);
        DataAccess.runCmdWalCheckPointForAndroid9();
        AutoGDriveBackup.backup(this, dbDirPath, dbName, googleBackupFileName, versionCode -> {
            // The code in the file's description is kept, so the next auto-backup knows the
            // remote file is this device's own.
            DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, versionCode);
            setBusy(false);
            Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
            update();
        }, err -> {
            setBusy(false);
            Toast.makeText(this, getString(R.string.error) + err, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Downloads the backup next to the cache, checks its database version as the local backup
     * screen does, then replaces the database file and reopens it.
     */
    private void restore(File file) {
        setBusy(true);
        // Builds its own Drive client from the last signed-in account and the configured root URL.
        // This runs only after update() found a file, and finding one needs an account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(GoogleSignIn.getLastSignedInAccount(this).getAccount());
        Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName(getPackageName())
                .setRootUrl(PubDataAccess.getConfig_DRIVE_ROOT_URL(this)).build();
        // The download always goes to the same name in the cache directory. It is deleted after a
        // version mismatch and after the copy attempt.
        String tmpPath = getCacheDir().getAbsolutePath() + "/gdrive_restore.db";
        String dbPath = dbDirPath + "/" + dbName;
        new DriveServiceHelper(drive).readFile(file.getId(), tmpPath).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                setBusy(false);
                Toast.makeText(this, getString(R.string.error) + ":" + task.getException(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Either version below 1, including the -1 passed in, stops the restore, and so does a
            // remote version newer than the local one. For example, local 5 with remote 6 is
            // refused, while local 5 with remote 4 or 5 goes ahead.
            int localVer = PubTool.getDbFileVersion(dbPath, -1);
            int remoteVer = PubTool.getDbFileVersion(tmpPath, -1);
            if (remoteVer < 1 || localVer < 1 || remoteVer > localVer) {
                setBusy(false);
                PubTool.deletefile(tmpPath);
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.publib_ic_warn)
                        .setTitle(R.string.error)
                        .setMessage(R.string.recovery__dlg_error_info)
                        .show();
                return;
            }
            // The copy and the reopen run on a background thread. The outcome comes back through
            // runOnUiThread, which ends the busy state and reruns update().
            new Thread(() -> {
                String error = null;
                try {
                    // As in ActivityDataBackupMyMoneyLog: write back the log, copy, drop the old
                    // side files, reopen.
                    DataAccess.runCmdWalCheckPointForAndroid9();
                    PubTool.copyfile(tmpPath, dbPath);
                    PubTool.deletefile(dbPath + "-journal");
                    PubTool.deletefile(dbPath + "-wal");
                    PubTool.deletefile(dbPath + "-shm");
                    App.getApp().reSetDaoSession();
                    // The local data now equals the remote file, so auto-backup may overwrite it.
                    DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, AutoGDriveBackup.getVersionCode(file.getDescription()));
                } catch (Exception e) {
                    PubTool.handleException(e);
                    // An exception stops the remaining steps, so neither the reopen nor the saving
                    // of the code happens. Its text goes into the toast.
                    error = e.toString();
                }
                // The downloaded file is removed whether or not the copy worked.
                PubTool.deletefile(tmpPath);
                final String finalError = error;
                runOnUiThread(() -> {
                    setBusy(false);
                    Toast.makeText(this, finalError == null ? getString(R.string.done) : getString(R.string.error) + ":" + finalError,
                            Toast.LENGTH_SHORT).show();
                    update();
                });
            }).start();
        });
    }

    /**
     * Only a view state, with no counting: one setBusy(false) clears the layer after any number of
     * setBusy(true) calls.
     */
    private void setBusy(boolean busy) {
        vgPbBlock.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // Runs again on every return, including when the sign-in page closes, so the account name
        // and the remote file info are re-read.
        super.onResume();
        try {
            PubTool.setAD(this, 3.0f, (ViewGroup) findViewById(R.id.activity_data_backup_my_money_log_g_fl_adView),
                    DataAccess.getNoAdDeadline(this), true);
            update();
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
