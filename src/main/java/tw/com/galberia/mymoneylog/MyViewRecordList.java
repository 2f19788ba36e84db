/*
 * Shows a list of money records, either over a chosen date range or for one day picked on a month
 * calendar. Filters cover income or expense, main type, subtype, and an optional extra filter on
 * amount, time of day, note keywords and account. Each user change sets a field and calls
 * update(), which cancels any earlier SubThread and starts a new one. Under lockObj that thread
 * posts header and filter-bar work to the UI thread, reloads mtypes, rebuilds the type pickers,
 * then queries and filters records into allRecords. A second UI step then copies the records into
 * recordsForRv, sorts, scrolls and totals them. The filter state is saved by getState and restored
 * by setState as one comma-joined string.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.CalendarView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.DialogChooseDate;
import tw.com.galberia.publib.DialogSelDays;
import tw.com.galberia.publib.PubTool;

/**
 * Record-list page hosted as a MyView. The fields below the widget references hold the filter
 * state that getState saves and that every update() reads.
 */
public class MyViewRecordList extends MyView {

    //View Mode
    private final static int MODE_NORMAL_RANGE = 0;
    /**
     * In calendar mode the calendar card is shown in place of the date-range bar. The list is
     * limited to calendarCurrentDate, while the query covers a wider window so the month pages
     * also get data.
     */
    private final static int MODE_ON_CALENDAR = 1;

    /**
     * Parsed to the long -1, the shared "all" value for both mtype and stype when the first picker
     * entry is chosen.
     */
    private final static String M_ALL = "-1";

    private CardView cvCalendarAll;
    private LinearLayout llMtype;
    private LinearLayout llStype;
    private ViewGroup vgSelDays;
    private ViewGroup vgInOut;
    private ViewGroup vgExtraFilter;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivToday;
    private TextView tvYearMonth;
    private TextView tvExtraFilter;
    private ImageView ivCloseExtraFilter;
    private TextView tvSelInOut;
    private TextView tvSelDays;
    private TextView tvDaysInfo;
    private TextView tvMtype;
    private TextView tvStype;
    private TextView tvGap0;
    private TextView tvGap1;
    private Button btnSortByTime;


    private ProgressBar pb = null;
    private Button btnBlockView = null;
    private RecyclerView rv = null;

    private TextView tvSumIn;
    private TextView tvSumInTitle;
    private TextView tvSumOut;
    private TextView tvSumOutTitle;
    private TextView tvSumBalance;
    private TextView tvSumBalanceTitle;

    private TextView tvRecords;

    private FloatingActionButton fab = null;
    private CalendarView calendarView = null;

    /**
     * Full query result after the extra filter is applied. In calendar mode it spans the whole
     * query window and is also handed to every month page for its per-day content.
     */
    private final List<Record> allRecords = new ArrayList<>();
    /**
     * Rows actually shown. The adapter was built on this same list object, so it is only ever
     * cleared and refilled, never replaced. It is sorted in place by updateSortByTime.
     */
    private final List<Record> recordsForRv = new ArrayList<>();//處理過排序的
    /**
     * Reloaded from DataAccess on every update. fillSprMtypeItems and isMtypeIdUndef read it.
     */
    private final List<Mtype> mtypes = new ArrayList<>();

    /**
     * Only the newest refresh thread is kept here. update() flags the previous one as cancelled
     * before replacing it.
     */
    private SubThread currentSubThread = null;

    /**
     * Lets only one SubThread run its query and picker-rebuild section at a time. A new thread
     * waits until an older, cancelled one leaves the block.
     */
    private final Object lockObj = new Object();

    /**
     * Index 0 is always the "all" entry, whose item is null, and the undefined type is always
     * last. Dialog positions map straight onto these indexes, so the list must not change between
     * showing the picker and handling the click.
     */
    private final List<SprMtypeItem> sprMtypeItems = new ArrayList<>();
    private final List<SprStypeItem> sprStypeItems = new ArrayList<>();

    //States < and load from and save to bundle>
    private int isInOut = -1;
    /**
     * Range selector id handed to DialogSelDays.getSelResult. update() re-resolves the actual
     * dates from it.
     */
    int dateRangeId = 3;//DialogSelDays
    /**
     * Stored as the start of its day. dateRangeE is stored as the last second of its day, so the
     * query covers both end days in full.
     */
    Date dateRangeS = null;//DialogSelDays
    Date dateRangeE = null;//DialogSelDays
    /**
     * Day selected in calendar mode, kept at midnight. It drives the list contents, the month
     * window, the today button and the time preset for new records.
     */
    Date calendarCurrentDate = PubTool.getTodayNoTimeUsePool();

    private int viewMode = MODE_NORMAL_RANGE;
    private long mtype = -2;//-2:未使用，-1:全部
    private long stype = -2;//-2:未使用，-1:全部
    /**
     * Stays -1 until the list has been scrolled, and is set back to -1 when the sort order flips.
     * scrollRv scrolls back to the row whose id matches it.
     */
    private long record_first_showed = -1;//記住第一個看得到的record.id

    //<Extra Filter>
    private double efAmountMin = -1;//-1:no limit
    /**
     * Both amount bounds are inclusive when set. When only one is set, the filter is one-sided.
     */
    private double efAmountMax = -1;//-1:no limit
    /**
     * Time-of-day bounds in milliseconds after midnight, not absolute times, with -1 meaning
     * unset. For example, 9:30 is 34200000.
     */
    private long efTimeMin = -1;
    private long efTimeMax = -1;
    /**
     * An empty string means no note filter. Otherwise a record passes when its note contains this
     * text, ignoring case.
     */
    private String efNoteKeywords = "";
    /**
     * Applied only while the money-account feature is enabled. If the stored id no longer names an
     * account, update() resets it to -2.
     */
    private long efMoneyAcId = -2;//-2:unlimited, -1:unspecified
    //</Extra Filter>

    public MyViewRecordList(Activity context, String instanceName, int mode) {
        // initview only wires widgets and listeners. No records load until update() runs.
        super(context, instanceName);
        // Resolves the default range id against today and the configured week start, so a fresh
        // view starts on that range rather than on null dates.
        DialogSelDays.SelResult res = DialogSelDays.getSelResult(context, this.dateRangeId, PubTool.getTodayNoTimeUsePool(),
                PubTool.getTodayNoTimeUsePool(),
                DataAccess.getSettingWeekStart(getContext(), true));
        this.dateRangeS = PubTool.getNoTimeUsePool(res.dateStart);
        this.dateRangeE = PubTool.getLastSecUsePool(res.dateEnd);

        this.viewMode = mode;
        initview();
    }
    /**
     * @return 0:由下往上，1:由上往下
     */
    private int getSortMode(){
        // Each view mode keeps its own stored order. 0 sorts by time ascending and 1 sorts
        // descending, as updateSortByTime applies them.
        if(viewMode == MODE_NORMAL_RANGE){
            return DataAccess.getConfig_RECORD_SORT_0(getContext());
        }else {
            return DataAccess.getConfig_RECORD_SORT_1(getContext());
        }
    }

    /**
     *
     * @param sortMode 0:由下往上，1:由上往下
     */
    private void saveSortMode(int sortMode){
        // Writes to the store matching the current mode, so toggling in calendar mode leaves the
        // range-mode order unchanged.
        if(viewMode == MODE_NORMAL_RANGE){
            DataAccess.putConfig_RECORD_SORT_0(getContext(), sortMode);
        }else {
            DataAccess.putConfig_RECORD_SORT_1(getContext(), sortMode);
        }
    }

