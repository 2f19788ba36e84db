/*
 * Shows a dialog of date-range choices and works out the chosen range as a pair of Dates without
 * time of day. Buttons 1–10 each get a preset range, on or around today, from
 * getSelExistDateRange. Button 0 instead opens a DialogChooseDateRange so a custom start and end
 * can be picked. Every path ends in onBtnClick with the id, a two-element {start, end} array and
 * whether the range came from the custom picker; the base version only dismisses. getSelResult
 * turns the same ids into a SelResult with range, localized label and flags without showing
 * anything, and throws for ids outside 0–10.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.Button;

import java.util.Date;

public class DialogSelDays_1 extends Dialog{

    /**
     * Preset id that getSelResult maps to R.string.one_week_before_and_after, the range from one
     * week before today to one week after; it is one of the preset ids 1–10, never the custom id
     * 0.
     */
    public static final int DefaultNonCustomId = 4;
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
    private Button btn10;
    /**
     * Starting custom range handed only to the picker opened by button 0; nothing else in this
     * dialog reads these two fields.
     */
    private Date customStart;
    private Date customEnd;
    /**
     * Bounds handed to the custom picker, and also the range used for id 10: the preset buttons
     * pass customSelMin as the start default and customSelMax as the end default.
     */
    private Date customSelMax;
    private Date customSelMin;
    /**
     * Only forwarded to DialogChooseDateRange; nothing in this class reads it.
     */
    private int weekStart;

    /**
     * Parameter order is maximum before minimum, while getSelResult takes minimum before maximum,
     * so callers must swap them between the two.
     */
    public DialogSelDays_1(Context context, Date customStart, Date customEnd,
                           Date customSelMax, Date customSelMin,
                           int weekStart) {
        super(context);
        this.customStart = customStart;
        this.customEnd = customEnd;
        this.customSelMax = customSelMax;
        this.customSelMin = customSelMin;
        this.weekStart = weekStart;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_seldates_1);

        // Each lookup relies on the publib_dialog_seldates_1 layout defining the id; a missing id
        // leaves the field null and the setOnClickListener call for it throws.
        btn0 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_0);

        btn1 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_1);
        btn2 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_2);
        btn3 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_3);
        btn4 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_4);
        btn5 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_5);
        btn6 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_6);
        btn7 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_7);
        btn8 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_8);
        btn9 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_9);
        btn10 = (Button) findViewById(R.id.publib_dialog_seldays_1_btn_10);

        // The range is computed when the button is clicked, so "today" is the day of the click,
        // not the day the dialog was created.
        btn1.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 1,
                    DialogSelDays_1.getSelExistDateRange(1, customSelMin, customSelMax), false);
        });
        btn2.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 2,
                    DialogSelDays_1.getSelExistDateRange(2, customSelMin, customSelMax), false);
        });
        btn3.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 3,
                    DialogSelDays_1.getSelExistDateRange(3, customSelMin, customSelMax), false);
        });
        btn4.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 4,
                    DialogSelDays_1.getSelExistDateRange(4, customSelMin, customSelMax), false);
        });
        btn5.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 5,
                    DialogSelDays_1.getSelExistDateRange(5, customSelMin, customSelMax), false);
        });
        btn6.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 6,
                    DialogSelDays_1.getSelExistDateRange(6, customSelMin, customSelMax), false);
        });
        btn7.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 7,
                    DialogSelDays_1.getSelExistDateRange(7, customSelMin, customSelMax), false);
        });
        btn8.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 8,
                    DialogSelDays_1.getSelExistDateRange(8, customSelMin, customSelMax), false);
        });
        btn9.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 9,
                    DialogSelDays_1.getSelExistDateRange(9, customSelMin, customSelMax), false);
        });
        btn10.setOnClickListener(v -> {
            onBtnClick(DialogSelDays_1.this, 10,
                    DialogSelDays_1.getSelExistDateRange(10, customSelMin, customSelMax), false);
        });

        // Opens a second dialog on top of this one; this dialog stays open until the picker
        // reports a range.
        btn0.setOnClickListener(v -> {
            Dialog dialog = new DialogChooseDateRange(getContext(), customStart, customEnd,
                    customSelMax, customSelMin, weekStart) {
                @Override
                protected void OnDateRangeChoosed(Date dateStart, Date dateEnd) {
                    super.OnDateRangeChoosed(dateStart, dateEnd);
                    // Runs after the picker's own handler; reports the picked pair with id 0 and
                    // the flag true, which also dismisses this dialog through onBtnClick.
                    DialogSelDays_1.this.onBtnClick(DialogSelDays_1.this, 0, new Date[]{dateStart, dateEnd}, true);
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
     * Single exit for every choice: dateRange holds start at index 0 and end at index 1, and
     * blSelFromDateRangeDialog is true only on the id-0 picker path. An override that still wants
     * the dialog closed must call super or dismiss itself.
     */
    protected void onBtnClick(DialogSelDays_1 dialog, int id, Date[] dateRange,
                              boolean blSelFromDateRangeDialog){
        dismiss();
    }

    /**
     * Builds the result for an id without any UI. Ids 1–10 get their range from
     * getSelExistDateRange, so it is measured from the current day. Id 0 wraps customStart and
     * customEnd exactly as given, with no time stripping. Any other id throws. isCustomRange is
     * true only for id 0 and isMaxTimeRange only for id 10.
     */
    public static SelResult getSelResult(Context context, int id,
                                         Date customStart, Date customEnd,
                                         Date customSelMin, Date customSelMax){
        Date dateStart;
        Date dateEnd;
        String rangeString;
        boolean isCustomRange;
        boolean isMaxTimeRange;

        // Branches 1–9 share one shape: range from getSelExistDateRange, both flags false, label
        // from a fixed string resource; only the resource differs.
        if(id == 1){
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(1, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.today);
        } else if(id == 2) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(2, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.yesterday);
        } else if(id == 3) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(3, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.tomorrow);
        } else if(id == 4) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(4, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_week_before_and_after);
        } else if(id == 5) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(5, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.two_weeks_before_and_after);
        } else if(id == 6) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(6, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_month_before_and_after);
        } else if(id == 7) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(7, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.three_months_before_and_after);
        } else if(id == 8) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(8, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.six_months_before_and_after);
        } else if(id == 9) {
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(9, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = false;
            rangeString = context.getString(R.string.one_year_before_and_after);
        } else if(id == 10) {
            // Id 10's range is just the min/max pair cut to the day, so both must be given; this
            // check fails before getSelExistDateRange is reached.
            if(customSelMin == null || customSelMax == null){
                throw new RuntimeException("the id is max-time id, should provide default dates");
            }
            Date[] dateRange;
            dateRange = DialogSelDays_1.getSelExistDateRange(10, customSelMin, customSelMax);
            dateStart = dateRange[0];
            dateEnd = dateRange[1];
            isCustomRange = false;
            isMaxTimeRange = true;
            rangeString = context.getString(R.string.lifetime);
        } else if(id == 0) {
            // A custom id without stored dates has nothing to report, so it fails before any
            // formatting is tried.
            if(customStart == null || customEnd == null){
                throw new RuntimeException("the id is custom id, should provide default dates");
            }
            Date[] dateRange;
            // Any exception from the PubTool calls inside is replaced by a RuntimeException with a
            // fixed message, and the original is not attached as its cause.
            try {
                final int SizeOfStartEndDate = 2;
                dateRange = new Date[SizeOfStartEndDate];
                dateRange[0] = customStart;
                dateRange[1] = customEnd;
                dateStart = dateRange[0];
                dateEnd = dateRange[1];
                isCustomRange = true;
                isMaxTimeRange = false;

                // Start and end on the same calendar day give a one-date label; otherwise both
                // dates, with year, are joined by "~" with no spaces.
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
            // Reached for negative ids and ids above 10.
            throw new RuntimeException("no such case");
        }

        // Every branch above either assigns all five locals or throws, so each field here is
        // always set.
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
     * Returns a new {start, end} array with both ends passed through getNoTimeUsePool. Ids 1–9
     * ignore the defaults and compute from today on each call; id 10 returns the defaults; any
     * other id throws.
     */
    private static Date[] getSelExistDateRange(int id, Date defaultStart, Date defaultEnd){
        Date tDateStart, tDateEnd;

        // The defaults survive only for id 10; every other accepted branch overwrites both ends.
        tDateStart = defaultStart;
        tDateEnd = defaultEnd;

        Date[] dateRange = new Date[2];
        // Today, yesterday and tomorrow are one-day ranges where start equals end.
        if(id == 1) {
            tDateStart = PubTool.getTodayNoTimeUsePool();
            tDateEnd = PubTool.getTodayNoTimeUsePool();
        } else if(id == 2){
            tDateStart = PubTool.getYesterdayNoTimeUsePool();
            tDateEnd = PubTool.getYesterdayNoTimeUsePool();
        } else if(id == 3){
            tDateStart = PubTool.addDaysUsePool(PubTool.getTodayNoTimeUsePool(), +1);
            tDateEnd = PubTool.addDaysUsePool(PubTool.getTodayNoTimeUsePool(), +1);
        } else if(id == 4){
            // Ranges centred on today: with today as day D, id 4 gives D−7 through D+7 (15 days
            // counting both ends) and id 5 gives D−14 through D+14.
            tDateStart = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            tDateEnd = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), +1);
        } else if(id == 5){
            tDateStart = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), -2);
            tDateEnd = PubTool.addWeeksUsePool(PubTool.getTodayNoTimeUsePool(), +2);
        } else if(id == 6){
            // Ids 6–8 move both ends by 1, 3 and 6 months through addMonthsUsePool, and id 9 by
            // one year through addYearsUsePool.
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            tDateEnd = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), +1);
        } else if(id == 7){
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -3);
            tDateEnd = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), +3);
        } else if(id == 8){
            tDateStart = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), -6);
            tDateEnd = PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), +6);
        } else if(id == 9){
            tDateStart = PubTool.addYearsUsePool(PubTool.getTodayNoTimeUsePool(), -1);
            tDateEnd = PubTool.addYearsUsePool(PubTool.getTodayNoTimeUsePool(), +1);
        } else if(id == 10){
            // nothing to do
        } else {
            // Id 0 never reaches this method from the shown callers, since getSelResult and button
            // 0 handle it without calling here.
            throw new RuntimeException("invalid id");
        }

        // Drops the time of day from both ends; for id 10 this is the only processing applied to
        // the caller's min/max dates.
        tDateStart = PubTool.getNoTimeUsePool(tDateStart);
        tDateEnd = PubTool.getNoTimeUsePool(tDateEnd);
        dateRange[0] = tDateStart;
        dateRange[1] = tDateEnd;


        return dateRange;
    }

    /**
     * Plain holder filled by getSelResult: id repeats the requested id and rangeString is the
     * label shown for the range.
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
