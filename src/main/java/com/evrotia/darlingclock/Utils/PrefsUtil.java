/*
 * Wraps SharedPreferences files with typed getters and putters, and keeps per-day counters.
 * forName caches each preferences object by file name behind a SoftReference and returns a new
 * wrapper around it on every call. Most put methods write with apply, which returns before the
 * disk write; the Sync variants and removeKeys use commit, which writes before returning. The
 * daily count helpers bypass the cache and open the file in multi-process mode, storing a count
 * next to the time of its last update.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PrefsUtil {

	private SharedPreferences prefs;

	/**
	 * Soft references let the system reclaim cached preferences under memory pressure; forName
	 * reloads any entry that has been cleared.
	 */
	private static Map<String, SoftReference<SharedPreferences>> prefsCache = new HashMap<String, SoftReference<SharedPreferences>>();

	private PrefsUtil(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Files are opened with MODE_PRIVATE. A cached entry whose referent was collected returns null
	 * from get(), which falls through to the reload below.
	 */
	public static PrefsUtil forName(String name) {
		SharedPreferences prefs = null;
		if (prefsCache.containsKey(name)) {
			prefs = prefsCache.get(name).get();
		}
		if (prefs == null) {
			prefs = DarlingAlarmApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
			prefsCache.put(name, new SoftReference<SharedPreferences>(prefs));
		}
		return new PrefsUtil(prefs);
	}

	public static PrefsUtil getInstance(String name) {
		return forName(name);
	}

	public static SharedPreferences getPreferences(String name) {
		return forName(name).getPrefs();
	}

	/**
	 * Not cached. It is opened with MODE_MULTI_PROCESS so changes from other processes are
	 * re-read, and it is used by the daily count helpers.
	 */
	public static SharedPreferences openMultiProcessPrefs(String name) {
		return DarlingAlarmApp.getInstance().getSharedPreferences(name,
				Context.MODE_MULTI_PROCESS);
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public Editor getEditor() {
		return prefs.edit();
	}

	/**
	 * Each put creates its own editor and saves it with apply, so several puts in a row become
	 * separate writes.
	 */
	public void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		getEditor().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		getEditor().putLong(key, value).apply();
	}

	public void putString(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public void putBoolean2(String key, boolean value) {
		getEditor().putBoolean(key, value).apply();
	}

	/**
	 * Uses commit, so the value is on disk before the call returns, at the cost of blocking the
	 * calling thread.
	 */
	public void putBooleanSync(String key, boolean value) {
		getEditor().putBoolean(key, value).commit();
	}

	public void putInt2(String key, int value) {
		getEditor().putInt(key, value).apply();
	}

	public void putLong2(String key, long value) {
		getEditor().putLong(key, value).apply();
	}

	public void putLongSync(String key, long value) {
		getEditor().putLong(key, value).commit();
	}

	public void putString2(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public void putStringSync(String key, String value) {
		getEditor().putString(key, value).commit();
	}

	/**
	 * All keys are removed in one editor and committed once. A null or empty argument list does
	 * nothing.
	 */
	public void removeKeys(String... keys) {
		if (keys != null && keys.length > 0) {
			Editor editor = getEditor();
			for (String key : keys) {
				editor.remove(key);
			}
			editor.commit();
		}
	}

	/**
	 * Missing keys read as null here, as -1 from getInt and getLong, and as false from getBoolean.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public boolean getBooleanWithDefault(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public int getIntWithDefault(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key) {
		return prefs.getLong(key, -1l);
	}

	public long getLongWithDefault(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	/**
	 * Sets/increments a value in prefs for today for a given key, increment
	 * value. Not guaranteed saved when call returns
	 * 
	 * @param prefsName
	 * @param timeKey
	 * @param countKey
	 */
	public static void incrementDailyCount(String prefsName, String timeKey, String countKey) {
		// Reads today's count and writes count + 1 together with the current time. Example: a
		// stored time from yesterday with count 7 reads as 0, so 1 is written and the counter
		// restarts for the new day.
		SharedPreferences prefs = openMultiProcessPrefs(prefsName);
		int todaysCount = getDailyCount(prefsName, timeKey, countKey);
		todaysCount += 1;
		prefs.edit().putInt(countKey, todaysCount).putLong(timeKey, System.currentTimeMillis())
				.apply();
	}

	public static int getDailyCount(String prefsName, String timeKey, String countKey) {

		SharedPreferences prefs = openMultiProcessPrefs(prefsName);
		int todaysCount = 0;
		// A missing time reads as 0, which is treated as a day other than today, so the count
		// comes back as 0.
		long dialerTime = prefs.getLong(timeKey, 0l);
		Calendar lastTime = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		lastTime.setTimeInMillis(dialerTime);
		// "Today" means the same YEAR and DAY_OF_YEAR in the default calendar and time zone; a
		// stored time from any other day returns 0 without reading the count key.
		if (calendar.get(Calendar.YEAR) == lastTime.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == lastTime.get(Calendar.DAY_OF_YEAR)) {
			todaysCount = prefs.getInt(countKey, 0);
		}
		return todaysCount;
	}

}
