/*
 * Builds the budget view for one expense category: from a weekly or monthly setting it works out
 * the period containing now and the two before it, sums spending records into each, and formats
 * the text rows shown for them. The full constructor runs fixed steps in order: the three-period
 * list, then the longer list used for custom values, then loading through the two onNeedData
 * hooks, then the per-period totals. The hooks return empty lists here, and a subclass can
 * override them to supply stored custom values and records. A custom value applies to a period
 * only when its start and end milliseconds match exactly.
 */
package tw.com.galberia.mymoneylog.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.galberia.mymoneylog.R;
import tw.com.galberia.mymoneylog.model.dao.BudgetCustVal;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.MyDecimalFormats;
import tw.com.galberia.publib.PubTool;

public class MoneyBudget {

    private Context context = null;
    private Mtype mtype = null;
    private Stype stype = null;
    /**
     * Filled by fillData with records from the oldest period's start to the current period's end;
     * updateContentListEachs sums them per period.
     */
    private final List<Record> records = new ArrayList<>();
    /**
     * Keyed by "startMillis_endMillis", so a value for 1000..2000 is stored under "1000_2000"; a
     * later duplicate key replaces the earlier one.
     */
    private final Map<String, BudgetCustVal> budgetCustVals  = new HashMap<>();
    /**
     * All four settings use -1 for "not set", and getHasSetting checks all four.
     */
    private long budgetId = -1;
    private int settingType = -1;
    private int settingStart = -1;
    private double settingVal = -1;
    /**
     * One entry per element of dateStartEndList, in the same order, so index 0 is the current
     * period.
     */
    private ContentListEach[] contentListEachs = null;
    /**
     * Always three periods: index 0 contains now, index 1 is the one before it and index 2 the one
     * before that.
     */
    private DateStartEnd[] dateStartEndList = null;
    /**
     * Oldest first: the three periods reversed, then twelve more after the current one, fifteen in
     * all.
     */
    private DateStartEnd[] dateStartEndListForCustVal = null;

    /**
     * Leaves every setting at -1 and builds none of the lists, so getHasSetting is false and
     * getSettingTopString returns the not-set text before reading them; the row text methods need
     * the full constructor.
     */
    public MoneyBudget(Context context, Mtype inMtype, Stype inStype) {
        this.context = context;
        this.mtype = inMtype;
        this.stype = inStype;
    }
    public MoneyBudget(Context context, Mtype inMtype, Stype inStype
            , long budgetId, int settingType, int settingStart, double settingVal){
        this.context = context;
        this.mtype = inMtype;
        this.stype = inStype;
        this.budgetId = budgetId;
        this.settingType = settingType;
        this.settingStart = settingStart;
        this.settingVal = settingVal;
        // The order matters: the custom-value list reads dateStartEndList, fillData needs its
        // first and last entries, and the totals need the loaded records and custom values;
        // overridden hooks run inside this constructor, before any subclass field initialisers.
        updateDateStartEndList();
        updateDateStartEndListForCustVal();
        fillData();//放在updateDateStartEndList之後
        updateContentListEachs();//放在fillData之後
    }

    public Mtype getMtype() {
        return mtype;
    }

    public Stype getStype() {
        return stype;
    }

    public long getBudgetId() {
        return budgetId;
    }

    public int getSettingType() {
        return settingType;
    }

    public int getSettingStart() {
        return settingStart;
    }

    public double getSettingVal() {
        return settingVal;
    }

