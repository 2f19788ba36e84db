package tw.com.galberia.mymoneylog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import tw.com.galberia.publib.PubDataAccess;
import tw.com.galberia.stubs.calendar.LocalCalendarProvider;

/**
 * The app's start in its host: Robolectric plays the phone. App.onCreate runs first (new
 * database, sample data), then ActivityMultiPage opens; each of the ten drawer pages is shown
 * and saved as target/screens/page-N.png, and the first dialog as target/screens/dialog.png.
 * The phone's calendar provider is LocalCalendarProvider, with one calendar of the user's account.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Screenshots go under Maven's build folder. mkdirs does nothing when the folder already
        // exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        // The provider, the calendar grant and the account's calendar must be in place before the
        // activity is built, so they are there from the app's start.
        phoneCalendar();
        // This is set before the activity is built, so the time check goes to the loopback port
        // from the first screen on.
        PubDataAccess.setConfig_SERVER_TIME_URL(RuntimeEnvironment.getApplication(), AsUser.NO_TIME_SERVER);
        ActivityMultiPage activity = Robolectric.buildActivity(ActivityMultiPage.class).setup().get();
        AsUser.settle();
        // Only the newest dialog is saved, and only if it is still showing. It is closed before
        // the pages are drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
            dialog.dismiss();
        }
        // These are drawer items 0 to 9. Each shot draws the activity's whole decor view.
        for (int i = 0; i < 10; i++) {
            AsUser.page(activity, i);
            save(activity.getWindow().getDecorView(), new File(dir, "page-" + i + ".png"));
        }
    }

    /** The phone's calendar: the provider, the user's grant to read and write it, and the account's own calendar. Returns its id. */
    static long phoneCalendar() {
        // The provider is registered under the real calendar authority, so every CalendarContract
        // URI the app uses reaches LocalCalendarProvider.
        Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return calendar("me@example.com", Calendars.CAL_ACCESS_OWNER);
    }

    /** Adds a calendar of the given access level as the account's sync adapter does. Returns its id. */
    static long calendar(String account, int accessLevel) {
        // Creating a calendar takes the sync-adapter flag plus the account name and type in the
        // URI, as CalendarContract requires.
        Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account).appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build();
        ContentValues v = new ContentValues();
        v.put(Calendars.ACCOUNT_NAME, account);
        v.put(Calendars.ACCOUNT_TYPE, "com.google");
        v.put(Calendars.CALENDAR_DISPLAY_NAME, account);
        v.put(Calendars.OWNER_ACCOUNT, account);
        v.put(Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        // The new id is the last segment of the returned URI, so .../calendars/1 gives 1. A
        // refused insert returns null and throws here.
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v).getLastPathSegment());
    }

    private static void save(View view, File file) throws Exception {
        // The bitmap is the view's size in pixels. Under the class's xxhdpi (3x) qualifier, the
        // 411dp-wide window is 1233 px wide. Real pixels need the class's NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
