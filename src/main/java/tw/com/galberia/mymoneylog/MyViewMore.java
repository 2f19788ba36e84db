/*
 * Builds the "more" settings page and wires each row of its inflated layout to an action. Rows
 * open backup, calendar-sync, icon-maintenance, cycle-record and password activities, or dialogs
 * for CSV export, default icons, text size, week start and start page. CSV export queries records
 * on a worker thread, writes a tab-separated file to the cache directory, and posts its toasts and
 * dialogs back through a main-looper Handler before sharing through a FileProvider URI. Choosing a
 * custom default icon starts a crop activity with a request code from IgetRequestCode. The host
 * must then forward the result to passActivityResult, which stores the icon and assigns it.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.CustomIcon;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.DialogButtonsMenu;
import tw.com.galberia.publib.DialogChooseDateRange;
import tw.com.galberia.publib.PubTool;

/**
 * A MyView page whose own state is empty (see getState). Each setting it shows is read from
 * DataAccess when the page is built or a dialog opens, so nothing needs to be restored.
 */
public class MyViewMore extends MyView {
    /**
     * Supplied by the host. It maps 0 to the request code for the expense default-icon crop and 1
     * to the income one. passActivityResult tells the two apart only by these values, so they must
     * differ from each other and from other request codes the activity forwards.
     */
    IgetRequestCode igetRequestCode;
    private ViewGroup vgAd = null;
    private View llBackup;
    private View llCal;
    private View llDefaultIcon;
    private View llMaintainIcons;
    private View llAutoAdd;
    private View llEnlargeSize;
    private Spinner sprWeekStart;
    private View llStartPage;
    private View llSetPwd;
    /**
     * Asked for the navigation drawer each time the start-page row is tapped. A null result is
     * handled there with a toast instead of a dialog.
     */
    private PubTool.IMyOInterface<NavigationView> igetNavigationView;

    /**
     * The pattern for the first CSV column: year/month/day, then 24-hour time with seconds. It is
     * static and shared by every instance, so export threads format with a clone (see the comment
     * below) rather than this object.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * initview needs getContext(), so it runs after super. The view is fully wired before the
     * constructor returns.
     */
    public MyViewMore(Activity act, String instName, IgetRequestCode igetRequestCode, PubTool.IMyOInterface<NavigationView> igetNavigationView) {
        super(act, instName);
        this.igetRequestCode = igetRequestCode;
        this.igetNavigationView = igetNavigationView;
        initview();
    }

    @Override
    public void update() {
        // Refreshes the ad container, passing the stored no-ad deadline. It is called again after
        // the text size changes.
        PubTool.setAD(getContext(), 3f, vgAd, DataAccess.getNoAdDeadline(getContext()), true);
    }


