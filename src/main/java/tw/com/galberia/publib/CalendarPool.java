/*
 * Hands out reusable Calendar wrappers from one static list guarded by lockObj. getOne takes the
 * first entry not marked in use, or appends a new one, then marks it in use and records the
 * largest list size seen; a caller hands it back with release, which only clears the flag. Once
 * the list is larger than cleanPoolSizeMax, the next getOne empties it and counts the clearing, so
 * wrappers still held by callers just drop out of the pool. getCalendar brings the zone in line
 * with the current default before returning.
 */
package tw.com.galberia.publib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class CalendarPool {
    private static final List<MyPoolCalendar> pool = new ArrayList<>();
    private static final Object lockObj = new Object();
    private static int cleanPoolSizeMax = 1000;
    private static long cleanPoolSizeTimes = 0;
    private static int poolEveryMaxSizeLog = 0;

    static int getCleanPoolSizeMax(){
        return cleanPoolSizeMax;
    }

    static long getCleanPoolSizeTimes(){
        return cleanPoolSizeTimes;
    }

    static int getPoolEveryMaxSizeLog(){
        return poolEveryMaxSizeLog;
    }

    static int getPoolSize(){
        synchronized (lockObj){
            return pool.size();
        }
    }

    /**
     * The list only ever grows by one here, so with the cap of 1000 it is cleared when it reaches
     * 1001 entries.
     */
    static MyPoolCalendar getOne(){
        synchronized (lockObj){
            ckeckThenClearPool();

            MyPoolCalendar cal = null;

            for(MyPoolCalendar c : pool){
                if (!c.using){
                    cal = c;
                    break;
                }
            }

            if (cal == null) {
                cal = new MyPoolCalendar();
                pool.add(cal);
            }

            cal.using = true;
            refreshPoolEverMaxSizeLog();

            return cal;
        }
    }

    private static void ckeckThenClearPool(){
        final List<MyPoolCalendar> tPool = pool;
        // getOne already holds lockObj, so the inner synchronized re-enters the same monitor and
        // the second size test sees the same value.
        if (tPool.size() > cleanPoolSizeMax){
            synchronized (lockObj){
                if (tPool.size() > cleanPoolSizeMax){
                    tPool.clear();
                    cleanPoolSizeTimes += 1;
                }
            }
        }
    }

    private static void refreshPoolEverMaxSizeLog(){
        poolEveryMaxSizeLog = Math.max(poolEveryMaxSizeLog, pool.size());
    }

    static class MyPoolCalendar {
        private Calendar calendar = null;
        private boolean using = false;

        MyPoolCalendar(){
            calendar = Calendar.getInstance();
            using = false;
        }

        void release(){
            using = false;
        }

        Calendar getCalendar(){
            // Comparing zone IDs means a change to the default zone after the Calendar was created
            // is applied before the Calendar is used.
            if (!calendar.getTimeZone().getID().equals(TimeZone.getDefault().getID())){
                calendar.setTimeZone(TimeZone.getDefault());
            }
            return calendar;
        }
    }
}
