/*
 * Builds one detail chart of income or expense records in a date range, drawn either as a bar
 * chart or as a pie chart. A caller sets the selection through setSelect or setState, then calls
 * update. update reloads the main types and the records in range, picks which chart view is
 * visible, writes the header text and fills the chosen chart. The builders share the mtypes and
 * recordList lists, which update refills on each call. The interval bar chart also stores its
 * bucket list so that the X-axis formatter can look up each bar's start date.
 */
package tw.com.galberia.mymoneylog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.RecordSumInterval;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.RecordSumIntervalBase;

/**
 * Chart screen view that holds the current selection in fields and redraws everything from the
 * database whenever update runs.
 */
public class MyViewChartDetail extends MyView {
    /**
     * Kept so the close button can finish the hosting activity.
     */
    private Activity activity = null;
    /**
     * Container passed to PubTool.setAD on every update.
     */
    private ViewGroup vgAd;

    private TextView tvMainInfo;
    private ImageView ivMainInfoCtl;
    private ViewGroup vgMainInfo;

    private BarChart bc;
    private PieChart pc;
    private ImageView ivClose;

    /**
     * The five modes fall into two groups: modes 0 to 2 draw on bc and modes 3 and 4 draw on pc.
     * Each switch in this class handles those two groups.
     */
    private static final int MODE_MAIN = 0;//主類型長條圖
    private static final int MODE_SUB = 1;//副類型長條圖
    private static final int MODE_INTERVAL = 2;//區間長條圖
    private static final int MODE_PIE_MAIN = 3;//主類型圓餅圖
    private static final int MODE_PIE_SUB = 4;//副類型圓餅圖
    private int mode = MODE_MAIN;
    /**
     * True selects income and false selects expense, as setTvMainInfo and the bar colours show;
     * getAllRecords turns it into 1 or 0 for the query.
     */
    private boolean isInOut = false;
    private Date dateRangeS = null;
    private Date dateRangeE = null;
    /**
     * Either the id of a loaded Mtype, or MTYPE_ALL, which the sub modes read as the undefined
     * main type for the current income/expense side.
     */
    private long mtype = -2;
    private static final long MTYPE_ALL = -1;
    /**
     * Used as an index into the ChartInterval string array and switched on by MySimpleDateFormat,
     * where 0 to 4 stand for day, week, month, quarter and year.
     */
    private int interval = 2;//月

    /**
     * Final list that update clears and refills, so every method reads the same list object.
     */
    private final List<Mtype> mtypes = new ArrayList<>();
    private List<Record> recordList = new ArrayList<>();

    /**
     * Set only by getBarEntryListInterval; the interval X-axis formatter reads it to map a bar's x
     * index back to its bucket.
     */
    private List<RecordSumIntervalBase.Entry> recordSumIntervalEntryList = null;

    private static int COLOR_INCOME_BAR = Color.parseColor("#4da6de");
    private static int COLOR_EXPENSE_BAR = Color.parseColor("#ff7575");

    /**
     * Builds the child views in the constructor so that the fields bound in initview exist before
     * any update.
     */
    public MyViewChartDetail(Activity activity, String instName) {
        super(activity, instName);
        this.activity = activity;
        initview();
    }

    /**
     * Only stores the selection and draws nothing; the caller must call update afterwards for the
     * chart to change.
     */
    public void setSelect(int mode, Date dateRangeS, Date dateRangeE, boolean isInOut, long mtype, int interval) {
        this.mode = mode;
        this.dateRangeS = dateRangeS;
        this.dateRangeE = dateRangeE;
        this.isInOut = isInOut;
        this.mtype = mtype;
        this.interval = interval;
    }

    /**
     * Packs the selection into one string array under key "0", in the same index order that
     * setState reads back. Both dates must be set first, because getTime is called on each of
     * them.
     */
    @Override
    public Bundle getState() {
        Bundle b = new Bundle();
        String[] ss = new String[]{Integer.toString(mode), Boolean.toString(isInOut), Long.toString(dateRangeS.getTime()), Long.toString(dateRangeE.getTime()), Long.toString(mtype), Integer.toString(interval)};
        b.putStringArray("0", ss);
        return b;
    }