    /**
     * Inflates the layout with this view as parent, so the findViewById calls below resolve inside
     * it. Every listener must be attached after this inflate.
     */
    private void initview() {
        inflate(getContext(), R.layout.myview_more, this);
        vgAd = findViewById(R.id.myview_more_fl_adView);
        llBackup = findViewById(R.id.myview_more_ll_backup);
        llCal = findViewById(R.id.myview_more_ll_cal);
        llDefaultIcon = findViewById(R.id.myview_more_ll_default_icon);
        llMaintainIcons = findViewById(R.id.myview_more_ll_maintain_icons);
        llAutoAdd = findViewById(R.id.myview_more_ll_auto_add);
        llEnlargeSize = findViewById(R.id.myview_more_ll_enlarge_size);
        llSetPwd = findViewById(R.id.myview_more_ll_set_password);
        llStartPage = findViewById(R.id.myview_more_ll_start_page);
        sprWeekStart = findViewById(R.id.myview_more_spr_week_start);

        // A two-item list. Item 0 opens the backup/restore target menu and item 1 starts the CSV
        // export flow.
        llBackup.setOnClickListener(view -> new AlertDialog.Builder(getActivity())
                .setItems(new String[]{
                        getContext().getString(R.string.backup_and_recovery),
                        getContext().getString(R.string.export_csv)
                }, (dialogInterface, i) -> {
                    if (i == 0) {
                        //備份 還原
                        new DialogButtonsMenu(getContext(), new String[]{
                                getContext().getString(R.string.local_file),
                                getContext().getString(R.string.google_drive)
                        }) {
                            @Override
                            protected void onBtnClick(DialogButtonsMenu dialogButtonsMenu, int index) {
                                super.onBtnClick(dialogButtonsMenu, index);
                                // Index 0 opens local-file backup. Index 1 opens Google Drive
                                // backup and passes the database directory and file name, reusing
                                // the database file name as the Drive backup file name.
                                if (index == 0) {
                                    Intent it = new Intent(getContext(), ActivityDataBackupMyMoneyLog.class);
                                    getContext().startActivity(it);
                                } else if (index == 1) {
                                    Intent it = new Intent(getContext(), ActivityDataBackupMyMoneyLogG.class);
                                    String[] pathAndName = App.getApp().getDbDirAndName();
                                    it.putExtra("DB_DIR_PATH", pathAndName[0]);
                                    it.putExtra("DB_NAME", pathAndName[1]);
                                    it.putExtra("GOOGLE_BACKUP_FILE_NAME", pathAndName[1]);
                                    getContext().startActivity(it);
                                } else {
                                    // Only the two buttons above exist, so adding a button needs a
                                    // new branch here or tapping it throws.
                                    throw new RuntimeException("no such case!");
                                }
                            }
                        }.show();
                    } else if (i == 1) {
                        //匯出CSV
                        Date defaultStart = PubTool.addMonthsUsePool(PubTool.getNoTimeUsePool(new Date()), -1);
                        // The default range runs from one month before today's date without a time
                        // part to today without a time part. Example: opened on the 15th, it
                        // covers the 15th of last month through the 15th of this month.
                        Date defaultEnd = PubTool.getNoTimeUsePool(new Date());
                        new DialogChooseDateRange(getContext(), defaultStart, defaultEnd,
                                Tool.defaultQueryEndDateMax, Tool.defaultQueryStartDateMin,
                                DataAccess.getSettingWeekStart(getContext(), true)) {
                            @Override
                            protected void OnDateRangeChoosed(Date startTime, Date endTime) {
                                super.OnDateRangeChoosed(startTime, endTime);
                                //選定的日期
                                try {
                                    // The query and the file writing run on threadProcess. Toasts
                                    // and dialogs must run on the UI thread, so every UI call from
                                    // the worker goes through this main-looper Handler.
                                    Handler mainHandler = new Handler(getActivity().getMainLooper());
                                    Thread threadProcess = new Thread(() -> {
                                        try {
                                            // endTime is passed through getLastSecUsePool before
                                            // it reaches the query, while startTime is passed
                                            // unchanged.
                                            List<Record> records = DataAccess.selectRecord(-1, -1, -1,
                                                    startTime, PubTool.getLastSecUsePool(endTime), null);

                                            // With no records, only a toast is posted and no file
                                            // is written. A file left by an earlier export stays
                                            // in the cache.
                                            if (records.size() == 0) {
                                                mainHandler.post(() -> Toast.makeText(getActivity(), getContext().getString(R.string.no_data), Toast.LENGTH_SHORT).show());
                                                return;
                                            }
                                            // Above 5000 records, the wait toast is posted and the
                                            // worker sleeps one second before sorting and writing.
                                            // The UI thread is never blocked, because this runs on
                                            // the worker.
                                            if (records.size() > 5000) {
                                                mainHandler.post(() -> Toast.makeText(getActivity(), getContext().getString(R.string.please_wait___), Toast.LENGTH_SHORT).show());
                                                Thread.sleep(1000);
                                            }

                                            // Rows are written in ascending time order whatever
                                            // order the query returns. Long.compare avoids the
                                            // overflow a subtraction of two longs could cause.
                                            Collections.sort(records, (item1, item2) -> Long.compare(item1.getTime(), item2.getTime()));

                                            //來寫檔案
                                            FileOutputStream os = null;
                                            OutputStreamWriter out = null;
                                            final File f;
                                            try {
                                                // The file name is fixed inside the cache directory,
                                                // and any earlier file is deleted first, so each
                                                // export replaces the last. f is final because the
                                                // share dialog lambda below captures it.
                                                f = new File(getActivity().getCacheDir(), getContext().getString(R.string.app_name_const) + ".csv");
                                                if (f.exists()) {
                                                    f.delete();
                                                }
                                                os = new FileOutputStream(f);
                                                out = new OutputStreamWriter(os, StandardCharsets.UTF_8);

                                                // The whole file is built in memory and written in
                                                // one call, so memory use grows with the number of
                                                // records.
                                                StringBuilder sb = new StringBuilder();
                                                // Read once before the loop. When it is false the
                                                // account column is left out of every row, giving
                                                // six fields per row instead of seven.
                                                final boolean ENABLE_MONEY_AC = DataAccess.getDbConfig_ENABLE_MONEY_AC();
                                                // each export formats with its own copy, as a SimpleDateFormat can't be shared between threads
                                                final SimpleDateFormat sdfOfThisExport = (SimpleDateFormat) sdf.clone();

                                                //來寫資料
                                                for (int i = 0; i < records.size(); i++) {
                                                    Record record = records.get(i);
                                                    sb.append(PubTool.replaceStrForCSV(sdfOfThisExport.format(new Date(record.getTime())))).append("\t");
                                                    sb.append(PubTool.replaceStrForCSV(record.getStype().getMtype().getIn() ? getContext().getString(R.string.income) : getContext().getString(R.string.expense))).append("\t");
                                                    sb.append(PubTool.replaceStrForCSV(record.getStype().getMtype().getName())).append("\t");
                                                    sb.append(PubTool.replaceStrForCSV(record.getStype().getName())).append("\t");
                                                    sb.append(PubTool.replaceStrForCSV(PubTool.getMyDecimalFormats().df_4D.toStr(record.getVal()))).append("\t");
                                                    // The tab sits inside the ternary, so a disabled
                                                    // account column leaves no empty field behind.
                                                    sb.append(ENABLE_MONEY_AC ? PubTool.replaceStrForCSV(getMoneyAcName(record)) + "\t" : "");
                                                    sb.append(PubTool.replaceStrForCSV(record.getNote())).append("\r\n");
                                                }//end for
                                                // The writer buffers characters, so both flushes
                                                // must happen before the dialog is posted, or the
                                                // shared file could be incomplete. Closing happens
                                                // in finally.
                                                out.append(sb.toString());
                                                out.flush();
                                                os.flush();

                                                // The note dialog has only a continue button.
                                                // Pressing it shares f through startShareFileIntent.
                                                // Closing the dialog any other way leaves the file
                                                // in the cache unshared.
                                                mainHandler.post(() -> {
                                                    new AlertDialog.Builder(getContext())
                                                            .setIcon(R.drawable.publib_ic_help)
                                                            .setTitle(" ")
                                                            .setMessage(R.string.csv_file_note___)
                                                            .setPositiveButton(R.string.continue_, (dialogInterface, i) -> {
                                                                MyViewMore.this.startShareFileIntent(f);
                                                                dialogInterface.dismiss();
                                                            }).show();
                                                });

                                            } catch (IOException ex) {
                                                // A write failure is reported and shown in a toast.
                                                // The finally block then closes the writer before
                                                // the stream.
                                                PubTool.handleException("SuperBear", ex);
                                                mainHandler.post(() -> Toast.makeText(getActivity(), getContext().getString(R.string.error) + " : " + ex, Toast.LENGTH_SHORT).show());
                                            } finally {
                                                if (out != null) {
                                                    out.close();
                                                }
                                                if (os != null) {
                                                    os.close();
                                                }
                                            }

                                        } catch (Exception ex) {
                                            // Catches anything else from the worker: a failing
                                            // close in the finally block, an interruption of the
                                            // sleep, or query errors. These are reported with no
                                            // toast.
                                            PubTool.handleException("SuperBear", ex);
                                        }
                                    });
                                    // Starting the thread lets the date-range callback return at
                                    // once. All results reach the user only through mainHandler
                                    // posts.
                                    threadProcess.start();

                                } catch (Exception ex) {
                                    // Covers failures while creating the Handler or starting the
                                    // thread, both of which run on the UI thread.
                                    PubTool.handleException("SuperBear", ex);
                                }
                            }
                        }.show();
                    }
                }).show());
        llCal.setOnClickListener(view -> {
            Intent it = new Intent(getContext(), ActivitySyncToGCalMyMoneyLog.class);
            getContext().startActivity(it);
        });
        // Index 0 edits the expense default subtype (selectUndef(false)) and index 1 the income
        // one (selectUndef(true)). passActivityResult relies on the same boolean mapping.
        llDefaultIcon.setOnClickListener(view -> new DialogButtonsMenu(getContext(), new String[]{
                getContext().getString(R.string.expense),
                getContext().getString(R.string.income),
        }) {
            @Override
            protected void onBtnClick(DialogButtonsMenu dialogButtonsMenu, int index) {
                super.onBtnClick(dialogButtonsMenu, index);
                if (index == 0) {
                    // The dialog opens on the current icon of the expense default subtype and the
                    // icon id Tool.findShouldShowIconId picks for it.
                    new DialogSelIcon(getActivity(), DataAccess.selectUndef(false).getIcon(),
                            getContext().getString(R.string.default_1) + "(" + getContext().getString(R.string.initial_value) + ")",
                            true, 0, true, Tool.findShouldShowIconId(DataAccess.selectUndef(false), null)
                    ) {
                        @Override
                        public void onClick(int iconId) {
                            super.onClick(iconId);
                            // The default subtype is fetched again at click time instead of
                            // reusing the one read when the dialog opened, so the icon is written
                            // onto the stored row's current values.
                            Stype stypeDefault = DataAccess.selectUndef(false);
                            stypeDefault.setIcon(iconId);
                            DataAccess.updateStype(stypeDefault);
                            Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onClickChooseMy() {
                            super.onClickChooseMy();
                            // The crop result comes back to the activity under request code 0. It
                            // only takes effect if the host forwards it to passActivityResult.
                            Intent intent = Tool.getCropImageIntent(MyViewMore.this.getActivity());
                            MyViewMore.this.getActivity().startActivityForResult(intent, igetRequestCode.getRequestCode(0));
                        }
                    }.show();
                } else if (index == 1) {
                    // The income branch mirrors the expense one, with selectUndef(true) and
                    // request code 1.
                    new DialogSelIcon(getActivity(), DataAccess.selectUndef(true).getIcon(),
                            getContext().getString(R.string.default_1) + "(" + getContext().getString(R.string.initial_value) + ")",
                            true, 1, true, Tool.findShouldShowIconId(DataAccess.selectUndef(true), null)
                    ) {
                        @Override
                        public void onClick(int iconId) {
                            super.onClick(iconId);
                            Stype stypeDefault = DataAccess.selectUndef(true);
                            stypeDefault.setIcon(iconId);
                            DataAccess.updateStype(stypeDefault);
                            Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onClickChooseMy() {
                            super.onClickChooseMy();
                            Intent intent = Tool.getCropImageIntent(MyViewMore.this.getActivity());
                            MyViewMore.this.getActivity().startActivityForResult(intent, igetRequestCode.getRequestCode(1));
                        }
                    }.show();
                } else {
                    // The menu has exactly two buttons, so any other index means the list changed
                    // without a matching branch.
                    throw new RuntimeException("no such case!");
                }
            }
        }.show());

        llMaintainIcons.setOnClickListener(view -> {
            Intent it = new Intent(getContext(), ActivityMaintainIcon.class);
            getContext().startActivity(it);
        });

        llAutoAdd.setOnClickListener(view -> {
            Intent it = new Intent(getContext(), ActivityCycleRecordList.class);
            getContext().startActivity(it);
        });

        // The stored ENLARGE_SIZE value is used directly as the checked index, so the stored value
        // is the offset: 0 for "+0" up to 3 for "+3". Picking a row saves its index, refreshes the
        // page through update(), and closes the dialog.
        llEnlargeSize.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.increase_some_text_size)
                .setSingleChoiceItems(new String[]{
                        "＋0（" + getContext().getString(R.string.default_1) + "）",
                        "＋1",
                        "＋2",
                        "＋3"
                }, DataAccess.getConfig_ENLARGE_SIZE(getContext()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataAccess.setConfig_ENLARGE_SIZE(getContext(), which);
                        update();
                        dialog.dismiss();
                    }
                }).show());

