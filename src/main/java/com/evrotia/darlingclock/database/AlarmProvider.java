/*
 * Serves the four alarm tables through a ContentProvider. Every operation matches the URI and maps
 * it to a table with getTable. For a row URI it prepends an _id condition with buildSelection and
 * buildSelectionArgs. Those two must stay in step because the id is always the first argument.
 * Writes that change rows notify observers of the URI, and query registers its cursor on its URI
 * so those notifications reach it.
 */
package com.evrotia.darlingclock.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evrotia.darlingclock.database.contract.AlarmContract;
import com.evrotia.darlingclock.database.contract.AlarmContract.AlarmRecord;

/**
 * 闹钟数据的 ContentProvider：content://AUTHORITY/表名 访问整张表，/表名/_id 访问一行。
 */
public class AlarmProvider extends ContentProvider {

    /**
     * Codes come in pairs: an odd code for a whole table and the next even code for one row of it.
     * isRowUri lists the even ones.
     */
    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    private static final int AHEAD_ALARMS = 3;
    private static final int AHEAD_ALARM_ID = 4;
    private static final int TIME_ALARMS = 5;
    private static final int TIME_ALARM_ID = 6;
    private static final int INSTANCES = 7;
    private static final int INSTANCE_ID = 8;

    /**
     * Any URI not added below yields UriMatcher.NO_MATCH, which getTable turns into an
     * IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.ALARM_TABLE, ALARMS);
        // "#" matches only a numeric segment, so a path like alarms/abc matches nothing and is
        // refused.
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.ALARM_TABLE + "/#", ALARM_ID);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.AHEAD_ALARM_TABLE, AHEAD_ALARMS);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.AHEAD_ALARM_TABLE + "/#", AHEAD_ALARM_ID);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.TIME_ALARM_TABLE, TIME_ALARMS);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.TIME_ALARM_TABLE + "/#", TIME_ALARM_ID);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.INSTANCE_TABLE, INSTANCES);
        MATCHER.addURI(AlarmContract.AUTHORITY, AlarmRecord.INSTANCE_TABLE + "/#", INSTANCE_ID);
    }

    private AlarmDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened on the first query or write. Returning
        // true reports a successful start.
        helper = new AlarmDatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names; unknown URIs are refused.
     */
    private static String getTable(int match, Uri uri) {
        switch (match) {
            case ALARMS:
            case ALARM_ID:
                return AlarmRecord.ALARM_TABLE;
            case AHEAD_ALARMS:
            case AHEAD_ALARM_ID:
                return AlarmRecord.AHEAD_ALARM_TABLE;
            case TIME_ALARMS:
            case TIME_ALARM_ID:
                return AlarmRecord.TIME_ALARM_TABLE;
            case INSTANCES:
            case INSTANCE_ID:
                return AlarmRecord.INSTANCE_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isRowUri(int match) {
        return match == ALARM_ID || match == AHEAD_ALARM_ID || match == TIME_ALARM_ID
                || match == INSTANCE_ID;
    }

    /**
     * Adds "_id=?" for a row URI to the caller's selection, with the id as its argument.
     */
    private static String buildSelection(int match, String selection) {
        if (!isRowUri(match)) {
            // An empty selection becomes null, which SQLite reads as "all rows".
            return TextUtils.isEmpty(selection) ? null : selection;
        }
        // Example: for alarms/7 with selection "enabled=?", the result is "_id=? AND (enabled=?)".
        // The parentheses keep an OR in the caller's selection from widening past the id.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] buildSelectionArgs(int match, Uri uri, String[] selectionArgs) {
        if (!isRowUri(match)) {
            return selectionArgs;
        }
        // parseId reads the last path segment as a long; the "#" pattern has already made sure it
        // is numeric.
        String id = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[] { id };
        }
        // Example: args {"1"} for alarms/7 become {"7", "1"}, matching the "_id=?" placed first by
        // buildSelection.
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        String table = getTable(match, uri);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, buildSelection(match, selection),
                buildSelectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        // Lets the notifyChange calls in insert, update and delete reach this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        String table = getTable(match, uri);
        // Example: alarms/3 gives "vnd.android.cursor.item/" followed by the authority, a dot and
        // "alarms"; a table URI gives the "dir" form.
        return (isRowUri(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + AlarmContract.AUTHORITY + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Rows get their _id from AUTOINCREMENT, so inserting through a URI that already names an
        // id is refused.
        if (isRowUri(match)) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        String table = getTable(match, uri);
        long rowId = helper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as an instance row missing a NOT NULL
        // column. The caller then gets null and no one is notified.
        if (rowId < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        // Cursors register for descendants too, so a cursor queried on the table URI also hears
        // about the new row.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = getTable(match, uri);
        int count = helper.getWritableDatabase().update(table, values,
                buildSelection(match, selection), buildSelectionArgs(match, uri, selectionArgs));
        if (count > 0) {
            // No notification when nothing matched, so observers re-query only after a real
            // change.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = getTable(match, uri);
        // On a table URI with a null selection, every row of the table is deleted and counted.
        int count = helper.getWritableDatabase().delete(table, buildSelection(match, selection),
                buildSelectionArgs(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