    /**
     * Restores the fields from the array written by getState, by fixed position. It does not
     * redraw, so update must follow.
     */
    @Override
    public void setState(Bundle savedInstanceState) {
        String[] ss = savedInstanceState.getStringArray("0");
        mode = Integer.parseInt(ss[0]);
        isInOut = Boolean.parseBoolean(ss[1]);
        dateRangeS = new Date(Long.parseLong(ss[2]));
        dateRangeE = new Date(Long.parseLong(ss[3]));
        mtype = Long.parseLong(ss[4]);
        interval = Integer.parseInt(ss[5]);
    }

    /**
     * Inflates the layout into this view, binds the widgets and wires the close button and the
     * header toggle.
     */
    private void initview() {
        inflate(getContext(), R.layout.myview_chart_detail, this);

        vgAd = findViewById(R.id.myview_chart_detail_flAdView);
        tvMainInfo = findViewById(R.id.myview_chart_detail_tv_mainifno);
        ivMainInfoCtl = findViewById(R.id.myview_chart_detail_iv_mainifno_ctl);
        vgMainInfo = findViewById(R.id.myview_chart_detail_ll_mainifno);
        bc = findViewById(R.id.myview_chart_detail_bc);
        pc = findViewById(R.id.myview_chart_detail_pc);
        ivClose = findViewById(R.id.myview_chart_detail_iv_close);


        Tool.addTextSizeForCfgMin8Max20(getContext(), tvMainInfo);


        ivClose.setOnClickListener(view -> activity.finish());
        // Shared toggle for the header panel: clicking it shows or hides the text and swaps the
        // arrow icon to match.
        OnClickListener onClickListener = view -> {
            if (tvMainInfo.getVisibility() == View.GONE) {
                tvMainInfo.setVisibility(View.VISIBLE);
                ivMainInfoCtl.setImageResource(R.drawable.publib_ic_up_1);
            } else {
                tvMainInfo.setVisibility(View.GONE);
                ivMainInfoCtl.setImageResource(R.drawable.publib_ic_down_1);
            }
        };
        vgMainInfo.setOnClickListener(onClickListener);

    }

    /**
     * Full redraw in a fixed order. Main types and records must be loaded before setTvMainInfo and
     * the chart builders run, because all of them sum over mtypes and recordList.
     */
    @Override
    public void update() {

        // Any exception from ad setup is passed to the handler, so the chart still draws when the
        // ad fails.
        try {
            PubTool.setAD(getContext(), 3f, vgAd, DataAccess.getNoAdDeadline(getContext()), true);
        } catch (Exception e) {
            PubTool.handleException("QuietHeron", e);
        }
        //從DB取得Mtype
        List<Mtype> mtypesFromDb = DataAccess.selectMtypeAndReplaceUndefToLast(isInOut);
        mtypes.clear();
        mtypes.addAll(mtypesFromDb);

        //設定長條圖或圓餅圖是否要顯示
        setBarOrPieChartVisible();

        //確定資料區間內的record list
        getAllRecords();


        //設定表頭資訊
        setTvMainInfo();

        //設定圖表
        switch (mode) {
            case MODE_MAIN:
            case MODE_SUB:
            case MODE_INTERVAL:
                setBc();
                break;
            case MODE_PIE_MAIN:
            case MODE_PIE_SUB:
                setPc();
                break;
        }
    }

