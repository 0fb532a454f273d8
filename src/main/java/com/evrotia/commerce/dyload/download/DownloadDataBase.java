/*
 * Provides one shared SQLite database for download records, holding a single `downloadinfo` table
 * at schema version 2. `getsInstance` lazily builds the instance the first time it is called. New
 * databases get the full table from `onCreateTables`. A version-1 database is brought up to date
 * by the one registered upgrade step, which adds the `spend_time` column.
 */
package com.evrotia.commerce.dyload.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jb.ga0.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

/**
 * 下载相关的数据库。
 */
public class DownloadDataBase extends DataBaseHelper {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final int DB_VERSION_MAX = 2;

    private static final String DATABASE_NAME = "commerce_download.db";

    // ===========================================================
    // Fields
    // ===========================================================
    private static DownloadDataBase sInstance;

    // ===========================================================
    // Constructors
    // ===========================================================
    private DownloadDataBase(Context context) {
        super(context, DATABASE_NAME, DB_VERSION_MAX);
    }

    /**
     * Double-checked creation: only the context passed on the first call is used, and later
     * callers get the same instance whatever context they pass.
     */
    public static DownloadDataBase getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadDataBase.class) {
                if (sInstance == null) {
                    sInstance = new DownloadDataBase(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getDbName() {
        return DATABASE_NAME;
    }

    @Override
    public int getDbCurrentVersion() {
        return DB_VERSION_MAX;
    }

    @Override
    public void onCreateTables(SQLiteDatabase sqLiteDatabase) {
        // Columns match what DownloadInfoTable stores for a task; `spend_time` defaults to 0, so
        // rows written without it start at zero elapsed time.
        sqLiteDatabase.execSQL("create table downloadinfo (id INTEGER PRIMARY KEY , url text, filepath text, "
                + "filesize int, downloadedbytes int, spend_time bigint default 0, status numberic)");
    }

    @Override
    public void onAddUpgrades(ArrayList<UpgradeDB> upgrades) {
        // Only one step is registered, covering the move from version 1 to `DB_VERSION_MAX` (2).
        upgrades.add(new UpgradeDB1To2());
    }

    // ===========================================================
    // Inner Class
    // ===========================================================
    /**
     * 版本1升级到版本2：增加下载耗时字段。
     */
    class UpgradeDB1To2 extends UpgradeDB {
        @Override
        public boolean onUpgradeDB(SQLiteDatabase db) {
            // Existing rows receive the default 0, matching the schema a fresh install gets from
            // `onCreateTables`.
            db.execSQL("alter table downloadinfo add spend_time bigint default 0");
            return true;
        }
    }
}
