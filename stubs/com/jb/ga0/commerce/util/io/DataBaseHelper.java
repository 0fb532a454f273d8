// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.io.DataBaseHelper (an outside SDK
// no registry serves): a SQLiteOpenHelper whose subclass creates its tables and lists one
// upgrade step per version (the first step takes version 1 to 2), with plain table access.
package com.jb.ga0.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    /** One upgrade step: takes the database up by one version. */
    public abstract static class UpgradeDB {
        /** Returns whether the step succeeded. */
        public abstract boolean onUpgradeDB(SQLiteDatabase db);
    }

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract String getDbName();

    public abstract int getDbCurrentVersion();

    public abstract void onCreateTables(SQLiteDatabase db);

    public abstract void onAddUpgrades(ArrayList<UpgradeDB> upgrades);

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<UpgradeDB> upgrades = new ArrayList<UpgradeDB>();
        onAddUpgrades(upgrades);
        // Step i takes version i + 1 to i + 2; all steps run in the upgrade's transaction, so a
        // failed step leaves the database at the old version.
        for (int version = oldVersion; version < newVersion; version++) {
            int step = version - 1;
            if (step < 0 || step >= upgrades.size() || !upgrades.get(step).onUpgradeDB(db)) {
                throw new SQLException("cannot upgrade " + getDbName() + " from version " + version);
            }
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        try {
            return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null,
                    orderBy);
        } catch (SQLException e) {
            Log.w("DataBaseHelper", "query " + table + ": " + e);
            return null;
        }
    }

    public long insert(String table, ContentValues values) throws DatabaseException {
        try {
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
            throws DatabaseException {
        try {
            return getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) throws DatabaseException {
        try {
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }
}
