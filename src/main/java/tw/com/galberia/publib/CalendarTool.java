/*
 * Reads and writes the device calendar through the Android calendar content provider.
 * getWritableCalendars lists the calendars that can take new events. getAllOriCalEvents reads the
 * event instances of one calendar around a date range and keeps those whose title starts with a
 * prefix; for all-day instances it first moves the begin time from UTC to local midnight.
 * addCalEvents and deleteCalEvents insert and remove single events. In the event methods a
 * SecurityException goes to PubTool.handleException and is not thrown, so callers get a partial
 * list or no effect. getResult turns null or failing cursor reads into defaults.
 */
package tw.com.galberia.publib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarTool {
    public static List<MyCalendar> getWritableCalendars(Context context) {
        List<MyCalendar> calendars = new ArrayList<>();

        // Only calendars at root, owner, editor or contributor access are returned; the four
        // placeholders take those levels in that order.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT},
                "(" + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + " ? OR "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + " ? OR "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + " ? OR "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + " ?)",
                new String[]{Integer.toString(CalendarContract.Calendars.CAL_ACCESS_ROOT), Integer.toString(CalendarContract.Calendars.CAL_ACCESS_OWNER), Integer.toString(CalendarContract.Calendars.CAL_ACCESS_EDITOR), Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                null);

        while (cursor.moveToNext()) {
            // Column positions follow the projection: 0 id, 1 account name, 2 display name, 3
            // owner account. The id is read directly, while the text columns go through getResult
            // so that null becomes "".
            long id = cursor.getLong(0);
            String accountName = getResult(()->{return cursor.getString(1);}, "");
            String calDisplayName = getResult(()->{return cursor.getString(2);}, "");
            String ownerAccount = getResult(()->{return cursor.getString(3);}, "");

            MyCalendar myCalendar = new MyCalendar(id, calDisplayName, accountName, ownerAccount);
            calendars.add(myCalendar);
        }
        cursor.close();

        return calendars;
    }

    /**
     * Projection for the Instances query; the index constants below must match the position of
     * each column in this array.
     */
    private static final String[] eventCols = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.EVENT_END_TIMEZONE,
            CalendarContract.Instances.ALL_DAY
    };

    private static final int eventColsIDIdx = 0;
    private static final int eventColsBeginIdx = 1;
    private static final int eventColsTitleIdx = 2;
    private static final int eventColsCalIdIdx = 3;
    private static final int eventColsEventTimezoneIdx = 4;
    private static final int eventColsEventEndTimezoneIdx = 5;
    private static final int eventColsAllDayIdx = 6;

    public static List<MyCalEvent> getAllOriCalEvents(Context context, long calId, java.util.Date startDate, java.util.Date endDate, String title){
        List<MyCalEvent> rtn = new ArrayList<>();

        //annoying,we must querying a larger range for allday events:
        final long startDateMs = startDate.getTime();
        final long endDateMs = endDate.getTime();

        final ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        final String[] selectionArgs = new String[] { Long.toString(calId) };
        final Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The range is widened by one day on each side, since all-day instances are stored at UTC
        // midnight and can fall outside the local range. The loop then filters on the corrected
        // begin time.
        ContentUris.appendId(builder, startDateMs - (1000 * 60 * 60 * 24));
        ContentUris.appendId(builder, endDateMs + (1000 * 60 * 60 * 24));

        try {
            // The URI already limits the time span; the selection further limits rows to the one
            // calendar.
            cur = cr.query(builder.build(), eventCols, CalendarContract.Instances.CALENDAR_ID + " = ?", selectionArgs, null);

            while (cur.moveToNext()) {
                // Each row has its own try, so a row that fails to read is reported and skipped
                // while the remaining rows are still collected.
                try{
                    final Cursor curItem = cur;
                    final long id = curItem.getLong(eventColsIDIdx);
                    final long begin = getResult(()->{return curItem.getLong(eventColsBeginIdx);}, 0L);
                    final String eventTitle = getResult(()->{return curItem.getString(eventColsTitleIdx);}, "");
                    final long eventCalId = curItem.getLong(eventColsCalIdIdx);
                    final String eventTimezone = getResult(()->{return curItem.getString(eventColsEventTimezoneIdx);}, "");
                    final String eventEndTimezone = getResult(()->{return curItem.getString(eventColsEventEndTimezoneIdx);}, "");
                    // A missing or failing ALL_DAY value defaults to 0, so the row counts as a
                    // timed event.
                    final boolean allDay = getResult(()->{return curItem.getInt(eventColsAllDayIdx);}, 0) == 1;
                    final long fixedBeginVal;

                    if (allDay){
                        fixedBeginVal = getFixedBeginValForAllDay(begin);
                    }else{
                        fixedBeginVal = begin;
                    }

                    // Both bounds are inclusive, and an empty title prefix matches every title.
                    // The stored item keeps the provider's raw begin, not the corrected value used
                    // for this test.
                    if (eventTitle.startsWith(title) && fixedBeginVal >= startDateMs && fixedBeginVal <= endDateMs){//begin time
                        MyCalEvent item = new MyCalEvent(id, begin, eventTitle, allDay, eventTimezone);
                        rtn.add(item);
                    }
                }catch (Exception ex1){
                    PubTool.handleException("SuperBear", ex1);
                }
            }
        } catch (SecurityException ex) {
            PubTool.handleException(ex, false);
        }finally {
            if (cur != null) cur.close();
        }

        return rtn;
    }

    /**
     * A thrown exception is reported and gives defVal, and a null result also gives defVal, so
     * callers never see null from here unless defVal is null.
     */
    public static <T> T getResult(PubTool.IMyOInterface<T> getX, T defVal){
        final T x;
        try{ x = getX.runAndReturn(); }catch (Exception ex1){ PubTool.handleException(ex1, false); return defVal; }
        if (x == null) return defVal;
        return x;
    }

    public static void addCalEvents(Context context, long calendarId, java.util.Date startDate, java.util.Date endDate, String title, String description, boolean isAllDay){
        try{
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Each end of an all-day range gets its own offset, so both fall on UTC midnight also
            // when the range crosses a DST change.
            final int tzOffset = PubTool.getCalendarZoneOffSetUsePool(startDate);

            if (isAllDay) values.put(CalendarContract.Events.ALL_DAY, 1);
            // An all-day start is shifted by the zone offset; for example, with an offset of +8 h,
            // local midnight moves to 00:00 UTC of the same calendar date.
            values.put(CalendarContract.Events.DTSTART, (isAllDay ? startDate.getTime() + tzOffset : startDate.getTime()));
            values.put(CalendarContract.Events.DTEND, (isAllDay ? endDate.getTime() + PubTool.getCalendarZoneOffSetUsePool(endDate) : endDate.getTime()));
            values.put(CalendarContract.Events.TITLE, title);
            // A null description is stored as an empty string; others are trimmed.
            values.put(CalendarContract.Events.DESCRIPTION, PubTool.GetEmptyStrIfNullOrOri(description).trim());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // All-day events are stored in the UTC zone to match the shifted times; timed events
            // use the device's default zone ID.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, (isAllDay ? "UTC" : TimeZone.getDefault().getID()));

            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // A provider that refuses the event answers null: that event is left out, as on a
            // SecurityException, and the caller goes on.
            if (uri == null) {
                PubTool.handleException(new IllegalStateException("calendar insert refused: " + title), false);
                return;
            }
            // The new event's row id is the last path segment of the returned URI.
            long eventID = Long.parseLong(uri.getLastPathSegment());
        }catch (SecurityException ex){
            PubTool.handleException(ex, false);
        }
    }

    public static void deleteCalEvents(Context context, long calEventID){
        try{
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // calEventID is an Events row id, the same kind getAllOriCalEvents takes from
            // Instances.EVENT_ID; an id with no row deletes nothing.
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEventID);
            int rows = context.getContentResolver().delete(deleteUri, null, null);
        }catch (SecurityException ex){
            PubTool.handleException(ex, false);
        }
    }

    // All-day events are stored in UTC; shift by the local offset (trying the day before and after too)
    // until the result falls on local midnight.
    private static long getFixedBeginValForAllDay(final long beginValRtn){
        // Example: an all-day begin of 00:00 UTC in a UTC+8 zone gives 16:00 UTC of the day
        // before, which is 00:00 local on the event's date.
        long beginVal = beginValRtn, fixedVal = beginVal;
        fixedVal = beginVal - TimeZone.getDefault().getOffset(beginVal);
        int[] yearMonDayHMs = PubTool.getYearMonthDayHourMinUsePool(new Date(fixedVal));

        // Positions 3 and 4 of the array are read as hour and minute; both being zero means the
        // candidate is on local midnight.
        if (yearMonDayHMs[3] == 0 && yearMonDayHMs[4] == 0){
            //ok so it is!
        }else{
            // Taking the offset one day earlier or later covers a daylight-saving change between
            // the stored instant and the local midnight.
            long prevDayVal = beginVal - TimeZone.getDefault().getOffset(beginVal - 86400000L);
            yearMonDayHMs = PubTool.getYearMonthDayHourMinUsePool(new Date(prevDayVal));
            if (yearMonDayHMs[3] == 0 && yearMonDayHMs[4] == 0){
                fixedVal = prevDayVal;
            }else{
                long nextDayVal = beginVal - TimeZone.getDefault().getOffset(beginVal + 86400000L);
                yearMonDayHMs = PubTool.getYearMonthDayHourMinUsePool(new Date(nextDayVal));
                if (yearMonDayHMs[3] == 0 && yearMonDayHMs[4] == 0){
                    fixedVal = nextDayVal;
                }
            }
        }
        // When none of the three candidates falls on midnight, the first one, using the offset at
        // the stored instant, is returned.
        return fixedVal;
    }
}