    @Override
    public Bundle getState() {
        // All 15 state values go into one comma-separated string under key "0". Their order must
        // match the indexes 0 to 14 that setState parses.
        Bundle bundle = new Bundle();
        // Doubles such as efAmountMin are written as text like "-1.0", which Double.parseDouble
        // reads back. The keywords are Base64-encoded so that a comma typed by the user cannot
        // split the string.
        bundle.putString("0", isInOut + ","
                + dateRangeId + ","
                + dateRangeS.getTime() + ","
                + dateRangeE.getTime() + ","
                + mtype + ","
                + stype + ","
                + record_first_showed + "," +
                calendarCurrentDate.getTime() + ","
                + viewMode + ","

                + efAmountMin + ","
                + efAmountMax + ","
                + efTimeMin + ","
                + efTimeMax + ","
                + Base64.encodeToString(efNoteKeywords.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT) + ","
                + efMoneyAcId);
        return bundle;
    }

    @Override
    public void setState(Bundle savedInstanceState) {
        // A limit of -1 keeps empty fields, so every value stays at its expected index. A missing
        // key or a malformed field throws out of this method.
        String[] set = savedInstanceState.getString("0").split(",", -1);
        // Only assigns fields through setSelect. The screen reflects them on the next update().
        setSelect( Integer.parseInt(set[0]),
                Integer.parseInt(set[1]),
                new Date(Long.parseLong(set[2])),
                new Date(Long.parseLong(set[3])),
                Long.parseLong(set[4]),
                Long.parseLong(set[5]),
                Long.parseLong(set[6]),
                new Date(Long.parseLong(set[7])),
                Integer.parseInt(set[8]),

                Double.parseDouble(set[9]),
                Double.parseDouble(set[10]),
                Long.parseLong(set[11]),
                Long.parseLong(set[12]),
                new String(Base64.decode(set[13], Base64.DEFAULT), StandardCharsets.UTF_8),
                Long.parseLong(set[14])
        );
    }

    /**
     *
     * @param isInOut <0:收支, 1:收入, 0:支出
     * @param dateRangeId DialogSelDays
     * @param dateRangeS DialogSelDays
     * @param dateRangeE DialogSelDays
     * @param mtype < 0:undef/all
     * @param stype < 0:undef/all
     */
    public void setSelect(int isInOut, int dateRangeId, Date dateRangeS, Date dateRangeE, long mtype, long stype,
                          long record_first_showed, Date calendarCurrentDate, int viewMode,
                          double efAmountMin, double efAmountMax, long efTimeMin, long efTimeMax,
                          String efNoteKeywords, long efMoneyAcId) {
        // Plain assignment with no range checks. updateAllSprData later corrects mtype and stype
        // that no longer fit isInOut or the current type lists.
        this.isInOut = isInOut;
        this.dateRangeId = dateRangeId;
        this.dateRangeS = dateRangeS;
        this.dateRangeE = dateRangeE;
        this.mtype = mtype;
        this.stype = stype;
        this.record_first_showed = record_first_showed;
        this.calendarCurrentDate = calendarCurrentDate;
        this.viewMode = viewMode;


        this.efAmountMin = efAmountMin;
        this.efAmountMax = efAmountMax;
        this.efTimeMin = efTimeMin;
        this.efTimeMax = efTimeMax;
        this.efNoteKeywords = efNoteKeywords;
        this.efMoneyAcId = efMoneyAcId;
    }

