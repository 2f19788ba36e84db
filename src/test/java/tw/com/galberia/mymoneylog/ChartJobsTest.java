/*
 * Drives the charts page and the statistics page through the UI on the first-run sample data, then
 * checks the chart data sets, the statistics rows and the share text they produce. range() sets
 * the date filter and also records from and to, which detail() then checks against the start
 * extras of each chart detail; range must therefore run before detail. bars and slices read the
 * value texts of a detail's chart, while rows and cells inflate each statistics row and read its
 * text views. One test changes the default time zone and restores it in a finally block.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.galberia.mymoneylog.AsUser.click;
import static tw.com.galberia.mymoneylog.AsUser.customRange;
import static tw.com.galberia.mymoneylog.AsUser.next;
import static tw.com.galberia.mymoneylog.AsUser.page;
import static tw.com.galberia.mymoneylog.AsUser.settle;
import static tw.com.galberia.mymoneylog.AsUser.start;
import static tw.com.galberia.mymoneylog.ViewJobsTest.TODAY;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;

/**
 * Charts and statistics through the UI: the charts page (4) with its five chart details, and the
 * statistics page (5) with a row shared as text. The range is the last seven days, which hold
 * the nine first-run sample records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChartJobsTest {
    /**
     * Set only by range(); detail() checks the date extras against these fields.
     */
    private LocalDate from, to;

    // ---- charts ----

    @Test
    public void chartIconsOpenTheFiveDetailsWithTheirEntries() throws Exception {
        ActivityMultiPage a = start();
        View chart = page(a, 4);
        // Six days back to today is seven days inclusive.
        range(chart, TODAY.minusDays(6), TODAY);
        ((Spinner) chart.findViewById(R.id.myview_chart_spr_interval)).setSelection(0);
        settle();
        assertEquals("Food", ((Spinner) chart.findViewById(R.id.myview_chart_spr_mtype)).getSelectedItem().toString());

        ActivityMyViewChartDetail d = detail(a, chart, R.id.myview_chart_btn_chart_main, 0);
        // The main-type bars add up to the total shown: 220 + 880 + 952 + 100 = 2,152.
        assertEquals(List.of("Food:220", "Transport:880", "Home:952", "Uncategorized:100"), bars(d));
        assertEquals("Expense\nTotal：2,152", AsUser.text(d, R.id.myview_chart_detail_tv_mainifno));

        d = detail(a, chart, R.id.myview_chart_btn_chart_sub, 1);
        // The sub chart carries the selected main type's id; its bars are 65 + 155 = 220, the Food
        // bar.
        assertEquals(mtypeId("Food"), d.getIntent().getLongExtra("mtype", -9));
        assertEquals(List.of("Breakfast:65", "Dinner:155"), bars(d));

        // By day: five days with expenses, in date order.
        d = detail(a, chart, R.id.myview_chart_btn_chart_interval, 2);
        assertEquals(0, d.getIntent().getIntExtra("interval", -9));
        IBarDataSet set = ((BarChart) d.findViewById(R.id.myview_chart_detail_bc)).getData().getDataSets().get(0);
        List<Float> days = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            days.add(set.getEntryForIndex(i).getY());
        }
        // One value per day with expenses, and they add up to the same total: 912 + 100 + 920 +
        // 155 + 65 = 2,152.
        assertEquals(List.of(912f, 100f, 920f, 155f, 65f), days);

        d = detail(a, chart, R.id.myview_chart_btn_chart_main_pie, 3);
        // Slices are shares of 2,152 in descending order, e.g. 952 / 2,152 = 44.24%, shown as
        // 44.2%, and 100 / 2,152 = 4.65%, shown as 4.6%.
        assertEquals(List.of("Home 44.2%", "Transport 40.9%", "Food 10.2%", "Uncategorized 4.6%"), slices(d));
        d = detail(a, chart, R.id.myview_chart_btn_chart_sub_pie, 4);
        // 155 / 220 = 70.45%, shown as 70.5%, and 65 / 220 = 29.5%.
        assertEquals(List.of("Dinner 70.5%", "Breakfast 29.5%"), slices(d));
    }

    @Test
    public void chartDetailsFollowTheIncomeTabAndSayNoDataForAnEmptyRange() throws Exception {
        ActivityMultiPage a = start();
        View chart = page(a, 4);
        range(chart, TODAY.minusDays(6), TODAY);
        click(chart.findViewById(R.id.myview_chart_btn_in));
        ActivityMyViewChartDetail d = detail(a, chart, R.id.myview_chart_btn_chart_main_pie, 3);
        assertEquals(true, d.getIntent().getBooleanExtra("isInOut", false));
        // On the income tab the shares are of 11,573; a share that rounds to a whole number, such
        // as 13%, drops its ".0".
        assertEquals(List.of("Salary 86.4%", "Uncategorized 13%", "Bonus 0.6%"), slices(d));

        // The samples all fall in the last seven days, so this range is empty: the bar list is
        // empty and a "No data" toast appears.
        range(chart, TODAY.minusDays(20), TODAY.minusDays(10));
        d = detail(a, chart, R.id.myview_chart_btn_chart_main, 0);
        assertEquals(List.of(), bars(d));
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
    }

    // ---- statistics ----

    @Test
    public void statisticsRowsPerMainAndSubTypeAndShareARow() throws Exception {
        ActivityMultiPage a = start();
        View st = page(a, 5);
        customRange(st.findViewById(R.id.myview_statistics_tlt), TODAY.minusDays(6), TODAY);
        ListView lv = st.findViewById(R.id.myview_statistics_lv);
        List<String> rows = rows(lv);
        // Row 0 is the all-expense row with 6 records worth 2,152; row 1 holds the one record of
        // 100 with no main type.
        assertEquals("Expense ...(all) 6 2,152", rows.get(0));
        assertEquals("Expense 1 100", rows.get(1));
        // Sub types with no records still get rows showing 0 0, so Lunch appears between Breakfast
        // and Dinner.
        assertEquals(List.of("Expense > Food ...(all) 2 220", "Expense > Food 0 0", "Expense > Food > Breakfast 1 65",
                "Expense > Food > Lunch 0 0", "Expense > Food > Dinner 1 155"), rows.subList(2, 7));
        assertEquals(true, rows.contains("Expense > Home ...(all) 2 952"));
        assertEquals(true, rows.contains("Expense > Home > Rent 1 920"));

        // Open the Dinner row and share it.
        View dinner = lv.getChildAt(6 - lv.getFirstVisiblePosition());
        click(dinner.findViewById(R.id.statistics_each_item));
        click(dinner.findViewById(R.id.statistics_each_iv_share));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        // One Dinner record over 7 days gives an average interval of 7 / 1 = 7.00 and an average
        // per day of 155 / 7 = 22.14.
        assertEquals("Expense > Food > Dinner\n" + f.format(date(TODAY.minusDays(6))) + "~" + f.format(date(TODAY))
                + "\nTotal 7 days\n\nTotal records:1\nTotal amount:155\nAverage interval (days):7.00"
                + "\nAverage amount per record:155.00\nAverage amount per day:22.14", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void statisticsAveragesOverTheRangeAndEmptyRowsShowZero() throws Exception {
        ActivityMultiPage a = start();
        View st = page(a, 5);
        customRange(st.findViewById(R.id.myview_statistics_tlt), TODAY.minusDays(6), TODAY);
        click(st.findViewById(R.id.myview_statistics_btn_in));
        assertEquals("Total 7 days", AsUser.text(st, R.id.myview_statistics_tv_days_info));
        ListView lv = st.findViewById(R.id.myview_statistics_lv);
        // Income: 11,573 in 3 records over 7 days.
        assertEquals(List.of("Income ...(all)", "3", "11,573", "2.33", "3,857.67", "1,653.29"), cells(lv, 0));
        int investment = rows(lv).indexOf("Income > Investment ...(all) 0 0");
        // A row with no records shows 0.00 for every average.
        assertEquals(List.of("Income > Investment ...(all)", "0", "0", "0.00", "0.00", "0.00"), cells(lv, investment));

        // A week over the spring clock change (New York, 8 March 2026) is 7 days too.
        TimeZone zone = TimeZone.getDefault();
        // Across the clock change the span is one hour short of seven 24-hour days, so a count
        // that truncated the elapsed milliseconds would show 6 days; the finally block restores
        // the zone for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            customRange(st.findViewById(R.id.myview_statistics_tlt), LocalDate.of(2026, 3, 5), LocalDate.of(2026, 3, 11));
            assertEquals("Total 7 days", AsUser.text(st, R.id.myview_statistics_tv_days_info));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Applies the custom range to the chart page and keeps the dates for detail().
     */
    private void range(View chart, LocalDate from, LocalDate to) throws Exception {
        customRange(chart.findViewById(R.id.myview_chart_tlt), from, to);
        this.from = from;
        this.to = to;
    }

    /** Clicks a chart icon and opens the detail it starts, checking the extras every mode gets. */
    private ActivityMyViewChartDetail detail(ActivityMultiPage a, View chart, int icon, int mode) throws Exception {
        click(chart.findViewById(icon));
        ActivityMyViewChartDetail d = next(a, ActivityMyViewChartDetail.class);
        Intent i = d.getIntent();
        assertEquals(mode, i.getIntExtra("mode", -9));
        assertEquals(date(from).getTime(), i.getLongExtra("dateRangeS", -9));
        // The end extra is the last millisecond of the `to` day: the start of the next local day
        // minus 1.
        assertEquals(date(to.plusDays(1)).getTime() - 1, i.getLongExtra("dateRangeE", -9));
        return d;
    }

    /**
     * Value texts of the first bar data set, in entry order.
     */
    private static List<String> bars(ActivityMyViewChartDetail d) {
        IBarDataSet set = ((BarChart) d.findViewById(R.id.myview_chart_detail_bc)).getData().getDataSets().get(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(set.getValueText(i));
        }
        return out;
    }

    /**
     * Each pie entry's label followed by its value text.
     */
    private static List<String> slices(ActivityMyViewChartDetail d) {
        PieDataSet set = ((PieChart) d.findViewById(R.id.myview_chart_detail_pc)).getData().getDataSet();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(set.getEntryForIndex(i).getLabel() + " " + set.getValueText(i));
        }
        return out;
    }

    /** Each statistics row as "item count total", as the list shows it. */
    private static List<String> rows(ListView lv) {
        // Covers every adapter position, including rows scrolled out of view, because cells()
        // builds each row afresh.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<String> c = cells(lv, i);
            out.add(c.get(0) + " " + c.get(1) + " " + c.get(2));
        }
        return out;
    }

    private static List<String> cells(ListView lv, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row for any position.
        View row = lv.getAdapter().getView(position, null, lv);
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.statistics_each_item, R.id.statistics_each_total_count, R.id.statistics_each_total_val,
                R.id.statistics_each_avg_interval_days, R.id.statistics_each_avg_val_per_log, R.id.statistics_each_avg_val_per_day}) {
            out.add(AsUser.text(row, id));
        }
        return out;
    }

    private static long mtypeId(String name) {
        // Searches the in=false (expense) main types; an unknown name fails the test with that
        // name.
        for (Mtype m : DataAccess.selectMtype(false)) {
            if (name.equals(m.getName())) return m.getId();
        }
        throw new AssertionError(name);
    }

    private static Date date(LocalDate day) {
        // Local midnight in the current default zone, so it follows the TimeZone.setDefault calls
        // above.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
