/*
 * Exports the income and expense records of a chosen date range as events in a device calendar, on
 * top of a base sync screen that owns the calendar choice, the auto-sync setting and progress
 * reporting. execSync first fetches the existing events of that range matching CAL_PREFIX and
 * deletes them, reporting progress from 0 to 20. It then reads the records of the same range and
 * adds one event per record, reporting progress from 20 to 100. The stop flag is polled between
 * steps and after each event, so a stop can leave the calendar partly updated. The static
 * addCalEventsFromRecord lets other code add one record's event with any Context.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;

import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.ActivitySyncToGoogleCal;
import tw.com.galberia.publib.CalendarTool;
import tw.com.galberia.publib.MyCalEvent;
import tw.com.galberia.publib.PubTool;

/**
 * 將指定期間內的收支記錄匯至 GoogleCalendar
 */
public class ActivitySyncToGCalMyMoneyLog extends ActivitySyncToGoogleCal {

    /**
     * Starts the title of every event written here and is passed as the filter when old events are
     * fetched, so a rerun looks for its earlier events by this mark.
     */
    public static final String  CAL_PREFIX          = "MyMoneyLog:";

    @Override
    protected long getNoAdDeadline(){
        return DataAccess.getNoAdDeadline(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String getMenuHelpInfo(){
        super.getMenuHelpInfo();
        // The help string carries a ### placeholder that is replaced by the prefix; the base class
        // result is not used.
        return getString(R.string.my_moneylog_help_info_1).replace("###", CAL_PREFIX);
    }

    @Override
    protected long getCalendarID(){
        return DataAccess.getConfig_SYNC_TO_CAL_ID(this);
    }

    @Override
    protected void saveCalendarID( long calID ){
        super.saveCalendarID(calID);
        // Persisted after the base class is told, so getCalendarID returns this id on later
        // visits.
        DataAccess.putConfig_SYNC_TO_CAL_ID(this, calID);
    }

    @Override
    protected boolean getAutoSyncCalendar(){
        return DataAccess.getConfig_AUTO_SYNC_TO_CAL(this);
    }

    @Override
    protected void saveAutoSyncCalendar( boolean autoSync ){
        super.saveAutoSyncCalendar(autoSync);
        DataAccess.putConfig_AUTO_SYNC_TO_CAL(this, autoSync);
    }

    @Override
    protected void execSync( Date dtBeg, Date dtEnd, long calID, PubTool.IMyOInterface<Boolean> checkForceToStopWorkFlag, PubTool.IMyIInterface<Integer> updateProgress ){
        super.execSync(dtBeg, dtEnd, calID, checkForceToStopWorkFlag, updateProgress);

        if( checkForceToStopWorkFlag.runAndReturn() ){
            return;
        }

        final int progressBefore  = 0;
        final int progressAfter   = 20;
        List<MyCalEvent> listOld  = CalendarTool.getAllOriCalEvents(this, calID, dtBeg, dtEnd, CAL_PREFIX);

        if( checkForceToStopWorkFlag.runAndReturn() ){
            return;
        }

        deleteCalEvents(listOld, checkForceToStopWorkFlag, updateProgress, progressBefore, progressAfter);
        if( checkForceToStopWorkFlag.runAndReturn() ){
            return;
        }

        List<Record> listRecord = DataAccess.selectRecord(-1, -1L, -1L, dtBeg, dtEnd, null);

        if( checkForceToStopWorkFlag.runAndReturn() ){
            return;
        }

        addCalEventsFromRecordList(calID, listRecord, checkForceToStopWorkFlag, updateProgress, progressAfter, 100);
    }

    private void deleteCalEvents( List<MyCalEvent> listOld, PubTool.IMyOInterface<Boolean> checkForceToStopWorkFlag, PubTool.IMyIInterface<Integer> updateProgress, int progressBefore, int progressAfter ){
        for( MyCalEvent event : listOld ){
            CalendarTool.deleteCalEvents(this, event.getEventID());

            // Maps the item position into the given progress band: with 4 events in the band 0 to
            // 20, the third (index 2) gives 0 + 20 × 3/4 = 15, and the last reaches 20; an empty
            // list reports nothing.
            double progress = progressBefore + (progressAfter - progressBefore) * ( ( listOld.indexOf(event) + 1 ) / (double)listOld.size() );
            updateProgress.runNoReturn((int)progress);

            if( checkForceToStopWorkFlag.runAndReturn() ){
                return;
            }
        }
    }

    private void addCalEventsFromRecordList( long calID, List<Record> listRecord, PubTool.IMyOInterface<Boolean> checkForceToStopWorkFlag, PubTool.IMyIInterface<Integer> updateProgress, int progressBefore, int progressAfter ){
        // Read once before the loop and passed to every record.
        boolean isMoneyAccountEnable = DataAccess.getDbConfig_ENABLE_MONEY_AC();

        for( Record record : listRecord ){
            addCalEventsFromRecord(calID, record, isMoneyAccountEnable);

            // Same mapping over the band 20 to 100: with 5 records, the second gives 20 + 80 × 2/5
            // = 52.
            double progress = progressBefore + (progressAfter - progressBefore) * ( ( listRecord.indexOf(record) + 1 ) / (double)listRecord.size() );
            updateProgress.runNoReturn((int)progress);

            if( checkForceToStopWorkFlag.runAndReturn() ){
                return;
            }
        }
    }

    public void addCalEventsFromRecord( long calID, Record record, boolean isMoneyAccountEnable ){
        addCalEventsFromRecord(this, calID, record, isMoneyAccountEnable);
    }

    public static void addCalEventsFromRecord( Context ctx, long calID, Record record, boolean isMoneyAccountEnable ){
        Date dtBeg = new Date(record.getTime());
        // Each event starts at the record's time and lasts one minute (60,000 ms).
        Date dtEnd = new Date(dtBeg.getTime() + 60 * 1000);

        String inOut    = ctx.getString(record.getStype().getMtype().getIn() ? R.string.income : R.string.expense);
        // An undefined main or sub type adds nothing, a defined one adds ">" and its name, so a
        // title reads as prefix, income or expense, then ">main>sub".
        String mTypeN   = record.getStype().getMtype().getUndef() ? "" : ( ">" + record.getStype().getMtype().getName() );

        String sTypeN   = (record.getStype().getUndef() ? "" : (">" + record.getStype().getName()));
        // The account name is appended in 【】 only when accounts are enabled, the record has one
        // (id not -1) and it loads as non-null.
        if( isMoneyAccountEnable && (record.getMoneyAcId() != -1) ){
            MoneyAc moneyAc = record.getMoneyAc();
            sTypeN = moneyAc != null ? ( sTypeN + "【" + moneyAc.getName() + "】" ) : sTypeN;
        }

        // The title ends with a full-width dash and the value formatted by df_4D_G; the record
        // note becomes the event text.
        CalendarTool.addCalEvents(
                ctx, calID, dtBeg, dtEnd,
                ActivitySyncToGCalMyMoneyLog.CAL_PREFIX + inOut + mTypeN + sTypeN + "－" + PubTool.getMyDecimalFormats().df_4D_G.toStr(record.getVal()),
                record.getNote(), false
        );
    }
}