    /**
     * Set when this view intercepts a touch and cleared by every UI step of a refresh. The
     * calendar select listener acts only while it is true, so selections made by the refresh
     * itself do not start another update.
     */
    private boolean touchMeWaited = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records that a touch reached this view. The intercept decision is still left to the
        // parent class.
        touchMeWaited = true;
        return super.onInterceptTouchEvent(ev);
    }

    private void initview(){
        // The layout must be inflated into this view before any findViewById below can find its
        // children.
        View.inflate(getContext(), R.layout.myview_record_list, this);
        touchMeWaited = false;
        llMtype = findViewById(R.id.myview_record_list_ll_mtype);
        llStype = findViewById(R.id.myview_record_list_ll_stype);
        cvCalendarAll = findViewById(R.id.myview_record_list_cv_calendar_all);
        vgSelDays = findViewById(R.id.myview_record_list_ll_seldays);
        vgInOut = findViewById(R.id.myview_record_list_ll_in_out);
        vgExtraFilter = findViewById(R.id.myview_record_list_fl_extra_filter);
        tvSelInOut = findViewById(R.id.myview_record_list_tv_in_out);
        tvSelDays = findViewById(R.id.myview_record_list_tv_seldays);
        tvDaysInfo = findViewById(R.id.myview_record_list_tv_days_info);
        tvMtype = findViewById(R.id.myview_record_list_tv_mtype);
        tvStype = findViewById(R.id.myview_record_list_tv_stype);
        btnSortByTime = findViewById(R.id.myview_record_list_btn_sort_by_time);
        ivLeft = findViewById(R.id.myview_record_list_iv_calendar_left);
        ivRight = findViewById(R.id.myview_record_list_iv_calendar_right);
        ivToday = findViewById(R.id.myview_record_list_iv_today);
        calendarView = findViewById(R.id.myview_record_list_calendar_view);
        tvGap0 = findViewById(R.id.myview_record_list_tv_gap_0);
        tvGap1 = findViewById(R.id.myview_record_list_tv_gap_1);
        tvYearMonth = findViewById(R.id.myview_record_list_tv_calendar_year_month);
        tvExtraFilter = findViewById(R.id.myview_record_list_tv_extra_filter);
        ivCloseExtraFilter = findViewById(R.id.myview_record_list_iv_close_extra_filter);
        btnBlockView = findViewById(R.id.myview_record_list_btn_block_view);
        pb = findViewById(R.id.myview_record_list_pb);
        rv = findViewById(R.id.myview_record_list_rv);
        tvSumIn = findViewById(R.id.myview_record_list_tv_sum_in);
        tvSumInTitle = findViewById(R.id.myview_record_list_tv_sum_in_title);
        tvSumOut = findViewById(R.id.myview_record_list_tv_sum_out);
        tvSumOutTitle = findViewById(R.id.myview_record_list_tv_sum_out_title);
        tvSumBalance = findViewById(R.id.myview_record_list_tv_sum_balance);
        tvSumBalanceTitle = findViewById(R.id.myview_record_list_tv_sum_balance_title);
        tvRecords = findViewById(R.id.myview_record_list_tv_records);
        fab = findViewById(R.id.myview_record_list_fab);

        //Add text size
        Tool.addTextSizeForCfgMin8Max20(getContext(), tvSelInOut, tvMtype, tvGap0, tvStype,tvGap1, tvSelDays, tvDaysInfo, tvExtraFilter, tvSumInTitle,
                tvSumIn, tvSumOutTitle, tvSumOut, tvSumBalanceTitle, tvSumBalance, tvRecords);

        //出始化
        tvYearMonth.setText("");
        tvDaysInfo.setText("");
        tvRecords.setText("");
        cvCalendarAll.setVisibility(GONE);
        vgSelDays.setVisibility(GONE);
        llMtype.setVisibility(GONE);
        llStype.setVisibility(GONE);

        // Listeners only. Each handler changes a state field and then calls update().
        this.initSprInOut();
        this.initTvAndBtnDateRange();
        this.initCalendarView();
        this.initRv();
        this.initBtnSortByTime();
        this.initSprMtype();
        this.initSprStype();
        this.initFab();
        this.initExtraFilter();
    }

    private void initSprInOut(){
        List<String> strings = new ArrayList<>();
        strings.add(getContext().getString(R.string.income_and_expense));
        strings.add(getContext().getString(R.string.income));
        strings.add(getContext().getString(R.string.expense));
        // Positions 0, 1 and 2 follow the order of the strings list and map to isInOut -1 (both),
        // 1 (income) and 0 (expense).
        View.OnClickListener _do = (v)->{
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(strings.toArray(new String[0]), (dialog, _p)->{
                    if(_p == 0){
                        isInOut = -1;
                    }else if(_p == 1){
                        isInOut = 1;
                    }else if(_p == 2){
                        isInOut = 0;
                    }else{
                        // Unreachable while the dialog lists exactly the three strings above.
                        throw new RuntimeException("SprInOut出現不允許的Item,程式有bug...");
                    }
                    update();
                });
                builder.show();
        };
        vgInOut.setOnClickListener(_do);
    }
    private void initTvAndBtnDateRange(){
        // A new dialog is built on each click, seeded with the current range and bounded by the
        // allowed query dates.
        View.OnClickListener _do = (v)->new DialogSelDays(getContext(), dateRangeS, dateRangeE, Tool.defaultQueryEndDateMax, Tool.defaultQueryStartDateMin,
                    DataAccess.getSettingWeekStart(getContext(), true)){
            @Override
            protected void onBtnClick(DialogSelDays dialogSelDays, int selId, Date[] dateStartEnd, boolean isCustomRange) {
                super.onBtnClick(dialogSelDays, selId, dateStartEnd, isCustomRange);
                MyViewRecordList.this.dateRangeId = selId;
                // The chosen days are stretched to full days, start at midnight and end at the
                // last second, before the reload.
                MyViewRecordList.this.dateRangeS = PubTool.getNoTimeUsePool(dateStartEnd[0]);
                MyViewRecordList.this.dateRangeE = PubTool.getLastSecUsePool(dateStartEnd[1]);
                MyViewRecordList.this.update();
            }
        }.show();
        vgSelDays.setOnClickListener(_do);
    }

    private void initCalendarView(){
        try {
            // Shared by both arrows: it steps one month back or forward from calendarCurrentDate,
            // and ignores any other view.
            View.OnClickListener _do = (v)->{
                try {
                    Calendar calendar = PubTool.getCalendar(calendarCurrentDate);
                    int y;
                    int m;

                    if (v == ivLeft) {
                        Calendar c = PubTool.createCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                        // Stepping back stops at the earliest month whose first day is not before
                        // the minimum query date.
                        if (c.getTime().before(Tool.defaultQueryStartDateMin))
                            return;
                        y = c.get(Calendar.YEAR);
                        m = c.get(Calendar.MONTH);
                    } else if (v == ivRight) {
                        Calendar c = PubTool.createCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
                        if (c.getTime().after(Tool.defaultQueryEndTimeMax))
                            return;
                        y = c.get(Calendar.YEAR);
                        m = c.get(Calendar.MONTH);
                    } else {
                        return;
                    }
                    Calendar calToday = PubTool.getTodayNoTime();
                    Calendar calTarget = PubTool.createCalendar(y, m, 1);
                    // Landing on today's month selects today, and any other month selects its
                    // first day. For example, with today on March 15, pressing right from February
                    // gives March 15, while pressing left from March gives February 1.
                    calendarCurrentDate = PubTool.isSameMonth(calTarget, calToday) ?
                            calToday.getTime() : calTarget.getTime();
                    this.update();
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            };
            ivLeft.setOnClickListener(_do);
            ivRight.setOnClickListener(_do);

            ivToday.setOnClickListener((v)->{
                // Jumps back to today. update() then scrolls the calendar there and hides this
                // button.
                calendarCurrentDate = PubTool.getTodayNoTimeUsePool();
                update();
            });

            tvYearMonth.setOnClickListener((v)->{
                DialogChooseDate dg = new DialogChooseDate(getContext(), calendarCurrentDate, Tool.defaultQueryEndDateMax,
                        Tool.defaultQueryStartDateMin, true, DataAccess.getSettingWeekStart(getContext(), true)) {
                    @Override
                    protected void OnDateChoosed(Date d) {
                        super.OnDateChoosed(d);
                        // A reload happens only when a different day is picked.
                        if(!PubTool.isSameDateUsePool(d, calendarCurrentDate)){
                            calendarCurrentDate = d;
                            update();
                        }
                    }
                };
                dg.show();
            });

            // Saving is off here and on the list because this view restores its own state through
            // getState and update().
            calendarView.setSaveEnabled(false);
            calendarView.setMonthView(MyMonthView.class);
            calendarView.setWeekView(MyWeekView.class);
            calendarView.setWeekBar(MyWeekBarView.class);
            calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
                @Override
                public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
                }

                @Override
                public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                    try {
                        // Skips selections that arrive before a new touch, such as the ones caused
                        // by scrollToCalendar during a refresh.
                        if(touchMeWaited) {
                            // The calendar month is treated as 1-based here, so 1 is subtracted
                            // for the 0-based date helpers. This matches the +1 passed to
                            // scrollToCalendar in update().
                            Date selDate = PubTool.createDateUsePool(calendar.getYear(), calendar.getMonth()-1, calendar.getDay());
                            // Equal times mean the same midnight-based day is already selected, so
                            // nothing reloads.
                            boolean isSame = calendarCurrentDate != null && selDate.getTime() == calendarCurrentDate.getTime();
                            if (!isSame) {
                                calendarCurrentDate = selDate;
                                update();
                            }
                        }
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }
                }
            });

            calendarView.getMonthViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int preOnPageScrolledPosition = -1;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try{
                        // onPageScrolled fires many times per swipe. Refreshing only when the
                        // position changes keeps the page redraws to one pass per page.
                        if(preOnPageScrolledPosition != position) {
                            preOnPageScrolledPosition = position;
                            // Month pages are looked up by tag. Refreshing two pages on each side
                            // of the visible one fills neighbours before they scroll into view,
                            // and tags with no matching page are skipped.
                            for(int i = (position - 2); i <= (position + 2); ++i) {
                                updateCalendarContentText(i);
                            }
                        }
                    }catch (Exception e){
                        PubTool.handleException(e);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private void initRv(){
        rv.setSaveEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads recordsForRv directly, and these options are queried as it binds rows,
        // so they follow the current viewMode and isInOut.
        AdapterRecord ad = new AdapterRecord(getContext(), this.recordsForRv, new AdapterRecord.IOptions() {
            @Override
            public boolean getShowHeader() {
                // Header and date are hidden in calendar mode because every row there is on the
                // same selected day.
                return MyViewRecordList.this.viewMode != MODE_ON_CALENDAR;
            }

            @Override
            public boolean getShowDate() {
                return MyViewRecordList.this.viewMode != MODE_ON_CALENDAR;
            }

            @Override
            public boolean getShowIncome() {
                // The income column shows for both or income only. The expense column below shows
                // for both or expense only.
                return MyViewRecordList.this.isInOut == -1 || MyViewRecordList.this.isInOut == 1;
            }

            @Override
            public boolean getShowExpense() {
                return MyViewRecordList.this.isInOut == -1 || MyViewRecordList.this.isInOut == 0;
            }

            @Override
            public boolean getShowBalance() {
                return false;
            }
        }) {
            @Override
            public void OnItemClick(Record record) {
                super.OnItemClick(record);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(new String[]{
                                getContext().getString(R.string.copy),
                                getContext().getString(R.string.edit),
                                getContext().getString(R.string.delete)
                            },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copy and edit open the same editor. updOrCpy is false for copy
                                // (which 0) and true for edit (which 1).
                                if(which == 0 || which == 1){
                                    Intent intent = new Intent(getActivity(), ActivityEditRecord.class);
                                    intent.putExtra("recordId", record.getId());
                                    intent.putExtra("updOrCpy", which != 0);
                                    getActivity().startActivity(intent);

                                }else if(which == 2){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(getResources().getString(R.string.delete));
                                    builder.setIcon(R.drawable.publib_ic_delete_can);
                                    builder.setMessage(getResources().getString(R.string.really_delete) + "\n【"
                                            + PubTool.getDateTimeString(getContext(), new Date(record.getTime()), 0) + "："
                                            + getContext().getString(R.string.amount) + " "
                                            + PubTool.getMyDecimalFormats().df_4D.toStr(record.getVal()) +
                                            "】？");
                                    builder.setPositiveButton(android.R.string.yes, (_d, _w)->{
                                        // Deletes the record and resyncs that record's date in the
                                        // background. update() then reloads the list and totals.
                                        DataAccess.deleteRecord(record);
                                        Tool.syncCalOneDateIfNeedAsync(getContext(), new Date(record.getTime()), DataAccess.getDbConfig_ENABLE_MONEY_AC());
                                        update();
                                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                                    });
                                    builder.setNegativeButton(android.R.string.no, null);
                                    builder.show();
                                }
                            }
                        });
                builder.show();

            }
        };
        rv.setAdapter(ad);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first visible record id only when scrolling stops. The bounds check
                // covers an empty list, where findFirstVisibleItemPosition gives -1.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        int wantPosition = ((LinearLayoutManager)rv.getLayoutManager()).findFirstVisibleItemPosition();
                        if (recordsForRv.size() > 0 && wantPosition >= 0 && wantPosition < recordsForRv.size()) {
                            record_first_showed = recordsForRv.get(wantPosition).getId();
                        }
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }
                }
            }
        });
    }

    private void initBtnSortByTime(){
        btnSortByTime.setOnClickListener((v)->{
            // Flips the stored order for the current view mode between 0 and 1.
            if(getSortMode() == 0){
                saveSortMode(1);
            }else{
                saveSortMode(0);
            }
            //當順序被改變時，清除上次紀錄
            this.record_first_showed = -1;
            // Re-sorts the loaded rows in place without a new query, then scrolls back to the top
            // because the remembered row was just cleared.
            updateSortByTime();
        });
    }

    private void initSprMtype(){
        llMtype.setOnClickListener((v)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            List<String> strings = new ArrayList<>();

            // Labels come from toString, so dialog position i is sprMtypeItems index i.
            for(SprMtypeItem i : this.sprMtypeItems)
                strings.add(i.toString());
            builder.setItems(strings.toArray(new String[0]), (dia, _p)->{
                SprMtypeItem item = this.sprMtypeItems.get(_p);
                // The "all" entry has no Mtype, so it maps to -1 instead of an id.
                if(item.isAllItem()){
                    mtype = Long.parseLong(M_ALL);
                }else{
                    mtype = item.getItem().getId();
                }
                update();
            });
            builder.show();
        });
    }

    private void initSprStype(){
        llStype.setOnClickListener((v)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            List<String> strings = new ArrayList<>();
            for(SprStypeItem item : this.sprStypeItems)
                strings.add(item.toString());
            builder.setItems(strings.toArray(new String[0]), (dia, _p)->{
                SprStypeItem item = this.sprStypeItems.get(_p);
                if(item.isAllItem()){
                    stype = Long.parseLong(M_ALL);
                }else{
                    stype = item.getItem().getId();
                }
                update();
            });
            builder.show();
        });
    }

    private void initFab(){
        fab.setOnClickListener((_view)->{
            Date now = new Date();
            //行事曆模式且選擇的不是今天時，預設為所選日期的中午
            boolean diffNowUsePreset = (this.viewMode != MODE_NORMAL_RANGE) &&
                    (!PubTool.isSameDateUsePool(now, this.calendarCurrentDate));
            Date presetDate = diffNowUsePreset ? PubTool.addHoursUsePool(this.calendarCurrentDate, 12) : now;

            Intent intent = new Intent(getActivity(), ActivityEditRecord.class);
            // The editor opens with a subtype chosen from the current filters, so a record added
            // while filtered lands in that filter.
            intent.putExtra("stypeId", this.getAddRecordIntentStypeId());
            intent.putExtra("addTime", presetDate.getTime());
            getActivity().startActivity(intent);
        });
    }

    private long getAddRecordIntentStypeId(){
        // mtype is -2 while both income and expense are listed. That case uses selectUndef(false),
        // the same call the -1 branch makes for expense (isInOut 0).
        if(this.mtype == -2l){
            return DataAccess.selectUndef(false).getId();
        }
        else if(this.mtype == -1l){
            // With "all" main types, the undefined subtype is chosen for the side picked in
            // isInOut.
            return DataAccess.selectUndef(this.isInOut == 1).getId();
        }
        else if(this.mtype >= 0){
            // A specific main type with no subtype or "all" subtypes uses that main type's
            // undefined subtype. A specific subtype is used as it is.
            if(this.stype == -2l || this.stype == -1l)//mtype
                return DataAccess.selectUndef(this.mtype).getId();
            else if(this.stype >= 0)//stype item is consist.
                return this.stype;
        }
        // Reached only when mtype is below -2, or stype is below -2 for a specific mtype.
        return -1;
    }

    private void initExtraFilter(){
        // Hidden until update() finds at least one extra-filter value set.
        vgExtraFilter.setVisibility(GONE);
        vgExtraFilter.setOnClickListener((v)->{
            this.startTryOpenExtraFilter();
        });


        ivCloseExtraFilter.setOnClickListener((v)->{
            this.closeExtraFilter();
        });
    }

    @Override
    public void update(){
        try{
            Log.i("SuperBear", getInstanceName() + ":update()...");
            // Any selection callbacks from here on are ignored until the user touches the view
            // again.
            touchMeWaited = false;
            if(currentSubThread != null){
                if(!currentSubThread.getCanceled()){
                    // Cancelling only sets a flag. The old thread stops at its next getCanceled
                    // check, and any step it has already started still finishes.
                    currentSubThread.cancel();
                    Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());
                }
            }

            currentSubThread = new SubThread(){
                @Override
                public void run() {
                    super.run();
                    // Taking the lock queues this refresh behind any older thread still inside the
                    // block, so two threads never rebuild the shared lists together.
                    synchronized (lockObj){
                        try{
                            if(super.getCanceled())
                                return;

                            //無論如何先把isEnableMoneyAc取出來，同鎖捏
                            boolean isEnableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();

                            // This UI step runs later, so it checks cancellation again before it
                            // touches any widgets.
                            getActivity().runOnUiThread(()->{
                                try {
                                    if(super.getCanceled())
                                        return;
                                    touchMeWaited = false;
                                    pb.setVisibility(VISIBLE);
                                    btnBlockView.setVisibility(VISIBLE);

                                    if(MyViewRecordList.this.viewMode == MODE_NORMAL_RANGE){
                                        MyViewRecordList.this.cvCalendarAll.setVisibility(GONE);
                                        vgSelDays.setVisibility(VISIBLE);
                                        // Re-resolves the stored range id, so a range defined by
                                        // its id is rebuilt against the current day. The result is
                                        // then normalized to full days.
                                        DialogSelDays.SelResult res = DialogSelDays.getSelResult(getContext(),
                                                MyViewRecordList.this.dateRangeId,
                                                MyViewRecordList.this.dateRangeS,
                                                MyViewRecordList.this.dateRangeE,
                                                DataAccess.getSettingWeekStart(getContext(), true));
                                        MyViewRecordList.this.dateRangeS = PubTool.getNoTimeUsePool(res.dateStart);
                                        MyViewRecordList.this.dateRangeE = PubTool.getLastSecUsePool(res.dateEnd);
                                        MyViewRecordList.this.tvSelDays.setText(res.rangeString);

                                        // The explicit start~end text shows only for non-custom
                                        // ranges, and the info line is hidden when that text is
                                        // empty.
                                        String daysInfo = res.isCustomRange ? "" :
                                                PubTool.getDateTimeString(getContext(), MyViewRecordList.this.dateRangeS, 20) + "~" +
                                                         PubTool.getDateTimeString(getContext(), MyViewRecordList.this.dateRangeE, 20);

                                        MyViewRecordList.this.tvDaysInfo.setText(daysInfo);
                                        MyViewRecordList.this.tvDaysInfo.setVisibility(daysInfo.length() == 0 ? GONE : VISIBLE);
                                    }
                                    else{
                                        MyViewRecordList.this.cvCalendarAll.setVisibility(VISIBLE);
                                        MyViewRecordList.this.vgSelDays.setVisibility(GONE);
                                        // If the calendar's idea of today no longer matches the
                                        // real date, its current date is refreshed.
                                        if(!PubTool.isSameDateUsePool(PubTool.getTodayNoTimeUsePool(),
                                                PubTool.createDateUsePool(MyViewRecordList.this.calendarView.getCurYear(), MyViewRecordList.this.calendarView.getCurMonth() -1, MyViewRecordList.this.calendarView.getCurDay()))){
                                            //可能當下日期變了
                                            MyViewRecordList.this.calendarView.updateCurrentDate();
                                        }
                                        // The today button shows only while another day is
                                        // selected.
                                        MyViewRecordList.this.ivToday.setVisibility(PubTool.isSameDateUsePool(MyViewRecordList.this.calendarCurrentDate, PubTool.getTodayNoTimeUsePool()) ?
                                                GONE : VISIBLE);

                                        // Week-start settings 1, 2 and 3 map to Saturday, Sunday
                                        // and Monday. Any other value throws, the catch below
                                        // handles it, and the rest of this UI step is skipped.
                                        if(DataAccess.getSettingWeekStart(getContext(), true) == 1)
                                        {
                                            MyViewRecordList.this.calendarView.setWeekStarWithSat();
                                        }
                                        else if(DataAccess.getSettingWeekStart(getContext(), true) == 2)
                                        {
                                            MyViewRecordList.this.calendarView.setWeekStarWithSun();
                                        }
                                        else if(DataAccess.getSettingWeekStart(getContext(), true) == 3)
                                        {
                                            MyViewRecordList.this.calendarView.setWeekStarWithMon();
                                        }
                                        else
                                        {
                                            throw new RuntimeException("no such case");
                                        }
                                    }

                                    //Extra Filter
                                    if(MyViewRecordList.this.getExtraFilterIsOn(isEnableMoneyAc)){
                                        MyViewRecordList.this.vgExtraFilter.setVisibility(VISIBLE);
                                        String efInfo = MyViewRecordList.this.getContext().getString(R.string.extra_filter) + ":";
                                        String amountInfo = "";
                                        // -1 means unset, so the text shows a range, "≥ min" or "≤
                                        // max". For example, min 100 with max -1 gives "≥ 100".
                                        if(MyViewRecordList.this.efAmountMin != -1 || MyViewRecordList.this.efAmountMax != -1){
                                            amountInfo = MyViewRecordList.this.getContext().getString(R.string.amount);
                                            if(MyViewRecordList.this.efAmountMin != -1 && MyViewRecordList.this.efAmountMax != -1){
                                                amountInfo += "【 "
                                                        + PubTool.getMyDecimalFormats().df_4D.toStr(MyViewRecordList.this.efAmountMin)
                                                        + " ～ "
                                                        + PubTool.getMyDecimalFormats().df_4D.toStr(MyViewRecordList.this.efAmountMax)
                                                        + " 】";
                                            }else if(MyViewRecordList.this.efAmountMin != -1) {
                                                amountInfo += "【 ≥ "
                                                        + PubTool.getMyDecimalFormats().df_4D.toStr(MyViewRecordList.this.efAmountMin)
                                                        + " 】";
                                            }else if(MyViewRecordList.this.efAmountMax != -1){
                                                amountInfo += "【 ≤ "
                                                        + PubTool.getMyDecimalFormats().df_4D.toStr(MyViewRecordList.this.efAmountMax)
                                                        + " 】";
                                            }
                                        }
                                        //時間篩選
                                        String timeInfo = "";
                                        // Time bounds are offsets from midnight, so they are
                                        // displayed by adding today's midnight. A lone min is
                                        // shown up to today's last second, and a lone max is shown
                                        // from today's midnight.
                                        if(efTimeMin != -1 || efTimeMax != -1){
                                            timeInfo = MyViewRecordList.this.getContext().getString(R.string.time);
                                            if(efTimeMin != -1 && efTimeMax != -1) {
                                                timeInfo += "【 "
                                                        + PubTool.getDateTimeString(getContext(), true, new Date(efTimeMin + PubTool.getTodayNoTimeUsePool().getTime()), 18)
                                                        + " ～ "
                                                        + PubTool.getDateTimeString(getContext(), true, new Date(efTimeMax + PubTool.getTodayNoTimeUsePool().getTime()), 18)
                                                        + " 】";
                                            }else if(efTimeMin != -1) {
                                                timeInfo += "【 "
                                                        + PubTool.getDateTimeString(getContext(), true, new Date(efTimeMin + PubTool.getTodayNoTimeUsePool().getTime()), 18)
                                                        + " ～ "
                                                        + PubTool.getDateTimeString(getContext(), true, PubTool.getLastSecUsePool(new Date()), 18)
                                                        + " 】";
                                            }else if(efTimeMax != -1){
                                                timeInfo += "【 "
                                                        + PubTool.getDateTimeString(getContext(), true, new Date(PubTool.getTodayNoTimeUsePool().getTime()), 18)
                                                        + " ～ "
                                                        + PubTool.getDateTimeString(getContext(), true, new Date(efTimeMax + PubTool.getTodayNoTimeUsePool().getTime()), 18)
                                                        + " 】";
                                            }
                                        }
                                        //備註關鍵字
                                        String noteInfo = "";
                                        if(MyViewRecordList.this.efNoteKeywords.length() > 0){
                                            noteInfo = MyViewRecordList.this.getContext().getString(R.string.note) + "【 " + MyViewRecordList.this.efNoteKeywords + " 】";
                                        }

                                        //帳本篩選
                                        String accountInfo = "";
                                        // The account line shows only when the feature is enabled,
                                        // matching getExtraFilterIsOn.
                                        if(isEnableMoneyAc) {
                                            if (MyViewRecordList.this.efMoneyAcId != -2) {
                                                accountInfo = MyViewRecordList.this.getContext().getString(R.string.my_moneylog_account);
                                                if (MyViewRecordList.this.efMoneyAcId == -1) {
                                                    accountInfo += "【 " + MyViewRecordList.this.getActivity().getString(R.string.unspecified_1) + " 】";
                                                } else {
                                                    MoneyAc moneyAc = DataAccess.selectMoneyAc(MyViewRecordList.this.efMoneyAcId);
                                                    if (moneyAc != null) {
                                                        accountInfo += "【 " + moneyAc.getName() + " 】";
                                                    } else {
                                                        // The stored account no longer resolves, so the
                                                        // filter falls back to unlimited. A second update
                                                        // runs after 200 ms so the list and this text are
                                                        // rebuilt without it.
                                                        MyViewRecordList.this.efMoneyAcId = -2;
                                                        Handler handlerUI = new Handler(MyViewRecordList.this.getActivity().getMainLooper());
                                                        //0.2秒後再重繪，因為帳本可能已經被刪除，為了讓
                                                        //介面恢復到預設排除條件而已
                                                        handlerUI.postDelayed(() -> update(), 200);
                                                    }
                                                }
                                            }
                                        }

                                        // Lines are joined in a fixed order: amount, time,
                                        // account, note. Only non-empty ones are added.
                                        if(amountInfo.length() > 0)
                                            efInfo += "\n" + amountInfo;
                                        if(timeInfo.length() > 0)
                                            efInfo += "\n" + timeInfo;
                                        if(accountInfo.length() > 0)
                                            efInfo += "\n" + accountInfo;
                                        if(noteInfo.length() > 0)
                                            efInfo += "\n" + noteInfo;
                                        MyViewRecordList.this.tvExtraFilter.setText(efInfo);
                                    }else{
                                        MyViewRecordList.this.vgExtraFilter.setVisibility(GONE);
                                    }

                                }catch (Exception e){
                                    PubTool.handleException("SuperBear", e);
                                }
                            });

                            // Cancellation is checked between each worker step, so a superseded
                            // refresh stops before its next query.
                            if(super.getCanceled())
                                return;
                            // Main types are reloaded every time, so a type added or removed
                            // elsewhere shows up in the pickers.
                            List<Mtype> mtypes = DataAccess.selectMtype();
                            MyViewRecordList.this.mtypes.clear();
                            MyViewRecordList.this.mtypes.addAll(mtypes);

                            if(super.getCanceled())
                                return;
                            // Runs before the query because it may correct mtype and stype, and
                            // the query must use the corrected values.
                            MyViewRecordList.this.updateAllSprData();

                            if(super.getCanceled())
                                return;
                            // This thread is passed as the cancel source, so the filter loop can
                            // stop partway.
                            MyViewRecordList.this.updateAllRecordData(this, isEnableMoneyAc);

                            if(super.getCanceled())
                                return;
                            // Second UI step: publishes the loaded data, but only if no newer
                            // refresh has replaced this one.
                            getActivity().runOnUiThread(()->{
                                try{
                                    if(super.getCanceled())
                                        return;
                                    touchMeWaited = false;
                                    MyViewRecordList.this.updateRvData();

                                    if(MyViewRecordList.this.viewMode == MODE_ON_CALENDAR){
                                        // Date parts come back with a 0-based month, so 1 is added
                                        // for the calendar, matching the -1 in the select
                                        // listener.
                                        int[] yearMonthDay = PubTool.getYearMonthDayUsePool(MyViewRecordList.this.calendarCurrentDate);
                                        MyViewRecordList.this.calendarView.scrollToCalendar(yearMonthDay[0],
                                                yearMonthDay[1] + 1, yearMonthDay[2]);

                                        SimpleDateFormat d = new SimpleDateFormat(getContext().getString(R.string.date_time_format_14));
                                        MyViewRecordList.this.tvYearMonth.setText(d.format(calendarCurrentDate));

                                        // Redraws every month page from the fresh allRecords.
                                        MyViewRecordList.this.updateCalendarContentText();
                                    }
                                    // Sorting also scrolls back to the remembered record, so it
                                    // follows updateRvData, which rebuilt the list.
                                    MyViewRecordList.this.updateSortByTime();
                                    MyViewRecordList.this.updateTvSumInfoAndTvRecords();

                                    // Progress bar and blocking button are hidden only after the
                                    // list, sort and totals are done.
                                    pb.setVisibility(GONE);
                                    btnBlockView.setVisibility(GONE);
                                }catch (Exception e){
                                    PubTool.handleException("SuperBear", e);
                                }
                            });

                        }catch (Exception e){
                            PubTool.handleException("SuperBear", e);
                        }
                    }
                }
            };
            currentSubThread.start();
        }catch (Exception e){
            PubTool.handleException("SuperBear", e);
        }
    }

    /**
     * Scrolls to the row whose id equals record_first_showed. When there is no such row, or
     * nothing is remembered, it goes to the top. An empty list is left alone.
     */
    private void scrollRv(){
        boolean scrolled = false;
        if(record_first_showed >= 0){
            for(int i = 0; i < recordsForRv.size(); ++i){
                Record r = recordsForRv.get(i);
                if(r.getId() == record_first_showed){
                    rv.scrollToPosition(i);
                    scrolled = true;
                    break;
                }
            }
        }
        if(!scrolled){
            if(recordsForRv.size() > 0){
                rv.scrollToPosition(0);
            }
        }
    }

    /**
     * Redraws every month page the pager adapter reports, not just the nearby ones the scroll
     * listener updates.
     */
    private void updateCalendarContentText(){
        try{
            int pageCount = calendarView.getMonthViewPager().getAdapter().getCount();
            for(int i = 0; i < pageCount; ++i){
                updateCalendarContentText(i);
            }
        }catch (Exception e){
            PubTool.handleException(e);
        }
    }

    /**
     * Sorts in place by record time: ascending for mode 0, descending for mode 1. Collections.sort
     * is stable, so records with equal times keep their query order.
     */
    private void updateSortByTime(){
        if(getSortMode() == 0){
            btnSortByTime.setBackgroundResource(R.drawable.publib_ic_sort_by_time_down);
            Collections.sort(recordsForRv, (r0, r1) ->
                    Long.compare(r0.getTime(), r1.getTime()));
            rv.getAdapter().notifyDataSetChanged();

        }else{
            btnSortByTime.setBackgroundResource(R.drawable.publib_ic_sort_by_time_up);
            Collections.sort(recordsForRv, (r0, r1) ->
                    -Long.compare(r0.getTime(), r1.getTime()));
            rv.getAdapter().notifyDataSetChanged();
        }
        scrollRv();
    }

    /**
     * 更新月曆頁面上的每日內容
     * @param position 月曆頁面的tag
     */
    private void updateCalendarContentText(int position){
        try{
            View v = calendarView.getMonthViewPager().findViewWithTag(position);
            if(v != null){
                MyMonthView view = (MyMonthView)v;
                if(view != null){
                    // The whole allRecords list is passed so the page can show every day in the
                    // query window, not only the selected day.
                    view.updateData(allRecords);
                }
            }
        }catch (Exception e){
            PubTool.handleException(e);
        }
    }

    /**
     * Posts widget work from the worker thread to the UI thread. The touch flag is cleared first
     * so any selection change the work causes is not taken as a user touch.
     */
    private void runOnUiThreadAndResetTouchMeWaited(Runnable run){
        try{
            getActivity().runOnUiThread(()->{
                try{
                    touchMeWaited = false;
                    run.run();
                }catch (Exception e){
                    PubTool.handleException("SuperBear", e);
                }
            });
        }catch (Exception e){
            PubTool.handleException("SuperBear", e);
        }
    }

    private void updateAllSprData(){
        // With both sides listed, type filters do not apply. Both are reset to -2 and both pickers
        // are hidden.
        if(isInOut == -1){
            mtype = -2;
            stype = -2;
            runOnUiThreadAndResetTouchMeWaited(()->{
                MyViewRecordList.this.tvSelInOut.setText(MyViewRecordList.this.getContext().getString(R.string.income_and_expense));
                MyViewRecordList.this.llMtype.setVisibility(GONE);
                MyViewRecordList.this.llStype.setVisibility(GONE);
            });
        }
        else if(isInOut == 0 || isInOut == 1){
            runOnUiThreadAndResetTouchMeWaited(()->{
                MyViewRecordList.this.tvSelInOut.setText(MyViewRecordList.this.getContext().getString(isInOut == 0 ? R.string.expense : R.string.income));
                MyViewRecordList.this.llMtype.setVisibility(VISIBLE);
            });

            // Runs on the worker thread. The picker list is rebuilt here, and only the label text
            // is posted to the UI.
            this.fillSprMtypeItems();

            // -2 (unused) becomes -1 (all) once a single side is chosen.
            if(mtype == -2)
                mtype = -1;
            this.setSprMtypeSelection();

            // The subtype picker appears only for a specific main type that is not the undefined
            // one. Otherwise stype goes back to -2.
            if(mtype == -1 || isMtypeIdUndef(mtype)){
                this.stype = -2;
                runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.llStype.setVisibility(GONE));
            }else{
                runOnUiThreadAndResetTouchMeWaited(()->llStype.setVisibility(VISIBLE));
                this.fillSprStypeItems();

                // The same default as mtype: an unused subtype becomes "all".
                if(stype == -2)
                    stype = -1;
                this.setSprStypeSelection();//矯正、顯示、鎖定狀態
            }
        }
        else{
            throw new RuntimeException("isInOut 為不允許的數值,程式有bug...");
        }
    }

    /**
     * Returns false for an id that is not in mtypes, so an unknown id is treated as a normal type.
     */
    private boolean isMtypeIdUndef(long id){
        for(int i = 0; i < mtypes.size(); ++i){
            if(id == mtypes.get(i).getId()){
                return mtypes.get(i).getUndef();
            }
        }
        return false;
    }

    /**
     * Keeps only main types on the side chosen by isInOut and moves the undefined one to the end.
     * For example, expense types [Food, undef, Transport] give [All, Food, Transport,
     * Unspecified].
     */
    private void fillSprMtypeItems(){
        sprMtypeItems.clear();
        sprMtypeItems.add(new SprMtypeItem(null));
        Mtype mtypeUndef = null;
        for(int i = 0; i < mtypes.size(); ++i){
            Mtype m = mtypes.get(i);
            // Only matches when isInOut is 0 or 1. The caller never reaches here with -1.
            if(
                (isInOut == 0 && m.getIn() == false)
                ||
                ((isInOut == 1) && m.getIn() == true)
            ){
                if(m.getUndef()){
                    mtypeUndef = m;
                }else{
                    sprMtypeItems.add(new SprMtypeItem(m));
                }
            }
        }
        if(mtypeUndef != null)
            sprMtypeItems.add(new SprMtypeItem(mtypeUndef));
    }

    private void setSprMtypeSelection(){
        // A specific id that is not in the rebuilt list, such as a type from the other side after
        // switching or one that was deleted, is corrected to -1 (all).
        if(mtype != -1){
            boolean succ = false;
            for(int i = 0; i < sprMtypeItems.size(); ++i){
                SprMtypeItem item = sprMtypeItems.get(i);
                if(!item.isAllItem() && item.getItem().getId() == mtype){
                    int _i = i;
                    // _i is a final copy of the loop index so the posted lambda can use it.
                    runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvMtype.setText(MyViewRecordList.this.sprMtypeItems.get(_i).toString()));
                    succ = true;
                    break;
                }
            }
            if(!succ){//矯正為[全部]
                this.mtype = -1;
                runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvMtype.setText(MyViewRecordList.this.sprMtypeItems.get(0).toString()));
            }
        }else{
            runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvMtype.setText(MyViewRecordList.this.sprMtypeItems.get(0).toString()));
        }
    }

    /**
     * The mtype is looked up among the current picker items, so only a main type on the chosen
     * side can supply subtypes. Otherwise only the "all" entry stays.
     */
    private void fillSprStypeItems(){
        sprStypeItems.clear();
        sprStypeItems.add(new SprStypeItem(null));
        Mtype targetMtype = null;
        for(SprMtypeItem item : sprMtypeItems) {
            if (!item.isAllItem() && item.getItem().getId() == mtype) {
                targetMtype = item.getItem();
                break;
            }
        }
        if(targetMtype == null)
            return;

        List<Stype> stypes = DataAccess.selectStypeByMtypeId(targetMtype.getId());
        Stype stypeUndef = null;
        for(Stype s : stypes){
            // The undefined subtype is held back and added last, the same ordering rule as the
            // main-type list.
            if(s.getUndef())
                stypeUndef = s;
            else
                sprStypeItems.add(new SprStypeItem(s));
        }
        if(stypeUndef != null)
            sprStypeItems.add(new SprStypeItem(stypeUndef));
    }

    private void setSprStypeSelection(){
        // A subtype id not found under the current main type is corrected to -1 (all).
        if(stype != -1){
            boolean succ = false;
            for(int i = 0; i < sprStypeItems.size(); ++i){
                SprStypeItem item = sprStypeItems.get(i);
                if(!item.isAllItem() && item.getItem().getId() == stype){
                    int _i = i;
                    runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvStype.setText(MyViewRecordList.this.sprStypeItems.get(_i).toString()));
                    succ = true;
                    break;
                }
            }
            if(!succ){//矯正為[全部]
                this.stype = -1;
                runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvStype.setText(MyViewRecordList.this.sprStypeItems.get(0).toString()));
            }
        }else{
            runOnUiThreadAndResetTouchMeWaited(()->MyViewRecordList.this.tvStype.setText(MyViewRecordList.this.sprStypeItems.get(0).toString()));
        }
    }

    private void updateAllRecordData(IsCancelable cancelable, boolean isEnableMoneyAc){
        List<Record> records;
        // Range mode queries the chosen dates. Calendar mode queries the window from
        // getCalendarCurrentDataRange, so month pages get data beyond the selected day.
        if(this.viewMode == MODE_NORMAL_RANGE)
            records = DataAccess.selectRecord(this.isInOut, this.mtype, this.stype, this.dateRangeS, this.dateRangeE, null);
        else{
            Date[] dateRange = this.getCalendarCurrentDataRange();
            records = DataAccess.selectRecord(this.isInOut, this.mtype, this.stype, dateRange[0], dateRange[1], null);
        }
        if(cancelable.getCanceled())
            return;

        //Extra Filter... aka.下方篩選
        if(this.getExtraFilterIsOn(isEnableMoneyAc)){
            List<Record> filtered = new ArrayList<>();
            // Time of day is read in the device's default time zone, the same one that the bounds
            // shown in the filter text use.
            Calendar c = Calendar.getInstance();
            for(Record r : records){
                if(cancelable.getCanceled())
                    return;

                // The amount check passes everything when no bound is set, uses inclusive bounds
                // when both are set, and is one-sided when only one is set.
                boolean chk0 = (this.efAmountMin == -1 && this.efAmountMax == -1) ||
                        ((this.efAmountMin != -1 && this.efAmountMax != -1) ?
                                (r.getVal() >= this.efAmountMin && r.getVal() <= this.efAmountMax) :
                                (this.efAmountMin != -1 ?
                                        (r.getVal() >= this.efAmountMin) :
                                        (this.efAmountMax != -1 ?
                                                (r.getVal() <= this.efAmountMax)
                                                : true)));
                boolean chk1 = true;
                if(this.efTimeMin != -1 || this.efTimeMax != -1){
                    c.setTimeInMillis(r.getTime());
                    // Milliseconds after midnight. For example, 13:05:30.000 gives 13*3600000 +
                    // 5*60000 + 30*1000 = 47130000, which is then compared inclusively with
                    // efTimeMin and efTimeMax.
                    long ms = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                            + c.get(Calendar.MINUTE) * 60 * 1000
                            + c.get(Calendar.SECOND) * 1000
                            + c.get(Calendar.MILLISECOND);
                    if(this.efTimeMin != -1 && this.efTimeMax != -1){
                        chk1 = (ms >= this.efTimeMin && ms <= this.efTimeMax);
                    }
                    else if(this.efTimeMin != -1){
                        chk1 = ms >= this.efTimeMin;
                    }
                    else if(this.efTimeMax != -1){
                        chk1 = ms <= this.efTimeMax;
                    }
                    else{
                        chk1 = true;
                    }
                }
                // A null note is treated as empty. Both sides are lowercased, so "Lunch" matches
                // the keyword "lunch".
                boolean chk2 = this.efNoteKeywords.length() == 0 || PubTool.GetEmptyStrIfNullOrOri(r.getNote()).toLowerCase().contains(this.efNoteKeywords.toLowerCase());
                // The account check is skipped when the feature is off or the filter is unlimited
                // (-2). An id of -1 matches records whose account id is -1.
                boolean chk3 = !isEnableMoneyAc || this.efMoneyAcId == -2 ||  r.getMoneyAcId() == this.efMoneyAcId;
                // A record is kept only if it passes all four checks.
                if(chk0 && chk1 && chk2 && chk3){
                    filtered.add(r);
                }
            }
            if(cancelable.getCanceled())
                return;

            // The query list is refilled in place with the survivors rather than replaced.
            records.clear();
            if(cancelable.getCanceled())
                return;
            records.addAll(filtered);
        }

        if(cancelable.getCanceled())
            return;
        // allRecords is replaced only after all the work succeeds, so a cancelled refresh leaves
        // the previous data in place.
        this.allRecords.clear();
        if(cancelable.getCanceled())
            return;
        this.allRecords.addAll(records);
    }

    private void updateRvData(){
        this.recordsForRv.clear();
        // Range mode shows everything loaded. Calendar mode keeps only records on
        // calendarCurrentDate.
        if(this.viewMode == MODE_NORMAL_RANGE){
            this.recordsForRv.addAll(this.allRecords);
        }else{
            for(Record r : this.allRecords){
                if(PubTool.isSameDateUsePool(new Date(r.getTime()), this.calendarCurrentDate)){
                    recordsForRv.add(r);
                }
            }
        }
        ((AdapterRecord)rv.getAdapter()).updateRootUndefAndEnableMoneyAc();
        // A full refresh, because the list contents and possibly the adapter's settings changed.
        rv.getAdapter().notifyDataSetChanged();
    }

    private void updateTvSumInfoAndTvRecords(){
        try {
            double inSum = 0;
            double outSum = 0;
            // Each record is counted as income or expense by its subtype's main-type flag. For
            // example, income 500 and expense 120 give a balance of 380.
            for (Iterator<Record> iterator = recordsForRv.iterator(); iterator.hasNext(); ) {
                Record record = iterator.next();
                boolean isIn = record.getStype().getMtype().getIn();
                if (isIn) {
                    inSum += record.getVal();
                } else {
                    outSum += record.getVal();
                }
            }
            // Columns hidden by isInOut show "－" instead of a number.
            this.tvSumIn.setText("－");
            this.tvSumOut.setText("－");
            this.tvSumBalance.setText("－");

            if (this.isInOut == -1 || this.isInOut == 1) {
                this.tvSumIn.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(inSum));
            }
            if (this.isInOut == -1 || this.isInOut == 0) {
                this.tvSumOut.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(outSum));
            }
            // A balance is shown only when both sides are listed.
            if(this.isInOut == -1) {
                this.tvSumBalance.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(inSum - outSum));
            }
        }catch (Exception e){
            PubTool.handleException(e);
        }
        // The record count replaces "#" in the localized template.
        this.tvRecords.setText(getContext().getString(R.string.total_n_records).replace("#", PubTool.getMyDecimalFormats().df_0D_G.toStr(this.recordsForRv.size())));
    }

    /**
     * The query window around the selected day, as the named PubTool helper builds it.
     */
    private Date[] getCalendarCurrentDataRange(){
        return PubTool.getLastMonthStartAndNextMonthEndSecUsePool(this.calendarCurrentDate);
    }

    /**
     * Picker entry for a main type. A null item is the "all" entry, and the undefined type shows
     * as "unspecified" instead of its name.
     */
    private class SprMtypeItem {
        private Mtype item;
        public SprMtypeItem(Mtype item) {
            this.item = item;
        }
        public Mtype getItem(){
            return this.item;
        }
        public boolean isAllItem(){
            return this.item == null;
        }
        @Override
        public String toString() {
            return this.item != null ? (this.item.getUndef() ? getContext().getString(R.string.unspecified) : item.getName()) : getContext().getString(R.string.all);
        }
    }

    /**
     * Picker entry for a subtype, with the same null-means-all and undefined-label rules as
     * SprMtypeItem.
     */
    private class SprStypeItem {
        private Stype item;
        public SprStypeItem(Stype item) {
            this.item = item;
        }
        public Stype getItem(){
            return this.item;
        }
        public boolean isAllItem(){
            return this.item == null;
        }
        @Override
        public String toString() {
            return this.item != null ? (this.item.getUndef() ? getContext().getString(R.string.unspecified) : item.getName()) : getContext().getString(R.string.all);
        }
    }

    @Override
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        super.passActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean needActionMore() {
        return true;
    }

    @Override
    public void passActionMore() {
        super.passActionMore();
        // Acts as a toggle: it offers to clear an active extra filter, and otherwise opens the
        // filter dialog.
        if(this.getExtraFilterIsOn(DataAccess.getDbConfig_ENABLE_MONEY_AC())){
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.really_close) + " 【" + getContext().getString(R.string.extra_filter) + "】？")
                    .setPositiveButton(android.R.string.yes, (dlg, which) ->{
                            this.closeExtraFilter();
                            dlg.dismiss();
                    }).setNegativeButton(android.R.string.no, (dlg, which)->dlg.dismiss()).show();
        }else{
            this.startTryOpenExtraFilter();
        }
    }
    /**
     * Puts every extra-filter value back to its no-limit value, then reloads.
     */
    private void closeExtraFilter(){
        this.efAmountMin = -1;
        this.efAmountMax = -1;
        this.efTimeMin = -1;
        this.efTimeMax = -1;
        this.efNoteKeywords = "";
        this.efMoneyAcId = -2;
        this.update();
    }
    /**
     * An account filter counts only while the feature is enabled. A stored account id therefore
     * has no effect while the feature is off.
     */
    private boolean getExtraFilterIsOn(boolean isEnableMoneyAc){
        return this.efAmountMin != -1 || this.efAmountMax != -1 ||
                this.efTimeMin != -1 || this.efTimeMax != -1 ||
                this.efNoteKeywords.length() > 0 ||
                (isEnableMoneyAc && this.efMoneyAcId != -2);
    }

    private void startTryOpenExtraFilter(){

        // The dialog is seeded with the current values. OK copies the six results back and
        // reloads, while closing without OK changes nothing.
        DialogExtraFilter dialogExtraFilter = new DialogExtraFilter(getActivity(),
                this.efAmountMin, this.efAmountMax,
                this.efTimeMin, this.efTimeMax,
                this.efNoteKeywords, this.efMoneyAcId) {
            @Override
            public void onOkClick(double amountMin, double amountMax, long timeMin, long timeMax, String noteKeywords, long efMoneyAcId) {
                super.onOkClick(amountMin, amountMax, timeMin, timeMax, noteKeywords, efMoneyAcId);
                MyViewRecordList.this.efAmountMin = amountMin;
                MyViewRecordList.this.efAmountMax = amountMax;
                MyViewRecordList.this.efTimeMin = timeMin;
                MyViewRecordList.this.efTimeMax = timeMax;
                MyViewRecordList.this.efNoteKeywords = noteKeywords;
                MyViewRecordList.this.efMoneyAcId = efMoneyAcId;
                MyViewRecordList.this.update();
            }
        };
        dialogExtraFilter.setTitle(R.string.extra_filter);
        dialogExtraFilter.show();
    }

    /**
     * A refresh thread that can be cancelled. The flag is volatile so a cancel() called on the UI
     * thread is seen by the worker's getCanceled checks.
     */
    private class SubThread extends Thread implements IsCancelable{
        private volatile boolean keepRun = true;
        @Override
        public boolean getCanceled() {
            return !keepRun;
        }

        void cancel(){
            this.keepRun = false;
        }
    }

    /**
     * Lets updateAllRecordData poll for cancellation without depending on SubThread.
     */
    private interface IsCancelable{
        boolean getCanceled();
    }

}
