/*
 * Nearly every public method is an alias that forwards to one of v, d, i, w or e, so the debug
 * check sits in one place per level; log with a Throwable and dumpTable test the flag themselves.
 * The only shared state is the static DebugConfig.isDebug flag, read afresh on every call, so
 * switching it at run time takes effect on the next line logged.
 */
package com.evrotia.darlingclock.Utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * The app's logger over android.util.Log. Debug, verbose, info and warning lines are written only
 * when {@link DebugConfig#isDebug} is on; errors are always written.
 */
public class LogUtils2 {

	/**
	 * Tag for the forms that take no tag, and for every line dumpTable writes.
	 */
	private static final String DEFAULT_TAG = "DarlingClock";

	public static void v(String tag, String msg) {
		if (DebugConfig.isDebug) {
			// String.valueOf turns a null msg into the text "null" rather than passing null on to
			// Log.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DebugConfig.isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DebugConfig.isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (DebugConfig.isDebug) {
			Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (DebugConfig.isDebug) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	/**
	 * No debug check here, so errors reach the log in every build.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void verbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void debugDefault(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void log(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	/**
	 * The number becomes the tag, e.g. position 3 logs under tag "3".
	 */
	public static void log(int position, String msg) {
		d(String.valueOf(position), msg);
	}

	/**
	 * d has no Throwable form, so this calls Log.d itself and repeats the debug check.
	 */
	public static void log(String tag, String msg, Throwable tr) {
		if (DebugConfig.isDebug) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void logDebug(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void logDebug(String tag, String msg) {
		d(tag, msg);
	}

	public static void logDebug(int position, String msg) {
		d(String.valueOf(position), msg);
	}

	public static void print(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void logPage(String tag, String msg) {
		d(tag, msg);
	}

	public static void logEvent(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void infoNoTag(String msg) {
		i(DEFAULT_TAG, msg);
	}

	/**
	 * Any object is logged by its String.valueOf text, e.g. a null object logs "null".
	 */
	public static void info(String tag, Object msg) {
		i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg, Throwable tr) {
		i(tag, msg, tr);
	}

	public static void logInfo(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}

	public static void logError(String tag, String msg) {
		e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}

	public static void logException(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}

	/** Writes every row of the table behind uri, one line per row, for debugging. */
	public static void dumpTable(Uri uri, ContentResolver resolver) {
		// Returns before the query so that no database work is done when debugging is off.
		if (!DebugConfig.isDebug) {
			return;
		}
		// Null projection, selection and sort order ask for all columns of all rows in the
		// provider's default order.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			Log.d(DEFAULT_TAG, "dumpTable " + uri + ": no cursor");
			return;
		}
		try {
			Log.d(DEFAULT_TAG, "dumpTable " + uri + ": " + cursor.getCount() + " rows");
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (i > 0) {
						row.append(", ");
					}
					row.append(cursor.getColumnName(i)).append('=');
					// Blob columns are written as a marker instead of their bytes; a null value
					// appends as "null".
					row.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cursor.getString(i));
				}
				Log.d(DEFAULT_TAG, row.toString());
			}
		} finally {
			// In finally so the cursor is closed even if building or writing a row throws.
			cursor.close();
		}
	}
}