    /**
     * Reloads both caches through the hooks; the record query spans dateStartEndList[2] start
     * (oldest) to dateStartEndList[0] end (current), each passed through the PubTool pool helpers.
     */
    private void fillData() {
        budgetCustVals.clear();
        final List<BudgetCustVal> list_BudgetCustVal = this.onNeedDataBudgetCustVals();
        for (int i = 0; i < list_BudgetCustVal.size(); i++) {
            final BudgetCustVal each = list_BudgetCustVal.get(i);
            final String key = Long.toString(each.getTimeStart()) + "_" + Long.toString(each.getTimeEnd());
            this.budgetCustVals.put(key, each);
        }//for(int i...)
        records.clear();
        records.addAll(this.onNeedDataRecords(
                PubTool.getNoTimeUsePool(this.dateStartEndList[this.dateStartEndList.length - 1].getDateStart())
                , PubTool.getLastSecUsePool(this.dateStartEndList[0].getDateEnd())));
    }//private void fillData()
    /**
     * Builds the same "start_end" millisecond key that fillData uses; null means the period has no
     * custom value and callers fall back to settingVal.
     */
    private Double findBudgetCustVal(DateStartEnd inDateStartEnd) {
        final String key = Long.toString(inDateStartEnd.dateStart.getTime()) + "_" + Long.toString(inDateStartEnd.dateEnd.getTime());
        final BudgetCustVal budgetCustVal = budgetCustVals.get(key);
        if (budgetCustVal == null) {
            return null;
        } else {
            return budgetCustVal.getBudgetVal();
        }
    }
    /**
     * Default hooks return empty lists, so without an override there are no custom values and
     * every period total stays 0.
     */
    public List<BudgetCustVal> onNeedDataBudgetCustVals(){
        return new ArrayList<>();
    }
    public List<Record> onNeedDataRecords(Date inDateStart, Date inDateEnd){
        return new ArrayList<>();
    }

