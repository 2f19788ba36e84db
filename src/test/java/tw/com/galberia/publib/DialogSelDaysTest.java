/*
 * Checks DialogSelDays.getSelResult, which turns a stored preset id and a week-start choice into
 * start and end dates plus a label. Each expected range is built with Calendar arithmetic from
 * today() at local midnight and compared exactly with dateStart and dateEnd, and a preset must
 * never be flagged custom. Week starts 1, 2 and 3 map to Saturday, Sunday and Monday. Id 18 is the
 * custom range, which keeps the caller's dates unchanged, time of day included, and shows them as
 * year/month/day.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The preset ranges a stored DialogSelDays id stands for, checked against plain Calendar arithmetic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a library's rules need no app start
public class DialogSelDaysTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Start of the current day in the default zone; the presets' dates are compared against it to
     * the millisecond.
     */
    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private DialogSelDays.SelResult sel(int id, int weekStart) {
        // The presets are computed without the two dates, so null is passed; only id 18 uses them.
        return DialogSelDays.getSelResult(ctx, id, null, null, weekStart);
    }

    private static void assertRange(Date start, Date end, DialogSelDays.SelResult r) {
        assertEquals(start, r.dateStart);
        assertEquals(end, r.dateEnd);
        assertFalse(r.isCustomRange);
    }

    @Test
    public void todayAndYesterdayAreSingleDays() {
        Calendar c = today();
        DialogSelDays.SelResult r = sel(1, 2);
        assertRange(c.getTime(), c.getTime(), r);
        assertEquals(ctx.getString(R.string.today), r.rangeString);
        c.add(Calendar.DATE, -1);
        assertRange(c.getTime(), c.getTime(), sel(2, 2));
    }

    @Test
    public void weeksBeginOnTheChosenWeekStart() {
        // Index 0 is padding so weekStart indexes the array directly.
        int[] firstDay = {0, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};
        for (int weekStart = 1; weekStart <= 3; weekStart++) {
            Calendar c = today();
            while (c.get(Calendar.DAY_OF_WEEK) != firstDay[weekStart]) c.add(Calendar.DATE, -1);
            assertRange(c.getTime(), today().getTime(), sel(19, weekStart)); // this week, up to today
            c.add(Calendar.DATE, -7);
            Date lastWeekStart = c.getTime();
            // First day plus 6 is the seventh and last day of that week.
            c.add(Calendar.DATE, 6);
            assertRange(lastWeekStart, c.getTime(), sel(20, weekStart));     // the whole week before
        }
    }

    @Test
    public void monthsAndYearRunToTodayOrToTheirLastDay() {
        Calendar c = today();
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertRange(c.getTime(), today().getTime(), sel(3, 2));   // this month, up to today
        c.add(Calendar.MONTH, -1);
        Date lastMonthStart = c.getTime();
        // getActualMaximum gives that month's real length, e.g. 29 for February of a leap year.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertRange(lastMonthStart, c.getTime(), sel(4, 2));      // the whole last month

        c = today();
        c.set(Calendar.DAY_OF_YEAR, 1);
        assertRange(c.getTime(), today().getTime(), sel(5, 2));   // this year, up to today

        // id 17: the same month a year back, always labelled as last year's
        c = today();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 is set before the shift, so a month shorter than today's cannot clamp the day.
        c.add(Calendar.MONTH, -12);
        Date start = c.getTime();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        DialogSelDays.SelResult r = sel(17, 2);
        assertRange(start, c.getTime(), r);
        // The last-year prefix, a space, then the abbreviated month name in the default locale.
        assertEquals(ctx.getString(R.string.last_year_prefix) + " " + new SimpleDateFormat("MMM").format(start), r.rangeString);
    }

    @Test
    public void customRangeKeepsItsDatesAndShowsThem() {
        Date from = new GregorianCalendar(2023, Calendar.FEBRUARY, 3, 10, 30).getTime();
        Date to = new GregorianCalendar(2023, Calendar.MARCH, 4).getTime();
        DialogSelDays.SelResult r = DialogSelDays.getSelResult(ctx, 18, from, to, 3);
        assertTrue(r.isCustomRange);
        assertEquals(from, r.dateStart);
        assertEquals(to, r.dateEnd);
        // Only the dates are shown; the 10:30 in from stays in dateStart but is not printed.
        assertEquals("2023/02/03~2023/03/04", r.rangeString);
    }
}
