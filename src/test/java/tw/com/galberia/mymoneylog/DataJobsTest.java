/*
 * Works on the app's data layer directly through DataAccess, the budget and account views and
 * Tool, on the database that the @Before start creates with its sample data. Most tests add their
 * own types and records at T, a time in 2001 far from the sample dates, and then read them back
 * through the selection methods. Deletes and updates are checked after
 * App.getApp().reSetDaoSession(), which drops the session so that reads come from the file. The
 * budget and auto-add tests build their dates from today's local midnight with Calendar, so the
 * expected counts hold on any run day. The helpers at the end turn query results into short
 * strings, such as concatenated notes, that each test compares.
 */
package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.MoneyBudget;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.CycleRecord;
import tw.com.galberia.mymoneylog.model.dao.DaoSession;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.RecordPic;
import tw.com.galberia.mymoneylog.model.dao.RecordSmallPic;
import tw.com.galberia.mymoneylog.model.dao.Stype;

/** The data layer, through DataAccess, MoneyBudget, the account details and Tool, on the database App made. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Milliseconds in an hour and a day.
     */
    private static final long H = 3600_000L, D = 24 * H;
    /**
     * Calendar months count from 0, so this is 10 March 2001 at 12:00 local time.
     */
    private static final long T = at(2001, 2, 10, 12); // far from the sample data's dates
    /**
     * Needed for the settings call and for opening the budget page.
     */
    private ActivityMultiPage activity;

    @Before
    public void start() throws Exception {
        activity = AsUser.start();
    }

    @Test
    public void newDatabaseHoldsUndefinedTypesAndSampleDataOnce() {
        // The counts are kept so the re-open below can show that nothing is inserted twice.
        String counts = counts();
        // 4 income + 6 expense sample types and the two undefined ones, each with its undefined
        // sub type, 9 sample sub types, 9 records, 4 accounts, one overall budget
        assertEquals("mtypes 12 stypes 21 records 9 accounts 4 budgets 1", counts);
        for (boolean in : new boolean[]{true, false}) {
            Stype undef = DataAccess.selectUndef(in); // throws unless exactly one per side
            // Each side's undefined sub type hangs off an undefined main type of that side, and
            // that main type has no other sub type.
            assertTrue(undef.getMtype().getUndef());
            assertEquals(in, undef.getMtype().getIn());
            assertEquals(1, DataAccess.selectStypeByMtypeId(undef.getMtypeId()).size());
        }
        // The overall budget, with -1 as both the main and the sub type, is 20,000.
        assertEquals(20000, DataAccess.selectBudget(-1, -1).getBudgetVal(), 0);

        App.getApp().reSetDaoSession(); // what a second start does on the same file
        assertEquals(counts, counts());
    }

    @Test
    public void recordsSelectByRangeInOutTypeAndAccount() {
        // Adds an expense main type "T" and returns its undefined sub type; m is the new main
        // type's id.
        Stype undef = DataAccess.insertDefMtypeAndRefUndefStype(false, "T", -1);
        long m = undef.getMtypeId();
        long s = DataAccess.insertStype(m, "S", -1).getId();
        long cash = DataAccess.selectMoneyAc().get(0).getId();
        long bank = DataAccess.selectMoneyAc().get(1).getId();
        // c is income in cash at T+2h, b is in T's undefined sub type in bank at T+1h, and a is in
        // sub type S in cash at T. Results come back in time order, so the notes read "abc".
        DataAccess.insertRecord(30, "c", T + 2 * H, -1, DataAccess.selectUndef(true).getId(), cash);
        DataAccess.insertRecord(20, "b", T + H, -1, undef.getId(), bank);
        DataAccess.insertRecord(10, "a", T, -1, s, cash);

        assertEquals("abc", notes(-1, -1, -1, T, T + 2 * H, null)); // by time, both ends inclusive
        // Moving each end by 1 ms inward leaves out a and c.
        assertEquals("b", notes(-1, -1, -1, T + 1, T + 2 * H - 1, null));
        // in 0 selects expense and in 1 selects income; -1 for in, mtype or stype means no filter,
        // and a null account means any account.
        assertEquals("ab", notes(0, -1, -1, T, T + 2 * H, null));
        assertEquals("c", notes(1, -1, -1, T, T + 2 * H, null));
        assertEquals("ab", notes(-1, m, -1, T, T + 2 * H, null));
        assertEquals("", notes(1, m, -1, T, T + 2 * H, null));
        assertEquals("a", notes(-1, -1, s, T, T + 2 * H, null));
        assertEquals("ac", notes(-1, -1, -1, T, T + 2 * H, cash));
    }

    @Test
    public void recordUpdateAndDeleteWithPictures() {
        long s = DataAccess.selectUndef(false).getId();
        Record r = DataAccess.insertRecord(10, "x", T, -1, s, -1);
        addPictures(r.getId());
        r.setVal(99);
        r.setNote("y");
        r.setTime(T + D);
        DataAccess.updateRecord(r);

        App.getApp().reSetDaoSession(); // read back from the file, not from the session's cache
        // After the update no record remains at T, and the record is found at T + D.
        assertEquals("", notes(-1, -1, -1, T, T, null));
        assertEquals("y", notes(-1, -1, -1, T + D, T + D, null));
        Record back = DataAccess.selectRecord(r.getId());
        assertEquals(99, back.getVal(), 0);

        // Deleting the record also deletes its full and small pictures.
        DataAccess.deleteRecord(back);
        assertNull(DataAccess.selectRecord(r.getId()));
        assertEquals(0, pictures(r.getId()));
    }

    @Test
    public void deletingTypesRemovesTheirRecordsRecurringRecordsBudgetsAndPictures() {
        Stype undef = DataAccess.insertDefMtypeAndRefUndefStype(false, "T", -1);
        long m = undef.getMtypeId();
        long s = DataAccess.insertStype(m, "S", -1).getId();
        long rs = DataAccess.insertRecord(1, "s", T, -1, s, -1).getId();
        long ru = DataAccess.insertRecord(2, "u", T, -1, undef.getId(), -1).getId();
        long other = DataAccess.insertRecord(3, "o", T, -1, DataAccess.selectUndef(false).getId(), -1).getId();
        addPictures(rs);
        addPictures(ru);
        DataAccess.insertCycleRecord(1, "cs", -1, s, 0, 0, 0, Long.MAX_VALUE, -1);
        DataAccess.insertCycleRecord(2, "cu", -1, undef.getId(), 0, 0, 0, Long.MAX_VALUE, -1);
        long bs = DataAccess.deleteThenInsertBudget(m, s, 1, 0, 100).getId();
        long bm = DataAccess.deleteThenInsertBudget(m, -1, 1, 0, 100).getId();
        DataAccess.insertBudgetCustVal(bs, 0, 1, 50);
        DataAccess.insertBudgetCustVal(bm, 0, 1, 50);

        // Deleting S removes its record, its pictures, its recurring record "cs", its budget and
        // that budget's custom values, while T's own parts stay.
        DataAccess.deleteStype(s);
        assertFalse(DataAccess.selectStypeExist(s));
        assertNull(DataAccess.selectRecord(rs));
        assertEquals(0, pictures(rs));
        assertEquals("cu", cycleNotes());
        assertNull(DataAccess.selectBudget(m, s));
        assertTrue(DataAccess.selectBudgetCustVal(bs).isEmpty());
        assertEquals(2, pictures(ru)); // the main type's other parts stay
        assertEquals(1, DataAccess.selectBudgetCustVal(bm).size());

        // Deleting the main type removes its undefined sub type and all the parts hanging off it;
        // the record of the built-in undefined type survives.
        DataAccess.deleteMtype(m);
        assertFalse(DataAccess.selectStypeExist(undef.getId()));
        assertFalse(DataAccess.selectMtype(false).stream().anyMatch(x -> x.getId() == m));
        assertNull(DataAccess.selectRecord(ru));
        assertEquals(0, pictures(ru));
        assertEquals("", cycleNotes());
        assertNull(DataAccess.selectBudget(m, -1));
        assertTrue(DataAccess.selectBudgetCustVal(bm).isEmpty());
        assertEquals("o", DataAccess.selectRecord(other).getNote());
    }

    @Test
    public void budgetsPerPeriodWithCustomValues() throws Exception {
        // weekly, the week starting on the setting's day (3 = Monday)
        DataAccess.setSettingWeekStart(activity, 3);
        Stype w = DataAccess.insertDefMtypeAndRefUndefStype(false, "W", -1);
        // A weekly budget of 1,000 for main type W.
        long bw = DataAccess.deleteThenInsertBudget(w.getMtypeId(), -1, 0, 7, 1000).getId();
        Calendar c = today();
        // Steps back to the latest Monday: on a Wednesday (DAY_OF_WEEK 4) this is (4 - 2 + 7) % 7
        // = 2 days, and on a Sunday (1) it is 6.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7));
        long week = c.getTimeInMillis();
        c.add(Calendar.DATE, -7);
        long week1 = c.getTimeInMillis();
        c.add(Calendar.DATE, -7);
        DataAccess.insertRecord(100, "", week, -1, w.getId(), -1);      // first instant: current
        DataAccess.insertRecord(20, "", week - 1, -1, w.getId(), -1);   // last instant of the one before
        DataAccess.insertRecord(7, "", week1 - 1, -1, w.getId(), -1);   // two before
        DataAccess.insertRecord(5000, "", c.getTimeInMillis() - 1, -1, w.getId(), -1); // in no period
        // This custom value replaces 1,000 for last week only.
        DataAccess.insertBudgetCustVal(bw, week1, week - 1, 500);       // last week's own value

        // monthly from the 5th (start 4 days after the 1st)
        Stype mo = DataAccess.insertDefMtypeAndRefUndefStype(false, "M", -1);
        DataAccess.deleteThenInsertBudget(mo.getMtypeId(), -1, 1, 4, 300);
        c = today();
        // Before the 5th, the current period began on the 5th of the previous month.
        if (c.get(Calendar.DAY_OF_MONTH) < 5) c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 5);
        long month = c.getTimeInMillis();
        DataAccess.insertRecord(30, "", month, -1, mo.getId(), -1);
        DataAccess.insertRecord(60, "", month - 1, -1, mo.getId(), -1);

        List<MoneyBudget> budgets = ((MyViewBudget) AsUser.page(activity, 6)).listMoneyBudget;
        // Remaining budget per period: 1,000 - 100 = 900 (90%), 500 - 20 = 480 (96%), 1,000 - 7 =
        // 993 (99.3%); the 5,000 record falls in no listed period.
        assertEquals("900 (90%) | 480 (96%) | 993 (99.3%)", rows(budgets, w.getMtypeId()));
        // 300 - 30 = 270 (90%), 300 - 60 = 240 (80%), and nothing spent two periods back leaves
        // 300 (100%).
        assertEquals("270 (90%) | 240 (80%) | 300 (100%)", rows(budgets, mo.getMtypeId()));
    }

    @Test
    public void accountBalanceWithCorrectionsAndTransfers() {
        // Ten days before today's local midnight, the starting time of both accounts.
        long start = today().getTimeInMillis() - 10 * D;
        MoneyAc a = DataAccess.insertMoneyAc("A", -1, start, 1000);
        MoneyAc b = DataAccess.insertMoneyAc("B", -1, start, 0);
        long in = DataAccess.selectUndef(true).getId(), out = DataAccess.selectUndef(false).getId();
        DataAccess.insertRecord(200, "", start + H, -1, in, a.getId());
        DataAccess.insertRecord(50, "", start + 2 * H, -1, out, a.getId());
        DataAccess.insertMoneyAcRecord(a.getId(), start + 3 * H, -30, "correction");
        // a transfer of 100 from A to B, as DialogEditAcRecordTrans saves it
        DataAccess.insertMoneyAcRecord(a.getId(), start + 4 * H, -100, "");
        DataAccess.insertMoneyAcRecord(b.getId(), start + 4 * H, 100, "");
        DataAccess.insertRecord(7, "", start - 1, -1, out, a.getId());              // before the account starts
        DataAccess.insertRecord(7, "", start + 11 * D, -1, out, a.getId());         // tomorrow
        DataAccess.insertRecord(7, "", start + H, -1, out, b.getId());              // B's own

        List<AdapterMoneyAc.ShowDetailItem> details = MyViewMoneyAc.getListShowDetailItem(a);
        // Of A's seven items, the record before its start and the one after today are left out,
        // which leaves 4.
        assertEquals(4, details.size());
        // A runs 1,000 + 200 = 1,200, - 50 = 1,150, - 30 = 1,120, - 100 = 1,020; index 0 is the
        // transfer and index 2 is the 50 expense.
        assertEquals(1020, details.get(0).getBalance(-1), 0); // newest first
        assertEquals(1150, details.get(2).getBalance(-1), 0);
        // B: 0 + 100 - 7 = 93, and the transfer is its newest item.
        assertEquals(93, MyViewMoneyAc.getListShowDetailItem(b).get(0).getBalance(-1), 0);
    }

    @Test
    public void autoAddAddsEachDueOccurrenceOnce() {
        long s = DataAccess.selectUndef(false).getId();
        long cash = DataAccess.selectMoneyAc().get(0).getId();
        // Long.MAX_VALUE as the deadline means no deadline for these recurring records.
        long now = System.currentTimeMillis(), none = Long.MAX_VALUE;
        // every day, half a day away from now's time of day, last checked 3 days ago
        cycle("day", 0, 0, timeOfDay(now + 12 * H), now - 3 * D, none, s, cash);
        // every week, on the weekday and time of 3.5 days ago, last checked 3 weeks ago
        Calendar w = Calendar.getInstance();
        // 84 hours is 3.5 days back; its weekday, counted with Sunday as 0, is passed as the week
        // mode's day.
        w.setTimeInMillis(now - 84 * H);
        cycle("week", 1, w.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, timeOfDay(w.getTimeInMillis()), now - 21 * D, none, s, cash);
        // every month at noon, on a day away from today, last checked 3 months ago
        Calendar m = Calendar.getInstance();
        m.add(Calendar.MONTH, -3);
        // Day 19 or 4 keeps the monthly day away from today, so the count of monthly occurrences
        // since the check is 3.
        cycle("month", 2, today().get(Calendar.DAY_OF_MONTH) < 15 ? 19 : 4, 12 * H, m.getTimeInMillis(), none, s, cash);
        // the last day of each month at noon, from the 15th three months ago, deadline the 1st of last month
        Calendar l = today();
        // With today in June, the deadline is 1 May and the start is 15 March, so the month-end
        // occurrences are 31 March and 30 April; 31 May is past the deadline, which gives the 2
        // checked below.
        l.set(Calendar.DAY_OF_MONTH, 1);
        l.add(Calendar.MONTH, -1);
        long deadline = l.getTimeInMillis();
        l.add(Calendar.MONTH, -2);
        l.set(Calendar.DAY_OF_MONTH, 15);
        cycle("last", 3, 0, 12 * H, l.getTimeInMillis(), deadline, s, cash);

        Tool.execAutoAddWork(false);
        List<Record> day = added("day");
        // Checked 3 days ago at now's time of day, with a set time 12 hours off: for now = 15:00
        // and a set time of 03:00, the occurrences are 03:00 on each of the last three days.
        assertEquals(3, day.size());
        long prev = now - 3 * D;
        for (Record r : day) { // one a day, at the set time, after the last check
            assertTrue(r.getTime() > prev);
            assertEquals(timeOfDay(now + 12 * H), timeOfDay(r.getTime()));
            prev = r.getTime();
        }
        assertEquals(-1, day.get(0).getMoneyAcId()); // accounts are off
        assertEquals(3, added("week").size());
        assertEquals(3, added("month").size());
        List<Record> last = added("last");
        assertEquals(2, last.size());
        for (Record r : last) {
            Calendar rc = Calendar.getInstance();
            rc.setTimeInMillis(r.getTime());
            assertEquals(rc.getActualMaximum(Calendar.DAY_OF_MONTH), rc.get(Calendar.DAY_OF_MONTH));
            assertEquals(12, rc.get(Calendar.HOUR_OF_DAY));
        }

        App.getApp().reSetDaoSession();
        // Each check time has moved up to at least now, so the second run below adds no record and
        // the total stays at 11.
        for (CycleRecord cr : DataAccess.selectCycleRecord()) assertTrue(cr.getCheckTime() >= now);
        Tool.execAutoAddWork(false);
        assertEquals(3 + 3 + 3 + 2, added(null).size());
    }

    // ---- helpers ----

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes minutes, seconds and milliseconds before set, so the result falls exactly
        // on the hour.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        // Today's local midnight, as a Calendar the caller can move.
        c.setTime(new Date(at(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0)));
        return c;
    }

    private static long timeOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Milliseconds since local midnight on that time's day.
        return time - at(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0);
    }

    private static String counts() {
        DaoSession d = App.getApp().getDaoSession();
        return "mtypes " + d.getMtypeDao().count() + " stypes " + d.getStypeDao().count()
                + " records " + d.getRecordDao().count() + " accounts " + d.getMoneyAcDao().count()
                + " budgets " + d.getBudgetDao().count();
    }

    private static String notes(int in, long mtype, long stype, long from, long to, Long account) {
        StringBuilder sb = new StringBuilder();
        // Concatenates the notes in the order the selection returns them, which the tests expect
        // to be time order.
        for (Record r : DataAccess.selectRecord(in, mtype, stype, new Date(from), new Date(to), account)) sb.append(r.getNote());
        return sb.toString();
    }

    private static void addPictures(long recordId) {
        // One full and one small picture per record, so pictures() gives 2 for a record with them.
        DataAccess.insertRecordPic(new RecordPic(null, recordId, new byte[]{1}, T, 0));
        App.getApp().getDaoSession().getRecordSmallPicDao().insert(new RecordSmallPic(null, recordId, new byte[]{1}, T, 0));
    }

    private static int pictures(long recordId) {
        return DataAccess.selectRecordPic(recordId).size() + DataAccess.selectRecordSmallPic(recordId).size();
    }

    private static String cycleNotes() {
        StringBuilder sb = new StringBuilder();
        for (CycleRecord c : DataAccess.selectCycleRecord()) sb.append(c.getNote());
        return sb.toString();
    }

    private static void cycle(String note, int mode, int mode1, long mode2, long checkTime, long deadline, long stype, long account) {
        // The check time is set after the insert and saved with updateCycleRecord.
        CycleRecord c = DataAccess.insertCycleRecord(1, note, -1, stype, mode, mode1, mode2, deadline, account);
        c.setCheckTime(checkTime);
        DataAccess.updateCycleRecord(c);
    }

    /** The records auto-add made for one recurring record (all of them for null), oldest first. */
    private static List<Record> added(String note) {
        List<Record> list = new ArrayList<>();
        for (Record r : AsUser.records()) {
            // With null, records with any of the four notes match.
            if (note == null ? r.getNote().matches("day|week|month|last") : r.getNote().equals(note)) list.add(r);
        }
        return list;
    }

    /** The remaining-budget texts of the current period and the two before it, for a main type's budget. */
    private static String rows(List<MoneyBudget> budgets, long mtypeId) {
        for (MoneyBudget b : budgets) {
            Mtype m = b.getMtype();
            // The main type's own budget row is the one with no sub type.
            if (m != null && m.getId() == mtypeId && b.getStype() == null) {
                return b.getContentRowValsText(0) + " | " + b.getContentRowValsText(1) + " | " + b.getContentRowValsText(2);
            }
        }
        return "no budget row";
    }
}