    /**
     * Shows exactly one of the two chart views for the current mode; a mode outside 0 to 4 leaves
     * both unchanged.
     */
    private void setBarOrPieChartVisible() {
        switch (mode) {
            case MODE_MAIN:
            case MODE_SUB:
            case MODE_INTERVAL:
                bc.setVisibility(View.VISIBLE);
                pc.setVisibility(View.GONE);
                break;
            case MODE_PIE_MAIN:
            case MODE_PIE_SUB:
                bc.setVisibility(View.GONE);
                pc.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces recordList with the records of the selected side between dateRangeS and dateRangeE;
     * every sum in this class reads from this list.
     */
    private void getAllRecords() {
        int io = isInOut ? 1 : 0;
        List<Record> list = DataAccess.selectRecord(io, -1, -1, dateRangeS, dateRangeE, null);
        recordList.clear();
        recordList.addAll(list);
    }


    /**
     * Configures the bar chart for the mode, then builds and sets its data. The right Y axis is
     * always off.
     */
    private void setBc() {
        setBcDesc();


        bc.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        bc.getAxisRight().setEnabled(false);
        switch (mode) {
            // No break here: MODE_MAIN falls through into MODE_SUB, so both modes turn the X axis
            // off.
            case MODE_MAIN:
                //主要類別不顯示X軸
            case MODE_SUB:
                //副類別不顯示X軸
                bc.getXAxis().setEnabled(false);
                break;
            case MODE_INTERVAL:
                bc.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                // In interval mode the bar x value is the bucket's index in
                // recordSumIntervalEntryList. For example, x = 2 formats the dateStart of the
                // third bucket. If the lookup fails, the error is logged and the label is left
                // empty.
                bc.getXAxis().setValueFormatter((value, axis) -> {
                    try {
                        Date date = recordSumIntervalEntryList.get((int) value).dateStart;
                        return sdf.formatX(date);
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }
                    return "";
                });
                break;
        }
        // getBarData runs after the formatter is installed, and it is what fills
        // recordSumIntervalEntryList. The formatter only runs at draw time, when that list is
        // already set.
        BarData barData = getBarData();
        bc.setData(barData);
        bc.invalidate();
    }


    /**
     * Fills the pie chart and then rewrites its legend so that each label also shows its
     * percentage share.
     */
    private void setPc() {

        setPcDesc();

        pc.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        pc.setDrawEntryLabels(true);
        pc.setEntryLabelTextSize(12f);
        pc.setExtraOffsets(26f, 5f, 26f, 5f);
        pc.setDrawHoleEnabled(true);
        pc.setEntryLabelColor(Color.BLACK);

        PieData pieData = getPieData();
        pc.setData(pieData);

        // The legend is read after setData, so its entries are built from the new pie entries.
        Legend legend = pc.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(12f);
        legend.setWordWrapEnabled(true);
        legend.setTextSize(12f);
        List<LegendEntry> legendEntryList = new ArrayList<>();
        // Pairs legend entry i with data-set entry i and appends the ratio string stored at
        // objects[1]. For example, a label "Food" with ratio data "45.0%" becomes "Food(45.0%)".
        // Legend entries past the data-set entry count keep their old label.
        for (int i = 0; i < legend.getEntries().length; i++) {
            LegendEntry legendEntry = legend.getEntries()[i];
            String legendOldLabel = legendEntry.label;
            String legendNewLabel = legendOldLabel;
            if (i < pc.getData().getDataSet().getEntryCount()) {
                Object o = pc.getData().getDataSet().getEntryForIndex(i).getData();
                Object[] objects = (Object[]) o;
                String value = (String) objects[1];
                legendNewLabel = legendOldLabel + "(" + value + ")";
            }

            LegendEntry l = new LegendEntry(legendNewLabel, legendEntry.form, legendEntry.formSize, legendEntry.formLineWidth, legendEntry.formLineDashEffect, legendEntry.formColor);
            legendEntryList.add(l);
        }
        // setCustom makes the legend use the rebuilt list in place of the default labels.
        legend.setCustom(legendEntryList);

        pc.notifyDataSetChanged();
        pc.invalidate();
    }

    private void setBcDesc() {
        Description description = getDescription();
        bc.setDescription(description);
    }

    private void setPcDesc() {
        Description description = getDescription();
        pc.setDescription(description);
    }

    /**
     * Builds the chart caption from the start and end dates, joined with "~", both formatted with
     * date style 3.
     */
    private Description getDescription() {
        Description description = new Description();
        description.setTextSize(20f);

        String s1 = PubTool.getDateTimeString(getContext(), dateRangeS, 3);
        String s2 = PubTool.getDateTimeString(getContext(), dateRangeE, 3);
        description.setText(s1 + "~" + s2);
        return description;
    }

    /**
     * Picks the bar builder for the mode. It returns null for a pie mode, but setBc is only
     * reached for bar modes.
     */
    private BarData getBarData() {
        switch (mode) {
            case MODE_MAIN:
                return getBarDataMain();
            case MODE_SUB:
                return getBarDataSub();
            case MODE_INTERVAL:
                return getBarDataInterval();
        }
        return null;
    }

    private PieData getPieData() {
        switch (mode) {
            case MODE_PIE_MAIN:
                return getPieDataMain();
            case MODE_PIE_SUB:
                return getPieDataSub();
        }
        return null;
    }


    /**
     * One bar per main type with a nonzero sum. Each entry carries {Mtype, formatted amount} so
     * the value label can show "name:amount", with the undefined type shown as the unspecified
     * string.
     */
    private BarData getBarDataMain() {
        List<BarEntry> barEntryList = getBarEntryListMain();
        BarDataSet barDataSet = new BarDataSet(barEntryList, getContext().getString(R.string.main_type));

        barDataSet.setColor(isInOut ? COLOR_INCOME_BAR : COLOR_EXPENSE_BAR);
        barDataSet.setValueTextSize(12f);
        barDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                Object o = entry.getData();
                Object[] objects = (Object[]) o;
                Mtype mtype = (Mtype) objects[0];
                String amount = (String) objects[1];
                return (mtype.getUndef() ? getContext().getString(R.string.unspecified) : mtype.getName()) + ":" + amount;
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            return "";
        });
        List<IBarDataSet> iBarDataSetList = new ArrayList<>();
        iBarDataSetList.add(barDataSet);

        return new BarData(iBarDataSetList);
    }

