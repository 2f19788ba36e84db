/*
 * Checks that RecordSumInterval turns unsorted records into back-to-back date buckets, each
 * summing its records' values, with empty intervals kept. Records sit at local midnights plus
 * whole hours and are grouped by a mode and a week start; in these expectations modes 0 to 4 give
 * day, week, month, quarter and year buckets. assertBuckets then checks the resulting entries.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import tw.com.galberia.mymoneylog.model.RecordSumInterval;
import tw.com.galberia.mymoneylog.model.dao.Record;

/** Interval sums as the chart detail asks for them, through the app's RecordSumInterval. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a library's rules need no app start
public class RecordSumIntervalTest {
    private static final long HOUR = 3600_000L;

    /** 00:00 of the day; month 1-12. */
    private static long day(int year, int month, int day) {
        // GregorianCalendar counts months from 0 and uses the default time zone. Record times and
        // expected bucket edges both come from here, so both are local midnights.
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    private static Record rec(long time, double val) {
        return new Record(null, val, "", time, 0, 0, 0);
    }

    private static List<RecordSumIntervalBase.Entry> sums(int mode, int weekStart, Record... records) {
        // Arrays.asList gives a fixed-size list, so the records are copied into an ArrayList
        // first.
        return new RecordSumInterval(mode, new ArrayList<>(Arrays.asList(records)), weekStart).getResult();
    }

    /** Contiguous buckets from start to endExclude holding these sums. */
    private static void assertBuckets(List<RecordSumIntervalBase.Entry> e, long start, long endExclude, double... sums) {
        assertEquals(sums.length, e.size());
        assertEquals(start, e.get(0).dateStart.getTime());
        assertEquals(endExclude, e.get(sums.length - 1).dateEndExclude.getTime());
        for (int i = 0; i < sums.length; i++) {
            assertEquals(sums[i], e.get(i).value, 1e-9);
            // Each bucket must start at the previous one's exclusive end, so any gap or overlap
            // fails the test.
            if (i > 0) assertEquals(e.get(i - 1).dateEndExclude, e.get(i).dateStart);
        }
    }

    @Test
    public void dailyBucketsKeepEmptyDaysAndTakeRecordsInAnyOrder() {
        // The records at Mar 1 01:00 (1) and 02:00 (2) sum to 3, and Mar 2 stays as a 0 bucket.
        // The record exactly at Mar 3 00:00 lands in Mar 3 and is passed first to test ordering.
        assertBuckets(sums(0, 2, rec(day(2024, 3, 3), 4), rec(day(2024, 3, 1) + HOUR, 1), rec(day(2024, 3, 1) + 2 * HOUR, 2)),
                day(2024, 3, 1), day(2024, 3, 4), 3, 0, 4);
    }

    @Test
    public void weeklyBucketsBeginOnTheWeekStart() {
        Record sunday = rec(day(2024, 3, 3) + 12 * HOUR, 10), monday = rec(day(2024, 3, 4), 5);
        // 2024-03-03 is a Sunday. With weekStart 3 it closes the week from Feb 26, so the two
        // records split; with 2 or 1, both fall in one week.
        assertBuckets(sums(1, 3, sunday, monday), day(2024, 2, 26), day(2024, 3, 11), 10, 5); // Monday start
        assertBuckets(sums(1, 2, sunday, monday), day(2024, 3, 3), day(2024, 3, 10), 15);     // Sunday start
        assertBuckets(sums(1, 1, sunday, monday), day(2024, 3, 2), day(2024, 3, 9), 15);      // Saturday start
    }

    @Test
    public void monthQuarterAndYearBucketsFollowTheCalendar() {
        assertBuckets(sums(2, 2, rec(day(2024, 1, 31), 1), rec(day(2024, 3, 1), 2)), day(2024, 1, 1), day(2024, 4, 1), 1, 0, 2);
        // Feb 15 is in the first quarter and Aug 1 in the third, so the second quarter shows 0.
        assertBuckets(sums(3, 2, rec(day(2023, 2, 15), 1), rec(day(2023, 8, 1), 2)), day(2023, 1, 1), day(2023, 10, 1), 1, 0, 2);
        assertBuckets(sums(4, 2, rec(day(2022, 6, 30), 1), rec(day(2024, 1, 1), 2)), day(2022, 1, 1), day(2025, 1, 1), 1, 0, 2);
    }
}