    /**
     * True only when all four settings differ from -1, so a budget value of exactly -1 also counts
     * as unset.
     */
    public boolean getHasSetting() {
        if (budgetId != -1 && settingType != -1 && settingStart != -1 && settingVal != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the category path, for example expense > main > sub; with no main type, or a main
     * type but no sub type, the "...(all)" suffix is appended instead; an undefined main type
     * gives just the expense text, and an undefined sub type adds nothing after the main name.
     */
    public String getItemName() {
        String ret = context.getString(R.string.expense);

        if (mtype != null) {
            if (mtype.getUndef() == false) {
                ret += " > " + mtype.getName();
                if (stype != null) {
                    if (stype.getUndef() == false) {
                        ret += " > " + stype.getName();
                    }
                } else {
                    ret += " ...(" + context.getString(R.string.all) + ")";
                }
            }
        } else {
            ret += " ...(" + context.getString(R.string.all) + ")";
        }

        return ret;
    }

    /**
     * The default budget value is appended only when no period has a custom value, so a setting of
     * 5000 with no custom values gives the monthly text plus "：" and 5000; setting types other
     * than 0 or 1 throw.
     */
    public String getSettingTopString() {
        if (this.getHasSetting() == false) {
            return context.getString(R.string.not_set);
        }
        String appendStr = "";
        if (this.getCurrentShowAllUseDefaultBudgetVal() == true) {
            appendStr = "：" + PubTool.getMyDecimalFormats().df_4D_G.toStr(settingVal);
        } else {
            appendStr = "";
        }
        if (settingType == 0) {//按周
            return context.getString(R.string.every_week) + appendStr;
        } else if (settingType == 1) {//按月
            return context.getString(R.string.every_month) + appendStr;
        } else {
            throw new RuntimeException("no such case");
        }
    }

    /**
     * Returns the date range, then in parentheses the budget and the current-period marker when
     * either exists, joined by "，" only when both do; with no custom value anywhere the budget is
     * left out here because the header already shows it.
     */
    public String getContentRowDescText(int position) {
        final ContentListEach contentListEach = contentListEachs[position];
        final Double estimatedVal = contentListEach.getCustBudgetVal();
        final boolean isShowAllUseDefaultBudgetVal = this.getCurrentShowAllUseDefaultBudgetVal();
        String dateRangeStr = PubTool.getDateTimeString(context, contentListEach.getDateStartEnd().getDateStart(), 3)
                + "~" + PubTool.getDateTimeString(context, contentListEach.getDateStartEnd().getDateEnd(), 3);
        long nowTime = System.currentTimeMillis();
        String estimatedValStr = "";
        String currentRangeStr = "";

        // A period without its own value shows settingVal only when some other period has a custom
        // value.
        if (estimatedVal == null) {
            if (isShowAllUseDefaultBudgetVal == true) {
                estimatedValStr = "";
            } else {
                estimatedValStr = PubTool.getMyDecimalFormats().df_4D_G.toStr(this.settingVal);
            }
        } else {
            estimatedValStr = PubTool.getMyDecimalFormats().df_4D_G.toStr(estimatedVal);
        }

        // Both ends are inclusive, so a time equal to the period's last millisecond is still the
        // current period.
        if (contentListEach.getDateStartEnd().getDateStart().getTime() <= nowTime && nowTime <= contentListEach.getDateStartEnd().getDateEnd().getTime()) {
            currentRangeStr = context.getString(R.string.current_period);
        } else {
            currentRangeStr = "";
        }
        boolean isShowDetail = false;
        if ((estimatedValStr.length() + currentRangeStr.length()) > 0) {
            isShowDetail = true;
        }
        boolean isAddPointSymbol = false;
        if (estimatedValStr.length() > 0 && currentRangeStr.length() > 0) {
            isAddPointSymbol = true;
        }
        if (isShowDetail == true) {
            return dateRangeStr
                    + "\n(" + estimatedValStr
                    + (isAddPointSymbol ? "，" : "")
                    + currentRangeStr + ")";
        } else {
            return dateRangeStr;
        }
    }
    /**
     * Config value 0 selects remaining mode: with a budget of 1000 and spending of 250 the row
     * shows 750 and a 75% share, otherwise 250 and 25%; a budget of 0 or less gives no percentage.
     */
    public String getContentRowValsText(int position) {
        final ContentListEach contentListEach = contentListEachs[position];
        // Falls back to the setting value when the period has no custom value.
        final double estimatedVal = contentListEach.custBudgetVal != null
                ? contentListEach.custBudgetVal : settingVal;
        final boolean isShowRemainMode = DataAccess.getConfig_BUDGET_SHOW_MODE(context) == 0;
        MyDecimalFormats myDecimalFormats = PubTool.getMyDecimalFormats();
        String valStr = myDecimalFormats.df_4D_G.toStr(
                isShowRemainMode ? (estimatedVal - contentListEach.amount) : contentListEach.amount);
        String valDescStr = "";
        if (estimatedVal > 0) {
            double rate = isShowRemainMode ? ((estimatedVal - contentListEach.amount) / estimatedVal) : contentListEach.amount / estimatedVal;
            double roundValue = myDecimalFormats.df_P_1D_G.round(rate);
            valDescStr = myDecimalFormats.df_P_1D_G.toStr(rate);
            // When the rate rounds to exactly 1 or 0 but is not exactly that value, a bound such
            // as "> " or "< " is shown instead, so a nearly full or nearly empty budget is never
            // displayed as a round 100% or 0%.
            if (roundValue == 1 && rate > 1) {
                valDescStr = "> " + myDecimalFormats.df_P_1D_G.toStr(1.0);
            } else if (roundValue == 1 && rate < 1) {
                valDescStr = "> " + myDecimalFormats.df_P_1D_G.toStr(1 - myDecimalFormats.df_P_1D_G.getMinDiffVal());
            } else if (roundValue == 0 && rate > 0) {
                valDescStr = "< " + myDecimalFormats.df_P_1D_G.toStr(myDecimalFormats.df_P_1D_G.getMinDiffVal());
            } else if (roundValue == 0 && rate < 0) {
                valDescStr = "< " + myDecimalFormats.df_P_1D_G.toStr(0.0);
            }
        }
        return valStr + (valDescStr.length() != 0 ? " (" + valDescStr + ")" : "");
    }

    public DateStartEnd[] getDateStartEndListForCustVal() {
        return dateStartEndListForCustVal;
    }

    /**
     * True when no period has a custom value; needs contentListEachs, so it runs only after the
     * full constructor.
     */
    private boolean getCurrentShowAllUseDefaultBudgetVal() {
        boolean isAllUseDefaultVal = true;
        for (int i = 0; i < contentListEachs.length; i++) {
            if (contentListEachs[i].custBudgetVal != null) {
                isAllUseDefaultVal = false;
                break;
            }
        }
        return isAllUseDefaultVal;
    }
    /**
     * Finds the window containing now, then fills index 0 with it and indexes 1 and 2 by stepping
     * back one and two periods.
     */
    private void updateDateStartEndList() {
        DateStartEnd[] weekDateList = new DateStartEnd[]{
                new DateStartEnd()
                , new DateStartEnd()
                , new DateStartEnd()};
        final Date nowDate = new Date();
        if (settingType == 0) { //按周
            int nowWeekSetStart = this.settingStart;
            // A start of 7 takes the offset from the app's week-start setting, mapping 1 to 6, 2
            // to 0 and 3 to 1; any other value throws.
            if (nowWeekSetStart == 7) {//依每週起始日設定決定位移
                int weekStartSetVal = DataAccess.getSettingWeekStart(context, true);
                if (weekStartSetVal == 1) {
                    nowWeekSetStart = 6;
                } else if (weekStartSetVal == 2) {
                    nowWeekSetStart = 0;
                } else if (weekStartSetVal == 3) {
                    nowWeekSetStart = 1;
                } else {
                    throw new RuntimeException("no such case");
                }
            }//if (nowWeekSetStart == 7)
            // The window is this week's Sunday-to-Saturday span shifted forward by the offset in
            // days.
            Date weekStart = PubTool.addDaysUsePool(PubTool.getThisWeekSunUsePool(0), nowWeekSetStart);
            Date weekEnd = PubTool.addDaysUsePool(PubTool.getThisWeekSatEndSecUsePool(0), nowWeekSetStart);
            // If now is outside, the window moves back one week; if it is still outside, the next
            // step moves it forward two, which is one week after the first try.
            if (PubTool.isBetweenDays(nowDate, weekStart, weekEnd) == false) {
                weekStart = PubTool.addDaysUsePool(weekStart, -7);
                weekEnd = PubTool.addDaysUsePool(weekEnd, -7);
            }
            if (PubTool.isBetweenDays(nowDate, weekStart, weekEnd) == false) {
                weekStart = PubTool.addDaysUsePool(weekStart, 7 * 2);
                weekEnd = PubTool.addDaysUsePool(weekEnd, 7 * 2);
            }
            weekDateList[0].dateStart = weekStart;
            weekDateList[0].dateEnd = weekEnd;
            weekDateList[1].dateStart = PubTool.addDaysUsePool(weekStart, -7);
            weekDateList[1].dateEnd = PubTool.addDaysUsePool(weekEnd, -7);
            weekDateList[2].dateStart = PubTool.addDaysUsePool(weekStart, -7 * 2);
            weekDateList[2].dateEnd = PubTool.addDaysUsePool(weekEnd, -7 * 2);
        } else if (settingType == 1) { //按月
            // settingStart 0 uses calendar months; any other value shifts this month's start and
            // end by that many days and searches back or forward one month the same way as the
            // weekly case.
            if (settingStart == 0) {//首選為每個自然月
                weekDateList[0].dateStart = PubTool.getMonthStartUsePool(0);
                weekDateList[0].dateEnd = PubTool.getMonthEndSecUsePool(0);
                weekDateList[1].dateStart = PubTool.getMonthStartUsePool(-1);
                weekDateList[1].dateEnd = PubTool.getMonthEndSecUsePool(-1);
                weekDateList[2].dateStart = PubTool.getMonthStartUsePool(-2);
                weekDateList[2].dateEnd = PubTool.getMonthEndSecUsePool(-2);
            } else {//首選為自訂每個月
                Date dateStart = PubTool.addDaysUsePool(PubTool.getMonthStartUsePool(0), settingStart);
                Date dateEnd = PubTool.addDaysUsePool(PubTool.getMonthEndSecUsePool(0), settingStart);
                if (PubTool.isBetweenDays(nowDate, dateStart, dateEnd) == false) {
                    dateStart = PubTool.addMonthsUsePool(dateStart, -1);
                    dateEnd = PubTool.addMonthsUsePool(dateEnd, -1);
                }
                if (PubTool.isBetweenDays(nowDate, dateStart, dateEnd) == false) {
                    dateStart = PubTool.addMonthsUsePool(dateStart, 1 * 2);
                    dateEnd = PubTool.addMonthsUsePool(dateEnd, 1 * 2);
                }
                weekDateList[0].dateStart = dateStart;
                weekDateList[0].dateEnd = dateEnd;
                weekDateList[1].dateStart = PubTool.addMonthsUsePool(dateStart, -1);
                weekDateList[1].dateEnd = PubTool.addMonthsUsePool(dateEnd, -1);
                weekDateList[2].dateStart = PubTool.addMonthsUsePool(dateStart, -1 * 2);
                weekDateList[2].dateEnd = PubTool.addMonthsUsePool(dateEnd, -1 * 2);
            }//if (settingStart == 0) ... else
        } else {
            throw new RuntimeException("no such case!");
        }
        this.dateStartEndList = weekDateList;
    }//private void updateDateStartEndList()
    /**
     * Builds the totals in a local array and assigns it at the end, so contentListEachs is
     * replaced whole.
     */
    private void updateContentListEachs() {
        final ContentListEach[] writeContentListEachs = new ContentListEach[this.dateStartEndList.length];
        for (int i = 0; i < writeContentListEachs.length; i++) {
            writeContentListEachs[i] = new ContentListEach();
            writeContentListEachs[i].dateStartEnd = this.dateStartEndList[i];
        }//for(int i...)
        // Each record is added to every period whose inclusive range holds its time, and records
        // outside all three ranges are ignored.
        for (int i = 0; i < records.size(); i++) {
            final Record record = records.get(i);
            for (int j = 0; j < this.dateStartEndList.length; j++) {
                final DateStartEnd dateStartEnd = this.dateStartEndList[j];
                if (dateStartEnd.dateStart.getTime() <= record.getTime() && record.getTime() <= dateStartEnd.dateEnd.getTime()) {
                    writeContentListEachs[j].amount += record.getVal();
                }
            }//for(int j...)
        }//for(int i...)
        for (int i = 0; i < this.dateStartEndList.length; i++) {
            DateStartEnd dateStartEnd = this.dateStartEndList[i];
            writeContentListEachs[i].custBudgetVal = this.findBudgetCustVal(dateStartEnd);
        }
        contentListEachs = writeContentListEachs;
    }//private void updateContentListEachs()
    /**
     * Reverses the three periods to oldest first and appends twelve that follow the current
     * period, so month M gives M-2 through M+12.
     */
    private void updateDateStartEndListForCustVal() {
        final List<DateStartEnd> r = new ArrayList<>();
        for (int i = this.dateStartEndList.length - 1; i >= 0; i--) {
            r.add(this.dateStartEndList[i]);
        }
        Date lastDateStart = r.get(r.size() - 1).dateStart;
        Date lastDateEnd = r.get(r.size() - 1).dateEnd;
        for (int i = 0; i < 12; i++) {
            if (settingType == 0) { //按周
                r.add(new DateStartEnd(PubTool.addDaysUsePool(lastDateStart, 7 * (i + 1)), PubTool.addDaysUsePool(lastDateEnd, 7 * (i + 1))));
            } else if (settingType == 1) { //按月
                DateStartEnd dateStartEnd = new DateStartEnd();
                // For calendar months the end is recomputed from the new start because month
                // lengths differ; for a custom start both ends shift by whole months.
                if (settingStart == 0) {//首選為每個自然月
                    dateStartEnd.dateStart = PubTool.addMonthsUsePool(lastDateStart, 1 * (i + 1));
                    dateStartEnd.dateEnd = PubTool.getMonthEndSecUsePool(dateStartEnd.dateStart, 0);
                } else {//首選為自訂每個月
                    dateStartEnd.dateStart = PubTool.addMonthsUsePool(lastDateStart, 1 * (i + 1));
                    dateStartEnd.dateEnd = PubTool.addMonthsUsePool(lastDateEnd, 1 * (i + 1));
                }
                r.add(dateStartEnd);
            }//if
        }//for(int i...)
        dateStartEndListForCustVal = r.toArray(new DateStartEnd[]{});
    }//private void updateDateStartEndListForCustVal()

    /**
     * Totals for one period; the outer class writes its fields directly, and a null custBudgetVal
     * means settingVal applies.
     */
    public class ContentListEach {
        private DateStartEnd dateStartEnd = new DateStartEnd();
        private double amount = 0;
        private Double custBudgetVal = null;

        public DateStartEnd getDateStartEnd() {
            return dateStartEnd;
        }

        public double getAmount() {
            return amount;
        }

        public Double getCustBudgetVal() {
            return custBudgetVal;
        }
    }
    /**
     * A period whose ends both count as inside it; the no-argument form starts both ends at its
     * creation time until they are set.
     */
    public class DateStartEnd {
        private Date dateStart = new Date();
        private Date dateEnd = new Date();

        public DateStartEnd() {
        }

        public DateStartEnd(Date inDateStart, Date inDateEnd) {
            dateStart = inDateStart;
            dateEnd = inDateEnd;
        }

        public Date getDateStart() {
            return dateStart;
        }

        public Date getDateEnd() {
            return dateEnd;
        }
    }
}
