/*
 * Drives the icon features as a user would: choosing the default expense or income icon from the
 * set, making an own icon from an image the cropper returns, and the maintenance page that hides,
 * reorders, adds and deletes icons. The cropper never runs. cropperAnswers checks that the
 * activity started CropImageActivity and hands back a result that has been through a Parcel.
 * Native graphics mode lets stored icon bytes be decoded and measured. row() forces a RecyclerView
 * to lay out every row so off-screen positions have view holders, and iconAt and maintained read
 * icon ids from those holders.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;

/** Default icons, own cropped icons and the icon set, as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconJobsTest {

    @Test
    public void defaultIconsAndOwnCroppedIcon() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View more = AsUser.page(activity, 9);
        // Expense: an icon of the set.
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn1);
        // Each picker row holds up to four icon views, iv_0 to iv_3, each tagged with its icon id.
        View icon = row(AsUser.dialog().findViewById(R.id.myview_sel_icon_rv), 1).findViewById(R.id.sel_icon_each_iv_2);
        AsUser.click(icon);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The tapped view's tag is the id stored as the default expense icon (selectUndef(false)).
        assertEquals(icon.getTag(), DataAccess.selectUndef(false).getIcon());

        // Income: an own icon, cropped from a picked image.
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn2);
        AsUser.click(AsUser.dialog().findViewById(R.id.myview_sel_icon_btn_choose_my));
        Uri cropped = AsUser.picture(activity, "cropped.png", 300, 300);
        cropperAnswers(activity, Activity.RESULT_OK, cropResult(cropped, null));
        int own = DataAccess.selectUndef(true).getIcon();
        byte[] img = DataAccess.selectCustomIcon(own).getImg();
        Bitmap stored = BitmapFactory.decodeByteArray(img, 0, img.length);
        // The own icon is stored at 128 by 128 whatever the picked image's size.
        assertEquals("128x128", stored.getWidth() + "x" + stored.getHeight());
        // The cropped file is removed once its bytes are in the database.
        assertFalse(new File(cropped.getPath()).exists());

        // Uncategorised income now shows the own icon on the form (only own icons can be zoomed).
        View form = AsUser.page(activity, 0);
        AsUser.click(form.findViewById(R.id.myview_edit_record_btn_in));
        assertEquals(View.VISIBLE, form.findViewById(R.id.myview_edit_record_iv_icon_zoom_in).getVisibility());
    }

    @Test
    public void cropFailedOrCancelledKeepsIconAndDefaultResets() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        View more = AsUser.page(activity, 9);
        int before = DataAccess.selectUndef(true).getIcon();
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn2);
        AsUser.click(AsUser.dialog().findViewById(R.id.myview_sel_icon_btn_choose_my));
        // The error travels inside the parcelled ActivityResult together with the cropper's error
        // result code.
        cropperAnswers(activity, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, cropResult(null, new Exception("no room")));
        assertEquals("Error:java.lang.Exception: no room", ShadowToast.getTextOfLatestToast());
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn2);
        AsUser.click(AsUser.dialog().findViewById(R.id.myview_sel_icon_btn_choose_my));
        cropperAnswers(activity, Activity.RESULT_CANCELED, null);
        // Neither answer left an own icon in the database.
        assertEquals(0, DataAccess.selectCustomIconCount());
        assertEquals(before, DataAccess.selectUndef(true).getIcon());

        // "Default (initial value)" goes back to no own choice.
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn1);
        AsUser.click(row(AsUser.dialog().findViewById(R.id.myview_sel_icon_rv), 0).findViewById(R.id.sel_icon_each_iv_3));
        assertTrue(DataAccess.selectUndef(false).getIcon() >= 0);
        defaultIconFor(more, R.id.publib_dialog_buttons_menu_btn1);
        AsUser.click(AsUser.dialog().findViewById(R.id.myview_sel_icon_rb));
        assertEquals(-1, DataAccess.selectUndef(false).getIcon());
    }

    @Test
    public void maintainIconSetHideReorderAddDelete() throws Exception {
        ActivityMultiPage activity = AsUser.start();
        AsUser.click(AsUser.page(activity, 9).findViewById(R.id.myview_more_ll_maintain_icons));
        ActivityMaintainIcon maintain = AsUser.next(activity, ActivityMaintainIcon.class);
        RecyclerView inUse = maintain.findViewById(R.id.activity_maintain_icon_rv_in_use);
        RecyclerView hidden = maintain.findViewById(R.id.activity_maintain_icon_rv_hidden);
        List<Integer> start = maintained(inUse);
        // The set starts with 98 icons in use and none hidden.
        assertEquals(98, start.size());
        assertEquals(0, maintained(hidden).size());

        AsUser.click(row(inUse, 0).findViewById(R.id.maintain_icon_each_iv_remove));
        AsUser.click(row(inUse, 0).findViewById(R.id.maintain_icon_each_iv_down));
        List<Integer> expected = new ArrayList<>(start.subList(1, start.size()));
        expected.set(0, start.get(2));
        expected.set(1, start.get(1));
        assertEquals(expected.subList(0, 3), List.of(iconAt(inUse, 0), iconAt(inUse, 1), iconAt(inUse, 2)));
        assertEquals(List.of(start.get(0)), maintained(hidden));

        // An own icon is added through the cropper, comes first, and is deleted again.
        AsUser.click(maintain.findViewById(R.id.activity_maintain_icon_btn_add));
        cropperAnswers(maintain, Activity.RESULT_OK, cropResult(AsUser.picture(maintain, "own.png", 64, 64), null));
        // Returns to the maintenance page so its lists update with the new own icon.
        AsUser.comeBack(maintain);
        // A newly added own icon is listed first.
        int own = iconAt(inUse, 0);
        assertTrue(DataAccess.selectCustomIconExist(own));
        AsUser.click(row(inUse, 0).findViewById(R.id.maintain_icon_each_iv_delete));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(DataAccess.selectCustomIconExist(own));
        // After the delete, the first row is again the icon that followed the change, so the set's
        // order is untouched.
        assertEquals((int) expected.get(0), iconAt(inUse, 0));
        maintain.onBackPressed();

        // The icon picker offers just the icons in use, in their order.
        AsUser.click(AsUser.page(activity, 0).findViewById(R.id.myview_edit_record_iv_icon));
        RecyclerView offered = AsUser.dialog().findViewById(R.id.myview_sel_icon_rv);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < offered.getAdapter().getItemCount(); i++) {
            for (int slot : new int[]{R.id.sel_icon_each_iv_0, R.id.sel_icon_each_iv_1, R.id.sel_icon_each_iv_2, R.id.sel_icon_each_iv_3}) {
                View iv = row(offered, i).findViewById(slot);
                // Only visible slots hold icons; a row with fewer than four icons leaves the rest
                // hidden.
                if (iv.getVisibility() == View.VISIBLE) ids.add((Integer) iv.getTag());
            }
        }
        // The picker must show exactly the in-use icons in their new order, without the hidden one
        // or the deleted own icon.
        assertEquals(expected, ids);
    }

    /** Page 9's "default icons" row, then expense (btn1) or income (btn2). */
    private static void defaultIconFor(View more, int button) throws InterruptedException {
        AsUser.click(more.findViewById(R.id.myview_more_ll_default_icon));
        AsUser.click(AsUser.dialog().findViewById(button));
    }

    /** The cropper that the activity started answers, its result parcelled as between processes. */
    private static void cropperAnswers(Activity from, int resultCode, Intent data) throws InterruptedException {
        Intent back = null;
        // Writing to a Parcel and reading back makes the test fail on a result that cannot be
        // parcelled, and hands the activity a copy rather than the test's own object. A null data,
        // as for a cancel, skips this.
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            back = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        // The returned intent must target CropImageActivity, so the answer only counts when the
        // activity really launched the cropper.
        assertEquals(CropImageActivity.class.getName(), AsUser.result(from, resultCode, back).getComponent().getClassName());
    }

    private static Intent cropResult(Uri cropped, Exception error) {
        // The cropped uri fills both uri arguments and error the error argument; the others are an
        // empty float array, empty rects, 0 and 1.
        return new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(
                cropped, cropped, error, new float[0], new Rect(), 0, new Rect(), 1));
    }

    /** Row i of a list, laid out tall enough that every row has its view (as if scrolled to). */
    private static View row(RecyclerView rv, int i) {
        // Laid out only when the holder is missing; an exact 20000-pixel height at the current
        // width leaves room to bind every row.
        if (rv.findViewHolderForAdapterPosition(i) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, rv.getWidth(), 20000);
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The icon id of row i of a maintenance list. */
    private static int iconAt(RecyclerView rv, int i) {
        row(rv, i);
        // Reads iconId from the adapter's holder, since the maintenance rows are read by holder
        // here rather than by a view tag.
        return ((AdapterMaintainIcon.MyViewHolder) rv.findViewHolderForAdapterPosition(i)).iconId;
    }

    /** The icon ids a maintenance list shows, top to bottom. */
    private static List<Integer> maintained(RecyclerView rv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ids.add(iconAt(rv, i));
        }
        return ids;
    }
}
