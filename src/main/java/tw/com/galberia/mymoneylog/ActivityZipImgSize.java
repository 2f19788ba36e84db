/*
 * Shrinks the custom icons and record photos stored in the database by re-encoding them, resuming
 * across visits. Each onResume calls update, which starts a worker thread that loads the saved
 * resume ids and fetches the icon and photo key lists from them. The worker walks each list from
 * last element to first, passing every image through handleImg, saving the current ids after each
 * item and posting progress to updateUI on the UI thread. onPause cancels the worker. Leaving by
 * Pause keeps the saved ids for the next visit, while the Stop confirmation, an empty job,
 * completion or an exception store the finished marker -1, -1.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubTool;

/**
 * 將已存的圖檔重新壓縮或縮小，以節省 DB 空間
 */
public class ActivityZipImgSize extends AppCompatActivity {

    private TextView tvTitle;
    private Button btnStop, btnPause;
    private ProgressBar pb;

    /**
     * Filled by the worker and read by updateUI on the UI thread to compute the total.
     */
    private final List<Long>    listIconKeys	= new ArrayList<>();
    private final List<Long>    listPhotoKeys	= new ArrayList<>();
    /**
     * The id being processed, written by the worker and stored by saveCurrentScanId as the resume
     * point.
     */
    private long                iconId          = -1;
    private long                photoId         = -1;

    /**
     * Set only by the Stop confirmation; while true, every save writes the finished marker instead
     * of the current ids.
     */
    private boolean forceToStopWorkFlag         = false;

    ////////////////////////////////////////////////////////////////

    private final Object lockObj = new Object();

    private class SubThread extends Thread{
        /**
         * Volatile so a cancel from the UI thread is seen by the worker; cancelling only flips
         * this flag, so the worker stops at its next check, not in the middle of an update or a
         * sleep.
         */
        private volatile boolean keepRun = true;

        public boolean getCanceled(){
            return !keepRun;
        }

