/*
 * Creates the SQLite schema behind the alarm provider. It has three alarm tables that share one
 * column list and each append their own columns, plus a separate table of scheduled instances.
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet. It calls
 * onUpgrade only when DATABASE_VERSION is higher than the version stored in an existing file.
 */
package com.evrotia.darlingclock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrotia.darlingclock.database.contract.AlarmContract.AlarmRecord;

/**
 * 闹钟数据库：普通闹钟、提醒闹钟、自定义闹钟三张表和闹钟实例表。The columns are the ones the beans'
 * PROJECTIONs and AlarmInstance.QUERY_COLUMNS name.
 */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alarms.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices that
     * already have the file. Any column added to onCreate then reaches those devices only through
     * code in onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /** columns every alarm table has */
    private static final String ALARM_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "hour INTEGER NOT NULL DEFAULT 0, "
            + "minutes INTEGER NOT NULL DEFAULT 0, "
            + "enabled INTEGER NOT NULL DEFAULT 0, "
            + "vibrate INTEGER NOT NULL DEFAULT 0, "
            + "label TEXT, "
            + "ringtone TEXT, "
            + "repeate_bit INTEGER NOT NULL DEFAULT 0, "
            + "snooze_state INTEGER NOT NULL DEFAULT 0, "
            + "alarm_type INTEGER NOT NULL DEFAULT 0, "
            + "ringtone_length_mode INTEGER NOT NULL DEFAULT -1, "
            + "remind_mode INTEGER NOT NULL DEFAULT -1, "
            + "shareSenderGoID TEXT";

    public AlarmDatabaseHelper(Context context) {
        // The null factory gives SQLite's default cursors. The file is not opened here but on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The shared column list ends without a comma, so the ", " here joins it to the table's
        // own columns. The plain alarm table adds only a snooze count, which defaults to 3.
        db.execSQL("CREATE TABLE " + AlarmRecord.ALARM_TABLE + " (" + ALARM_COLUMNS + ", "
                + "snoozeTimes INTEGER NOT NULL DEFAULT 3);");
        // Reminder alarms add a calendar date as three integers, a reminder mode, a description
        // and an action text, on top of the shared columns.
        db.execSQL("CREATE TABLE " + AlarmRecord.AHEAD_ALARM_TABLE + " (" + ALARM_COLUMNS + ", "
                + "year INTEGER NOT NULL DEFAULT 0, "
                + "month INTEGER NOT NULL DEFAULT 0, "
                + "day INTEGER NOT NULL DEFAULT 0, "
                + "aheadReminderMode INTEGER NOT NULL DEFAULT 0, "
                + "alarm_describe TEXT, "
                + "custom_action TEXT);");
        // The custom alarm table adds only a description to the shared columns.
        db.execSQL("CREATE TABLE " + AlarmRecord.TIME_ALARM_TABLE + " (" + ALARM_COLUMNS + ", "
                + "alarm_describe TEXT);");
        // Unlike the alarm tables, where ringtone_length_mode and remind_mode default to -1, this
        // table defaults them to 0. The date and time columns have no default, so an insert must
        // supply them. alarm_id has no foreign-key constraint, so deleting an alarm row leaves its
        // instance rows in place.
        db.execSQL("CREATE TABLE " + AlarmRecord.INSTANCE_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "year INTEGER NOT NULL, "
                + "month INTEGER NOT NULL, "
                + "day INTEGER NOT NULL, "
                + "hour INTEGER NOT NULL, "
                + "minutes INTEGER NOT NULL, "
                + "label TEXT, "
                + "vibrate INTEGER NOT NULL DEFAULT 0, "
                + "ringtone TEXT, "
                + "alarm_id INTEGER, "
                + "alarm_state INTEGER NOT NULL DEFAULT 0, "
                + "alarm_type INTEGER NOT NULL DEFAULT 0, "
                + "ringtone_length_mode INTEGER NOT NULL DEFAULT 0, "
                + "remind_mode INTEGER NOT NULL DEFAULT 0, "
                + "display_type INTEGER NOT NULL DEFAULT 0, "
                + "snooze_count INTEGER NOT NULL DEFAULT 0, "
                + "alarm_uri TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