        llSetPwd.setOnClickListener(view -> {
            Intent it = new Intent(getActivity(), ActivitySetPwd.class);
            getContext().startActivity(it);
        });

        // week start setting
        {
            // Entries come from R.array.week_start. The stored week-start setting is the position
            // in that array.
            final ArrayAdapter<String> adp = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.week_start));
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprWeekStart.setAdapter(adp);
            // The selection is set before the listener is attached, but the spinner can still
            // report the current item once it is laid out. The check inside the listener absorbs
            // that call.
            sprWeekStart.setSelection(DataAccess.getSettingWeekStart(getContext()));
            sprWeekStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Skips the write when the position equals the stored value, for example on
                    // that initial callback or when the same day is reselected.
                    if (DataAccess.getSettingWeekStart(getContext()) == position) {
                        return;
                    }
                    DataAccess.setSettingWeekStart(getContext(), position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // Lists a default entry first, then the titles of menu items in group nav_view_group1 in
        // menu order. The stored value is -1 for the default or the item's index among those group
        // items. Example: a stored value of 2 checks row 3, and picking row 0 stores -1.
        llStartPage.setOnClickListener(view -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.publib_ic_start_page);
            builder.setTitle(R.string.start_page);
            List<String> strs = new ArrayList<>();
            strs.add("(" + getActivity().getString(R.string.default_1) + ")");
            NavigationView nav = igetNavigationView.runAndReturn();
            // Without the drawer the page list cannot be built, so only a toast appears and no
            // dialog opens.
            if (nav == null) {
                Toast.makeText(getActivity(), R.string.unable_to_process_request, Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < nav.getMenu().size(); i++) {
                    MenuItem menuItem = nav.getMenu().getItem(i);
                    if (menuItem.getGroupId() == R.id.nav_view_group1) {
                        strs.add(menuItem.getTitle().toString());
                    }
                }
                // Shifts the stored value by one to get a dialog row: -1 becomes 0 and page n
                // becomes n+1, the inverse of the mapping in the click handler.
                final int initSelect = DataAccess.getSettingStartPage(getActivity());
                builder.setSingleChoiceItems(strs.toArray(new String[strs.size()]), initSelect == -1 ? 0 : initSelect + 1, (dialogInterface, i) -> {
                    // i=0 -> default (-1), otherwise page index i-1
                    int startPage = (i == 0 ? -1 : i - 1);
                    DataAccess.setSettingStartPage(getActivity(), startPage);
                    dialogInterface.dismiss();
                    Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });

    }


    /**
     * Handles only the two crop request codes. The crop result comes from the intent extra, and
     * data may be null. On success the image is decoded, scaled, compressed to JPEG, stored as a
     * CustomIcon, and set on the matching default subtype. Any exception is shown in a toast and
     * reported.
     */
    @Override
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        super.passActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == igetRequestCode.getRequestCode(0)
                    || requestCode == igetRequestCode.getRequestCode(1)) {
                CropImage.ActivityResult result = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    Bitmap bitmapBig = PubTool.decodeMyBitmap(getActivity(), resultUri);
                    // Each side is capped on its own at getCustIconSaveMaxWH. Example: with a cap
                    // of 500, a 1000×300 image becomes 500×300 and a 400×300 image keeps its size.
                    Bitmap bm = Bitmap.createScaledBitmap(bitmapBig,
                            Math.min(bitmapBig.getWidth(), Tool.getCustIconSaveMaxWH(getActivity())),
                            Math.min(bitmapBig.getHeight(), Tool.getCustIconSaveMaxWH(getActivity())),
                            true);
                    CustomIcon newCustIcon = DataAccess.insertCustomIcon(
                            PubTool.myJpegCompress(bm, s -> {
                            })
                    );
                    // Request code 0 yields false, the expense default. Any other handled code,
                    // that is 1, yields true, the income default.
                    Stype undefStype = DataAccess.selectUndef(
                            requestCode != igetRequestCode.getRequestCode(0));
                    undefStype.setIcon(newCustIcon.getIconId());
                    DataAccess.updateStype(undefStype);
                    Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    // Both bitmaps are recycled only after the compressed bytes are stored and the
                    // subtype is updated.
                    bm.recycle();
                    bitmapBig.recycle();

                    // Removes the files behind the crop result URI once the icon is stored. The
                    // deleted count is only logged.
                    int count = PubTool.deleteFilesForUri(getActivity(), resultUri);
                    Log.d("SuperBear", "For CropImage: deleted files count: " + count);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error) + ":" + error.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(error);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error) + ":" + ex.toString(), Toast.LENGTH_SHORT).show();
            PubTool.handleException(ex);
        }
    }


    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shares f with ACTION_SEND as a generic binary stream. The authority packageName +
     * ".fileProvider" must match a FileProvider declared with that authority, and that provider
     * must expose the cache directory, or getUriForFile throws and the catch shows an error. The
     * chooser opens only if some activity resolves the intent; otherwise a toast appears.
     */
    final void startShareFileIntent(File f) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            final Uri uri = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileProvider", f);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("application/octet-stream");
            ActivityInfo activityInfo = i.resolveActivityInfo(getContext().getPackageManager(), 0);
            if (activityInfo != null) {
                getActivity().startActivity(Intent.createChooser(i, getContext().getString(R.string.share)));
            } else {
                Toast.makeText(getActivity(), getContext().getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            PubTool.handleException("SuperBear", ex);
            Toast.makeText(getActivity(), getContext().getString(R.string.error) + " : " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty string when the record is null, its account id is -1, or its account cannot
     * be loaded. Otherwise it returns the account name passed through GetEmptyStrIfNullOrOri. A
     * string is always returned, so the CSV account column stays in place.
     */
    final String getMoneyAcName(Record r) {
        String str = "";
        if (r != null && r.getMoneyAcId() != -1L) {
            MoneyAc ac = r.getMoneyAc();
            if (ac != null) {
                str = PubTool.GetEmptyStrIfNullOrOri(ac.getName());
            }
        }
        return str;
    }

    /**
     * Lets the host choose request codes. what is 0 for the expense default-icon crop and 1 for
     * the income one.
     */
    public interface IgetRequestCode {
        int getRequestCode(int what);
    }


    /**
     * Returns an empty bundle, and setState ignores what it receives. This view saves nothing
     * because its settings are re-read from DataAccess.
     */
    @Override
    public Bundle getState() {
        Bundle b = new Bundle();
        return b;
    }

    @Override
    public void setState(Bundle b) {

    }
}
