/*
 * Robolectric tests of the category editor on page 8. The @Before method starts a fresh activity
 * and keeps the page and its RecyclerView of main types. The tests then add, rename, re-icon,
 * reorder and delete main and sub types through their dialogs. On-screen rows are found by their
 * text through AsUser.row and AsUser.texts, and the stored types and records are checked through
 * DataAccess.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tw.com.galberia.mymoneylog.AsUser.row;
import static tw.com.galberia.mymoneylog.AsUser.texts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;

/** Categories (main and sub types) on page 8. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class TypeJobsTest {
    /**
     * Set anew before each test by openCategories; main() searches this page's list.
     */
    private View page;
    /**
     * The main type list; each of its rows holds a nested list of that type's sub types.
     */
    private RecyclerView rv;

    @Before
    public void openCategories() throws Exception {
        page = AsUser.page(AsUser.start(), 8);
        rv = page.findViewById(R.id.myview_edit_types_rv);
    }

    @Test
    public void categoriesAddRenameReiconSortAndDeleteWithTheirRecords() throws Exception {
        AsUser.click(page.findViewById(R.id.myview_edit_types_fab));
        save(AsUser.dialog(), "Pets");
        AsUser.click(main("Pets").findViewById(R.id.adapter_type_iv_add));
        save(AsUser.dialog(), "Vet");
        // A new main type has only the one sub type just added to it.
        assertEquals(Arrays.asList("Vet"), texts(main("Pets").findViewById(R.id.adapter_type_rv), R.id.adapter_type_stype_tv));

        // rename the main type and give it the third icon of the picker's first row
        AsUser.click(main("Pets").findViewById(R.id.adapter_type_tv_mtype));
        Dialog d = AsUser.dialog();
        AsUser.click(d.findViewById(R.id.myview_edit_type_iv_icon));
        RecyclerView icons = AsUser.dialog().findViewById(R.id.myview_sel_icon_rv);
        View icon = icons.getChildAt(0).findViewById(R.id.sel_icon_each_iv_2);
        int iconId = (int) icon.getTag();
        AsUser.click(icon);
        // The name is saved on the first dialog after the icon picker closes, so the new name and
        // the new icon are stored together.
        save(d, "Animals");
        AsUser.click(sub("Animals", "Vet").findViewById(R.id.adapter_type_stype_tv));
        save(AsUser.dialog(), "Vet bills");

        // sort mode: Animals one up, Dinner one up
        AsUser.click(page.findViewById(R.id.myview_edit_types_fab_sort));
        AsUser.click(main("Animals").findViewById(R.id.adapter_type_iv_sort_up));
        AsUser.click(sub("Food", "Dinner").findViewById(R.id.adapter_type_stype_iv_sort_up));
        // Animals was added last, so one step up puts it just before Entertainment.
        assertEquals(Arrays.asList("Food", "Transport", "Shopping", "Home", "Health", "Animals", "Entertainment"),
                texts(rv, R.id.adapter_type_tv_mtype));
        // Dinner moves one place up, past Lunch.
        assertEquals(Arrays.asList("Breakfast", "Dinner", "Lunch"),
                texts(main("Food").findViewById(R.id.adapter_type_rv), R.id.adapter_type_stype_tv));

        // delete the sub type Breakfast (its sample record of 65), then the main type Food (Dinner's 155)
        AsUser.click(sub("Food", "Breakfast").findViewById(R.id.adapter_type_stype_iv_del));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(main("Food").findViewById(R.id.adapter_type_rv), R.id.adapter_type_stype_tv, "Breakfast"));
        AsUser.click(main("Food").findViewById(R.id.adapter_type_iv_del));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(rv, R.id.adapter_type_tv_mtype, "Food"));

        Mtype animals = mtype("Animals");
        assertEquals(iconId, animals.getIcon());
        // The first entry this query returns for Animals is the renamed sub type.
        assertEquals("Vet bills", DataAccess.selectStypeByMtypeIdAndRemoveUndef(animals.getId()).get(0).getName());
        List<Record> left = AsUser.records();
        // Nine records minus the 65 and the 155 leaves seven.
        assertEquals(7, left.size());
        for (Record r : left) {
            assertTrue(r.getVal() != 65 && r.getVal() != 155);
        }
    }

    @Test
    public void typeNeedsANameLosesLineBreaksAndTakesItsTabsSide() throws Exception {
        AsUser.click(page.findViewById(R.id.myview_edit_types_fab));
        Dialog d = AsUser.dialog();
        // A single space counts as no name: the toast shows and the dialog is still up.
        save(d, " ");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        save(d, "Pet\nFood");
        // "Pet\nFood" is stored as "PetFood" once the line break is removed.
        assertNotNull(main("PetFood"));

        // a main type added on the income tab is an income type, not listed under expense
        AsUser.click(page.findViewById(R.id.myview_edit_types_btn_in));
        AsUser.click(page.findViewById(R.id.myview_edit_types_fab));
        save(AsUser.dialog(), "Gifts");
        assertNotNull(main("Gifts"));
        assertTrue(mtype("Gifts").getIn());
        assertFalse(mtype("PetFood").getIn());
        AsUser.click(page.findViewById(R.id.myview_edit_types_btn_out));
        // Back on the expense tab, the income type is not listed.
        assertNull(row(rv, R.id.adapter_type_tv_mtype, "Gifts"));
    }

    /** Types the name in the type dialog and saves. */
    private static void save(Dialog d, String name) throws InterruptedException {
        ((EditText) d.findViewById(R.id.myview_edit_type_et)).setText(name);
        // Pressing save on a dialog d reuses it, so the same dialog can be tried again after a
        // refusal.
        AsUser.click(d.findViewById(R.id.myview_edit_type_btn_save));
    }

    /**
     * Finds a main type's row by its shown name; a missing row fails the test with the name as the
     * message.
     */
    private View main(String name) {
        View row = row(rv, R.id.adapter_type_tv_mtype, name);
        assertNotNull(name, row);
        return row;
    }

    /**
     * Finds a sub type's row inside the nested list of the named main type's row.
     */
    private View sub(String main, String name) {
        View row = row(main(main).findViewById(R.id.adapter_type_rv), R.id.adapter_type_stype_tv, name);
        assertNotNull(name, row);
        return row;
    }

    /**
     * Searches all stored main types by exact name; if none matches it throws AssertionError, so
     * the test fails naming the type.
     */
    private static Mtype mtype(String name) {
        for (Mtype m : DataAccess.selectMtype()) {
            if (name.equals(m.getName())) return m;
        }
        throw new AssertionError("no type " + name);
    }
}
