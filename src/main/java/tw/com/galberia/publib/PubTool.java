package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The library's shared helpers: error logging, dates (the *UsePool forms borrow their Calendar
 * from CalendarPool), numbers and text, files, bitmaps, views, system facts and ads.
 */
public class PubTool {
    private static final String TAG = "SuperBear";

    /** The running application; the app sets it first thing in onCreate. */
    public static Application currentRefApp;

    public interface IMyOInterface<T> {
        T runAndReturn();
    }

    public interface IMyIInterface<T> {
        void runNoReturn(T t);
    }

    public interface IMyIOInterface<I, O> {
        O runAndReturn(I in);
    }

    public interface IMyI2Interface<A, B> {
        void runNoReturn(A a, B b);
    }

    /** Told when myJpegCompress had to redraw a bitmap that it could not compress as given. */
    public interface IProtectBitmapCBug {
        void onBug(String msg);
    }

    /**
     * The text the app keeps in a Drive file description: UTF-8 bytes XOR the key's bytes, then
     * Base64, so the stored form is plain printable text.
     */
    public static class StringXORer {
        public static String encode(String plain, String key) {
            // Each byte i is XORed with key byte i % key length, so the key repeats. Applying xor
            // twice gives back the original bytes.
            return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        }

        public static String decode(String encoded, String key) {
            // DEFAULT also accepts Base64 with line breaks, not only the NO_WRAP form written by
            // encode.
            return new String(xor(Base64.decode(encoded, Base64.DEFAULT), key), StandardCharsets.UTF_8);
        }

