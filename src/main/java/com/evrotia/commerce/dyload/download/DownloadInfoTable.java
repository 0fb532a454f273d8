/*
 * Maps download tasks to and from rows of a SQLite table named downloadinfo, using the
 * DataBaseHelper passed into each static method. getContentValue turns a task into column values,
 * and both insert and update use it. queryAll and query rebuild tasks by reading the columns in a
 * fixed order. A row's identity is the task's own id, which is the primary key and the filter in
 * query, delete and update. Failures are printed and swallowed, so callers get an empty list,
 * null, -1 or no effect instead of an exception.
 */
package com.evrotia.commerce.dyload.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.io.DataBaseHelper;
import com.jb.ga0.commerce.util.io.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoTable {
    private static final String TAG = "dydownload";
    public static final String ID = "id";
    public static final String URL = "url";
    public static final String FILEPATH = "filepath";
    public static final String FILESIZE = "filesize";
    public static final String DOWNLOADEDBYTES = "downloadedbytes";
    public static final String STATUS = "status";
    public static final String SPEND_TIME = "spend_time";

    public static final String TABLENAME = "downloadinfo";
    /**
     * Table schema; spend_time defaults to 0 whenever an insert leaves that column out.
     */
    public static final String CREATETABLESQL = "create table " + TABLENAME + " ("
            + ID + " INTEGER PRIMARY KEY , "
            + URL + " text, "
            + FILEPATH + " text, "
            + FILESIZE + " int, "
            + DOWNLOADEDBYTES + " int, "
            + SPEND_TIME + " bigint default 0, "
            + STATUS + " numberic)";

    /**
     * Returns null for a null task. Otherwise it fills all seven columns, including the id, so an
     * insert stores the task's own id instead of one the database assigns, and a task whose id is
     * still 0 is stored under 0.
     */
    public static ContentValues getContentValue(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(ID, downloadTask.getId());
        cv.put(URL, downloadTask.getUrl());
        cv.put(FILEPATH, downloadTask.getFilePath());
        cv.put(FILESIZE, downloadTask.getFileSize());
        cv.put(DOWNLOADEDBYTES, downloadTask.getDownloadedBytes());
        cv.put(STATUS, downloadTask.getStatus());
        cv.put(SPEND_TIME, downloadTask.getSpendTime());
        return cv;
    }

    /**
     * Reads every row and builds one task per row. The column indexes 0 to 6 follow the order of
     * the projection array, so reordering that array means changing the getters too. An exception
     * part-way through stops the reading but keeps the tasks already built, and the cursor is
     * closed in every case.
     */
    public static List<DownloadTask> queryAll(DataBaseHelper dataBaseHelper) {
        List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
        Cursor c = dataBaseHelper.query(TABLENAME, new String[] {
                ID, URL, FILEPATH, FILESIZE, DOWNLOADEDBYTES, STATUS, SPEND_TIME}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        DownloadTask downloadTask = new DownloadTask(c.getLong(0), c.getString(1),
                                c.getString(2), c.getLong(3), c.getLong(4), c.getInt(5));
                        // The constructor has no spend-time parameter, so spend time is copied in
                        // afterwards.
                        downloadTask.setSpendTime(c.getInt(6));
                        downloadTaskList.add(downloadTask);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return downloadTaskList;
    }

    /**
     * Looks up the row whose id matches and uses only the first result. Returns null when there is
     * no row, when the cursor is null, or when reading fails.
     */
    public static DownloadTask query(DataBaseHelper dataBaseHelper, long id) {
        LogUtils.i(TAG, "DownloadInfoTable#query() called with: "
                + "id = [" + id + "]");
        Cursor c = dataBaseHelper.query(TABLENAME, new String[] {
                ID, URL, FILEPATH, FILESIZE, DOWNLOADEDBYTES, STATUS, SPEND_TIME},
                ID + "=" + id, null, null);
        DownloadTask downloadTask = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    downloadTask = new DownloadTask(c.getLong(0), c.getString(1),
                            c.getString(2), c.getLong(3), c.getLong(4),
                            c.getInt(5));
                    downloadTask.setSpendTime(c.getInt(6));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return downloadTask;
    }

    /**
     * Returns the row id from the helper, or -1 when the task is null or the helper throws
     * DatabaseException.
     */
    public static long insert(DataBaseHelper dataBaseHelper, DownloadTask downloadTask) {
        long rowId = -1L;
        if (downloadTask != null) {
            try {
                rowId = dataBaseHelper.insert(TABLENAME, getContentValue(downloadTask));
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return rowId;
    }

    /**
     * Deletes by id; any exception is printed and ignored.
     */
    public static void delete(DataBaseHelper dataBaseHelper, long id) {
        try {
            dataBaseHelper.delete(TABLENAME, ID + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every column of the row matching the task's id with the task's current values,
     * including status and progress. Null tasks are ignored, and this method never inserts a
     * missing row.
     */
    public static void update(DataBaseHelper dataBaseHelper, DownloadTask downloadTask) {
        if (downloadTask != null) {
            try {
                dataBaseHelper.update(TABLENAME, getContentValue(downloadTask),
                        ID + "=" + downloadTask.getId(), null);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }
}
