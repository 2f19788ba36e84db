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

import java.util.Arrays;

/**
 * Rows start empty: calendars come in as a sync adapter inserts them. An event is its own single
 * instance; the Instances URI "instances/when/begin/end" gives the events of the selection that
 * overlap the range. A delete takes the event id at the end of the URI.
 */
public class LocalCalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1, EVENTS = 2, INSTANCES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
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
                // Here selection and selectionArgs must both be non-null: null arguments throw,
                // and a null selection matches no rows. The platform provider accepts null for
                // both.
                String[] args = Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
                args[args.length - 2] = uri.getPathSegments().get(3);
                args[args.length - 1] = uri.getPathSegments().get(2);
                return db.query(INSTANCES_TABLE, projection, "(" + selection + ") AND begin <= ? AND end >= ?", args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == CALENDARS ? "Calendars" : "Events";
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is ignored and only Events rows are deleted, whereas the platform provider
        // also deletes by selection.
        return helper.getWritableDatabase().delete("Events", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform provider updates calendars and events; this stub throws for every update.
        throw new UnsupportedOperationException("update is not used");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
