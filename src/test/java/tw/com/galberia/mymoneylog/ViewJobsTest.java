/*
 * Robolectric tests of the record views: the overview cards, the list by date range, the month
 * calendar and the extra filter. The expected numbers are worked out in the test from SAMPLES and
 * TODAY the way the screens should count them. Periods are bounded by dates, and weeks start as
 * the app's setting gives. Helpers add a record on a chosen day, tap a calendar cell at computed
 * coordinates and draw a view onto a recording canvas to read its texts. A month page is found by
 * a months-since-1900 tag, and the mark drawable is read from a comparison text.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.click;
import static tw.com.galberia.mymoneylog.AsUser.customRange;
import static tw.com.galberia.mymoneylog.AsUser.dialog;
import static tw.com.galberia.mymoneylog.AsUser.item;
import static tw.com.galberia.mymoneylog.AsUser.next;
import static tw.com.galberia.mymoneylog.AsUser.page;
import static tw.com.galberia.mymoneylog.AsUser.settle;
import static tw.com.galberia.mymoneylog.AsUser.start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;

/**
 * The record views through the UI: overview (page 1), list by date range (page 2), month
 * calendar (page 3) and the extra filter. The records are the first-run samples (nine records
 * within the last seven days, see SAMPLES) and those a test adds through the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ViewJobsTest {
    /** The sample records: days from today, amount, 1 for income. */
    private static final int[][] SAMPLES = {{-2, 1500, 1}, {-4, 100, 0}, {-6, 10000, 1}, {-5, 880, 0}, {-4, 73, 1},
            {0, 65, 0}, {-1, 155, 0}, {-3, 920, 0}, {-5, 32, 0}};
    /**
     * Read once when the class loads; every day offset in SAMPLES and every expected period counts
     * from this date.
     */
    static final LocalDate TODAY = LocalDate.now();

    // ---- overview ----

    @Test
    public void overviewComparesPeriodsAndHidesACard() throws Exception {
        // The 200 added eight days ago gives yesterday a non-zero week-before value: 155 against
        // 200 is -45, and 45 / 200 is 22.5%.
        ActivityMultiPage a = start();
        LocalDate t = TODAY;
        addExpense(a, t.minusDays(8), "200");
        View ov = page(a, 1);

        // Expense tab: each card's sum, and its mark against the period before.
        List<int[]> records = new ArrayList<>();
        // Only expense samples (income flag 0) count on the expense tab, plus the record added
        // above.
        for (int[] s : SAMPLES) {
            if (s[2] == 0) records.add(s);
        }
        records.add(new int[]{-8, 200, 0});
        // Today's card is 65, from the one sample at offset 0.
        assertEquals("65", AsUser.text(ov, R.id.myview_overview_tv_today));
        assertEquals("155", AsUser.text(ov, R.id.myview_overview_tv_yesterday));
        assertEquals("-45 (22.5%)", AsUser.text(ov, R.id.myview_overview_tv_yesterday_vs));
        // w is the week-start day on or before today, m the first of this month and y the first of
        // this year.
        LocalDate w = t.with(TemporalAdjusters.previousOrSame(weekStart())), m = t.withDayOfMonth(1), y = t.withDayOfYear(1);
        // Each row holds this period's first and last day, then the period it is compared with.
        // For example, month to date runs from m to t against the same span one month back. On 31
        // March, t.minusMonths(1) is the last day of February, as LocalDate clamps it.
        LocalDate[][] periods = {
                {t.minusDays(1), t.minusDays(1), t.minusDays(8), t.minusDays(8)},
                {w, t, w.minusDays(7), t.minusDays(7)},
                {w.minusDays(7), w.minusDays(1), w.minusDays(14), w.minusDays(8)},
                {m, t, m.minusMonths(1), t.minusMonths(1)},
                {m.minusMonths(1), m.minusDays(1), m.minusMonths(2), m.minusMonths(1).minusDays(1)},
                {y, t, y.minusYears(1), t.minusYears(1)},
                {y.minusYears(1), y.minusDays(1), y.minusYears(2), y.minusYears(1).minusDays(1)}};
        // The cards are listed in the same order as the periods, so card i pairs with periods[i].
        int[][] cards = {
                {R.id.myview_overview_tv_yesterday, R.id.myview_overview_tv_yesterday_vs},
                {R.id.myview_overview_tv_wtd, R.id.myview_overview_tv_wtd_vs},
                {R.id.myview_overview_tv_last_week, R.id.myview_overview_tv_last_week_vs},
                {R.id.myview_overview_tv_mtd, R.id.myview_overview_tv_mtd_vs},
                {R.id.myview_overview_tv_last_month, R.id.myview_overview_tv_last_month_vs},
                {R.id.myview_overview_tv_ytd, R.id.myview_overview_tv_ytd_vs},
                {R.id.myview_overview_tv_last_year, R.id.myview_overview_tv_last_year_vs}};
        for (int i = 0; i < cards.length; i++) {
            // Sums are inclusive at both ends of each period.
            long now = sum(records, periods[i][0], periods[i][1]), before = sum(records, periods[i][2], periods[i][3]);
            // Locale.US with "%,d" groups by commas, for example 10000 as "10,000".
            assertEquals(String.format(Locale.US, "%,d", now), AsUser.text(ov, cards[i][0]));
            // On the expense tab more spending is up and sad, less is down and smiling, and equal
            // is flat.
            int mark = now > before ? R.drawable.ic_up_sad : now < before ? R.drawable.ic_down_smile : R.drawable.ic_flat_smile;
            assertEquals("card " + i, mark, markOf(ov, cards[i][1]));
        }

        // Hide "this week" in edit mode; it stays hidden on the next visit; reset shows it again.
        click(ov.findViewById(R.id.myview_overview_iv_maintain));
        // The first maintain menu item enters edit mode, where each card shows a delete icon.
        item(0);
        click(ov.findViewById(R.id.myview_overview_iv_wtd_delete));
        assertEquals(View.GONE, ov.findViewById(R.id.myview_overview_cv_wtd).getVisibility());
        // Going to page 2 and back checks that the hidden card stays hidden on a new visit, while
        // the other cards stay shown.
        page(a, 2);
        ov = page(a, 1);
        assertEquals(View.GONE, ov.findViewById(R.id.myview_overview_cv_wtd).getVisibility());
        assertEquals(View.VISIBLE, ov.findViewById(R.id.myview_overview_cv_mtd).getVisibility());
        click(ov.findViewById(R.id.myview_overview_iv_maintain));
        // The second item resets the cards after confirmation; this also ends edit mode, so the
        // delete icon is gone again.
        item(1);
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ov.findViewById(R.id.myview_overview_cv_wtd).getVisibility());
        assertEquals(View.GONE, ov.findViewById(R.id.myview_overview_iv_wtd_delete).getVisibility());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overviewIncomeAndBalanceTabsCountTheirSideWithSmilesForMore() throws Exception {
        // On the income and balance tabs, more than before gets a smile; the expense tab is then
        // checked again.
        ActivityMultiPage a = start();
        View ov = page(a, 1);
        click(ov.findViewById(R.id.myview_overview_btn_in));
        // Yesterday's income 0 against 0 a week before: flat; the income of the last 7 days all
        // lies in this year unless the year began within them.
        assertEquals("0", AsUser.text(ov, R.id.myview_overview_tv_today));
        assertEquals(R.drawable.ic_flat_smile, markOf(ov, R.id.myview_overview_tv_yesterday_vs));
        LocalDate y = TODAY.withDayOfYear(1);
        long income = 0, balance = 0;
        // Year to date keeps only samples dated on or after January 1: income adds income samples;
        // balance adds income and subtracts expense.
        for (int[] s : SAMPLES) {
            if (!TODAY.plusDays(s[0]).isBefore(y)) {
                income += s[2] == 1 ? s[1] : 0;
                balance += s[2] == 1 ? s[1] : -s[1];
            }
        }
        assertEquals(String.format(Locale.US, "%,d", income), AsUser.text(ov, R.id.myview_overview_tv_ytd));
        // The same span last year holds no samples, so any income this year is more than before.
        assertEquals(income > 0 ? R.drawable.ic_up_smile : R.drawable.ic_flat_smile, markOf(ov, R.id.myview_overview_tv_ytd_vs));
        // Balance: income minus expense; today only the 65 spent.
        click(ov.findViewById(R.id.myview_overview_btn_balance));
        assertEquals("-65", AsUser.text(ov, R.id.myview_overview_tv_today));
        assertEquals(String.format(Locale.US, "%,d", balance), AsUser.text(ov, R.id.myview_overview_tv_ytd));
        // Back to expense: the yesterday card goes up by 155 from 0, a sad mark.
        click(ov.findViewById(R.id.myview_overview_btn_out));
        // The 155 yesterday against nothing a week earlier is up, which is sad for spending.
        assertEquals(R.drawable.ic_up_sad, markOf(ov, R.id.myview_overview_tv_yesterday_vs));
    }

    // ---- list by date range ----

    @Test
    public void recordListPresetsCustomRangeTypeFiltersSortAndSums() throws Exception {
        // The list sums follow the chosen range and the side, main type and sub type filters, and
        // the sort button changes the row order.
        ActivityMultiPage a = start();
        View list = page(a, 2);
        click(list.findViewById(R.id.myview_record_list_ll_seldays));
        click(dialog().findViewById(R.id.publib_dialog_seldays_btn_1));
        assertEquals("Today", AsUser.text(list, R.id.myview_record_list_tv_seldays));
        // The first preset is today (65 spent); the second preset is yesterday (155 spent).
        assertSums(list, "0", "65", "-65", 1);
        click(list.findViewById(R.id.myview_record_list_ll_seldays));
        click(dialog().findViewById(R.id.publib_dialog_seldays_btn_2));
        assertSums(list, "0", "155", "-155", 1);

        customRange(list.findViewById(R.id.myview_record_list_ll_seldays), TODAY.minusDays(6), TODAY);
        assertEquals(View.GONE, list.findViewById(R.id.myview_record_list_tv_days_info).getVisibility());
        // The last seven days hold all nine samples: income 1500 + 10000 + 73 = 11,573 and expense
        // 100 + 880 + 65 + 155 + 920 + 32 = 2,152, so the balance is 9,421.
        assertSums(list, "11,573", "2,152", "9,421", 9);

        click(list.findViewById(R.id.myview_record_list_ll_in_out));
        item("Expense");
        // With only expenses shown, the income and balance sums show a full-width dash.
        assertSums(list, "－", "2,152", "－", 6);
        click(list.findViewById(R.id.myview_record_list_ll_mtype));
        item("Food");
        // Food holds the 65 and the 155, so its expense sum is 220 over two records.
        assertSums(list, "－", "220", "－", 2);
        RecyclerView rv = list.findViewById(R.id.myview_record_list_rv);
        // Before sorting by time, yesterday's 155 is above today's 65; after the time sort button,
        // the 65 comes first.
        assertEquals(List.of("155", "65"), rowValues(rv));
        click(list.findViewById(R.id.myview_record_list_btn_sort_by_time));
        assertEquals(List.of("65", "155"), rowValues(rv));
        click(list.findViewById(R.id.myview_record_list_ll_stype));
        item("Dinner");
        assertSums(list, "－", "155", "－", 1);
    }

    // ---- month calendar ----

    @Test
    public void calendarMarksDaysListsTappedDayAndMovesByMonth() throws Exception {
        // The calendar opens on the current month with today selected; the today button shows only
        // when another month is on screen.
        ActivityMultiPage a = start();
        View cal = page(a, 3);
        View left = cal.findViewById(R.id.myview_record_list_iv_calendar_left);
        View right = cal.findViewById(R.id.myview_record_list_iv_calendar_right);
        View today = cal.findViewById(R.id.myview_record_list_iv_today);
        assertEquals(yearMonthText(TODAY), AsUser.text(cal, R.id.myview_record_list_tv_calendar_year_month));
        assertEquals(View.GONE, today.getVisibility());
        assertEquals(List.of("65"), rowValues(cal.findViewById(R.id.myview_record_list_rv)));
        // Today's cell draws its expense as "-65".
        assertTrue(drawnTexts(monthPage(cal, TODAY)).contains("-65"));

        // Next month: its first day is selected, with nothing on it; a record added there with
        // the + button lands on that day at noon and the day gets its mark.
        LocalDate first = TODAY.withDayOfMonth(1).plusMonths(1);
        click(right);
        assertEquals(yearMonthText(first), AsUser.text(cal, R.id.myview_record_list_tv_calendar_year_month));
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals("0 records", AsUser.text(cal, R.id.myview_record_list_tv_records));
        click(cal.findViewById(R.id.myview_record_list_fab));
        // The + button adds on the selected day, the first of next month, so the new 321 is listed
        // there and drawn in its cell.
        save(a, "321");
        assertEquals(List.of("321"), rowValues(cal.findViewById(R.id.myview_record_list_rv)));
        assertTrue(drawnTexts(monthPage(cal, first)).contains("-321"));

        // Tapping the 15th selects an empty day; tapping the first again lists the 321.
        tap(a, cal, first.withDayOfMonth(15));
        assertEquals("0 records", AsUser.text(cal, R.id.myview_record_list_tv_records));
        tap(a, cal, first);
        assertEquals(List.of("321"), rowValues(cal.findViewById(R.id.myview_record_list_rv)));

        // Back one month: the current month selects today; once more, then the today button.
        click(left);
        assertEquals(yearMonthText(TODAY), AsUser.text(cal, R.id.myview_record_list_tv_calendar_year_month));
        assertEquals(List.of("65"), rowValues(cal.findViewById(R.id.myview_record_list_rv)));
        click(left);
        assertEquals(yearMonthText(TODAY.withDayOfMonth(1).minusMonths(1)), AsUser.text(cal, R.id.myview_record_list_tv_calendar_year_month));
        click(today);
        assertEquals(yearMonthText(TODAY), AsUser.text(cal, R.id.myview_record_list_tv_calendar_year_month));
        // Today holds only the 65 sample, so the count reads "1 records".
        assertEquals("1 records", AsUser.text(cal, R.id.myview_record_list_tv_records));
    }

    // ---- extra filter ----

    @Test
    public void extraFilterShrinksTheListAndClearingRestoresIt() throws Exception {
        // Accounts are turned on first on page 7, so the filter dialog offers them.
        ActivityMultiPage a = start();
        click(page(a, 7).findViewById(R.id.myview_money_ac_cb));
        View list = page(a, 2);
        customRange(list.findViewById(R.id.myview_record_list_ll_seldays), TODAY.minusDays(6), TODAY);

        // Amount 50 to 1000: six of the nine.
        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        settle();
        Dialog f = dialog();
        ((EditText) f.findViewById(R.id.dialog_extra_filter_et_amount_1)).setText("50");
        ((EditText) f.findViewById(R.id.dialog_extra_filter_et_amount_2)).setText("1000");
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        // Amount 50 to 1000 inclusive keeps 100, 880, 73, 65, 155 and 920, and drops 1500, 10000
        // and 32.
        assertEquals(6, AsUser.listed(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.myview_record_list_fl_extra_filter).getVisibility());

        // Time of day 15:00 to 21:30 (through the filter bar): 880 at 21:00, 73 at 15:30, 155 at 19:10.
        click(list.findViewById(R.id.myview_record_list_fl_extra_filter));
        f = dialog();
        click(f.findViewById(R.id.dialog_extra_filter_tv_time_1));
        AsUser.time(15, 0);
        click(f.findViewById(R.id.dialog_extra_filter_tv_time_2));
        AsUser.time(21, 30);
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        // The filters add up: the amount bounds from before stay, and the time window narrows the
        // six to three.
        assertEquals(3, AsUser.listed(list));

        // Account "Credit card": 880 and 155.
        click(list.findViewById(R.id.myview_record_list_fl_extra_filter));
        f = dialog();
        click(f.findViewById(R.id.dialog_extra_filter_tv_ac));
        item("Credit card");
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        assertEquals(List.of("880", "155"), rowValues(list.findViewById(R.id.myview_record_list_rv)));
        String info = AsUser.text(list, R.id.myview_record_list_tv_extra_filter);
        // The filter bar's text names the account and the amount range, with a full-width tilde
        // between the bounds.
        assertTrue(info, info.contains("Credit card") && info.contains("50") && info.contains("50 ～ 1000"));

        // "More" while a filter is on asks to close it; yes restores all nine.
        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        settle();
        AsUser.answer(DialogInterface.BUTTON_POSITIVE);
        // Closing the filter brings back all nine records of the range and hides the filter bar.
        assertEquals(9, AsUser.listed(list));
        assertEquals(View.GONE, list.findViewById(R.id.myview_record_list_fl_extra_filter).getVisibility());
    }

    @Test
    public void extraFilterMatchesNoteWordsInAnyCaseSwapsReversedBoundsAndKeepsTheEndMinute() throws Exception {
        ActivityMultiPage a = start();
        View list = page(a, 2);
        customRange(list.findViewById(R.id.myview_record_list_ll_seldays), TODAY.minusDays(6), TODAY);
        View more = list.findViewById(R.id.myview_record_list_fl_extra_filter);

        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        settle();
        Dialog f = dialog();
        ((EditText) f.findViewById(R.id.dialog_extra_filter_et_note)).setText("SNACK");
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        // "SNACK" in upper case still matches the note of the 100 record.
        assertEquals(List.of("100"), rowValues(list.findViewById(R.id.myview_record_list_rv)));

        // The close icon on the bar clears the filter without a dialog.
        click(list.findViewById(R.id.myview_record_list_iv_close_extra_filter));
        assertEquals(9, AsUser.listed(list));

        shadowOf(a).clickMenuItem(R.id.menu_multi_page_action_more);
        settle();
        f = dialog();
        ((EditText) f.findViewById(R.id.dialog_extra_filter_et_amount_1)).setText("1000");
        ((EditText) f.findViewById(R.id.dialog_extra_filter_et_amount_2)).setText("50");
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        // Bounds of 1000 and 50 keep the same six records as 50 and 1000.
        assertEquals(6, AsUser.listed(list));

        // A window of one minute, 21:45 to 21:45, still holds the record made at 21:45.
        click(more);
        f = dialog();
        click(f.findViewById(R.id.dialog_extra_filter_tv_time_1));
        AsUser.time(21, 45);
        click(f.findViewById(R.id.dialog_extra_filter_tv_time_2));
        AsUser.time(21, 45);
        click(f.findViewById(R.id.dialog_extra_filter_btn_ok));
        assertEquals(List.of("920"), rowValues(list.findViewById(R.id.myview_record_list_rv)));
    }

    // ---- what the user does, and what the tests read ----

    /** Adds an expense on the given day: calendar page, date picker, + button, amount, save. */
    private static void addExpense(ActivityMultiPage a, LocalDate day, String amount) throws Exception {
        // Picking a date from the year-month title selects that day, so the + button adds the
        // record there.
        View cal = page(a, 3);
        click(cal.findViewById(R.id.myview_record_list_tv_calendar_year_month));
        Dialog d = dialog();
        AsUser.date(d.findViewById(R.id.publib_dialog_choose_date_dp), day);
        click(d.findViewById(R.id.publib_dialog_choose_date_btn_ok));
        click(cal.findViewById(R.id.myview_record_list_fab));
        save(a, amount);
    }

    /** Types the amount into the record form the + button opened, saves, and returns to the pages. */
    private static void save(ActivityMultiPage a, String amount) throws Exception {
        // next returns the ActivityEditRecord the + button started; its finishing shows the save
        // was accepted.
        ActivityEditRecord edit = next(a, ActivityEditRecord.class);
        ((EditText) edit.findViewById(R.id.myview_edit_record_et_val)).setText(amount);
        click(edit.findViewById(R.id.myview_edit_record_cv_save));
        assertTrue(edit.isFinishing());
        AsUser.comeBack(a);
    }

    /** Taps the day's cell on its month page, as a finger would (through the window). */
    private static void tap(ActivityMultiPage a, View cal, LocalDate day) throws Exception {
        // A frame of the screen first: it ends the pager's scroll to the page, as on a phone.
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The first grid cell is the week-start day on or before the 1st. Cell i sits in column i
        // % 7 and row i / 7 of a 7 by 6 grid, and the tap goes to the cell's centre. For example,
        // if the 1st falls on the week start, the 15th is cell 14: column 0, row 2.
        View mv = monthPage(cal, day);
        LocalDate start = day.withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(weekStart()));
        int i = (int) ChronoUnit.DAYS.between(start, day);
        int[] at = new int[2];
        mv.getLocationInWindow(at);
        // Cell width is an integer division of the view width, while the half cell is a float.
        float x = at[0] + (i % 7) * (mv.getWidth() / 7) + mv.getWidth() / 14f;
        float y = at[1] + (i / 7) * (mv.getHeight() / 6) + mv.getHeight() / 12f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; settle then runs the work it
        // queued.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static View monthPage(View cal, LocalDate day) {
        CalendarView cv = cal.findViewById(R.id.myview_record_list_calendar_view);
        // The tag counts months since January 1900: March 2024 gives 124 * 12 + 2 = 1490. The
        // month pager's page for that month carries this tag.
        return cv.getMonthViewPager().findViewWithTag((day.getYear() - 1900) * 12 + day.getMonthValue() - 1);
    }

    /** The texts a view draws (day numbers, and the single-line layouts under them). */
    private static List<String> drawnTexts(View v) {
        List<String> out = new ArrayList<>();
        // The canvas records the text of both drawText overloads instead of drawing it.
        // Math.max(1, …) keeps a view not yet laid out from asking Bitmap.createBitmap for a zero
        // size, which it rejects.
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                out.add(text.subSequence(start, end).toString());
            }
        };
        v.draw(c);
        return out;
    }

    /** Week start as the app's setting gives it (1 Saturday, 2 Sunday, 3 Monday). */
    private static DayOfWeek weekStart() {
        // The setting 1 maps to Saturday and 3 to Monday; any other value maps to Sunday.
        int ws = DataAccess.getSettingWeekStart(RuntimeEnvironment.getApplication(), true);
        return ws == 1 ? DayOfWeek.SATURDAY : ws == 3 ? DayOfWeek.MONDAY : DayOfWeek.SUNDAY;
    }

    private static long sum(List<int[]> records, LocalDate from, LocalDate to) {
        long s = 0;
        for (int[] r : records) {
            // Each sample's date is TODAY plus its offset; it counts when it lies within from and
            // to, both ends included.
            LocalDate d = TODAY.plusDays(r[0]);
            s += !d.isBefore(from) && !d.isAfter(to) ? r[1] : 0;
        }
        return s;
    }

    private static String yearMonthText(LocalDate day) {
        // The start of the day in the default time zone, formatted with the app's own format
        // string, gives the text the calendar title should show.
        Date d = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat(RuntimeEnvironment.getApplication().getString(R.string.date_time_format_14)).format(d);
    }


    /** The drawable resource at the start of a comparison text. */
    private static int markOf(View root, int id) {
        // Index 0 of the relative compound drawables is the start drawable; the shadow tells which
        // resource it was created from.
        return shadowOf(((TextView) root.findViewById(id)).getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private static void assertSums(View list, String in, String out, String balance, int n) {
        // The sums are compared as shown strings, grouping commas and dashes included, and the
        // count as "N records".
        assertEquals(in, AsUser.text(list, R.id.myview_record_list_tv_sum_in));
        assertEquals(out, AsUser.text(list, R.id.myview_record_list_tv_sum_out));
        assertEquals(balance, AsUser.text(list, R.id.myview_record_list_tv_sum_balance));
        assertEquals(n + " records", AsUser.text(list, R.id.myview_record_list_tv_records));
    }

    /** The amounts of the list's rows on screen, top down. */
    private static List<String> rowValues(RecyclerView rv) {
        // Only the rows laid out on screen are read, in their order from top to bottom.
        return AsUser.texts(rv, R.id.adapter_record_tv_val);
    }
}
