/*
 * Robolectric tests that drive the record screens the way a user would. Each test starts its own
 * multi-page activity and works through the app's views. The entry form on page 0 is filled
 * through pickers and the calculator keys. The edit screen is opened from the list's plus button
 * or from a row's menu, and photos are staged on the photo page. Results are read back from
 * storage through DataAccess and AsUser.records, usually as the record with the highest id. The
 * private helpers below tap the list's first row, read the list's count line and pick the types
 * and amount, so the tests share no state.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.RecordPic;
import tw.com.galberia.mymoneylog.model.dao.RecordSmallPic;

/** Add, copy, edit, delete records and their photos, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * The calculator keys "12+3" must come out as 15 and "8*4" as 32. The time dialog sets
     * 2024-03-05 09:30, and the record must keep both these values and the chosen icon.
     */
    @Test
    public void addIncomeAndExpenseOnPage0() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        // Accounts are off at first: the user turns them on on page 7.
        AsUser.click(AsUser.page(activity, 7).findViewById(R.id.myview_money_ac_cb));
        View form = AsUser.page(activity, 0);

        // Income side, then main type, sub type and calculator expression; the expression 12+3 is
        // checked below as the stored 15.
        typesAndAmount(form, R.id.myview_edit_record_btn_in, "Bonus", "Year-end bonus", "12+3");
        AsUser.click(form.findViewById(R.id.myview_edit_record_tv_money_ac));
        AsUser.item("Bank");
        ((EditText) form.findViewById(R.id.myview_edit_record_et_note)).setText("gift");
        // The date and time come from one dialog, with a date picker and a time picker; the record
        // time is only set once OK is pressed.
        AsUser.click(form.findViewById(R.id.myview_edit_record_tv_time));
        Dialog time = AsUser.dialog();
        AsUser.date(time.findViewById(R.id.publib_dialog_choose_date_time_dp), LocalDate.of(2024, 3, 5));
        TimePicker tp = time.findViewById(R.id.publib_dialog_choose_date_time_tp);
        tp.setHour(9);
        tp.setMinute(30);
        AsUser.click(time.findViewById(R.id.publib_dialog_choose_date_time_btn_ok));
        // Takes the first icon of the picker's first row; its view tag holds the icon id, which
        // the saved record must carry.
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_icon));
        RecyclerView icons = AsUser.dialog().findViewById(R.id.myview_sel_icon_rv);
        View icon = icons.getChildAt(0).findViewById(R.id.sel_icon_each_iv_1);
        int iconId = (Integer) icon.getTag();
        AsUser.click(icon);
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Taking the record with the highest id assumes that the save just made got the largest
        // id.
        Record income = newest();
        assertEquals(15, income.getVal(), 0);
        assertEquals("Year-end bonus", income.getStype().getName());
        assertEquals("Bank", income.getMoneyAc().getName());
        assertEquals("gift", income.getNote());
        assertEquals(iconId, income.getIcon());
        // Both sides of this comparison use the JVM default time zone, so the stored epoch millis
        // format back to the time the pickers chose.
        assertEquals("2024-03-05 09:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(income.getTime())));

        // The form is cleared for the next entry; an expense follows.
        assertEquals("", AsUser.text(form, R.id.myview_edit_record_et_val));
        // The expense button is pressed before the types, so the new sub type belongs to an
        // expense main type, which getIn false confirms below.
        typesAndAmount(form, R.id.myview_edit_record_btn_out, "Food", "Lunch", "8*4");
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));

        Record expense = newest();
        assertEquals(32, expense.getVal(), 0);
        assertEquals("Lunch", expense.getStype().getName());
        assertEquals(false, expense.getStype().getMtype().getIn());
    }

    @Test
    public void listPlusButtonAddsThroughEditRecord() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View list = AsUser.page(activity, 2);
        TextView count = list.findViewById(R.id.myview_record_list_tv_records);
        // The count is parsed from the "N records" text before anything is added, so the check
        // works whatever the list held at start.
        int before = shown(count);
        AsUser.click(list.findViewById(R.id.myview_record_list_fab));
        ActivityEditRecord edit = AsUser.next(activity, ActivityEditRecord.class);
        ((EditText) edit.findViewById(R.id.myview_edit_record_et_val)).setText("250");
        AsUser.click(edit.findViewById(R.id.myview_edit_record_cv_save));
        assertTrue(edit.isFinishing());
        assertEquals(250, newest().getVal(), 0);
        // The count is read again only after coming back to the pages from the edit screen.
        AsUser.comeBack(activity);
        assertEquals(before + 1, shown(count));
    }

    @Test
    public void amountEmptyOrOutOfRangeIsRefused() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View form = AsUser.page(activity, 0);
        // The newest id before any attempt; if it is unchanged at the end, neither refused save
        // stored a record.
        long before = newest().getId();
        EditText val = form.findViewById(R.id.myview_edit_record_et_val);
        // The calculator refuses 0 and leaves the amount empty.
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_calculator));
        AsUser.calc("0");
        assertEquals("Invalid input\n(0.0001~99,999,999)", ShadowToast.getTextOfLatestToast());
        assertEquals("", val.getText().toString());

        // The message uses a full-width colon and must match exactly.
        String refused = "Invalid input：Amount\n(0.0001~99,999,999)";
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // 100000000 is one above the upper bound of 99,999,999, so it is refused like the empty
        // amount.
        val.setText("100000000");
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(before, (long) newest().getId());

        // More than 4 decimals are rounded in the box, with a hint.
        val.setText("1.23456");
        // 1.23456 has five decimals; kept to four it shows as 1.2346, and the box is changed as
        // the text is set.
        assertEquals("1.2346", val.getText().toString());
        assertEquals("Input out of range", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyEditAndDeleteFromTheRowMenu() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View list = AsUser.page(activity, 2);
        TextView count = list.findViewById(R.id.myview_record_list_tv_records);
        int before = shown(count);

        ActivityEditRecord edit = openFromFirstRow(activity, list, "Edit");
        // Edit passes the record's id as the "recordId" extra; -1 would mean it was absent.
        long id = edit.getIntent().getLongExtra("recordId", -1);
        Record original = DataAccess.selectRecord(id);
        EditText val = edit.findViewById(R.id.myview_edit_record_et_val);
        val.setText("77");
        AsUser.click(edit.findViewById(R.id.myview_edit_record_cv_save));
        assertEquals(77, DataAccess.selectRecord(id).getVal(), 0);
        AsUser.comeBack(activity);

        ActivityEditRecord copy = openFromFirstRow(activity, list, "Copy");
        // Copy opens the form with the same "recordId" extra and pre-filled values, but saving
        // makes a new record.
        assertEquals(id, copy.getIntent().getLongExtra("recordId", -1));
        assertEquals("77", ((EditText) copy.findViewById(R.id.myview_edit_record_et_val)).getText().toString());
        AsUser.click(copy.findViewById(R.id.myview_edit_record_cv_save));
        Record made = newest();
        // The copy gets its own id while its amount, note, sub type and time equal the edited
        // record's.
        assertTrue(made.getId() != id);
        assertEquals(77, made.getVal(), 0);
        assertEquals(original.getNote(), made.getNote());
        assertEquals(original.getStypeId(), made.getStypeId());
        assertEquals(original.getTime(), made.getTime());
        AsUser.comeBack(activity);
        assertEquals(before + 1, shown(count));

        // After the copy, both records have the same time, so the first row may show either of
        // them.
        tapFirstRow(list);
        AsUser.item("Delete");
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, shown(count));
        // Exactly one of the two is gone, whichever row was first; the exclusive-or accepts either
        // case.
        assertTrue(DataAccess.selectRecord(id) == null ^ DataAccess.selectRecord(made.getId()) == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAddTwoDeleteOneSaveWithRecord() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View form = AsUser.page(activity, 0);
        ((EditText) form.findViewById(R.id.myview_edit_record_et_val)).setText("5");
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_add_photo));
        ActivityMaintainPhoto photos = AsUser.next(activity, ActivityMaintainPhoto.class);
        // The picker opens by itself; it gives two pictures.
        Intent picked = new Intent();
        // The picker's answer carries two images in its ClipData, 300x200 and 100x100.
        picked.setClipData(new ClipData("photos", new String[]{"image/png"}, new ClipData.Item(AsUser.picture(photos, "a.png", 300, 200))));
        picked.getClipData().addItem(new ClipData.Item(AsUser.picture(photos, "b.png", 100, 100)));
        picker(photos, Activity.RESULT_OK, picked);
        LinearLayout shown = photos.findViewById(R.id.activity_maintain_photo_ll_photos);
        assertEquals(2, shown.getChildCount());
        // The second shown photo (b.png) is deleted through its menu and a confirming dialog,
        // leaving only a.png.
        AsUser.click(shown.getChildAt(1));
        AsUser.item("Delete");
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shown.getChildCount());
        // Going back returns the one staged photo to the form: the first preview shows and the
        // second stays gone.
        photos.onBackPressed();
        AsUser.comeBack(activity);
        assertEquals(View.VISIBLE, form.findViewById(R.id.myview_edit_record_iv_photo_1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.myview_edit_record_iv_photo_2).getVisibility());
        AsUser.click(form.findViewById(R.id.myview_edit_record_cv_save));

        long id = newest().getId();
        List<RecordPic> pics = DataAccess.selectRecordPic(id);
        assertEquals(1, pics.size());
        // The full picture is stored at its own 300x200 size.
        Bitmap big = BitmapFactory.decodeByteArray(pics.get(0).getImg(), 0, pics.get(0).getImg().length);
        assertEquals("300x200", big.getWidth() + "x" + big.getHeight());
        List<RecordSmallPic> small = DataAccess.selectRecordSmallPic(id);
        assertEquals(1, small.size());
        Bitmap thumb = BitmapFactory.decodeByteArray(small.get(0).getImg(), 0, small.get(0).getImg().length);
        // The thumbnail keeps the 3:2 ratio of 300x200 at 48x32.
        assertEquals("48x32", thumb.getWidth() + "x" + thumb.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickerCancelledOrUnreadable() throws Exception {
        // A picker cancelled with no photo leaves the photo page, and a file that does not decode
        // as an image is refused.
        ActivityMultiPage activity = AsUser.start();
        View form = AsUser.page(activity, 0);
        // Cancelling the picker that opened by itself, with no photos, leaves the page.
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_add_photo));
        ActivityMaintainPhoto photos = AsUser.next(activity, ActivityMaintainPhoto.class);
        picker(photos, Activity.RESULT_CANCELED, null);
        assertTrue(photos.isFinishing());

        // A file that is no picture is refused with an error and nothing is staged.
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_add_photo));
        photos = AsUser.next(activity, ActivityMaintainPhoto.class);
        // The file is named .png but holds plain text, so decoding it fails.
        File text = new File(photos.getCacheDir(), "note.png");
        Files.write(text.toPath(), "not a picture".getBytes());
        picker(photos, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:"));
        // The error leaves the photo row empty, so nothing was staged from that file.
        assertEquals(0, ((LinearLayout) photos.findViewById(R.id.activity_maintain_photo_ll_photos)).getChildCount());
    }

    /** The image picker that the photo page opened answers. */
    private static void picker(Activity photos, int resultCode, Intent data) throws InterruptedException {
        // Checks that the request being answered is a GET_CONTENT pick; the given result code and
        // data are the picker's answer.
        assertEquals(Intent.ACTION_GET_CONTENT, AsUser.result(photos, resultCode, data).getAction());
    }

    private static ActivityEditRecord openFromFirstRow(ActivityMultiPage activity, View list, String item) throws Exception {
        // The row menu is opened by tapping the first row, then the item is chosen and the
        // activity that starts is returned.
        tapFirstRow(list);
        AsUser.item(item);
        return AsUser.next(activity, ActivityEditRecord.class);
    }

    private static void tapFirstRow(View list) throws InterruptedException {
        // Child 0 of the RecyclerView is the top row laid out on screen, not a fixed record.
        RecyclerView rv = list.findViewById(R.id.myview_record_list_rv);
        AsUser.click(rv.getChildAt(0).findViewById(R.id.adapter_record_ll_content));
    }

    /** The number in the list's "N records" line. */
    private static int shown(TextView count) {
        // For "1,234 records", splitting on the space gives "1,234"; removing commas gives 1234.
        // Text without a leading number throws NumberFormatException.
        return Integer.parseInt(count.getText().toString().split(" ")[0].replace(",", ""));
    }

    /** Income or expense, main and sub type through their pickers, the amount through the calculator's keys. */
    private static void typesAndAmount(View form, int inOut, String mtype, String stype, String keys) throws InterruptedException {
        // The side button is pressed first and the main type before the sub type; the calculator
        // gets the keys last.
        AsUser.click(form.findViewById(inOut));
        AsUser.click(form.findViewById(R.id.myview_edit_record_tv_mtype));
        AsUser.item(mtype);
        AsUser.click(form.findViewById(R.id.myview_edit_record_tv_stype));
        AsUser.item(stype);
        AsUser.click(form.findViewById(R.id.myview_edit_record_iv_calculator));
        AsUser.calc(keys);
    }

    /** The newest record (highest id). */
    private static Record newest() {
        // A linear scan for the largest id; it returns null when there are no records at all.
        Record newest = null;
        for (Record r : AsUser.records()) {
            if (newest == null || r.getId() > newest.getId()) newest = r;
        }
        return newest;
    }
}
