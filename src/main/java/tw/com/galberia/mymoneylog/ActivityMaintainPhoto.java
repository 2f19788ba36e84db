/*
 * Photo edits take one path: pick or capture, stage, reload. The camera writes to one cache file
 * exposed through a FileProvider, and the picker may return several pictures. onActivityResult
 * collects the returned uris, and addPhotos scales and compresses them on a worker thread before
 * inserting rows. Every change (adding, deleting, moving to first, changing quality) writes
 * through DataAccess and then calls update. update re-reads the session's rows and rebuilds the
 * image list, so the photos list and the list views always come from the same read.
 * autoPickStarted is kept across recreation, so a cancelled automatic pick can still close the
 * page.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.RecordPicTemp;
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;

/**
 * The photos of the record being edited, staged as RecordPicTemp rows under the editor's
 * sessionId: add from the picker or the camera, view, move to first, delete. MyViewEditRecord
 * reads them back when it is shown again.
 */
public class ActivityMaintainPhoto extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the results apart; REQ_CAMERA also makes
     * addPhotos delete the capture file afterwards.
     */
    private static final int REQ_PICK = 0, REQ_CAMERA = 1;
    /**
     * For each PHOTO_QUALITY setting (default 2), a photo is scaled down to at most this many
     * pixels squared, keeping its aspect ratio.
     */
    private static final int[] PHOTO_MAX_SIDE = {640, 960, 1280, 1920};

    /**
     * Key for every select and insert of staged rows; it is null when the extra is absent.
     */
    private String sessionId;
    /**
     * Rows in the order selectRecordPicTemp returns them; index i matches the i-th image view in
     * llPhotos until the next update.
     */
    private final List<RecordPicTemp> photos = new ArrayList<>();
    private LinearLayout llPhotos;
    private TextView tvNoData, tvQuality;
    /**
     * Progress view, visible from the start of addPhotos until its worker thread hands back to the
     * UI thread.
     */
    private View pb;
    /**
     * True while the picker opened on entry (autoExecAddIfNoPhoto) is showing; cancelling it with
     * no photos leaves the page.
     */
    private boolean autoPickStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_photo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.act_photos);

        sessionId = getIntent().getStringExtra("sessionId");
        llPhotos = findViewById(R.id.activity_maintain_photo_ll_photos);
        tvNoData = findViewById(R.id.activity_maintain_photo_tv_no_data);
        tvQuality = findViewById(R.id.activity_maintain_photo_tv_quality);
        pb = findViewById(R.id.activity_maintain_photo_pb);
        Button btnPick = findViewById(R.id.activity_maintain_photo_btn_pick);
        Button btnCamera = findViewById(R.id.activity_maintain_photo_btn_camera);
        Tool.addTextSizeForCfgMin8Max20(this, tvNoData, tvQuality, btnPick, btnCamera);

        btnPick.setOnClickListener(v -> startPick());
        // EXTRA_OUTPUT makes the camera app write the full-size picture to the FileProvider uri,
        // and the grant flags let that app write to it.
        btnCamera.setOnClickListener(v -> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri());
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startForResult(intent, REQ_CAMERA);
        });
        // The chosen index is stored directly as PHOTO_QUALITY; only photos added later use it,
        // because addPhotos reads it when it starts.
        tvQuality.setOnClickListener(v -> {
            String[] items = new String[PHOTO_MAX_SIDE.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = getQualityText(i);
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.act_photo_quality)
                    .setSingleChoiceItems(items, DataAccess.getConfig_PHOTO_QUALITY(this), (d, which) -> {
                        DataAccess.setConfig_PHOTO_QUALITY(this, which);
                        update();
                        d.dismiss();
                    })
                    .show();
        });

        // After recreation the flag is restored and the picker is not opened again; on a fresh
        // start the picker opens only when the extra asks for it and the session has no photos
        // yet.
        if (savedInstanceState != null) {
            autoPickStarted = savedInstanceState.getBoolean("autoPickStarted");
        } else if (getIntent().getBooleanExtra("autoExecAddIfNoPhoto", false)
                && DataAccess.selectRecordPicTemp(sessionId).isEmpty()) {
            autoPickStarted = true;
            startPick();
        }
    }

    /**
     * quality must be 0 to 3; for example 2 gives "1280×1280" followed by the default marker.
     */
    private String getQualityText(int quality) {
        String text = PHOTO_MAX_SIDE[quality] + "×" + PHOTO_MAX_SIDE[quality];
        return quality == 2 ? text + "（" + getString(R.string.default_1) + "）" : text;
    }

    /**
     * The file name is fixed, so each capture overwrites the last one; the authority must match a
     * FileProvider registered under the package name plus ".fileProvider".
     */
    private Uri getCaptureUri() {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider",
                new File(getCacheDir(), "photo_capture.jpg"));
    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several images, which then arrive as ClipData.
     */
    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startForResult(intent, REQ_PICK);
    }

    /**
     * When no app can handle the intent, a toast is shown and the page stays open instead of
     * crashing.
     */
    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            PubTool.handleException(e, false);
            Toast.makeText(this, R.string.unable_to_process_request, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancel, ends auto mode, so later manual picks never close the
        // page.
        boolean wasAutoPick = autoPickStarted;
        autoPickStarted = false;
        List<Uri> uris = new ArrayList<>();
        // The camera returns no data; its result is the file behind the capture uri.
        if (resultCode == RESULT_OK && requestCode == REQ_CAMERA) {
            uris.add(getCaptureUri());
        } else if (resultCode == RESULT_OK && requestCode == REQ_PICK && data != null) {
            // A multi-select result comes in ClipData, and a single pick may come only in getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // If nothing was chosen, the page closes only when this was the automatic first pick and
        // the session still has no photos.
        if (uris.isEmpty()) {
            if (wasAutoPick && DataAccess.selectRecordPicTemp(sessionId).isEmpty()) {
                finish();
            }
            return;
        }
        // Camera results delete the temporary capture file once it has been read.
        addPhotos(uris, requestCode == REQ_CAMERA);
    }

    /**
     * Decodes, scales and compresses the pictures off the UI thread, then stages them after the
     * photos already there.
     */
    private void addPhotos(List<Uri> uris, boolean deleteAfter) {
        pb.setVisibility(View.VISIBLE);
        // The side limit is read once, on the UI thread, before the worker starts.
        int side = PHOTO_MAX_SIDE[DataAccess.getConfig_PHOTO_QUALITY(this)];
        new Thread(() -> {
            try {
                List<RecordPicTemp> list = DataAccess.selectRecordPicTemp(sessionId);
                // New photos continue after the last listed row's sortNum: rows 0, 1, 2 give a
                // first new sortNum of 3, and an empty session starts at 0.
                int sortNum = list.isEmpty() ? 0 : list.get(list.size() - 1).getSortNum() + 1;
                List<RecordPicTemp> newPhotos = new ArrayList<>();
                for (Uri uri : uris) {
                    Bitmap bitmap = PubTool.decodeMyBitmap(this, uri);
                    // The scale keeps the pixel count at or below side²: for side 1280 and a
                    // 4000×3000 photo, 1638400/12000000 = 0.1365, whose square root is 0.3695,
                    // giving 1478×1108. min(1, …) never enlarges small images, and the long cast
                    // keeps width × height from overflowing int.
                    double scale = Math.sqrt(Math.min(1, side * (double) side / ((long) bitmap.getWidth() * bitmap.getHeight())));
                    // Math.max(1, …) keeps each side at least one pixel for very thin images.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                            Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                    // A null id lets the insert assign the key.
                    newPhotos.add(new RecordPicTemp(null, PubTool.myJpegCompress(scaled, s -> {}),
                            System.currentTimeMillis(), sortNum++, sessionId));
                    // createScaledBitmap can return the same bitmap when the size does not change,
                    // so the scaled copy is recycled only when it is a different object.
                    if (scaled != bitmap) scaled.recycle();
                    bitmap.recycle();
                }
                // The batch is inserted only after every picture has decoded, so an exception on
                // any picture stores none of them.
                DataAccess.insertRecordPicTemp(newPhotos);
            } catch (Exception e) {
                PubTool.handleException("SuperBear", e);
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.error) + ":" + e, Toast.LENGTH_SHORT).show());
            }
            // The capture file is deleted even when decoding or inserting failed.
            if (deleteAfter) {
                PubTool.deletefile(new File(getCacheDir(), "photo_capture.jpg").getAbsolutePath());
            }
            // Views may only be touched on the UI thread, so the progress view is hidden and the
            // list reloaded there.
            runOnUiThread(() -> {
                pb.setVisibility(View.GONE);
                update();
            });
        }).start();
    }

    private void onPhotoClick(int index) {
        RecordPicTemp photo = photos.get(index);
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.act_view));
        items.add(getString(R.string.delete));
        // "Move to first" is offered only for photos that are not already first, so which == 2 can
        // only occur when index > 0.
        if (index > 0) items.add(getString(R.string.move_to_first));
        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[0]), (d, which) -> {
                    if (which == 0) {
                        // The photo is decoded at a sample size no larger than the screen, to
                        // limit memory.
                        Point size = PubTool.getScreenWindowSize(this);
                        Bitmap bm = PubTool.decodeSampledBitmapFromByteArray(photo.getImg(), size.x, size.y);
                        new DialogShowImg(this, new BitmapDrawable(getResources(), bm), android.R.color.transparent).show();
                    } else if (which == 1) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.delete)
                                .setIcon(R.drawable.publib_ic_delete_can)
                                .setMessage(R.string.really_delete)
                                .setPositiveButton(android.R.string.yes, (d2, w2) -> {
                                    // photo is the row captured when the menu opened; the row is
                                    // deleted by its id and the list is re-read.
                                    DataAccess.deleteRecordPicTemp(photo.getId());
                                    update();
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    } else {
                        // The photo gets one less than the first listed row's sortNum, so it sorts
                        // ahead of it: a first row with sortNum 0 gives -1.
                        photo.setSortNum(photos.get(0).getSortNum() - 1);
                        DataAccess.updateRecordPicTemp(photo);
                        update();
                    }
                })
                .show();
    }

    private void update() {
        photos.clear();
        photos.addAll(DataAccess.selectRecordPicTemp(sessionId));
        llPhotos.removeAllViews();
        // Thumbnails are decoded to at most the screen width and 200 dp high, not at full stored
        // size.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = PubTool.dipToPx(this, 200);
        for (int i = 0; i < photos.size(); i++) {
            final int index = i;
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            iv.setPadding(0, PubTool.dipToPx(this, 4), 0, PubTool.dipToPx(this, 4));
            iv.setImageBitmap(PubTool.decodeSampledBitmapFromByteArray(photos.get(i).getImg(), width, height));
            // index is captured per iteration and stays valid until the next update rebuilds both
            // the list and the views.
            iv.setOnClickListener(v -> onPhotoClick(index));
            llPhotos.addView(iv);
        }
        tvNoData.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        tvQuality.setText(getString(R.string.act_photo_quality) + "：" + getQualityText(DataAccess.getConfig_PHOTO_QUALITY(this)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that cancelling an automatic pick still closes the page after recreation.
        outState.putBoolean("autoPickStarted", autoPickStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PubTool.setAD(this, 3.0f, (ViewGroup) findViewById(R.id.activity_maintain_photo_fl_adView),
                    DataAccess.getNoAdDeadline(this), true);
            // Runs on every resume, so the list shows whatever rows are currently staged for the
            // session.
            update();
        } catch (Exception e) {
            // Failures in ad setup or update are logged and the page stays as it is.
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