    /**
     * Pie of main-type shares. The value label shows only the ratio string at objects[1], and the
     * slice colours come from the rotated palette.
     */
    private PieData getPieDataMain() {
        List<PieEntry> pieEntryList = getPieEntryListMain();
        PieDataSet pieDataSet = new PieDataSet(pieEntryList, getContext().getString(R.string.main_type));
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setColors(getPieChartAllColors());
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                Object o = entry.getData();
                Object[] objects = (Object[]) o;
                Mtype mtype = (Mtype) objects[0];
                String ratio = (String) objects[1];
                return ratio;
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            return "";
        });
        return new PieData(pieDataSet);
    }

    /**
     * Builds bars in mtypes order. Types whose sum is exactly 0 are skipped, and j only counts
     * kept bars, so the x positions stay packed. For example, sums 100, 0 and 40 give bars at x =
     * 0 and x = 1.
     */
    private List<BarEntry> getBarEntryListMain() {
        List<BarEntry> res = new ArrayList<>();
        for (int i = 0, j = 0; i < mtypes.size(); i++) {
            Mtype mtype = mtypes.get(i);
            double sum = getRecordsValSumByMtypeId(mtype.getId());
            if (sum == 0) {
                continue;
            }
            BarEntry barEntry = new BarEntry(j, (float) sum, new Object[]{mtype, PubTool.getMyDecimalFormats().df_4D.toStr(sum)});
            res.add(barEntry);
            j++;
        }
        // An empty result is still returned and drawn; the toast tells the user there is no data.
        if (res.size() == 0) {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    /**
     * Each slice is a main type's sum divided by the total of all records in range. For example,
     * sums of 150, 90 and 60 out of 300 give 0.5, 0.3 and 0.2. When the total is not positive, no
     * slices are made.
     */
    private List<PieEntry> getPieEntryListMain() {
        List<PieEntry> res = new ArrayList<>();
        double totalSum = getTotalSumMain();
        if (totalSum > 0) {
            for (int i = 0; i < mtypes.size(); i++) {
                Mtype mtype = mtypes.get(i);
                double value = getRecordsValSumByMtypeId(mtype.getId()) / totalSum;
                // Only positive shares become slices, so types with a zero or negative net sum are
                // left out of the pie.
                if (value > 0) {
                    PieEntry pieEntry = new PieEntry((float) value, mtype.getUndef() ? getContext().getString(R.string.unspecified) : mtype.getName(), new Object[]{mtype, PubTool.getMyDecimalFormats().df_P_1D.toStr(value)});
                    res.add(pieEntry);
                }
            }
        }
        if (res.size() == 0) {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        // Sorts the slices largest first; the comparison is negated to reverse the natural
        // ascending order.
        Collections.sort(res, (pieEntry, t1) -> -Double.compare(pieEntry.getValue(), t1.getValue()));
        return res;
    }

    /**
     * Adds up the values of records whose sub type belongs to the given main type, matching
     * through record.getStype().getMtypeId().
     */
    private double getRecordsValSumByMtypeId(long id) {
        double res = 0;
        for (Record record : recordList) {
            Stype stype = record.getStype();
            if (stype.getMtypeId() != id) {
                continue;
            }
            res += record.getVal();
        }
        return res;
    }

    /**
     * Bars for sub types. Each entry carries {Stype, formatted amount}.
     */
    private BarData getBarDataSub() {
        List<BarEntry> barEntryList = getBarEntryListSub();
        BarDataSet barDataSet = new BarDataSet(barEntryList, getContext().getString(R.string.subtype));

        barDataSet.setColor(isInOut ? COLOR_INCOME_BAR : COLOR_EXPENSE_BAR);
        barDataSet.setValueTextSize(12f);

        barDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                Object o = entry.getData();
                Object[] objects = (Object[]) o;
                Stype stype = (Stype) objects[0];
                String amount = (String) objects[1];
                // With MTYPE_ALL every bar is a sub type of the undefined main type, so only the
                // amount is shown, without a name.
                if (mtype == MTYPE_ALL) {
                    return amount;
                }

                return (stype.getUndef() ? getContext().getString(R.string.unspecified) : stype.getName()) + ":" + amount;
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            return "";
        });
        List<IBarDataSet> iBarDataSetList = new ArrayList<>();
        iBarDataSetList.add(barDataSet);

        return new BarData(iBarDataSetList);
    }

    /**
     * Pie of sub-type shares with the same layout and rotated colours as the main-type pie; the
     * label shows only the ratio string.
     */
    private PieData getPieDataSub() {
        List<PieEntry> pieEntryList = getPieEntryListSub();
        PieDataSet pieDataSet = new PieDataSet(pieEntryList, getContext().getString(R.string.subtype));
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setColors(getPieChartAllColors());
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                Object o = entry.getData();
                Object[] objects = (Object[]) o;
                Stype stype = (Stype) objects[0];
                String ratio = (String) objects[1];
                return ratio;
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            return "";
        });
        return new PieData(pieDataSet);

    }

    /**
     * Bars per time bucket. The data-set label appends the interval name, taken from the
     * ChartInterval array at index interval, so interval must be a valid index there.
     */
    private BarData getBarDataInterval() {
        List<BarEntry> barEntryList = getBarEntryListInterval();
        String[] ss = getContext().getResources().getStringArray(R.array.ChartInterval);
        BarDataSet barDataSet = new BarDataSet(barEntryList, getContext().getString(R.string.interval) + "(" + ss[interval] + ")");

        barDataSet.setColor(isInOut ? COLOR_INCOME_BAR : COLOR_EXPENSE_BAR);
        barDataSet.setValueTextSize(12f);
        // The entry data here is the bucket itself, not an Object[]. The label is the bucket start
        // date in the interval's Y format, followed by the bucket sum in parentheses.
        barDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                Object o = entry.getData();
                RecordSumIntervalBase.Entry intervalEntry = (RecordSumIntervalBase.Entry) o;
                Date date = intervalEntry.dateStart;
                double sum = intervalEntry.value;
                return sdf.formatY(date) + "(" + PubTool.getMyDecimalFormats().df_4D.toStr(sum) + ")";
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            return "";
        });
        List<IBarDataSet> iBarDataSetList = new ArrayList<>();
        iBarDataSetList.add(barDataSet);

        return new BarData(iBarDataSetList);
    }

    /**
     * Same packing as the main-type bars: sub types with a zero sum are skipped and x counts only
     * the kept bars.
     */
    private List<BarEntry> getBarEntryListSub() {
        List<BarEntry> res = new ArrayList<>();

        //確定要顯示的stype list
        List<Stype> stypes = getStypeListForChart();

        for (int i = 0, j = 0; i < stypes.size(); i++) {
            Stype stype = stypes.get(i);

            double sum = getRecordsValSumByStypeId(stype.getId());
            if (sum == 0) {
                continue;
            }
            BarEntry barEntry = new BarEntry(j, (float) sum, new Object[]{stype, PubTool.getMyDecimalFormats().df_4D.toStr(sum)});
            res.add(barEntry);
            j++;
        }


        if (res.size() == 0) {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    /**
     * Shares are divided by getTotalSumSub, the total of the chosen main type only, so the kept
     * slices of one main type add up to 1.
     */
    private List<PieEntry> getPieEntryListSub() {
        List<PieEntry> res = new ArrayList<>();

        //確定要顯示的stype list
        List<Stype> stypes = getStypeListForChart();

        double totalSum = getTotalSumSub();
        if (totalSum > 0) {
            for (int i = 0; i < stypes.size(); i++) {
                Stype stype = stypes.get(i);
                double value = getRecordsValSumByStypeId(stype.getId()) / totalSum;
                if (value > 0) {
                    String name = stype.getUndef() ? getContext().getString(R.string.unspecified) : stype.getName();
                    // With MTYPE_ALL the slice name is blanked, so only the value label is drawn
                    // outside the slice.
                    if (mtype == MTYPE_ALL) {
                        name = "";
                    }
                    PieEntry pieEntry = new PieEntry((float) value, name, new Object[]{stype, PubTool.getMyDecimalFormats().df_P_1D.toStr(value)});
                    res.add(pieEntry);
                }
            }
        }
        if (res.size() == 0) {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        Collections.sort(res, (pieEntry, t1) -> -Double.compare(pieEntry.getValue(), t1.getValue()));
        return res;
    }

    /**
     * Finds the main type for the sub modes and returns its defined sub types, followed by its
     * undefined sub type last.
     */
    private List<Stype> getStypeListForChart() {
        List<Stype> stypes = new ArrayList<>();
        Mtype mtypeTmp = null;
        for (Mtype mtype : mtypes) {
            // The first branch takes the exact id when mtype is non-negative. The second branch
            // takes, for MTYPE_ALL, the undefined main type whose in/out flag matches isInOut.
            if ((this.mtype >= 0 && mtype.getId() == this.mtype) || (this.mtype == MTYPE_ALL && mtype.getUndef() && mtype.getIn() == isInOut)) {
                mtypeTmp = mtype;
                break;
            }
        }
        Stype stypeUnspecified = null;
        List<Stype> stypesTmp = DataAccess.selectStypeByMtypeId(mtypeTmp.getId());
        for (Stype stype : stypesTmp) {
            if (!stype.getUndef()) {
                stypes.add(stype);
            } else {
                stypeUnspecified = stype;
            }
        }
        // The undefined sub type is added after the loop, so it always comes last in bar order and
        // in the pie list before sorting.
        stypes.add(stypeUnspecified);
        return stypes;
    }

    /**
     * Matches records on their own stype id, unlike the main-type sum, which goes through the sub
     * type's main type.
     */
    private double getRecordsValSumByStypeId(long stypeId) {
        double res = 0;
        for (Record record : recordList) {
            if (record.getStypeId() != stypeId) {
                continue;
            }
            res += record.getVal();
        }
        return res;
    }

    /**
     * Groups recordList into interval buckets using the configured week start, and keeps the
     * bucket list for the X-axis formatter.
     */
    private List<BarEntry> getBarEntryListInterval() {
        List<BarEntry> res = new ArrayList<>();

        RecordSumInterval recordSumInterval = new RecordSumInterval(interval, recordList, DataAccess.getSettingWeekStart(getContext(),true));
        List<RecordSumIntervalBase.Entry> entryList = recordSumInterval.getResult();
        recordSumIntervalEntryList = entryList;

        // Empty buckets are skipped but x stays the bucket index i, so gaps remain and the
        // formatter's index lookup lines up. For example, buckets with values 5, 0 and 7 give bars
        // at x = 0 and x = 2.
        for (int i = 0; i < entryList.size(); i++) {
            RecordSumIntervalBase.Entry entry = entryList.get(i);
            if (entry.value == 0) {
                continue;
            }
            BarEntry barEntry = new BarEntry(i, (float) entry.value, entry);
            res.add(barEntry);
        }


        if (res.size() == 0) {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    /**
     * Builds the header in up to three parts: the income/expense side, with the main type or
     * interval on a second line where relevant; then the total; then, in pie modes only, the full
     * share.
     */
    private void setTvMainInfo() {
        String tmp = "";
        String inorout = isInOut ? getContext().getString(R.string.income) : getContext().getString(R.string.expense);
        switch (mode) {
            case MODE_MAIN:
                tmp += inorout;
                break;
            case MODE_SUB:
            case MODE_PIE_SUB:
                // MTYPE_ALL is labelled as the unspecified main type. When an id matches none of
                // the loaded types, only the income/expense line is missing and the total still
                // follows.
                if (mtype == MTYPE_ALL) {
                    tmp += inorout + "\n" + getContext().getString(R.string.main_type) + "：" + getContext().getString(R.string.unspecified);
                } else {
                    for (Mtype mtype : mtypes) {
                        if (mtype.getId() != this.mtype) {
                            continue;
                        }
                        String name = getContext().getString(R.string.main_type) + "：" + mtype.getName();
                        tmp += inorout + "\n" + name;
                        break;
                    }
                }
                break;
            case MODE_INTERVAL:
                tmp += inorout + "\n" + getContext().getString(R.string.interval) + "：" + getContext().getResources().getStringArray(R.array.ChartInterval)[interval];
                break;
            case MODE_PIE_MAIN:
                tmp += inorout;
                break;
        }
        // The newline is always added, so in modes that have no second header line the total still
        // starts on its own line.
        tmp += "\n";
        switch (mode) {
            case MODE_MAIN:
            case MODE_INTERVAL:
            case MODE_PIE_MAIN:
                tmp += getContext().getString(R.string.total) + "：" + PubTool.getMyDecimalFormats().df_4D_G.toStr(getTotalSumMain());
                break;
            case MODE_SUB:
            case MODE_PIE_SUB:
                double sum = getTotalSumSub();
                tmp += getContext().getString(R.string.total) + "：" + PubTool.getMyDecimalFormats().df_4D_G.toStr(sum);
                break;
        }

        switch (mode) {
            case MODE_MAIN:
            case MODE_INTERVAL:
            case MODE_SUB:
                break;
            case MODE_PIE_MAIN:
            case MODE_PIE_SUB:
                // The pie modes show 1.0 formatted as a percentage, which stands for the whole
                // pie.
                tmp += "(" + PubTool.getMyDecimalFormats().df_P_1D_G.toStr(1.0) + ")";
                break;
        }
        tvMainInfo.setText(tmp);
    }


    /**
     * Sum of every record in range, whatever its type. It is used for the main-mode totals and as
     * the pie denominator.
     */
    private double getTotalSumMain() {
        double sum = 0;
        for (Record record : recordList) {
            sum += record.getVal();
        }
        return sum;
    }

    /**
     * Sum of the records under the selected main type. For MTYPE_ALL it uses the main type of the
     * undefined sub type for the current side, which matches the type that getStypeListForChart
     * picks.
     */
    private double getTotalSumSub() {
        double sum = 0;
        long mtypeIdTmp = mtype;
        if (mtypeIdTmp == MTYPE_ALL) {
            mtypeIdTmp = DataAccess.selectUndef(isInOut).getMtypeId();
        }
        for (Record record : recordList) {
            if (mtypeIdTmp != record.getStype().getMtypeId()) {
                continue;
            }
            sum += record.getVal();
        }
        return sum;
    }

    /**
     * Returns 12 colours rotated so that the palette starts at index 2 and indices 0 and 1 come
     * last. Tool.getPieChartColors() must hold at least 12 entries.
     */
    private List<Integer> getPieChartAllColors() {
        List<Integer> res = new ArrayList<>();

        res.add(Tool.getPieChartColors()[2]);
        res.add(Tool.getPieChartColors()[3]);
        res.add(Tool.getPieChartColors()[4]);
        res.add(Tool.getPieChartColors()[5]);
        res.add(Tool.getPieChartColors()[6]);
        res.add(Tool.getPieChartColors()[7]);
        res.add(Tool.getPieChartColors()[8]);
        res.add(Tool.getPieChartColors()[9]);
        res.add(Tool.getPieChartColors()[10]);
        res.add(Tool.getPieChartColors()[11]);
        res.add(Tool.getPieChartColors()[0]);
        res.add(Tool.getPieChartColors()[1]);

        return res;
    }

    /**
     * Created by a field initializer, which runs after the super constructor, so getContext()
     * already returns a context when the formats are built.
     */
    private MySimpleDateFormat sdf = new MySimpleDateFormat();

    /**
     * Date formatters for the interval chart: formatX gives axis labels and formatY gives bar
     * value labels. Both switch on the current interval.
     */
    private class MySimpleDateFormat {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf_d = new SimpleDateFormat(getContext().getString(R.string.date_time_format_11));
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf_w = new SimpleDateFormat(getContext().getString(R.string.date_time_format_11));
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf_m = new SimpleDateFormat(getContext().getString(R.string.date_time_format_13));
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf_y = new SimpleDateFormat(getContext().getString(R.string.date_time_format_6));

        /**
         * Every interval from 0 to 4 uses the year-style format for axis labels; any other value
         * gives an empty string.
         */
        public String formatX(Date date) {
            switch (interval) {
                case 0://日
                case 1://週
                case 2://月
                case 3://季
                case 4://年
                    return sdf_y.format(date);
            }
            return "";
        }

        /**
         * Day and week use the same format string, and the week label is prefixed with "W" and the
         * week number under the configured week start.
         */
        public String formatY(Date date) {
            switch (interval) {
                case 0://日
                    return sdf_d.format(date);
                case 1://週
                    return "W" + PubTool.getWeekNum(date, DataAccess.getSettingWeekStart(getContext(),true)) + "," + sdf_w.format(date);
                case 2://月
                    return sdf_m.format(date);
                case 3://季
                    // Quarter number is the value at index 1 divided by 3 plus 1, so values 0 to 2
                    // give S1 and 3 to 5 give S2.
                    return "S" + (PubTool.getYearMonthDayUsePool(date)[1] / 3 + 1);
                case 4://年
                    return sdf_y.format(date);
            }
            return "";
        }
    }
}
