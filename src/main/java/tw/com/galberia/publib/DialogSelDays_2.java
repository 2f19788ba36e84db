/*
 * Shows a dialog of date-range choices whose preset ranges look back from today, and works out
 * each choice as a pair of Dates without time of day. Buttons 1–9 call getSelExistDateRange with
 * their id and the includeToday flag set at construction. Button 0 opens a DialogChooseDateRange
 * for a custom range. Every choice reaches onBtnClick with the id, the {start, end} array and
 * whether it came from the picker; the base version only dismisses. getSelResult maps ids 0–9 to a
 * SelResult with range, localized label and flags, and throws for any other id.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.Button;

import java.util.Date;

public class DialogSelDays_2 extends Dialog{

    /**
     * Preset id that getSelResult labels with R.string.one_month: a window one month long ending
     * today, or ending yesterday when today is excluded.
     */
    public static final int DefaultNonCustomId = 5;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Date customStart;
    private Date customEnd;
    private Date customSelMax;
    private Date customSelMin;
    private int weekStart;
    /**
     * When false, the windows for ids 3–8 are moved back one day so they end yesterday; ids 1, 2
     * and 9 never read it.
     */
    private boolean includeToday;

    /**
     * Maximum is passed before minimum here, matching the fields, while getSelResult takes minimum
     * first.
     */
    public DialogSelDays_2(Context context, Date customStart, Date customEnd,
                           Date customSelMax, Date customSelMin,
                           int weekStart, boolean includeToday) {
        super(context);
        this.customStart = customStart;
        this.customEnd = customEnd;
        this.customSelMax = customSelMax;
        this.customSelMin = customSelMin;
        this.weekStart = weekStart;
        this.includeToday = includeToday;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_seldates_2);

        // Each lookup relies on the publib_dialog_seldates_2 layout defining the id; a missing id
        // leaves the field null and the listener setup for it throws.
        btn0 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_0);

        btn1 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_1);
        btn2 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_2);
        btn3 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_3);
        btn4 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_4);
        btn5 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_5);
        btn6 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_6);
        btn7 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_7);
        btn8 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_8);
        btn9 = (Button) findViewById(R.id.publib_dialog_seldays_2_btn_9);

        // The window is computed at click time from the current day, using the includeToday value
        // fixed when the dialog was built.
        btn1.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 1,
                    DialogSelDays_2.getSelExistDateRange(1, customSelMin, customSelMax, includeToday), false);
        });
        btn2.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 2,
                    DialogSelDays_2.getSelExistDateRange(2, customSelMin, customSelMax, includeToday), false);
        });
        btn3.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 3,
                    DialogSelDays_2.getSelExistDateRange(3, customSelMin, customSelMax, includeToday), false);
        });
        btn4.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 4,
                    DialogSelDays_2.getSelExistDateRange(4, customSelMin, customSelMax, includeToday), false);
        });
        btn5.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 5,
                    DialogSelDays_2.getSelExistDateRange(5, customSelMin, customSelMax, includeToday), false);
        });
        btn6.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 6,
                    DialogSelDays_2.getSelExistDateRange(6, customSelMin, customSelMax, includeToday), false);
        });
        btn7.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 7,
                    DialogSelDays_2.getSelExistDateRange(7, customSelMin, customSelMax, includeToday), false);
        });
        btn8.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 8,
                    DialogSelDays_2.getSelExistDateRange(8, customSelMin, customSelMax, includeToday), false);
        });
        btn9.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_2.this, 9,
                    DialogSelDays_2.getSelExistDateRange(9, customSelMin, customSelMax, includeToday), false);
        });

        // Custom path: shows a picker seeded with customStart/customEnd and bounded by the min/max
        // pair; weekStart is only passed through to it.
        btn0.setOnClickListener(v -> {
            Dialog dialog = new DialogChooseDateRange(getContext(), customStart, customEnd,
                    customSelMax, customSelMin, weekStart) {
                @Override
                protected void OnDateRangeChoosed(Date dateStart, Date dateEnd) {
                    super.OnDateRangeChoosed(dateStart, dateEnd);
                    // The picked pair is reported as {start, end} with id 0 and the flag true, and
                    // the resulting onBtnClick dismisses this dialog as well.
                    DialogSelDays_2.this.onBtnClick(DialogSelDays_2.this, 0, new Date[]{dateStart, dateEnd}, true);
                }
            };
            dialog.show();
        });
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sole callback for every choice; blSelFromDateRangeDialog is true only when the range came
     * from the picker. An override that wants the dialog closed must call super or dismiss itself.
     */
    protected void onBtnClick(DialogSelDays_2 dialog, int id, Date[] dateRange,
                              boolean blSelFromDateRangeDialog){
        dismiss();
    }

    /**
     * Builds the result for an id without any UI. Ids 1–8 recompute a window from today using
     * includeToday. Id 9 returns the min/max pair cut to the day. Id 0 returns
     * customStart/customEnd unchanged, and other ids throw. isCustomRange is true only for id 0,
     * isMaxTimeRange only for id 9.
     */
    public static SelResult getSelResult(Context context, int id,
                                         Date customStart, Date customEnd,
                                         Date customSelMin, Date customSelMax,
                                         boolean includeToday){
        Date dateStart;
        Date dateEnd;
        String rangeString;
        boolean isCustomRange;
        boolean isMaxTimeRange;

        // Branches 1–8 differ only in the label resource; the label is the same whether or not
        // today is included.
        if(id == 1){
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(1, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.today);
        } else if(id == 2) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(2, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.yesterday);
        } else if(id == 3) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(3, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_week);
        } else if(id == 4) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(4, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.two_weeks);
        } else if(id == 5) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(5, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_month);
        } else if(id == 6) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(6, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.three_months);
        } else if(id == 7) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(7, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.six_months);
        } else if(id == 8) {
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(8, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_year);
        } else if(id == 9) {
            // Id 9 uses the min/max pair as its range, so both must be non-null; this check fails
            // before getSelExistDateRange is reached.
            if(customSelMin == null || customSelMax == null){
                throw new RuntimeException("the id is max-time id, should provide default dates");
            }
            Date[] dateRange;
            dateRange = DialogSelDays_2.getSelExistDateRange(9, customSelMin, customSelMax, includeToday);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = true;
            rangeString = context.getString(R.string.lifetime);
        } else if(id == 0) {
            // Id 0 needs the stored custom dates; missing ones fail here instead of inside the
            // formatter.
            if(customStart == null || customEnd == null){
                throw new RuntimeException("the id is custom id, should provide default dates");
            }
            Date[] dateRange;
            // Any exception from the PubTool calls inside is rethrown as a RuntimeException with a
            // fixed message, without the original as its cause.
            try {
                final int SizeOfStartEndDate = 2;
                dateRange = new Date[SizeOfStartEndDate];
                dateRange[0] = customStart;
                dateRange[1] = customEnd;
                dateStart = dateRange[0];
                dateEnd = dateRange[1];
                isCustomRange = true;
                isMaxTimeRange = false;

                // A single-day range is labelled with one date; otherwise the two dates, with
                // year, are joined by "~" with no spaces.
                if(PubTool.isSameDateUsePool(customStart, customEnd)){
                    rangeString = PubTool.getDateTimeString(context, customStart,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                } else {
                    final String Sep = "~";
                    rangeString = PubTool.getDateTimeString(context, customStart,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) +
                            Sep +
                            PubTool.getDateTimeString(context, customEnd,
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                }

            } catch (Exception ex){
                throw new RuntimeException("Custom id (=0) error");
            }

        } else {
            // Any id below 0 or above 9 ends here.
            throw new RuntimeException("no such case");
        }

        SelResult selResult = new SelResult();
        selResult.dateStart = dateStart;
        selResult.dateEnd = dateEnd;
        selResult.id = id;
        selResult.isCustomRange = isCustomRange;
        selResult.isMaxTimeRange = isMaxTimeRange;
        selResult.rangeString = rangeString;
        return  selResult;
    }

    /**
     * Returns a new {start, end} array with both ends passed through getNoTimeUsePool. Ids 3–8
     * build a window that ends today and starts one period back plus one day, so it holds exactly
     * one period of days counting today.
     */
    private static Date[] getSelExistDateRange(int id, Date defaultStart, Date defaultEnd, boolean includeToday){
        Date tDateStart, tDateEnd;

        tDateStart = defaultStart;
        tDateEnd = defaultEnd;

        Date[] dateRange = new Date[2];
        if(id == 1) {
            tDateStart = PubTool.getTodayNoTimeUsePool();
            tDateEnd = PubTool.getTodayNoTimeUsePool();
        } else if(id == 2){
            tDateStart = PubTool.getYesterdayNoTimeUsePool();
            tDateEnd = PubTool.getYesterdayNoTimeUsePool();
        } else if(id == 3){
            // With today as day D and includeToday true, id 3 gives D−6 through D, seven days
            // counting both ends.
            tDateStart = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            // The extra day keeps the window at one period: without it id 3 would run from D−7 to
            // D, eight days.
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            // Both ends move back together, so the length is kept: id 3 becomes D−7 through D−1,
            // still seven days.
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 4){
            // Same pattern with two weeks: D−13 through D when today counts, D−14 through D−1 when
            // it does not.
            tDateStart = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), -2);
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 5){
            // Ids 5–7 use addMonthsUsePool with −1, −3 and −6, and id 8 addYearsUsePool with −1,
            // each followed by the same +1 day and optional shift back.
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 6){
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -3);
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 7){
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -6);
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 8){
            tDateStart = PubTool.addYearsUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            tDateStart = PubTool.addDaysUsePool(tDateStart, +1);
            tDateEnd = PubTool.getTodayNoTimeUsePool();
            if(!includeToday){
                tDateStart = PubTool.addDaysUsePool(tDateStart, -1);
                tDateEnd = PubTool.addDaysUsePool(tDateEnd, -1);
            }
        } else if(id == 9){
            // nothing to do
        } else {
            // Only ids 1–9 are accepted; id 0 is handled by getSelResult and the picker path
            // without calling here.
            throw new RuntimeException("invalid id");
        }

        // Drops the time of day from both ends; for id 9 this is the only processing applied to
        // the caller's min/max dates.
        tDateStart = PubTool.getNoTimeUsePool(tDateStart);
        tDateEnd = PubTool.getNoTimeUsePool(tDateEnd);
        dateRange[0] = tDateStart;
        dateRange[1] = tDateEnd;


        return dateRange;
    }

    /**
     * Holder returned by getSelResult: id repeats the requested id and rangeString is the label
     * shown for the range.
     */
    public static class SelResult{
        public Date dateStart;
        public Date dateEnd;
        public int id;
        public boolean isCustomRange;
        public boolean isMaxTimeRange;
        public String rangeString;
    }
}
