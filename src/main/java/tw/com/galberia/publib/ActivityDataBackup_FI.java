/*
 * Backs up the app's database file into a "backups" folder under the app's private files
 * directory, lists those copies newest first, and lets the user restore, delete, share, rename,
 * copy or import them. update() is the hub: it reads the live database size, rescans the folder
 * into listFiles, clamps focusPos and refreshes the adapter, and the file actions call it once
 * their work ends. focusPos is shared by the list adapter (through a supplier lambda), both
 * buttons and the saved instance state. Restores run on BgWorkRecovery, while backups, copies and
 * imports go through PubTool.copyfileAnsyc. A subclass must override getDbDir and getDbName, and
 * may override the other public hooks.
 */
package tw.com.galberia.publib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityDataBackup_FI extends AppCompatActivity {
    /**
     * Request code that ties the import picker launched from the menu to its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_IMPORT = 0;

    private TextView tvCurDbInfo;
    private ViewGroup vgPbBlock;
    private ProgressBar pb;
    private ProgressBar pb_1;
    private RecyclerView rvFiles;
    private TextView tvNoData;
    private TextView tvBackupFilesHeader;
    private TextView tvWarm;
    private Button btnBackup;
    private Button btnRecovery;

    /**
     * Created in initview. It reads focusPos through the lambda passed there, so the highlighted
     * row follows the field without being set again.
     */
    private AdapterDataBackup_F adapter = null;
    /**
     * The same list object is handed to the adapter, so update() clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old entries.
     */
    private List<File> listFiles = new ArrayList<>();

    /**
     * Kept so onDestroy can cancel a restore that is still running.
     */
    private BgWorkRecovery bgWorkRecovery = null;

    /**
     * Index into listFiles of the selected backup, or -1 for none. update() pulls it back into
     * range, or to -1 when the list is empty, and it survives recreation through
     * onSaveInstanceState.
     */
    private int focusPos = -1;

    /**
     * Hook: null keeps the action bar's default title, while a subclass can return a string
     * resource id that onCreate sets as the title.
     */
    public Integer getTitleResId() {
        return null;
    }

    /**
     * Hook that receives the screen's fixed text views and, through the adapter override in
     * initview, each row's views; by default it does nothing.
     */
    public void onRequireEnlargeTextWhenInit(TextView... textViews) {
    }

    /**
     * Passed to PubTool.setAD in onResume as its time argument; the default is 0.
     */
    public long onGetNoADDeadlineTime() {
        return 0;
    }

    /**
     * Directory of the live database. update, backup and restore all need it, so a subclass must
     * override it; the default throws, and update reports that as an error toast.
     */
    public String getDbDir() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * File name of the live database. Its extension is also the only one accepted for backup
     * names, imports and listed files, so changing it changes which backups are visible.
     */
    public String getDbName() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Name of the old subfolder under the public DCIM directory, read only by
     * startCheckOrMoveOldExternalData; built from app_name_const plus "_Backup".
     */
    public String getOldExternalSavePathSubDirName() {
        return ActivityDataBackup_FI.this.getString(R.string.app_name_const) + "_Backup";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Action bar setup and initview share one try, so an exception in either is handed to
        // PubTool.handleException instead of ending the activity.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publib_activity_data_backup_fi);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (getTitleResId() != null) {
                    getSupportActionBar().setTitle(getTitleResId());
                }
            }

            initview();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Only the selection is saved, because onResume's update() rebuilds the file list from disk.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("focusPos", focusPos);
    }

    /**
     * Runs before onResume, so the restored index is clamped by the following update() if the
     * folder changed in the meantime.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        focusPos = savedInstanceState.getInt("focusPos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu offers the default backup name mode and importing a file.
        getMenuInflater().inflate(R.menu.publib_menu_3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Index 0 keeps the suggested name as it is; index 1 adds a serial number when the name is
        // taken. The choice goes to saveAutoCreateNoDuplicateFileName, which by default does
        // nothing, so the checked item always comes from getAutoCreateNoDuplicateFileName.
        if (item.getItemId() == R.id.publib_menu_3_default_backup_name) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.default_backup_name);
            builder.setSingleChoiceItems(
                    new String[]{
                            getString(R.string.current_item),
                            getString(R.string.current_item_and_new_serial_number),
                    },
                    getAutoCreateNoDuplicateFileName() ? 1 : 0,
                    (dialog, which) -> {
                        saveAutoCreateNoDuplicateFileName(which == 1);
                        Toast.makeText(ActivityDataBackup_FI.this, R.string.saved, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
            );

            builder.create().show();
            return true;
        }

        if (item.getItemId() == R.id.publib_menu_3_default_import) {
            // Any file type can be picked; the extension is checked only after the file comes back
            // in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE_IMPORT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every exit, including the up arrow, reports RESULT_OK to the caller whether or not
        // anything changed.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Ads and the list refresh sit in separate try blocks so a failure in one does not
            // skip the other.
            PubTool.setAD(
                    ActivityDataBackup_FI.this,
                    3f,
                    findViewById(R.id.publib_activity_data_backup_fi_fl_adView),
                    onGetNoADDeadlineTime(),
                    true
            );
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }

        try {
            // Refreshing on each resume picks up backups changed while the screen was away.
            update();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A running restore goes on to its end when the screen leaves the foreground, so the live
        // database is never left half copied. Once the screen is gone, the task is cancelled
        // without an interrupt: the copy and the end hook still finish, and onCancelled, not
        // onPostExecute, is called.
        try {
            // stop working
            if (bgWorkRecovery != null && !bgWorkRecovery.isCancelled())
                bgWorkRecovery.cancel(false);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Imports a picked document into the backups folder: it reads the provider's display name,
        // rejects other extensions, finds a free name, then copies the stream asynchronously and
        // reports the final name.
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == REQUEST_CODE_IMPORT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (resultData != null) {
                        // 選取使用對話框
                        Uri uri = resultData.getData();

                        // A holder the completion lambda below can read. It stays "" when the
                        // provider returns no row, which leads to the "unable to process" toast.
                        final AtomicReference<String> displayName = new AtomicReference<>("");
                        Cursor cursor = ActivityDataBackup_FI.this.getContentResolver().query(uri, null, null, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                // lastPathSegment strips any directory part from the provider's
                                // name and turns "." or ".." into "", so the copy target is always
                                // a direct child of the backups folder.
                                displayName.set(lastPathSegment(cursor.getString(nameIndex)));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        if (displayName.get().trim().length() > 0) {
                            // Only files whose extension matches the live database may be
                            // imported.
                            if (PubTool.getFileExtension(displayName.get()).equals(PubTool.getFileExtension(getDbName()))) {
                                // The stream stays open through the asynchronous copy and is
                                // closed in its completion callback.
                                InputStream in = getContentResolver().openInputStream(uri);

                                AtomicReference<String> newDisplayName = new AtomicReference<>(displayName.get());
                                // Free-name search: counter 0 retries the base name with any
                                // trailing "_<number>" removed, then counter 1, 2 and so on append
                                // "_1", "_2" until no file of that name exists.
                                int counter = -1;
                                while (true) {
                                    File newFileRec = new File(getCurrentDir(), newDisplayName.get());
                                    if (!newFileRec.exists()) {
                                        break;
                                    }

                                    // create new name for no crash
                                    counter += 1;
                                    // Example: picked "mydb_3.db" exists, so counter 0 tries
                                    // "mydb.db"; if that exists, counter 1 tries "mydb_1.db", then
                                    // "mydb_2.db", and the loop stops at the first free one.
                                    newDisplayName.set(removeSeq(PubTool.getFileNameWithoutExtension(newDisplayName.get())) + (counter == 0 ? "" : "_" + Integer.toString(counter)) + "." + PubTool.getFileExtension(newDisplayName.get()));
                                }

                                //---------------------------
                                // execute copy
                                vgPbBlock.setVisibility(View.VISIBLE);
                                // The overlay shows the pb_1 indicator instead of the numeric bar
                                // pb, because this copy reports no progress.
                                pb.setVisibility(View.GONE);
                                pb_1.setVisibility(View.VISIBLE);

                                // The callback gets null on success. It hides the overlay, closes
                                // the stream, clears the selection so update() picks index 0 (the
                                // most recently modified file), and only then rethrows a copy
                                // error, so the list is refreshed either way.
                                PubTool.copyfileAnsyc(in, new File(getCurrentDir(), newDisplayName.get()).getAbsolutePath(), this, (error) -> {
                                    try {
                                        vgPbBlock.setVisibility(View.GONE);

                                        in.close();
                                        focusPos = -1;
                                        update();

                                        if (error != null) {
                                            throw error;
                                        }

                                        // The message mentions a rename only when the free-name
                                        // search changed the picked name.
                                        new AlertDialog.Builder(ActivityDataBackup_FI.this)
                                                .setTitle(getString(R.string.saved))
                                                .setMessage(
                                                        (displayName.get().equals(newDisplayName.get()) ? "" : getString(R.string.file_name_has_been_changed) + "\n")
                                                                + getString(R.string.file_has_been_saved_to___).replace("###", newDisplayName.get()))
                                                .setPositiveButton(android.R.string.ok, null).show();
                                    } catch (Exception e2) {
                                        PubTool.handleException(e2);
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + ":" + e2.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // The dialog names the required extension, taken from getDbName.
                                String msg = getString(R.string.the_file_extension_must_be___).replace("###", "." + PubTool.getFileExtension(getDbName()));
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.error)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, null).show();
                            }
                        } else {
                            // no display name available
                            Toast.makeText(this, R.string.unable_to_process_request, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    PubTool.handleException("SuperBear", e);
                    Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + ":" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Binds the views, builds the adapter and wires the row taps and both buttons; this must run
     * before update(), which uses all of these fields.
     */
    private void initview() {
        vgPbBlock = findViewById(R.id.publib_activity_data_backup_fi_fl_pbblock);
        pb = findViewById(R.id.publib_activity_data_backup_fi_pb);
        pb_1 = findViewById(R.id.publib_activity_data_backup_fi_pb_1);
        rvFiles = findViewById(R.id.publib_activity_data_backup_fi_rv_files);
        tvNoData = findViewById(R.id.publib_activity_data_backup_fi_tv_no_data);
        tvBackupFilesHeader = findViewById(R.id.publib_activity_data_backup_fi_tv_backup_files_header);
        tvWarm = findViewById(R.id.publib_activity_data_backup_fi_tv_warm);
        btnBackup = findViewById(R.id.publib_activity_data_backup_fi_btn_backup);
        btnRecovery = findViewById(R.id.publib_activity_data_backup_fi_btn_recovery);
        tvCurDbInfo = findViewById(R.id.publib_activity_data_backup_fi_tv_cur_db_info);

        // The fixed views reach the enlarge hook here; row views reach it through the adapter
        // override below.
        onRequireEnlargeTextWhenInit(tvCurDbInfo, tvBackupFilesHeader, tvNoData, tvWarm, btnBackup, btnRecovery);

        vgPbBlock.setVisibility(View.GONE);

        // The anonymous subclass forwards the adapter's enlarge hook to this activity's hook, so a
        // subclass override also covers the list rows.
        adapter = new AdapterDataBackup_F(this, listFiles, () -> focusPos) {
                    @Override
                    public void onRequireEnlargeTextWhenInit(TextView... textViews) {
                        super.onRequireEnlargeTextWhenInit(textViews);
                        ActivityDataBackup_FI.this.onRequireEnlargeTextWhenInit(textViews);
                    }
                };
        rvFiles.setAdapter(adapter);
        rvFiles.setLayoutManager(new LinearLayoutManager(this));

        // A tap on an unselected row only moves the selection and refreshes. A tap on the row that
        // is already selected opens the action menu for it, whose item indices 0 to 4 follow the
        // order of the labels array.
        adapter.setOnItemClickListener((v, pos) -> {
            try {
                if (focusPos != pos) {
                    focusPos = pos;

                    update();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNeutralButton(android.R.string.cancel, null);
                    builder.setItems(
                            new String[]{
                                    getString(R.string.recovery),
                                    getString(R.string.delete),
                                    getString(R.string.share),
                                    getString(R.string.change_name),
                                    getString(R.string.copy)
                            }, (dialog, which) -> {
                                // Restore goes through three gates: this confirmation, then
                                // checkThenShowRemindDialog for unexpected names, then
                                // checkDbVersionThenShowDlg, and only then does BgWorkRecovery
                                // copy the backup over the live database.
                                if (which == 0) {
                                    AlertDialog.Builder recoveryBuilder = new AlertDialog.Builder(this);
                                    recoveryBuilder.setTitle(getString(R.string.recovery));
                                    recoveryBuilder.setIcon(R.drawable.publib_ic_warn);
                                    recoveryBuilder.setMessage(listFiles.get(pos).getName() + "\n\n" + getString(R.string.backup_info_2));
                                    recoveryBuilder.setPositiveButton(android.R.string.ok, (dialog1, which1) -> {
                                        try {
                                            checkThenShowRemindDialog(listFiles.get(pos).getName(), () -> {
                                                try {
                                                    // pos is the index captured at the tap; dst is the
                                                    // live database path built from the subclass hooks.
                                                    String src = listFiles.get(pos).getAbsolutePath();
                                                    String dst = new File(getDbDir(), getDbName()).getAbsolutePath();

                                                    if (checkDbVersionThenShowDlg(dst, src)) {
                                                        bgWorkRecovery = new BgWorkRecovery();
                                                        bgWorkRecovery.execute(src, dst);
                                                    }
                                                } catch (Exception e1) {
                                                    PubTool.handleException(e1);
                                                    Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } catch (Exception e) {
                                            PubTool.handleException(e);
                                            Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    recoveryBuilder.setNegativeButton(android.R.string.cancel, null);
                                    recoveryBuilder.show();
                                } else if (which == 1) {
                                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
                                    deleteBuilder.setTitle(getString(R.string.delete));
                                    deleteBuilder.setIcon(R.drawable.publib_ic_warn);
                                    deleteBuilder.setMessage(listFiles.get(pos).getName() + "\n" + getString(R.string.really_delete) + "？");
                                    deleteBuilder.setPositiveButton(android.R.string.ok, (dialog1, which1) -> {
                                        // update() rescans after the delete, which pulls the
                                        // selection back into range if the deleted file was the
                                        // last row.
                                        PubTool.deletefile(listFiles.get(pos).getAbsolutePath());

                                        update();
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                                    });
                                    deleteBuilder.setNegativeButton(android.R.string.cancel, null);
                                    deleteBuilder.show();
                                } else if (which == 2) {
                                    try {
                                        // The URI comes from the FileProvider with authority
                                        // "<package>.fileProvider". getUriForFile throws when the
                                        // provider's paths do not cover the backups folder, and
                                        // that exception ends in the catch below.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM
                                                ,
                                                FileProvider.getUriForFile(
                                                        this
                                                        ,
                                                        this.getPackageName() + ".fileProvider"
                                                        , listFiles.get(pos)));
                                        intent.setType("application/octet-stream");

                                        // Checks that some app can take the send intent before
                                        // opening the chooser, so an empty chooser is replaced by
                                        // a toast.
                                        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                                            startActivity(Intent.createChooser(intent, getString(R.string.share)));
                                        } else {
                                            Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e1) {
                                        PubTool.handleException(e1);
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (which == 3) {
                                    try {
                                        // true selects rename mode.
                                        showInputNameDlgThenChgNameOrCpyFile(listFiles.get(pos).getName(), true);
                                    } catch (Exception e1) {
                                        PubTool.handleException(e1);
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (which == 4) {
                                    try {
                                        // false selects copy mode.
                                        showInputNameDlgThenChgNameOrCpyFile(listFiles.get(pos).getName(), false);
                                    } catch (Exception e1) {
                                        PubTool.handleException(e1);
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    throw new RuntimeException("no such case");
                                }
                            });
                    builder.show();
                }
            } catch (Exception e) {
                PubTool.handleException(e);
            }
        });

        // The suggested name is the selected backup's name, or the live database name when nothing
        // is selected.
        btnBackup.setOnClickListener(v -> {
            String defaultName = null;
            if (focusPos >= 0 && focusPos < listFiles.size())
                defaultName = listFiles.get(focusPos).getName();
            else
                defaultName = getDbName();

            // With auto naming on, the same free-name search as import is used. Example: the
            // selected "db_2.db" always exists because it is listed, so counter 0 tries "db.db",
            // then "db_1.db", and so on until a name is free.
            if (getAutoCreateNoDuplicateFileName()) {
                int counter = -1;
                while (true) {
                    File newFileRec = new File(getCurrentDir(), defaultName);
                    if (!newFileRec.exists()) {
                        break;
                    }

                    // create new name for no crash
                    counter += 1;
                    defaultName = removeSeq(PubTool.getFileNameWithoutExtension(defaultName))
                            + (counter == 0 ? "" : "_" + Integer.toString(counter))
                            + "." + PubTool.getFileExtension(defaultName);
                }
            }

            // The user can still edit the name; validation and the overwrite question happen in
            // the dialog.
            showInputNameDlgThenBackup(defaultName);
        });

        btnRecovery.setOnClickListener(v -> {
            // update() disables this button when focusPos is -1, so the toast branch covers an
            // out-of-range index.
            if (focusPos >= 0 && focusPos < listFiles.size()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.recovery));
                builder.setIcon(R.drawable.publib_ic_warn);
                builder.setMessage(listFiles.get(focusPos).getName() + "\n\n" + getString(R.string.backup_info_2));
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // Same confirmation, name check and version check chain as the row menu's
                        // restore.
                        checkThenShowRemindDialog(listFiles.get(focusPos).getName(), () -> {
                            try {
                                // focusPos is read again when the final step runs, so the paths
                                // follow the selection at that moment.
                                String src = listFiles.get(focusPos).getAbsolutePath();
                                String dst = new File(getDbDir(), getDbName()).getAbsolutePath();

                                if (checkDbVersionThenShowDlg(dst, src)) {
                                    bgWorkRecovery = new ActivityDataBackup_FI.BgWorkRecovery();
                                    bgWorkRecovery.execute(src, dst);
                                }
                            } catch (Exception e1) {
                                PubTool.handleException(e1);
                                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        PubTool.handleException(e);
                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            } else {
                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.please_select_backup_file), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a backup name, validates it, confirms before overwriting an existing file, then
     * copies the live database there asynchronously.
     */
    private void showInputNameDlgThenBackup(String defaultName) {
        DialogInputText dlg = new DialogInputText(this, getString(R.string.file_name), defaultName) {
            @Override
            protected void OnTextInputDone(String inputText) {
                // Trimmed before validation so surrounding spaces never become part of the file
                // name.
                inputText = PubTool.GetEmptyStrIfNullOrOri(inputText).trim();

                String errorMsg = checkFileNameIsError(inputText);
                if (errorMsg.trim().length() == 0) {
                    try {
                        final String cDstFile = new File(getCurrentDir(), inputText).getAbsolutePath();
                        String cSrcFile = new File(getDbDir(), getDbName()).getAbsolutePath();

                        // pre holds the copy so it can run either directly or after the overwrite
                        // confirmation. onPreBackup runs first, on the UI thread, before the
                        // source file is read.
                        Runnable pre = () -> {
                            try {
                                onPreBackup();

                                vgPbBlock.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                                pb_1.setVisibility(View.VISIBLE);
                                // The input dialog is hidden rather than dismissed during the
                                // copy. On failure it reappears with the typed name for another
                                // try, and it is dismissed only on success.
                                hide();
                                PubTool.copyfileAnsyc(cSrcFile, cDstFile, ActivityDataBackup_FI.this, (error) -> {
                                    try {
                                        show();
                                        vgPbBlock.setVisibility(View.GONE);

                                        if (error != null) {
                                            throw error;
                                        }

                                        dismiss();
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                                        // Selects index 0, the most recently modified file, which
                                        // is normally the backup just written.
                                        focusPos = 0;
                                        update();
                                    } catch (Exception e1) {
                                        PubTool.handleException(e1);
                                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e1.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                PubTool.handleException(e);
                                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        };

                        // An existing target is overwritten only after the user confirms.
                        if (new File(cDstFile).exists()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDataBackup_FI.this);
                            builder.setTitle(getString(R.string.override));
                            builder.setIcon(R.drawable.publib_ic_warn);
                            builder.setMessage(inputText + "\n" + getString(R.string.really_override) + "？");
                            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                pre.run();
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.show();
                        } else {
                            pre.run();
                        }
                    } catch (Exception e) {
                        PubTool.handleException(e);
                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        dlg.show();
    }

    /**
     * true renames the file in place with File.renameTo, false copies it asynchronously. Both need
     * a valid new name that differs from the old one and is not already used in the backups
     * folder.
     */
    private void showInputNameDlgThenChgNameOrCpyFile(String oriFileName, final boolean isChgNameOrCpyFile) {
        DialogInputText dlg = new DialogInputText(this, getString(R.string.file_name), oriFileName) {
            @Override
            protected void OnTextInputDone(String inputText) {
                inputText = PubTool.GetEmptyStrIfNullOrOri(inputText).trim();

                String errorMsg = checkFileNameIsError(inputText);
                if (errorMsg.trim().length() == 0) {
                    try {
                        // An unchanged name is a no-op for rename, which closes the dialog, but an
                        // error for copy, which needs a second name and keeps the dialog open.
                        if (oriFileName.equals(inputText)) {
                            if (isChgNameOrCpyFile) {
                                Toast.makeText(ActivityDataBackup_FI.this, R.string.no_changed, Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else { // 複製檔案
                                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + "："
                                        + getString(R.string.the_name_has_been_duplicated), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A name already in use is refused before any file work, so neither
                            // rename nor copy replaces an existing backup.
                            if (new File(getCurrentDir(), inputText).exists()) {
                                Toast.makeText(ActivityDataBackup_FI.this, R.string.the_name_has_been_duplicated, Toast.LENGTH_SHORT).show();
                            } else {
                                // Shared ending for both modes: success toasts, closes the dialog
                                // and rescans; failure only toasts and leaves the dialog open.
                                final PubTool.IMyIInterface<Boolean> resultCallback = (isSuc) -> {
                                    if (isSuc) {
                                        Toast.makeText(ActivityDataBackup_FI.this, R.string.done, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        update();
                                    } else {
                                        Toast.makeText(ActivityDataBackup_FI.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                };

                                if (isChgNameOrCpyFile) {
                                    File f = new File(getCurrentDir(), oriFileName);
                                    // renameTo reports failure by returning false rather than
                                    // throwing, and that result goes straight to the callback.
                                    boolean isSuc = f.renameTo(new File(getCurrentDir(), inputText));
                                    resultCallback.runNoReturn(isSuc);
                                } else { // 複製檔案
                                    try {
                                        vgPbBlock.setVisibility(View.VISIBLE);
                                        pb.setVisibility(View.GONE);
                                        pb_1.setVisibility(View.VISIBLE);
                                        // Hidden during the copy and shown again in the callback,
                                        // like the backup dialog.
                                        hide();
                                        PubTool.copyfileAnsyc(new File(getCurrentDir(), oriFileName).getAbsolutePath(),
                                                new File(getCurrentDir(), inputText).getAbsolutePath(),
                                                ActivityDataBackup_FI.this,
                                                (error) -> {
                                                    try {
                                                        show();
                                                        vgPbBlock.setVisibility(View.GONE);

                                                        if (error != null) {
                                                            throw error;
                                                        }

                                                        // Clears the selection so the update() in the
                                                        // callback selects index 0.
                                                        focusPos = -1;
                                                        resultCallback.runNoReturn(true);
                                                    } catch (Exception e1) {
                                                        PubTool.handleException(e1);
                                                        resultCallback.runNoReturn(false);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        PubTool.handleException(e);
                                        resultCallback.runNoReturn(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        PubTool.handleException(e);
                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        dlg.show();
    }

    /**
     * Runs the action at once only when the name contains app_name_const and has the database
     * extension; otherwise it shows a warning and runs the action only if "execute" is pressed.
     * Example: a backup renamed without the app name in it triggers the extra dialog.
     */
    private void checkThenShowRemindDialog(String fileName, Runnable run) {
        if (fileName.contains(getString(R.string.app_name_const)) && PubTool.getFileExtension(fileName).equals(PubTool.getFileExtension(getDbName()))) {
            run.run();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.file_name));
            builder.setIcon(R.drawable.publib_ic_warn);
            builder.setMessage(fileName + "\n" + getString(R.string.recovery_remind_info___));
            builder.setPositiveButton(R.string.execute, (dialog, which) -> {
                run.run();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                Toast.makeText(ActivityDataBackup_FI.this, R.string.cancelled, Toast.LENGTH_SHORT).show();
            });
            builder.show();
        }
    }

    /**
     * Returns "" for a usable name, otherwise an error message. The checks stop at the first
     * failure: not empty, no leading dot, same extension as the database, then no character from
     * the invalid set.
     */
    private String checkFileNameIsError(String inputText) {
        String msg = "";

        if (inputText.length() == 0) {
            msg += getString(R.string.input_error);
        } else if (inputText.startsWith(".")) {
            msg += getString(R.string.input_error);
        } else if (!PubTool.getFileExtension(inputText).equals(PubTool.getFileExtension(getDbName()))) {
            msg += getString(R.string.the_file_extension_must_be___).replace("###", "." + PubTool.getFileExtension(getDbName()));
        }

        // The character scan runs only when the earlier checks passed. It reports the first
        // invalid character and stops; for example "a:b.db" yields the input error followed by "[
        // : ]".
        if (msg.trim().length() == 0) {
            char[] invalidChars = new char[]{
                    '/', // unix or 安卓
                    '\n', '\r', '\t', '\0', '\f', // windows
                    '`', '?', '*', '\\', '<', '>', '|', '\"', ':' // windows
            };
            for (char eachChar : inputText.toCharArray()) {
                for (char invalidChar : invalidChars) {
                    if (eachChar == invalidChar) {
                        msg += getString(R.string.input_error) + ": [ " + eachChar + " ]";
                        break;
                    }
                }

                if (msg.trim().length() > 0) {
                    break;
                }
            }
        }

        return msg;
    }

    /**
     * Rebuilds all derived screen state from disk: database info text, backup list, selection,
     * restore button state and adapter. Most actions call it after changing files.
     */
    public void update() {
        try {
            // text
            File curDbFile = new File(getDbDir(), getDbName());
            // File.length gives 0 for a missing file, so a missing database shows 0 MB instead of
            // failing.
            long fileSize = curDbFile.length();
            double fileSizeInMb = (double) (fileSize) / (1024.0 * 1024.0);
            String fileInfo = "";
            fileInfo += getString(R.string.system_database) + "：" + getDbName() + "，";
            // Two decimals from 0.01 MB up and three below, so small files do not show as 0.
            // Example: 5,000 bytes is about 0.00477 MB, shown as "0.005 MB"; 3,145,728 bytes is
            // exactly 3.0, shown as "3 MB".
            DecimalFormat decimalFormat = new DecimalFormat(fileSizeInMb >= 0.01 ? "0.##" : "0.###");
            fileInfo += decimalFormat.format(fileSizeInMb) + " MB";
            tvCurDbInfo.setText(fileInfo);

            // listFiles
            File[] listFilesR = new File(getCurrentDir()).listFiles();

            // Cleared in place because the adapter holds this list. File.listFiles returns null
            // when the folder cannot be read, which leaves the list empty.
            listFiles.clear();
            if (listFilesR != null) {
                for (File f : listFilesR) {
                    // Only regular files with the database's extension are listed, so other files
                    // placed in the folder stay hidden.
                    if (f.isFile() && PubTool.getFileExtension(f).equals(PubTool.getFileExtension(getDbName()))) {
                        listFiles.add(f);
                    }
                }
                // The negated compare sorts by modification time, newest first, so index 0 is the
                // most recent backup.
                Collections.sort(listFiles, (o1, o2) -> -Long.compare(o1.lastModified(), o2.lastModified()));
            }

            // set vi
            if (listFiles.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
                // With no backups, the selection is cleared and the restore button is disabled
                // below.
                focusPos = -1;
            } else {
                tvNoData.setVisibility(View.GONE);
                // An index out of range, after a delete or on first load, falls back to the newest
                // file.
                if (focusPos < 0 || focusPos >= listFiles.size())
                    focusPos = 0;
            }

            if (focusPos >= 0) {
                rvFiles.scrollToPosition(focusPos);
                btnRecovery.setEnabled(true);
            } else
                btnRecovery.setEnabled(false);

            // The whole list may have changed, so the adapter is told to redraw everything.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            PubTool.handleException(e);
            Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + ":" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before a fixed cutoff time, and only once as guarded by a stored flag, copies a database
     * file from the old public DCIM subfolder into the backups folder under the live database
     * name. It does so only when no backups are listed and both storage permissions are granted.
     * During a later window it removes the flag instead. The listFiles check depends on update()
     * having run first.
     */
    @Deprecated
    private void startCheckOrMoveOldExternalData() {
        try {
            // An empty subfolder name turns the whole migration off.
            if (PubTool.GetEmptyStrIfNullOrOri(getOldExternalSavePathSubDirName()).trim().length() == 0) {
                return;
            }

            // 如果未達截止日則執行相關動作
            if (System.currentTimeMillis() <= PubTool.createDateUsePool(2019, 9, 31, 23, 59, 59).getTime()) {
                // 檢查是否需要複製資料(舊版升級所需)
                if (PubDataAccess.getConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(this)) {
                    // 取消檢查動作
                    PubDataAccess.setConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(this, false);

                    // 當內部儲存不存在資料且存在舊版外部儲存資料時，束動舊版資料
                    if (listFiles.size() == 0) {
                        // 檢查儲存權限
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // 取競舊版外部儲存資料
                            String oldDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), getOldExternalSavePathSubDirName()).getAbsolutePath();
                            String oldFileRec = new File(oldDir, getDbName()).getAbsolutePath();
                            String curFileRec = new File(getCurrentDir(), getDbName()).getAbsolutePath();
                            if (new File(oldFileRec).exists()) {
                                // The flag was cleared before this copy, so the migration is not
                                // tried again even if the copy throws.
                                PubTool.copyfile(oldFileRec, curFileRec);

                                new AlertDialog.Builder(this)
                                        .setMessage(R.string.from_now_on_the_backup_path_has_been_changed_to__)
                                        .setIcon(R.drawable.publib_ic_info)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();

                                // Rescans so the copied file appears in the list.
                                update();
                            }
                        }
                    }
                }
            } else if (System.currentTimeMillis() <= PubTool.createDateUsePool(2019, 11, 31, 23, 59, 59).getTime()) { // 隔兩個月才刪除資料
                // Between the two cutoffs the stored flag is removed; after the second cutoff
                // nothing happens.
                PubDataAccess.removeConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(this);
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Each call goes through createBackupsDirPath, so the folder is created on demand.
     */
    private String getCurrentDir() {
        return createBackupsDirPath(this);
    }

    /**
     * Static so code holding only a Context can reach the same backups folder under getFilesDir.
     */
    public static String createBackupsDirPath(Context context) {
        File folder = new File(context.getFilesDir(), "backups");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Can be called from a background thread, such as a recovery hook, since it posts the change
     * to pb onto the UI thread.
     */
    protected void updateProgressPushToUiThread(final int val) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    pb.setProgress(val);
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            }
        });
    }

    /**
     * Restores a backup over the live database. execute takes the source and destination paths as
     * Strings, in that order. The background step runs the start hook, copies, deletes side files,
     * switches to the numeric bar and runs the end hook.
     */
    private class BgWorkRecovery extends AsyncTask<Object, Integer, Void> {
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Shows the overlay, keeps the screen on and hides the up arrow for the length of
                // the restore; onPostExecute or onCancelled reverts all three.
                vgPbBlock.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                pb.setProgress(0);
                pb_1.setVisibility(View.VISIBLE);
                // 禁止螢幕休眠
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 停用返回
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (Exception e) {
                PubTool.handleException(e);
                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Object... arg0) {
            try {
                // The casts require both arguments to be Strings; anything else throws, and the
                // catch below reports it.
                String src = (String) arg0[0];
                String dst = (String) arg0[1];

                final List extraInfo = new ArrayList<>();
                // Both hooks receive the same extraInfo list, so the start hook can pass data to
                // the end hook. The lambda serves as BgStatus, letting them poll cancellation.
                onRecoveryStartInBackground(extraInfo, () -> isCancelled());

                // 回復資料
                PubTool.copyfile(src, dst);
                // Files named like the live database plus "-journal", "-wal" or "-shm" belong to
                // the file just replaced, so they are deleted after the copy.
                PubTool.deletefile(dst + "-journal");
                PubTool.deletefile(dst + "-wal");
                PubTool.deletefile(dst + "-shm");
                Log.d("SuperBear", "try delete : -journal,-wal,-shm");

                // After the copy, the indicator is swapped for the numeric bar pb, which the end
                // hook can drive through updateProgressPushToUiThread.
                ActivityDataBackup_FI.this.runOnUiThread(() -> {
                    try {
                        pb.setVisibility(View.VISIBLE);
                        pb_1.setVisibility(View.GONE);
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }
                });
                onRecoveryEndInBackground(extraInfo, () -> isCancelled());
            } catch (Exception e) {
                // Errors are caught here and marked, so onPostExecute leaves out "done" after this
                // error toast.
                failed = true;
                PubTool.handleException(e);
                // toasts must be shown on the UI thread
                ActivityDataBackup_FI.this.runOnUiThread(() ->
                        Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show());
            }

            // There is no result; onPostExecute learns of errors only through failed.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                vgPbBlock.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (!failed) Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                update();
            } catch (Exception e) {
                PubTool.handleException(e);
                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(Void result) {
            try {
                vgPbBlock.setVisibility(View.GONE);
                // 可以再休眠
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 啟用返回
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                Toast.makeText(ActivityDataBackup_FI.this, getResources().getString(R.string.cancelled),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                PubTool.handleException(e);
                Toast.makeText(ActivityDataBackup_FI.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the background thread before the copy; by default it does nothing.
     */
    public void onRecoveryStartInBackground(List extraInfo, BgStatus bgStatus) {
    }

    /**
     * Runs on the background thread after the copy and after the switch to the numeric bar; by
     * default it does nothing.
     */
    public void onRecoveryEndInBackground(List extraInfo, BgStatus bgStatus) {
    }

    /**
     * Lets the recovery hooks ask whether the task has been cancelled.
     */
    public interface BgStatus {
        boolean isCanceled();
    }

    /**
     * Runs on the UI thread just before each backup copy starts; by default it does nothing.
     */
    public void onPreBackup() {
    }

    /**
     * The default true turns on the free-name search for suggested backup names. Because the
     * matching setter discards its value by default, the menu choice takes effect only when a
     * subclass overrides both methods.
     */
    public boolean getAutoCreateNoDuplicateFileName() {
        return true;
    }

    public void saveAutoCreateNoDuplicateFileName(boolean value) {
    }

    /**
     * Keeps only the part after the last separator, and null passes through. Example:
     * "dir/sub/x.db" gives "x.db", and ".." gives "".
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = new File(name).getName();
        if (segment.equals(".") || segment.equals("..")) {
            return "";
        }
        return segment;
    }

    /**
     * Drops a trailing "_<integer>" from a name without extension. Examples: "db_12" and "db_-3"
     * give "db"; "db_x" stays, since parseInt fails and the exception is passed to handleException
     * with false; "_5" stays because the underscore must not be the first character; "db_" stays
     * because nothing follows the underscore.
     */
    private String removeSeq(String fileNameWithoutExtension) {
        int lastIndex = fileNameWithoutExtension.lastIndexOf("_");
        if (lastIndex > 0 && lastIndex < fileNameWithoutExtension.length() - 1) {
            String counterStr = fileNameWithoutExtension.substring(lastIndex + 1);
            try {
                Integer.parseInt(counterStr);

                fileNameWithoutExtension = fileNameWithoutExtension.substring(0, lastIndex);
            } catch (NumberFormatException e) {
                PubTool.handleException(e, false);
            }
        }
        return fileNameWithoutExtension;
    }

    /**
     * Allows a restore only when both files report a version of at least 1 and the backup's
     * version is not above the live one. -1 is passed as the second argument, and the check
     * rejects it if it comes back. Example: live 5 and backup 4 is allowed; backup 6 shows the
     * error dialog and returns false.
     */
    private boolean checkDbVersionThenShowDlg(String localDbfullPathFileName, String dbFullPathFileNameToReco) {
        int localDbVer = PubTool.getDbFileVersion(localDbfullPathFileName, -1);
        int dbVerToReco = PubTool.getDbFileVersion(dbFullPathFileNameToReco, -1);

        boolean result = false;

        // 檢查是否可以復原
        if (dbVerToReco >= 1 && localDbVer >= 1 && dbVerToReco <= localDbVer) {
            result = true;
        }

        // 如果無法還原，則提顯示示相關訊息
        if (result == false) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.publib_ic_warn)
                    .setTitle(R.string.error)
                    .setMessage(R.string.recovery__dlg_error_info)
                    .show();
        }

        return result;
    }
}
