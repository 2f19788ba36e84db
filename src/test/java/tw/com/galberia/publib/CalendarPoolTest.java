/*
 * Checks the shared calendar pool that PubTool's pooled date helpers draw from. Two calendars
 * taken at once must be distinct objects, and once they are released, repeated pooled calls reuse
 * them rather than growing the pool. A second test changes the default time zone between pooled
 * calls and expects the result to match a fresh Calendar in the new zone, so a pooled calendar
 * must not keep the zone it already held.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The pool behind PubTool's *UsePool dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a library's rules need no app start
public class CalendarPoolTest {

    @Test
    public void aCalendarInUseIsNotLentTwiceAndAFreedOneIsReused() {
        CalendarPool.MyPoolCalendar a = CalendarPool.getOne();
        CalendarPool.MyPoolCalendar b = CalendarPool.getOne();
        assertNotSame(a.getCalendar(), b.getCalendar());
        a.release();
        b.release();
        // Measured after both are back, so the free calendars are already counted.
        int size = CalendarPool.getPoolSize();
        // Each call borrows a calendar and returns it before the next call, so three calls add
        // nothing.
        for (int i = 0; i < 3; i++) PubTool.getNoTimeUsePool(new Date());
        assertEquals(size, CalendarPool.getPoolSize());
    }

    @Test
    public void pooledCalendarsFollowTheDefaultZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            Date d = new Date(1700000000000L);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
            PubTool.getNoTimeUsePool(d);              // the pool's calendars now hold Taipei
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Midnight of d in New York; a pooled calendar still set to Taipei would give Taipei's
            // midnight, a different instant.
            assertEquals(c.getTime(), PubTool.getNoTimeUsePool(d));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
