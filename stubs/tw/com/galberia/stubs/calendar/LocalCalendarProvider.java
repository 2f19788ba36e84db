// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar): Calendars, Events and Instances kept in SQLite.
package tw.com.galberia.stubs.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Rows start empty: calendars come in as a sync adapter inserts them. An event is its own single
 * instance; the Instances URI "instances/when/begin/end" gives the events that overlap the range.
 */
public class LocalCalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, INSTANCES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }
    private static final String INSTANCES_TABLE = "(SELECT _id AS event_id, dtstart AS begin, dtend AS end, title, calendar_id,"
            + " eventTimezone, eventEndTimezone, allDay FROM Events)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " calendar_displayName TEXT, ownerAccount TEXT, calendar_access_level INTEGER)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, eventEndTimezone TEXT,"
                        + " allDay INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                String range = "begin <= ? AND end >= ?";
                String[] args = {uri.getPathSegments().get(3), uri.getPathSegments().get(2)};
                if (selection != null) {
                    range = "(" + selection + ") AND " + range;
                    String[] all = new String[selectionArgs.length + 2];
                    System.arraycopy(selectionArgs, 0, all, 0, selectionArgs.length);
                    System.arraycopy(args, 0, all, selectionArgs.length, 2);
                    args = all;
                }
                return db.query(INSTANCES_TABLE, projection, range, args, null, null, sortOrder == null ? "begin" : sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != EVENTS) throw new IllegalArgumentException("Unknown URI " + uri);
        long id = helper.getWritableDatabase().insertOrThrow(match == CALENDARS ? "Calendars" : "Events", null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return helper.getWritableDatabase().delete("Events", selection, selectionArgs);
            case EVENT_ID:
                return helper.getWritableDatabase().delete("Events", "_id = ?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