        void cancel(){
            keepRun = false;
        }
    }
    private SubThread currentSubThread = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_img_size);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.tvTitle  = findViewById(R.id.activity_zip_img_size_tv_title);
        this.pb       = findViewById(R.id.activity_zip_img_size_pb);
        this.btnPause = findViewById(R.id.activity_zip_img_size_btn_pause);
        this.btnStop  = findViewById(R.id.activity_zip_img_size_btn_stop);
        // Pause only closes the page; onPause then cancels the worker, and the ids saved so far
        // let the next visit resume.
        this.btnPause.setOnClickListener(view -> finish());
        this.btnStop.setOnClickListener(view ->
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.stop_permanently) + "？")
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            // Set before finish so that onPause sees it and writes the finished
                            // marker, and the job does not run again.
                            forceToStopWorkFlag = true;
                            finish();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                        .show()
        );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        switch( item.getItemId() ){

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ){
        super.onSaveInstanceState(outState);

        // Keeps a confirmed stop across activity recreation.
        outState.putBoolean("forceToStopWorkFlag", forceToStopWorkFlag);
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ){
        super.onRestoreInstanceState(savedInstanceState);

        forceToStopWorkFlag = savedInstanceState.getBoolean("forceToStopWorkFlag");
    }

    @Override
    protected void onResume(){
        super.onResume();

        update();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Cancelled here so no worker keeps rewriting images after the page leaves the foreground;
        // onResume starts a fresh one.
        if( currentSubThread != null ){
            if( !currentSubThread.getCanceled() ) currentSubThread.cancel();
        }

        if( forceToStopWorkFlag ){
            saveCurrentScanId(true);
        }
    }

    private void update(){
        try{
            // The previous worker is cancelled before a new one starts, and the lock below keeps
            // the new one waiting until the old one leaves; it then rereads the saved ids.
            if( currentSubThread != null ){
                if( !currentSubThread.getCanceled() ) currentSubThread.cancel();
            }

            currentSubThread = new SubThread() {
                @Override
                public void run(){
                    super.run();

                    if( getCanceled() ) return;

                    //執行緒保護，不允許同時執行
                    synchronized( lockObj ){
                        try{
                            // Checked again after the lock is taken, because the wait may have
                            // outlasted a cancel.
                            if( getCanceled() ) return;

                            // The saved pair holds the resume ids for icons (iconId) and photos
                            // (photoId). The finished marker is -1, -1.
                            long[] keyData = DataAccess.getConfig_ZIP_IMG_SIZE_20200512(ActivityZipImgSize.this);
                            ActivityZipImgSize.this.iconId = keyData[0];
                            ActivityZipImgSize.this.photoId = keyData[1];

                            if( getCanceled() ) return;

                            ActivityZipImgSize.this.listIconKeys.clear();
                            ActivityZipImgSize.this.listIconKeys.addAll(DataAccess.selectCustomIconKeyIDList(ActivityZipImgSize.this.iconId));
                            if( getCanceled() ) return;

                            ActivityZipImgSize.this.listPhotoKeys.clear();
                            ActivityZipImgSize.this.listPhotoKeys.addAll(DataAccess.selectRecordPicKeyIDList(ActivityZipImgSize.this.photoId));
                            if( getCanceled() ) return;

                            // Nothing left to process, so the finished marker is stored and the
                            // page closes.
                            if( ActivityZipImgSize.this.listIconKeys.size() == 0 && ActivityZipImgSize.this.listPhotoKeys.size() == 0 ){
                                saveCurrentScanId(true);
                                runOnUiThread(() -> finish());
                                return;
                            }

                            //計數處理進度、暫停等
                            AtomicInteger processCount = new AtomicInteger();
                            // The pause after each item starts at 190 ms and shrinks by 10 ms per
                            // item across both loops: item 19 waits 10 ms, and from item 20 on
                            // there is no pause.
                            int sleepMs = 200;

                            //先逆向走訪自定義圖示的每一個 ID
                            for( int i = ActivityZipImgSize.this.listIconKeys.size() - 1; i >= 0; i-- ){
                                if( getCanceled() ) return;

                                // The id is recorded before its image is updated, so the save that
                                // follows stores it as the resume point.
                                ActivityZipImgSize.this.iconId = ActivityZipImgSize.this.listIconKeys.get(i);
                                DataAccess.updateCustomIconImgForZipSize(ActivityZipImgSize.this.iconId, bArr -> handleImg(bArr));

                                // Writes the current pair, or the finished marker once Stop has
                                // been confirmed.
                                saveCurrentScanId(forceToStopWorkFlag);

                                processCount.getAndIncrement();
                                // Each posted update checks the cancel flag, so a cancelled
                                // worker's queued runnables leave the UI alone; the count is read
                                // when the runnable runs.
                                runOnUiThread(() -> {
                                    if( getCanceled() ) return;
                                    updateUI(processCount.get());
                                });

                                sleepMs -= 10;
                                if( sleepMs > 0 ) Thread.sleep(sleepMs);
                            }

                            //再逆向走訪記錄圖檔的每一個 ID
                            for( int i = ActivityZipImgSize.this.listPhotoKeys.size() - 1; i >= 0; i-- ){
                                // Photos are handled only after every icon, so iconId stays at the
                                // last icon processed.
                                if( getCanceled() ) return;

                                ActivityZipImgSize.this.photoId = ActivityZipImgSize.this.listPhotoKeys.get(i);
                                DataAccess.updateRecordPicImgForZipSize(ActivityZipImgSize.this.photoId, bArr -> handleImg(bArr));

                                saveCurrentScanId(forceToStopWorkFlag);

                                processCount.getAndIncrement();
                                runOnUiThread(() -> {
                                    if( getCanceled() ) return;
                                    updateUI(processCount.get());
                                });

                                sleepMs -= 10;
                                if( sleepMs > 0 ) Thread.sleep(sleepMs);
                            }

                            //兩者都逆向走訪完了，記錄狀態為完成，關閉本頁面
                            saveCurrentScanId(true);
                            runOnUiThread(() -> finish());
                        }catch( Exception e ){
                            PubTool.handleException("DevTag", e);
                            saveCurrentScanId(true);
                            runOnUiThread(() -> finish());
                        }
                    }
                }
            };

            currentSubThread.start();
        }catch( Exception e ){
            PubTool.handleException("DevTag", e);
            // A failure to start the worker also ends the job for good.
            saveCurrentScanId(true);
            finish();
        }
    }

    /**
     * Returns new JPEG bytes for an image worth shrinking, or null when it is already small enough
     * or handling fails.
     */
    private byte[] handleImg( byte[] bArr ){
        Bitmap bitmap = null;
        Bitmap result = null;
        try{
            //將圖檔從 byte[] 轉為 bitmap，作全解析度處理
            bitmap = PubTool.decodeSampledBitmapFromByteArray(bArr, -1, -1);

            //計算 Bitmap 像素數量
            long pixelCount = bitmap.getWidth() * (long)bitmap.getHeight();
            // The long cast keeps width × height from overflowing int; the limit is 1280 × 1280 =
            // 1,638,400 pixels.
            if( pixelCount > 1280 * 1280 ){
                //像素過多：等比例縮小至 1280*1280 像素以內
                double scale = Math.sqrt( Math.min( 1, (1280 * 1280) / (double)pixelCount ) );

                // The scale is the square root of the limit over the count, so the area lands at
                // the limit: 2560×1920 = 4,915,200 pixels gives a scale of about 0.577 and
                // 1478×1108 = 1,637,624 pixels.
                result = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(scale * bitmap.getHeight()), true);

                //壓縮並取出 JPEG 格式 raw data
                return PubTool.myJpegCompress(result, content -> Log.d("DevTag", content));
            }else if( bArr.length <= pixelCount / 2 ){
                //圖檔占用空間已足夠小（不超過像素數的一半）
                Log.d("DevTag", "handleImg: no need...");
                // For a 1000×1000 image, stored data of up to 500,000 bytes returns here; 600,000
                // bytes falls through and is recompressed at full size.
                return null;
            }else{
                //壓縮並取出 JPEG 格式 raw data
                return PubTool.myJpegCompress(bitmap, content -> Log.d("DevTag", content));
            }
        }catch( Exception e ){
            PubTool.handleException("DevTag", e);
            return null;
        }finally{
            // Both bitmaps are recycled on every path, after compression has already produced its
            // bytes.
            if( bitmap != null ) bitmap.recycle();
            if( result != null ) result.recycle();
        }
    }

    private void saveCurrentScanId( boolean finished ){
        if( finished ){
            // -1, -1 is the finished marker that the worker reads back when it starts.
            DataAccess.setConfig_ZIP_IMG_SIZE_20200512(this, new long[]{ -1, -1 });
        }else{
            DataAccess.setConfig_ZIP_IMG_SIZE_20200512(this, new long[]{ iconId, photoId });
        }
    }

    private void updateUI( int processCount ){
        try{
            int total = listIconKeys.size() + listPhotoKeys.size();

            if( total > 0 ){
                // For example, 3 of 8 items gives 37; the result is capped at 100.
                pb.setProgress(Math.min( 100, (int)( processCount / (double)total * 100 ) ));
                tvTitle.setText(getString(R.string.my_moneylog_zip_img_info) + "...（" + processCount + "/" + total + "）");
            }else{
                // With no items the total is zero, and the division is skipped.
                pb.setProgress(0);
            }
        }catch( Exception e ){
            PubTool.handleException("DevTag", e);
        }
    }
}
