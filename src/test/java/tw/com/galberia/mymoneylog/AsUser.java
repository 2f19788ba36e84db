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
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.PubDataAccess;

/** The tests' user: starts the app, opens drawer pages, waits like a person, answers dialogs. */
final class AsUser {
    /**
     * These are the calculator keys by digit, so DIGITS[3] is the 3 key. calc picks one with k -
     * '0'.
     */
    private static final int[] DIGITS = {R.id.dialog_calculator_btn_0, R.id.dialog_calculator_btn_1,
            R.id.dialog_calculator_btn_2, R.id.dialog_calculator_btn_3, R.id.dialog_calculator_btn_4,
            R.id.dialog_calculator_btn_5, R.id.dialog_calculator_btn_6, R.id.dialog_calculator_btn_7,
            R.id.dialog_calculator_btn_8, R.id.dialog_calculator_btn_9};

    private AsUser() {
    }

    /** A loopback port where nothing listens: FirestoreChkAD's time check fails, as offline. */
    static final String NO_TIME_SERVER = "http://127.0.0.1:1/";

    /**
     * This is the usual start, with a time server that never answers.
     */
    static ActivityMultiPage start() throws InterruptedException {
        return start(NO_TIME_SERVER);
    }

    /**
     * Starts the app as a phone does (App first, then the launcher) and answers the sample-data
     * welcome with OK; FirestoreChkAD asks timeUrl for the time when a banner shows.
     */
    static ActivityMultiPage start(String timeUrl) throws InterruptedException {
        // The URL is stored before the activity is built, so it holds from the app's start.
        PubDataAccess.setConfig_SERVER_TIME_URL(RuntimeEnvironment.getApplication(), timeUrl);
        ActivityMultiPage activity = Robolectric.buildActivity(ActivityMultiPage.class).setup().get();
        settle();
        // Every shown dialog is checked, not just the newest. Only a showing AlertDialog titled
        // R.string.welcome is answered; getTitle gives a CharSequence, hence contentEquals.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && activity.getString(R.string.welcome).contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Each answer settles, so the work the OK starts has run before the next dialog is
                // looked at.
                settle();
            }
        }
        return activity;
    }

    /** Opens drawer page 0..9 (or another drawer item by position) and returns the page's view. */
    static View page(ActivityMultiPage activity, int index) throws InterruptedException {
        Menu menu = ((NavigationView) activity.findViewById(R.id.activity_multi_page_nav_view)).getMenu();
        // The drawer's handler is called directly with the menu item at this position, as a tap on
        // it would do.
        activity.onNavigationItemSelected(menu.getItem(index));
        settle();
        // Page views are tagged with their index times 100, so page 3 is found by the tag "300".
        // The result is null when no view has the tag.
        return activity.findViewById(R.id.activity_multi_page_vp).findViewWithTag(String.valueOf(index * 100));
    }

    /**
     * Lets worker threads finish and posted work and animations run, as a user would wait: five
     * steps, and more (up to 50) while another thread runs the app's code, until a step after it.
     */
    static void settle() throws InterruptedException {
        // Each step waits 40 ms of real time, then runs 300 ms of the main looper's clock. There
        // are at least 5 steps (1.5 s of looper time) and at most 50 (15 s).
        boolean working = false;
        // From the fifth step on, the loop goes on only while the app was seen busy just before or
        // just after that step's idle. working is reset at the top of each step, so one quiet step
        // ends it.
        for (int i = 0; i < 5 || working && i < 50; i++) {
            working = i >= 4 && working();
            // Idling the looper runs no other thread; this real sleep gives worker threads time to
            // run.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            working |= i >= 4 && working();
        }
    }

    /** Whether a thread other than this one is running (not sleeping or waiting) in the app's code. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = t.getKey().getState();
            // This thread and threads that sleep or wait are skipped, so an idle pool thread
            // parked in the app's code does not count.
            if (t.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : t.getValue()) {
                // A frame anywhere in the stack counts, including publib and stub classes, not
                // only the top frame.
                if (frame.getClassName().startsWith("tw.com.galberia.")) return true;
            }
        }
        return false;
    }

    /** Waits as a user would, up to 30 settles, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each settle. After the 30th settle it is not checked
        // again, and the call fails.
        for (int i = 0; i < 30; i++) {
            if (condition.getAsBoolean()) return;
            settle();
        }
        throw new AssertionError("waited in vain");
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

    /** Taps item i of the list in the app's AlertDialog on top. */
    static void item(int i) throws InterruptedException {
        shadowOf((AlertDialog) dialog()).clickOnItem(i);
        settle();
    }

    /** Taps the item with this text in the app's AlertDialog on top. */
    static void item(String text) throws InterruptedException {
        ListAdapter items = ((AlertDialog) dialog()).getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their String.valueOf text, so an item's toString must read
            // exactly as given. The first match is tapped.
            if (text.equals(String.valueOf(items.getItem(i)))) {
                item(i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Types keys (digits, + and *) into the calculator on top, after clearing it, and presses DONE. */
    static void calc(String keys) throws InterruptedException {
        Dialog c = dialog();
        // C is pressed until the display is empty, so earlier input never mixes with the new keys.
        TextView display = c.findViewById(R.id.dialog_calculator_tv_main);
        while (display.length() > 0) c.findViewById(R.id.dialog_calculator_btn_c).performClick();
        // Keys are pressed without settling between them; only DONE waits. Any key other than +
        // and * must be a digit, or k - '0' falls outside DIGITS.
        for (char k : keys.toCharArray()) {
            c.findViewById(k == '+' ? R.id.dialog_calculator_btn_add : k == '*' ? R.id.dialog_calculator_btn_mul : DIGITS[k - '0']).performClick();
        }
        click(c.findViewById(R.id.dialog_calculator_btn_done));
    }

    /** Sets a date picker to the day. */
    static void date(DatePicker picker, LocalDate day) {
        // DatePicker months count from 0, so 5 March becomes updateDate(y, 2, 5).
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** Picks from and to in the date range dialog on top and presses OK; returns that dialog. */
    static Dialog range(LocalDate from, LocalDate to) throws InterruptedException {
        Dialog d = dialog();
        date(d.findViewById(R.id.publib_dialog_choose_date_range_dp_s), from);
        date(d.findViewById(R.id.publib_dialog_choose_date_range_dp_e), to);
        click(d.findViewById(R.id.publib_dialog_choose_date_range_btn_ok));
        return d;
    }

    /** Picks a custom range in DialogSelDays (opened by trigger). */
    static void customRange(View trigger, LocalDate from, LocalDate to) throws InterruptedException {
        click(trigger);
        // This seldays button leads to the from/to dialog that range() then fills.
        click(dialog().findViewById(R.id.publib_dialog_seldays_btn_18));
        range(from, to);
    }

    /** Picks the time in the time dialog on top and presses OK. */
    static void time(int hour, int minute) throws InterruptedException {
        Dialog d = dialog();
        TimePicker tp = d.findViewById(R.id.publib_dialog_choose_time_tp);
        tp.setHour(hour);
        tp.setMinute(minute);
        click(d.findViewById(R.id.publib_dialog_choose_time_btn_ok));
    }

    /** The text of the TextView with this id under root (a page, a row, an activity's decor). */
    static String text(View root, int id) {
        // This throws when no view has the id or when that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown row of a list whose text view textId reads text, or null. */
    static View row(ViewGroup list, int textId, String text) {
        // Only rows the list has laid out are searched. A row scrolled out of view is not found,
        // so scroll to it first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of the text view textId in the shown rows of a list, top down. */
    static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), textId));
        }
        return texts;
    }

    /** How many records a record list page (2 or 3) holds. */
    static int listed(View page) {
        // This counts the adapter's items, not the rows on screen.
        return ((RecyclerView) page.findViewById(R.id.myview_record_list_rv)).getAdapter().getItemCount();
    }

    /** Every record in the database. */
    static List<Record> records() {
        return DataAccess.selectRecord(-1, -1, -1, Tool.defaultQueryStartDateMin, Tool.defaultQueryEndTimeMax, null);
    }

    /** Opens the activity that the given one just started, as the system would; the controller pauses, stops or ends it. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be opened once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails when nothing was started or when a different activity was.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup runs create, start and resume with the very intent that was sent, so the new
        // screen reads its extras.
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        settle();
        return started;
    }

    /** Opens the activity that the given one just started and returns it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return open(from, type).get();
    }

    /** The activity comes back to the front after the one it started has closed (pause, then resume). */
    static void comeBack(Activity activity) throws InterruptedException {
        // This is the controller Robolectric.buildActivity made for the activity, read from the
        // shadow's field named controller.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // Pause then resume is what the activity sees when the screen above it closes. Its resume
        // work runs during the settle.
        controller.pause().resume();
        settle();
    }

    /** The screen that `from` started for a result ends with this result; returns the intent that started it. */
    static Intent result(Activity from, int resultCode, Intent data) throws InterruptedException {
        // The next recorded request for a result is taken, and the result is delivered to the
        // activity's onActivityResult as the closing screen would deliver it.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, resultCode, data);
        settle();
        return asked.intent;
    }

    /** A small real PNG of w x h pixels in the cache dir, as a file Uri (a picked or cropped image). */
    static Uri picture(Context context, String name, int w, int h) throws IOException {
        // A solid fill gives the file real image data of w × h pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        File file = new File(context.getCacheDir(), name);
        // A second call with the same name overwrites the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
