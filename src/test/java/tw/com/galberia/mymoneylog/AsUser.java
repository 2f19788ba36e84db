package tw.com.galberia.mymoneylog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The tests' user: starts the app, opens drawer pages, waits like a person, answers dialogs. */
final class AsUser {
    private AsUser() {
    }

    /** Starts the app as a phone does (App first, then the launcher) and answers the sample-data welcome with OK. */
    static ActivityMultiPage start() throws InterruptedException {
        ActivityMultiPage activity = Robolectric.buildActivity(ActivityMultiPage.class).setup().get();
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && activity.getString(R.string.welcome).contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
            }
        }
        return activity;
    }

    /** Opens drawer page 0..9 (or another drawer item by position) and returns the page's view. */
    static View page(ActivityMultiPage activity, int index) throws InterruptedException {
        Menu menu = ((NavigationView) activity.findViewById(R.id.activity_multi_page_nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.getItem(index));
        settle();
        return activity.findViewById(R.id.activity_multi_page_vp).findViewWithTag(String.valueOf(index * 100));
    }

    /** Lets worker threads finish and posted work and animations run, as a user would wait. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Clicks a view and waits. */
    static void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** The dialog on top, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the app's AlertDialog on top. */
    static void answer(int whichButton) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(whichButton).performClick();
        settle();
    }

    /** The text of the TextView with this id under root (a page, a row, an activity's decor). */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Opens the activity that the given one just started, as the system would, and returns it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T started = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return started;
    }

    /** The activity comes back to the front after the one it started has closed (pause, then resume). */
    static void comeBack(Activity activity) throws InterruptedException {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().resume();
        settle();
    }

    /** A small real PNG of w x h pixels in the cache dir, as a file Uri (a picked or cropped image). */
    static Uri picture(Context context, String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