        private static byte[] xor(byte[] data, String key) {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ k[i % k.length]);
            return out;
        }
    }

    //==== errors and threads ====================================================================

    public static void handleException(Exception e) {
        log(TAG, e, true);
    }

    public static void handleException(String tag, Exception e) {
        log(tag, e, true);
    }

    /** @param report false for expected errors (offline, cancelled...): only a warning is logged. */
    public static void handleException(Exception e, boolean report) {
        log(TAG, e, report);
    }

    private static void log(String tag, Exception e, boolean report) {
        // Only reported errors keep the stack trace.
        if (report) Log.e(tag, String.valueOf(e), e);
        else Log.w(tag, String.valueOf(e));
    }

    public static void runNoError(String tag, Runnable r) {
        try {
            r.run();
        } catch (Exception e) {
            handleException(tag, e);
        }
    }

    public static void runOnUiNoError(String tag, Activity activity, Runnable r) {
        try {
            // Both the posting and r itself are guarded.
            activity.runOnUiThread(() -> runNoError(tag, r));
        } catch (Exception e) {
            handleException(tag, e);
        }
    }

    /** Posts r to the main looper (callers are worker threads). */
    public static void runPostOnUiNoError(String tag, Context context, Runnable r) {
        try {
            // Always posted, even when called from the main thread, so r runs later and never
            // inline.
            new Handler(context.getMainLooper()).post(() -> runNoError(tag, r));
        } catch (Exception e) {
            handleException(tag, e);
        }
    }

    //==== text and numbers ======================================================================

    public static String GetEmptyStrIfNullOrOri(String s) {
        return s == null ? "" : s;
    }

    public static MyDecimalFormats getMyDecimalFormats() {
        return MyDecimalFormats.getInst();
    }

    /** One field of the tab-separated export: tabs and line breaks would split it, so they become spaces. */
    public static String replaceStrForCSV(String s) {
        // null becomes "".
        return GetEmptyStrIfNullOrOri(s).replaceAll("[\t\r\n]", " ");
    }

    /** The locale's decimal separator and minus sign become '.' and '-' (for the expression parser). */
    public static String replaceDecimalLocMinusDecimalToJavaStd(String s) {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        // For example, with ',' as the decimal separator, "-1,5" becomes "-1.5". The grouping
        // separator is left as it is.
        return s.replace(dfs.getDecimalSeparator(), '.').replace(dfs.getMinusSign(), '-');
    }

    /** Digits and the locale's decimal separator, on a number keyboard. */
    public static KeyListener getDigitsKeyListener_num_locDecSep() {
        return numberKeyListener(false);
    }

    /** Digits, the locale's minus sign and decimal separator, on a number keyboard. */
    public static KeyListener getDigitsKeyListener_num_locMinSign_locDecSep() {
        return numberKeyListener(true);
    }

    private static KeyListener numberKeyListener(boolean signed) {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        // Only the decimal separator is accepted; the grouping separator never is. The minus sign
        // is added only when signed.
        final char[] accepted = ("0123456789" + dfs.getDecimalSeparator() + (signed ? String.valueOf(dfs.getMinusSign()) : "")).toCharArray();
        // These flags make the soft keyboard show numbers, a decimal key and, when signed, a minus
        // key.
        final int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | (signed ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0);
        return new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return accepted;
            }

            @Override
            public int getInputType() {
                return inputType;
            }
        };
    }

    public static <T> String[] toStrAry(List<T> list, IMyIOInterface<T, String> toStr) {
        // An empty list gives an empty array.
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = toStr.runAndReturn(list.get(i));
        return result;
    }

    //==== files =================================================================================

    /** The extension without its dot, "" when the name has none. */
    public static String getFileExtension(String fileName) {
        // Only the last path segment counts, so a dot in a directory name is ignored. For example,
        // "a.b/c" gives "", "x.tar.gz" gives "gz", and ".hidden" gives "hidden".
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    public static String getFileNameWithoutExtension(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // For example, ".hidden" gives "" and "x.tar.gz" gives "x.tar".
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static void copyfile(String src, String dst) throws IOException {
        // The source stream is closed here; copy closes only the destination.
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
        }
    }

    private static void copy(InputStream in, String dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** Copies on a worker thread; done gets null or the error, on the UI thread. */
    public static void copyfileAnsyc(String src, String dst, Activity activity, IMyIInterface<Exception> done) {
        runAsync(() -> {
            copyfile(src, dst);
            return null;
        }, activity, done);
    }

    /** As above from a stream, which the caller closes. */
    public static void copyfileAnsyc(InputStream in, String dst, Activity activity, IMyIInterface<Exception> done) {
        runAsync(() -> {
            copy(in, dst);
            return null;
        }, activity, done);
    }

    /**
     * done always runs on the UI thread: with null on success, or with the exception thrown by the
     * job.
     */
    private static void runAsync(Callable<Void> job, Activity activity, IMyIInterface<Exception> done) {
        new Thread(() -> {
            Exception error = null;
            try {
                job.call();
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            activity.runOnUiThread(() -> done.runNoReturn(result));
        }).start();
    }

    /** Deletes the file if it is there. */
    public static void deletefile(String path) {
        new File(path).delete();
    }

    /** The SQLite user_version of a database file, def when it can't be read. */
    public static int getDbFileVersion(String dbPath, int def) {
        SQLiteDatabase db = null;
        try {
            // The do-nothing error handler keeps Android from deleting a file it finds corrupt.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY, dbObj -> {});
            // The finally block closes the database on both return paths.
            return db.getVersion();
        } catch (Exception e) {
            handleException(e, false);
            return def;
        } finally {
            if (db != null) db.close();
        }
    }

    /** Deletes what a Uri from the crop tool points at (its cache file); returns how many went. */
    public static int deleteFilesForUri(Activity activity, Uri uri) {
        try {
            // A ContentResolver reaches only providers, so file: Uris are deleted directly.
            if ("file".equals(uri.getScheme())) return new File(uri.getPath()).delete() ? 1 : 0;
            return activity.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            handleException(e, false);
            return 0;
        }
    }

    //==== bitmaps ===============================================================================

    public static Bitmap decodeMyBitmap(Activity activity, Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Decoded with the largest power-of-two step that keeps it at least reqWidth x reqHeight; a size <= 0 sets no bound. */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, o);
    }

    private static int sampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight) {
        int s = 1;
        if (reqWidth <= 0 && reqHeight <= 0) return s;
        // For example, a 4000 x 3000 image with a 1000 x 1000 request: s = 2 gives 2000 x 1500,
        // which still fits; s = 4 would give 750 in height, so the result is 2.
        while ((reqWidth <= 0 || o.outWidth / (s * 2) >= reqWidth)
                && (reqHeight <= 0 || o.outHeight / (s * 2) >= reqHeight)) s *= 2;
        return s;
    }

    /**
     * JPEG bytes of the bitmap. A bitmap in a form the encoder can't take is copied to ARGB_8888
     * first, and one with transparency is drawn on white (JPEG has no alpha; clear pixels would
     * turn black); cb, if given, hears of each.
     */
    public static byte[] myJpegCompress(Bitmap bitmap, IProtectBitmapCBug cb) {
        Bitmap src = bitmap;
        if (src.getConfig() != Bitmap.Config.ARGB_8888 && src.getConfig() != Bitmap.Config.RGB_565) {
            src = src.copy(Bitmap.Config.ARGB_8888, false);
            if (cb != null) cb.onBug("myJpegCompress: copied from " + bitmap.getConfig());
        }
        if (src.hasAlpha()) {
            Bitmap white = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(white);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(src, 0, 0, null);
            // Only a copy made here is recycled, never the caller's bitmap.
            if (src != bitmap) src.recycle();
            src = white;
            if (cb != null) cb.onBug("myJpegCompress: alpha drawn on white");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = src.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Recycled before the failure check, so a failed compress does not keep the copy.
        if (src != bitmap) src.recycle();
        if (!ok) throw new IllegalStateException("JPEG compression failed");
        return out.toByteArray();
    }

    //==== sizes and animations ==================================================================

    public static int dipToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Point getScreenWindowSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** Sizes the group to ratios of the screen's width and height; a height ratio <= 0 leaves the height. */
    public static void setViewGroupSize(ViewGroup vg, float widthRatio, float heightRatio) {
        Point screen = getScreenWindowSize(vg.getContext());
        ViewGroup.LayoutParams lp = vg.getLayoutParams();
        // For example, a ratio of 0.9 on a 1080 px wide screen gives 972. The group must already
        // have layout params.
        lp.width = (int) (screen.x * widthRatio);
        if (heightRatio > 0) lp.height = (int) (screen.y * heightRatio);
        vg.setLayoutParams(lp);
    }

    public static View.OnTouchListener createScaleAnimationTouchListener(float scaleX, float scaleY) {
        return createScaleAnimationTouchListener(scaleX, scaleY, null);
    }

    /** Shrinks target (the touched view when null) while pressed; the touch goes on to the click. */
    public static View.OnTouchListener createScaleAnimationTouchListener(float scaleX, float scaleY, View target) {
        return (v, event) -> {
            View t = target != null ? target : v;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                t.animate().scaleX(scaleX).scaleY(scaleY).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                t.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            // false lets the click listener still fire. ACTION_CANCEL restores the size when the
            // gesture is taken away.
            return false;
        };
    }

    /** Grows the view from 80 % to full size (a menu opening); the one caller passes no onEnd. */
    public static void startScaleAnimation(View view, Runnable onEnd) {
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    /** Slides two neighbouring views (upper first) into each other's place, puts them back, then runs onEnd. */
    public static void startTranslateAnimationSwitch(View upper, View lower, Runnable onEnd) {
        // The two animations use different edges, so views of unequal height swap cleanly. With
        // upper at top 0 and 100 high and lower at top 100 and 50 high, lower moves -100 and upper
        // moves +50, so upper ends up occupying 50 to 150.
        lower.animate().translationY(upper.getTop() - lower.getTop()).setDuration(200).start();
        // Only upper's animation has the end action; both last 200 ms. The translations are reset
        // there, so the real swap has to happen in onEnd.
        upper.animate().translationY(lower.getBottom() - upper.getBottom()).setDuration(200).withEndAction(() -> {
            upper.setTranslationY(0);
            lower.setTranslationY(0);
            runNoError(TAG, onEnd);
        }).start();
    }

    public static StaticLayout createMyStaticLayout(CharSequence text, TextPaint paint, int width,
                                                    Layout.Alignment align, float spacingMult, float spacingAdd, boolean includePad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Builder takes the line spacing as (add, mult), in the reverse order of the
            // constructor below.
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(align).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad).build();
        }
        return new StaticLayout(text, paint, width, align, spacingMult, spacingAdd, includePad);
    }

    //==== system ================================================================================

    /** Whether a network is connected, from ConnectivityManager only: no I/O, so fine on the UI thread. */
    public static boolean checkNetworkTurnOn(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static long getFirstInstallAppTime(Context context, long def) {
        try {
            // Milliseconds since the epoch.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            handleException(e, false);
            return def;
        }
    }

    /** The locale's first day of the week, as a Calendar day constant. */
    public static int getSystemDefaultWeekStart() {
        // Returns Calendar constants (Calendar.SUNDAY to Calendar.SATURDAY), not the 1/2/3
        // weekStart codes used by getWeekNum.
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    //==== ads ===================================================================================

    // Google's published test ad units: the app's own units are not in its sources.
    private static final String AD_UNIT_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String AD_UNIT_PAGE = "ca-app-pub-3940256099942544/1033173712";
    private static final String AD_UNIT_REWARD = "ca-app-pub-3940256099942544/5224354917";
    private static final String BANNER_TAG = "publib_banner";

    /** The preloaded page ad, and whether one is loading (both touched on the main thread). */
    private static final InterstitialAd[] pageAd = new InterstitialAd[1];
    private static boolean pageAdLoading = false;

    /** A banner of at most a third of the screen's height. */
    public static void setAD(Context context, ViewGroup container, long noAdDeadline, boolean hideWhileNoAd) {
        setAD(context, 3f, container, noAdDeadline, hideWhileNoAd);
    }

    /**
     * Puts a banner (at most 1/heightDivider of the screen high) into container; while now is not
     * past noAdDeadline the container is emptied and hidden instead. The container shows only
     * once an ad has loaded (every caller passes hideWhileNoAd true). A click reaches the banner
     * only while the local click history (PubDataAccess) and the server check (FirestoreChkAD)
     * allow it.
     */
    public static void setAD(Context context, float heightDivider, ViewGroup container, long noAdDeadline, boolean hideWhileNoAd) {
        try {
            // At exactly the deadline there is still no ad.
            if (System.currentTimeMillis() <= noAdDeadline) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                return;
            }
            // A banner from an earlier call is still in the container, so calling setAD again adds
            // no second one.
            if (container.findViewWithTag(BANNER_TAG) != null) return;
            final Context appContext = context.getApplicationContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final FrameLayout frame = new FrameLayout(context);
            frame.setTag(BANNER_TAG);
            AdView adView = new AdView(context);
            // Sizes are in dp. For example, a 1080 x 2340 px screen at density 2.75 gives 392 dp
            // wide and at most 2340 / 2.75 / 3 = 283 dp high with the default divider of 3.
            adView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize((int) (dm.widthPixels / dm.density),
                    (int) (dm.heightPixels / dm.density / heightDivider)));
            adView.setAdUnitId(AD_UNIT_BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                    FirestoreChkAD chk = FirestoreChkAD.getInst();
                    if (chk != null) chk.doOnAdBannerLoaded(appContext);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // Removing the frame also removes the BANNER_TAG view that setAD looks for, so
                    // the guard at the top of setAD lets a later call build a new banner.
                    Log.d(TAG, "banner: " + error);
                    // The next setAD tries again.
                    container.removeView(frame);
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    PubDataAccess.addAdInfoLastTime(appContext, System.currentTimeMillis());
                    FirestoreChkAD chk = FirestoreChkAD.getInst();
                    if (chk != null) chk.doOnAdBannerOpened(appContext);
                }
            });
            // Lies over the banner and swallows touches while clicks are not allowed.
            // A Space measures to the banner's size (a plain View takes all the height offered); it starts invisible.
            View clickGuard = new Space(context);
            clickGuard.setVisibility(View.VISIBLE);
            // Returning true consumes the touch so the AdView underneath never sees it; false lets
            // it fall through to the banner. The check runs on every touch event, so a click
            // allowance that changes takes effect at once.
            clickGuard.setOnTouchListener((v, event) -> !isBannerClickAllowed(appContext));
            frame.addView(adView);
            // Added after adView, so in the FrameLayout it lies on top of the banner and gets
            // touches first.
            frame.addView(clickGuard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(frame);
            // Hidden until onAdLoaded shows it, so an empty frame never takes up space.
            container.setVisibility(View.GONE);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            handleException(e);
        }
    }

    private static boolean isBannerClickAllowed(Context context) {
        FirestoreChkAD chk = FirestoreChkAD.getInst();
        // Local history is checked first. Without a FirestoreChkAD instance, clicks are never
        // allowed.
        return PubDataAccess.checkAdClicksHistoryOK(context, System.currentTimeMillis())
                && chk != null && chk.chkBannerAdAcceptClickOnServer();
    }

    /** Preloads the next page ad, unless the no-ads deadline holds or one is loaded or loading. */
    public static void setAD_Page_init(Application app, long noAdDeadline) {
        try {
            // The loading flag keeps a second call from starting a second load before the first
            // one answers.
            if (System.currentTimeMillis() <= noAdDeadline || pageAd[0] != null || pageAdLoading) return;
            pageAdLoading = true;
            // Both load callbacks clear the flag, so a failed load does not block later preloads.
            loadPageAd(app, pageAd, () -> pageAdLoading = false);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private static void loadPageAd(Context context, InterstitialAd[] holder, Runnable done) {
        InterstitialAd.load(context, AD_UNIT_PAGE, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                holder[0] = ad;
                done.run();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "page ad: " + error);
                done.run();
            }
        });
    }

    /**
     * Shows the page ad through InterstitialShowThread, which waits about 4.5 s for it: the
     * preloaded one, else one loaded now. onAdClosed runs on the ad's dismissal.
     */
    public static void setAD_Page_show(Activity activity, long noAdDeadline, Runnable onAdClosed) {
        try {
            if (System.currentTimeMillis() <= noAdDeadline) return;
            // A holder of its own: an ad loaded late lands here, where the show thread looks, and
            // not in the shared preload slot.
            final InterstitialAd[] holder = {pageAd[0]};
            // An interstitial shows once.
            pageAd[0] = null;
            // This load leaves pageAdLoading alone, and nothing here preloads the next ad;
            // setAD_Page_init must be called again for that.
            if (holder[0] == null) loadPageAd(activity, holder, () -> {});
            new InterstitialShowThread(holder, activity, onAdClosed).start();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /** Loads a rewarded ad; onLoaded gets it (for setAD_Reward_show). Without fill it is not called. */
    public static void setAD_Reward_init(Activity activity, IMyIInterface<Object> onLoaded) {
        try {
            RewardedAd.load(activity, AD_UNIT_REWARD, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    onLoaded.runNoReturn(ad);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Log.d(TAG, "reward ad: " + error);
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    /** Shows the ad from setAD_Reward_init: onEarned on the reward, onClosed on dismissal, onFailed if it can't show. */
    public static void setAD_Reward_show(Activity activity, Object rewardAd, Runnable onEarned, Runnable onClosed, Runnable onFailed) {
        try {
            RewardedAd ad = (RewardedAd) rewardAd;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    runNoError(TAG, onClosed);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    runNoError(TAG, onFailed);
                }
            });
            ad.show(activity, rewardItem -> runNoError(TAG, onEarned));
        } catch (Exception e) {
            // Any failure, including rewardAd not being a RewardedAd, still ends in onFailed, so
            // the caller always hears of an outcome.
            handleException(e);
            runNoError(TAG, onFailed);
        }
    }

    //==== dates: plain Calendar forms ===========================================================

    public static Calendar getCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** 00:00 of the day; month is 0-based and may run over (-1, 12). */
    public static Calendar createCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, milliseconds included. The Calendar is lenient, so month
        // 12 becomes January of the next year.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    public static Date createDate(int year, int month, int day, int hour, int minute, int second) {
        return createDateUsePool(year, month, day, hour, minute, second);
    }

    public static Calendar getNoTime(Date date) {
        return clearTime(getCalendar(date));
    }

    /** 23:59:59.999 of the day. */
    public static Calendar getLastSec(Date date) {
        return toLastSec(getCalendar(date));
    }

    public static Calendar addDays(Calendar c, int days) {
        // Works on a clone, so c is left unchanged.
        Calendar r = (Calendar) c.clone();
        r.add(Calendar.DATE, days);
        return r;
    }

    public static Calendar getTodayNoTime() {
        return getNoTime(new Date());
    }

    /** Today 00:00, then the days, hours, minutes and seconds added. */
    public static Calendar getCalendarFromTodayNoTimeThenAdd(int days, int hours, int minutes, int seconds) {
        return todayThenAdd(Calendar.getInstance(), days, hours, minutes, seconds);
    }

    /** weekStart: 1 Saturday, 2 Sunday, 3 Monday. */
    public static int getWeekNum(Date date, int weekStart) {
        Calendar c = getCalendar(date);
        // Only the first day changes; the locale's minimal days in the first week still decide
        // week 1.
        c.setFirstDayOfWeek(toCalendarDay(weekStart));
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    public static boolean isSameDate(Date a, Date b) {
        return isSameDateUsePool(a, b);
    }

    public static boolean isSameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /** Whether date lies from the start of start's day to the end of end's day. */
    public static boolean isBetweenDays(Date date, Date start, Date end) {
        // Both ends are inclusive.
        return !date.before(getNoTimeUsePool(start)) && !date.after(getLastSecUsePool(end));
    }

    //==== dates: pooled forms ===================================================================

    /** Runs f on a Calendar borrowed from CalendarPool and set to date, then gives it back. */
    private static <T> T withPool(Date date, IMyIOInterface<Calendar, T> f) {
        CalendarPool.MyPoolCalendar pc = CalendarPool.getOne();
        try {
            Calendar c = pc.getCalendar();
            c.setTime(date);
            return f.runAndReturn(c);
        } finally {
            // Released even when f throws, so a failure does not leave the calendar borrowed.
            pc.release();
        }
    }

    private static Calendar setTimeOfDay(Calendar c, int hour, int minute, int second, int millisecond) {
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millisecond);
        return c;
    }

    private static Calendar clearTime(Calendar c) {
        return setTimeOfDay(c, 0, 0, 0, 0);
    }

    private static Calendar toLastSec(Calendar c) {
        return setTimeOfDay(c, 23, 59, 59, 999);
    }

    /** c is set to now. */
    private static Calendar todayThenAdd(Calendar c, int days, int hours, int minutes, int seconds) {
        clearTime(c);
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.add(Calendar.MINUTE, minutes);
        c.add(Calendar.SECOND, seconds);
        return c;
    }

    /** 00:00 of the month's first day, monthOffset months on. */
    private static Calendar monthStart(Calendar c, int monthOffset) {
        clearTime(c);
        // The day is set to 1 before the months are added, so a 31st cannot run over into the
        // following month. For example, 31 January plus one month would clamp to 28 or 29
        // February, but 1 January plus one month is 1 February.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c;
    }

    /** 00:00 of the month's last day, monthOffset months on. */
    private static Calendar monthEndDay(Calendar c, int monthOffset) {
        monthStart(c, monthOffset);
        // Read after the month has moved. For example, February 2024 gives 29.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c;
    }

    /**
     * Any code other than 1, 2 or 3 throws IllegalArgumentException.
     */
    private static int toCalendarDay(int weekStart) {
        switch (weekStart) {
            case 1: return Calendar.SATURDAY;
            case 2: return Calendar.SUNDAY;
            case 3: return Calendar.MONDAY;
            default: throw new IllegalArgumentException("weekStart " + weekStart);
        }
    }

    /**
     * A Calendar add clamps the day. For example, 31 January plus one month gives the last day of
     * February.
     */
    private static Date addUsePool(Date date, int field, int amount) {
        return withPool(date, c -> {
            c.add(field, amount);
            return c.getTime();
        });
    }

    public static Date createDateUsePool(int year, int month, int day) {
        return createDateUsePool(year, month, day, 0, 0, 0);
    }

    public static Date createDateUsePool(int year, int month, int day, int hour, int minute, int second) {
        // The date passed in is irrelevant, because clear() wipes every field. Only the default
        // time zone stays.
        return withPool(new Date(), c -> {
            c.clear();
            c.set(year, month, day, hour, minute, second);
            return c.getTime();
        });
    }

    public static Date getNoTimeUsePool(Date date) {
        return withPool(date, c -> clearTime(c).getTime());
    }

    public static Date getNoSecondsUsePool(Date date) {
        return withPool(date, c -> {
            // Truncates to the minute.
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        });
    }

    /** 23:59:59.999 of the day. */
    public static Date getLastSecUsePool(Date date) {
        return withPool(date, c -> toLastSec(c).getTime());
    }

    public static Date addDaysUsePool(Date date, int days) {
        return addUsePool(date, Calendar.DATE, days);
    }

    public static Date addHoursUsePool(Date date, int hours) {
        return addUsePool(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addWeeksUsePool(Date date, int weeks) {
        return addUsePool(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date addMonthsUsePool(Date date, int months) {
        return addUsePool(date, Calendar.MONTH, months);
    }

    public static Date addYearsUsePool(Date date, int years) {
        return addUsePool(date, Calendar.YEAR, years);
    }

    public static Date getTodayNoTimeUsePool() {
        return getNoTimeUsePool(new Date());
    }

    public static Date getYesterdayNoTimeUsePool() {
        return getDateNoTimeUsePool(-1);
    }

    /** 00:00 of the day days from today. */
    public static Date getDateNoTimeUsePool(int days) {
        return getTodayNoTimeThenAddUsePool(days, 0, 0, 0);
    }

    public static Date getTodayEndSecUsePool() {
        return getLastSecUsePool(new Date());
    }

    /** Today 00:00, then the days, hours, minutes and seconds added. */
    public static Date getTodayNoTimeThenAddUsePool(int days, int hours, int minutes, int seconds) {
        return withPool(new Date(), c -> todayThenAdd(c, days, hours, minutes, seconds).getTime());
    }

    /** Start of this month, monthOffset months on. */
    public static Date getMonthStartUsePool(int monthOffset) {
        return withPool(new Date(), c -> monthStart(c, monthOffset).getTime());
    }

    /** Start of date's month. */
    public static Date getMonthStartUsePool(Date date) {
        return withPool(date, c -> monthStart(c, 0).getTime());
    }

    /** Last second of this month, monthOffset months on. */
    public static Date getMonthEndSecUsePool(int monthOffset) {
        return getMonthEndSecUsePool(new Date(), monthOffset);
    }

    /** Last second of date's month, monthOffset months on. */
    public static Date getMonthEndSecUsePool(Date date, int monthOffset) {
        return withPool(date, c -> toLastSec(monthEndDay(c, monthOffset)).getTime());
    }

    /** 00:00 of the last day of date's month, monthOffset months on. */
    public static Date getMonthEndDateStartUsePool(Date date, int monthOffset) {
        return withPool(date, c -> monthEndDay(c, monthOffset).getTime());
    }

    /** {start, last second} of the month (0-based) of year. */
    public static Date[] getMonthStartAndEndSecUsePool(int year, int month) {
        Date start = createDateUsePool(year, month, 1);
        // start's own month, so month may run over as it does in createCalendar.
        return new Date[]{start, getMonthEndSecUsePool(start, 0)};
    }

    /** {start of the month before date's, last second of the month after}. */
    public static Date[] getLastMonthStartAndNextMonthEndSecUsePool(Date date) {
        return new Date[]{withPool(date, c -> monthStart(c, -1).getTime()), getMonthEndSecUsePool(date, 1)};
    }

    /** 1 January of this year, yearOffset years on. */
    public static Date getYearStartUsePool(int yearOffset) {
        return withPool(new Date(), c -> {
            monthStart(c, 0).set(Calendar.MONTH, Calendar.JANUARY);
            c.add(Calendar.YEAR, yearOffset);
            return c.getTime();
        });
    }

    /** Last second of 31 December of this year, yearOffset years on. */
    public static Date getYearEndSecUsePool(int yearOffset) {
        return withPool(new Date(), c -> {
            // December always has a 31st, so setting the day after the month cannot run over.
            toLastSec(c).set(Calendar.MONTH, Calendar.DECEMBER);
            c.set(Calendar.DAY_OF_MONTH, 31);
            c.add(Calendar.YEAR, yearOffset);
            return c.getTime();
        });
    }

    /** {first day 00:00, seventh day's last second} of date's week, weekOffset weeks on; weekStart 1 Saturday, 2 Sunday, 3 Monday. */
    public static Date[] getWeekStartAndEndSecUsePool(Date date, int weekStart, int weekOffset) {
        final int firstDay = toCalendarDay(weekStart);
        return withPool(date, c -> {
            clearTime(c);
            // Steps back to the most recent firstDay, then by whole weeks. For a Wednesday (4)
            // with a Monday start (2), (4 - 2 + 7) % 7 = 2 days back. With a Saturday start (7),
            // (4 - 7 + 7) % 7 = 4 days back, to the previous Saturday.
            c.add(Calendar.DATE, 7 * weekOffset - (c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7);
            Date start = c.getTime();
            // Days are added to the same calendar after start was taken; getTime() has already
            // copied start out.
            c.add(Calendar.DATE, 6);
            return new Date[]{start, toLastSec(c).getTime()};
        });
    }

    /** Sunday 00:00 of date's Sunday-to-Saturday week, weekOffset weeks on. */
    public static Date getWeekSunUsePool(Date date, int weekOffset) {
        return getWeekStartAndEndSecUsePool(date, 2, weekOffset)[0];
    }

    public static Date getThisWeekSunUsePool(int weekOffset) {
        return getWeekSunUsePool(new Date(), weekOffset);
    }

    /** Saturday's last second of this Sunday-to-Saturday week, weekOffset weeks on. */
    public static Date getThisWeekSatEndSecUsePool(int weekOffset) {
        return getWeekStartAndEndSecUsePool(new Date(), 2, weekOffset)[1];
    }

    /** {year, month (0-based), day}. */
    public static int[] getYearMonthDayUsePool(Date date) {
        return withPool(date, c -> new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
    }

    /** {year, month (0-based), day, hour, minute}. */
    public static int[] getYearMonthDayHourMinUsePool(Date date) {
        return withPool(date, c -> new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});
    }

    /** dateTime with its date taken from newDate, its time of day kept. */
    public static Date getChangeDateOnlyUsePool(Date dateTime, Date newDate) {
        // The new date is read with one borrowed calendar before the second borrow, so the two
        // borrows never overlap.
        final int[] ymd = getYearMonthDayUsePool(newDate);
        return withPool(dateTime, c -> {
            c.set(ymd[0], ymd[1], ymd[2]);
            return c.getTime();
        });
    }

    /** dateTime with its time of day set, its date kept. */
    public static Date getChangeTimeOnlyUsePool(Date dateTime, int hour, int minute, int second, int millisecond) {
        return withPool(dateTime, c -> setTimeOfDay(c, hour, minute, second, millisecond).getTime());
    }

    /** dateTime with its time of day taken from timeSource, its date kept. */
    public static Date getChangeTimeOnlyUsePool(Date dateTime, Date timeSource) {
        // The time of day is read first and the pooled calendar is released before the second
        // borrow.
        final int[] t = withPool(timeSource, c -> new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)});
        return getChangeTimeOnlyUsePool(dateTime, t[0], t[1], t[2], t[3]);
    }

    /** The default zone's offset from UTC at date, daylight saving included, in ms. */
    public static int getCalendarZoneOffSetUsePool(Date date) {
        // For example, UTC+8 without daylight saving gives 8 × 3,600,000 = 28,800,000.
        return withPool(date, c -> c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET));
    }

    public static boolean isSameDateUsePool(Date a, Date b) {
        // Compares the two midnights in the default zone, so it ignores the time of day.
        return getNoTimeUsePool(a).equals(getNoTimeUsePool(b));
    }

    public static boolean isSameYearUsePool(Date a, Date b) {
        return getYearMonthDayUsePool(a)[0] == getYearMonthDayUsePool(b)[0];
    }

    public static boolean isSameHourMinuteUsePool(Date date, int hour, int minute) {
        int[] t = getYearMonthDayHourMinUsePool(date);
        return t[3] == hour && t[4] == minute;
    }

    public static boolean isSameHourMinuteUsePool(Date a, Date b) {
        int[] t = getYearMonthDayHourMinUsePool(b);
        return isSameHourMinuteUsePool(a, t[3], t[4]);
    }

    //==== date strings ==========================================================================

    /**
     * date in the SimpleDateFormat pattern R.string.date_time_format_&lt;formatId&gt; (callers also
     * write 17 as 1|16 and 20 as 16|4, in DateUtils flags).
     */
    public static String getDateTimeString(Context context, Date date, int formatId) {
        // A new SimpleDateFormat per call, in the default locale and time zone; one instance is
        // not safe to share across threads.
        return new SimpleDateFormat(context.getString(dateTimeFormatResId(formatId))).format(date);
    }

    /** The same text: a SimpleDateFormat brings its own Calendar, so none is borrowed. */
    public static String getDateTimeStringUsePool(Context context, Date date, int formatId) {
        return getDateTimeString(context, date, formatId);
    }

    public static String getDateTimeString(Context context, boolean usePool, Date date, int formatId) {
        return getDateTimeString(context, date, formatId);
    }

    private static int dateTimeFormatResId(int formatId) {
        switch (formatId) {
            case 0: return R.string.date_time_format_0;
            case 3: return R.string.date_time_format_3;
            case 6: return R.string.date_time_format_6;
            case 15: return R.string.date_time_format_15;
            case 17: return R.string.date_time_format_17;
            case 18: return R.string.date_time_format_18;
            case 20: return R.string.date_time_format_20;
            case 21: return R.string.date_time_format_21;
            case 26: return R.string.date_time_format_26;
            // Only the listed ids have a pattern; any other id throws.
            default: throw new IllegalArgumentException("no date_time_format_" + formatId);
        }
    }
}
