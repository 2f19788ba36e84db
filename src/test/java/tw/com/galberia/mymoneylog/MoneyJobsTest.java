/*
 * Runs budget, money account and recurring record flows on the sample data each fresh app starts
 * with, on a tall screen so list rows are laid out. Rows are found by the text of a label through
 * AsUser.row, and the shown values are checked against arithmetic on the sample amounts. Input
 * checks are confirmed by the exact toast text and by dialogs or pages staying open. The recurring
 * test depends on App's auto-add timer thread, which the @After method stops after every test.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.calc;
import static tw.com.galberia.mymoneylog.AsUser.item;
import static tw.com.galberia.mymoneylog.AsUser.next;
import static tw.com.galberia.mymoneylog.AsUser.row;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Record;

/** Budgets, money accounts, recurring records and auto-add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class MoneyJobsTest {
    /**
     * Label of the budget row for the sample sub type whose sample breakfast of 65 falls today.
     */
    private static final String BREAKFAST = "Expense > Food > Breakfast";

    @After
    public void stopAutoAdd() {
        // the timer thread would outlive this test's app
        App.getApp().stopTimerAutoAdd();
    }

    @Test
    public void budgetWeeklyWithCustomPeriodValueShowsRemainingThenSpent() throws Exception {
        ActivityMultiPage a = AsUser.start();
        ListView lv = AsUser.page(a, 6).findViewById(R.id.myview_budget_lv);
        assertEquals("Not set", AsUser.text(row(lv, R.id.budget_each_tv_item, BREAKFAST), R.id.budget_each_tv_setting));

        // weekly budget of 1000 on the sub type whose sample breakfast of 65 is today
        AsUser.click(row(lv, R.id.budget_each_tv_item, BREAKFAST).findViewById(R.id.budget_each_iv_setting));
        Dialog d = AsUser.dialog();
        ((EditText) d.findViewById(R.id.dialog_budget_setting_et_budget)).setText("1000");
        AsUser.click(d.findViewById(R.id.dialog_budget_setting_btn_save));
        View row = row(lv, R.id.budget_each_tv_item, BREAKFAST);
        assertEquals("Every week：1,000", AsUser.text(row, R.id.budget_each_tv_setting));
        assertEquals("935 (93.5%)", AsUser.text(row, R.id.budget_each_tv_current));

        // a custom value of 500 for the current week (the dialog opens on it)
        AsUser.click(row.findViewById(R.id.budget_each_iv_setting));
        item(1);
        d = AsUser.dialog();
        assertTrue(AsUser.text(d, R.id.dialog_budget_cust_val_setting_tv_dates).contains("(current period)"));
        ((EditText) d.findViewById(R.id.dialog_budget_cust_val_setting_et_val)).setText("500");
        AsUser.click(d.findViewById(R.id.dialog_budget_cust_val_setting_btn_save));
        row = row(lv, R.id.budget_each_tv_item, BREAKFAST);
        assertEquals("Every week", AsUser.text(row, R.id.budget_each_tv_setting));
        assertTrue(AsUser.text(row, R.id.budget_each_tv_current_head).endsWith("(500，current period)"));
        assertEquals("435 (87%)", AsUser.text(row, R.id.budget_each_tv_current));
        // This row still shows the plain weekly 1,000 at 100%, so the 500 applies to the current
        // period only.
        assertEquals("1,000 (100%)", AsUser.text(row, R.id.budget_each_tv_cur_less_1));

        // options "more": spent instead of remaining
        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        item(1);
        row = row(lv, R.id.budget_each_tv_item, BREAKFAST);
        assertEquals("Spent", AsUser.text(row, R.id.budget_each_tv_budget_rem_or_spt));
        assertEquals("65 (13%)", AsUser.text(row, R.id.budget_each_tv_current));
    }

    @Test
    public void budgetOutOfRangeValuesRefusedThenClearedAndFiltered() throws Exception {
        ActivityMultiPage a = AsUser.start();
        ListView lv = AsUser.page(a, 6).findViewById(R.id.myview_budget_lv);
        AsUser.click(row(lv, R.id.budget_each_tv_item, BREAKFAST).findViewById(R.id.budget_each_iv_setting));
        Dialog d = AsUser.dialog();
        // One case per rule: empty, 0 below the 0.0001 minimum, and 100,000,000 above the maximum.
        for (String bad : new String[]{"", "0", "100000000"}) {
            ((EditText) d.findViewById(R.id.dialog_budget_setting_et_budget)).setText(bad);
            AsUser.click(d.findViewById(R.id.dialog_budget_setting_btn_save));
            assertEquals("Invalid input：Budget\n(0.0001~99,999,999)", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        ((EditText) d.findViewById(R.id.dialog_budget_setting_et_budget)).setText("99999999");
        AsUser.click(d.findViewById(R.id.dialog_budget_setting_btn_save));
        assertEquals("Every week：99,999,999", AsUser.text(row(lv, R.id.budget_each_tv_item, BREAKFAST), R.id.budget_each_tv_setting));

        // a custom value of 0 for a period is refused, naming the period
        AsUser.click(row(lv, R.id.budget_each_tv_item, BREAKFAST).findViewById(R.id.budget_each_iv_setting));
        item(1);
        d = AsUser.dialog();
        // Only the first line of the dates text is kept, since the refusal toast repeats that
        // line.
        String dates = AsUser.text(d, R.id.dialog_budget_cust_val_setting_tv_dates).split("\n")[0];
        ((EditText) d.findViewById(R.id.dialog_budget_cust_val_setting_et_val)).setText("0");
        AsUser.click(d.findViewById(R.id.dialog_budget_cust_val_setting_btn_save));
        assertEquals("Invalid input：\n(0.0001~99,999,999)\n" + dates + "\n", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        AsUser.click(d.findViewById(R.id.dialog_budget_cust_val_setting_btn_close));

        // only budgets that are set: the sample overall one and this one; cleared, it goes
        AsUser.click(AsUser.page(a, 6).findViewById(R.id.myview_budget_sh_only_show_set));
        assertEquals(2, lv.getAdapter().getCount());
        AsUser.click(row(lv, R.id.budget_each_tv_item, BREAKFAST).findViewById(R.id.budget_each_iv_setting));
        item(2);
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        // The sample overall budget is all that remains.
        assertEquals(1, lv.getAdapter().getCount());
        assertNull(row(lv, R.id.budget_each_tv_item, BREAKFAST));
    }

    @Test
    public void moneyAccountsEnableAddEditCorrectTransferDetailsSortDelete() throws Exception {
        ActivityMultiPage a = AsUser.start();
        View page = AsUser.page(a, 7);
        // Account balances are shown only once this box is ticked.
        AsUser.click(page.findViewById(R.id.myview_money_ac_cb));
        RecyclerView rv = page.findViewById(R.id.myview_money_ac_rv);
        // samples: cash 10000 + 1500 - 100, bank 90073, credit card -1955, stored-value card 403
        assertEquals("11,400", balance(rv, "Cash"));
        assertEquals("Total：99,921", AsUser.text(page, R.id.myview_money_ac_tv_sum));

        AsUser.click(page.findViewById(R.id.myview_money_ac_fab));
        Dialog d = AsUser.dialog();
        ((EditText) d.findViewById(R.id.dialog_edit_money_ac_et_name)).setText("Wallet");
        AsUser.click(d.findViewById(R.id.dialog_edit_money_ac_tv_start_balance));
        calc("200");
        AsUser.click(d.findViewById(R.id.dialog_edit_money_ac_btn_save));
        assertEquals("200", balance(rv, "Wallet"));

        menu(rv, "Wallet", 4); // edit
        d = AsUser.dialog();
        ((EditText) d.findViewById(R.id.dialog_edit_money_ac_et_name)).setText("Purse");
        AsUser.click(d.findViewById(R.id.dialog_edit_money_ac_btn_save));
        assertNull(row(rv, R.id.money_ac_each_tv_name, "Wallet"));

        menu(rv, "Purse", 1); // adjust balance by +50
        d = AsUser.dialog();
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_tv_amount));
        calc("50");
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_btn_save));
        assertEquals("250", balance(rv, "Purse"));

        // A transfer lowers Purse by 30 and raises Cash by 30, so the total stays as it was.
        menu(rv, "Purse", 2); // transfer 30 to the first other account, Cash
        d = AsUser.dialog();
        assertEquals("Cash", AsUser.text(d, R.id.dialog_edit_ac_record_trans_tv_account_to));
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_tv_amount_from));
        calc("30");
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_btn_save));
        assertEquals("220", balance(rv, "Purse"));
        assertEquals("11,430", balance(rv, "Cash"));
        assertEquals("Total：100,171", AsUser.text(page, R.id.myview_money_ac_tv_sum));

        menu(rv, "Purse", 0); // details: the transfer and the adjustment
        ListAdapter details = ((AlertDialog) AsUser.dialog()).getListView().getAdapter();
        // Two entries: the −30 transfer first, then the +50 adjustment.
        assertEquals(2, details.getCount());
        assertTrue(details.getItem(0).toString().startsWith("【 -30 】"));
        assertTrue(details.getItem(1).toString().startsWith("【 50 】Adjust balance"));
        // Picks the adjustment in the details list, then item 0 of its menu to edit it.
        item(1); // the adjustment: edit it to +60
        item(0);
        d = AsUser.dialog();
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_tv_amount));
        calc("60");
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_btn_save));
        assertEquals("230", balance(rv, "Purse"));
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);

        menu(rv, "Purse", 6); // sort: the last one to the first place
        // Sorting is confirmed with the neutral button, which moves the last account to the first
        // place.
        AsUser.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Purse", AsUser.text(rv.getChildAt(0), R.id.money_ac_each_tv_name));

        menu(rv, "Purse", 5); // delete
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertNull(row(rv, R.id.money_ac_each_tv_name, "Purse"));
        assertEquals("Total：99,951", AsUser.text(page, R.id.myview_money_ac_tv_sum));
    }

    @Test
    public void moneyAccountInputsRefusedAndDeletedAccountKeepsItsRecords() throws Exception {
        ActivityMultiPage a = AsUser.start();
        View page = AsUser.page(a, 7);
        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        // With accounts still turned off, "more" in the options menu only shows this toast.
        assertEquals("Unable to process the request", ShadowToast.getTextOfLatestToast());
        AsUser.click(page.findViewById(R.id.myview_money_ac_cb));
        RecyclerView rv = page.findViewById(R.id.myview_money_ac_rv);

        AsUser.click(page.findViewById(R.id.myview_money_ac_fab));
        Dialog d = AsUser.dialog();
        ((EditText) d.findViewById(R.id.dialog_edit_money_ac_et_name)).setText("  ");
        AsUser.click(d.findViewById(R.id.dialog_edit_money_ac_btn_save));
        assertEquals("Invalid input：Name", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.dismiss();

        menu(rv, "Cash", 1); // adjust balance: nothing entered, then 0
        d = AsUser.dialog();
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_btn_save));
        assertEquals("Invalid input：Amount", ShadowToast.getTextOfLatestToast());
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_tv_amount));
        calc("0");
        assertEquals("Invalid input\n(±0.0001~±99,999,999)", ShadowToast.getTextOfLatestToast());
        d.dismiss();

        menu(rv, "Cash", 2); // transfer to itself, then without an amount
        d = AsUser.dialog();
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_tv_account_to));
        // Item 0 of the account chooser is Cash itself, which gives the "Accounts" refusal; item 1
        // is another account.
        item(0);
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_btn_save));
        assertEquals("Invalid input：Accounts", ShadowToast.getTextOfLatestToast());
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_tv_account_to));
        item(1);
        AsUser.click(d.findViewById(R.id.dialog_edit_ac_record_trans_btn_save));
        assertEquals("Invalid input：Amount", ShadowToast.getTextOfLatestToast());
        d.dismiss();
        assertEquals("11,400", balance(rv, "Cash"));
        assertEquals(4, DataAccess.selectMoneyAc().size());

        // deleting Cash keeps its two records, now without an account
        long cash = DataAccess.selectMoneyAc().get(0).getId();
        menu(rv, "Cash", 5);
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rv.getAdapter().getItemCount());
        int withoutAccount = 0;
        for (Record r : AsUser.records()) {
            assertTrue(r.getMoneyAcId() != cash);
            if (r.getMoneyAcId() == -1) withoutAccount++;
        }
        // All 9 sample records survive the delete; only Cash's two lose their account.
        assertEquals(9, AsUser.records().size());
        assertEquals(2, withoutAccount);

        // With accounts turned off, the rows bound before show only names, and a tap opens nothing.
        AsUser.click(page.findViewById(R.id.myview_money_ac_cb));
        // Rows bound while accounts were on hide their value once accounts are turned off.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.money_ac_each_tv_val).getVisibility());
        Dialog last = ShadowDialog.getLatestDialog();
        AsUser.click(rv.getChildAt(0));
        // The same latest dialog shows that the tap opened nothing new.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recurringRecordAddedAutoAddedEditedAndDeleted() throws Exception {
        ActivityMultiPage a = AsUser.start();
        AsUser.click(AsUser.page(a, 9).findViewById(R.id.myview_more_ll_auto_add));
        ActivityCycleRecordList list = next(a, ActivityCycleRecordList.class);
        RecyclerView rv = list.findViewById(R.id.activity_cycle_record_list_rv);

        AsUser.click(list.findViewById(R.id.activity_cycle_record_list_btn_add));
        ActivityMaintainCycleRecord m = next(list, ActivityMaintainCycleRecord.class);
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_type));
        item("Expense > Food > Lunch");
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_amount));
        calc("12");
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_note));
        Dialog d = AsUser.dialog();
        ((EditText) d.findViewById(tw.com.galberia.publib.R.id.publib_dialog_input_text_et)).setText("Gym");
        AsUser.click(d.findViewById(tw.com.galberia.publib.R.id.publib_dialog_input_text_btn_ok));
        // every day at the coming minute, picked with time to save before it
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_mode));
        Calendar due = Calendar.getInstance();
        // Waits while the seconds are 40 or more, leaving at least 20 s to save, and while the
        // time is 23:59 (minute 1439), so adding a minute stays on the same day. For example,
        // 10:15:45 waits until 10:16:00 and gives a due time of 10:17.
        while (due.get(Calendar.SECOND) >= 40 || due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE) == 1439) {
            Thread.sleep(1000);
            due = Calendar.getInstance();
        }
        due.add(Calendar.MINUTE, 1);
        // Item 0 of the mode chooser is every day; the time picker then gets the due hour and
        // minute.
        item(0);
        AsUser.time(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_btn_save));
        assertTrue(m.isFinishing());
        AsUser.comeBack(list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Expense > Food > Lunch", AsUser.text(rv.getChildAt(0), R.id.adapter_cycle_record_tv_type));

        // auto-add on: App's timer adds the occurrence once it is due (its round is every 60 s)
        AsUser.click(list.findViewById(R.id.activity_cycle_record_list_sw_auto_add));
        // 130 s covers two 60 s timer rounds after the due minute, plus slack.
        long until = System.currentTimeMillis() + 130_000;
        while (gym().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(1000);
        }
        assertEquals(1, gym().size());
        // The added record carries the due minute, not the time the timer round ran.
        assertEquals(due.get(Calendar.MINUTE), minuteOf(gym().get(0).getTime()));
        View today = AsUser.page(a, 3);
        assertEquals("2 records", AsUser.text(today, R.id.myview_record_list_tv_records));
        // The sample breakfast of 65 plus the added 12 gives 77.
        assertEquals("77", AsUser.text(today, R.id.myview_record_list_tv_sum_out));

        // edit the amount, then delete
        AsUser.click(rv.getChildAt(0).findViewById(R.id.adapter_cycle_record_ll_outer));
        // Item 0 of a row's menu edits it; item 1 further down deletes it.
        item(0);
        m = next(list, ActivityMaintainCycleRecord.class);
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_amount));
        calc("15");
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_btn_save));
        AsUser.comeBack(list);
        assertEquals("15", AsUser.text(rv.getChildAt(0), R.id.adapter_cycle_record_tv_amount));
        AsUser.click(rv.getChildAt(0).findViewById(R.id.adapter_cycle_record_ll_outer));
        item(1);
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_cycle_record_list_tv_no_data).getVisibility());
        AsUser.click(list.findViewById(R.id.activity_cycle_record_list_sw_auto_add));
        // The second click turns auto-add off again, and that setting is saved.
        assertFalse(DataAccess.getConfig_AUTO_ADD_ENABLE(list));
    }

    @Test
    public void recurringRecordWithoutAmountRefused() throws Exception {
        ActivityMultiPage a = AsUser.start();
        AsUser.click(AsUser.page(a, 9).findViewById(R.id.myview_more_ll_auto_add));
        ActivityCycleRecordList list = next(a, ActivityCycleRecordList.class);
        AsUser.click(list.findViewById(R.id.activity_cycle_record_list_btn_add));
        ActivityMaintainCycleRecord m = next(list, ActivityMaintainCycleRecord.class);
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_btn_save));
        // An empty amount names the field in the toast; a 0 entered in the calculator gets the
        // shorter range message instead.
        assertEquals("Invalid input : [Amount]\n(0.0001~99,999,999)", ShadowToast.getTextOfLatestToast());
        AsUser.click(m.findViewById(R.id.activity_maintain_cycle_record_tv_amount));
        calc("0");
        assertEquals("Invalid input\n(0.0001~99,999,999)", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // Both refusals left the page open and saved nothing.
        assertTrue(DataAccess.selectCycleRecord().isEmpty());
    }

    private static String balance(RecyclerView rv, String account) {
        View row = row(rv, R.id.money_ac_each_tv_name, account);
        // The account name is the failure message, so a missing row says which account was not
        // found.
        assertNotNull(account, row);
        return AsUser.text(row, R.id.money_ac_each_tv_val);
    }

    /** Taps an account and picks item i of its menu. */
    private static void menu(RecyclerView rv, String account, int i) throws InterruptedException {
        AsUser.click(row(rv, R.id.money_ac_each_tv_name, account));
        item(i);
    }

    /**
     * Records noted "Gym", which only the recurring template creates.
     */
    private static List<Record> gym() {
        List<Record> gym = new ArrayList<>();
        for (Record r : AsUser.records()) if ("Gym".equals(r.getNote())) gym.add(r);
        return gym;
    }

    private static int minuteOf(long time) {
        // The default Calendar uses the same zone as the one that computed due, so the two minutes
        // compare like for like.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MINUTE);
    }
}
