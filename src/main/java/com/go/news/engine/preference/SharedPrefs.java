package com.go.news.engine.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.go.news.NewsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * One preference file of the news module. getInstance() gives the module's default file and
 * getPrefs(name) the file of that name; there is one object per file. Puts collect in the file's
 * editor until commit() or apply(). The file is opened on first use with NewsSDK's context.
 */
public class SharedPrefs {

    private static final String DEFAULT_NAME = "news_sdk_preferences";

    /**
     * Guarded by its own lock. It holds one accessor per file name, so all callers of a name share
     * one editor.
     */
    private static final Map<String, SharedPrefs> FILES = new HashMap<>();

    private final String mName;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private SharedPrefs(String name) {
        mName = name;
    }

    public static SharedPrefs getInstance() {
        return forName(DEFAULT_NAME);
    }

    /**
     * @return the accessor of the preference file with this name
     */
    public SharedPrefs getPrefs(String name) {
        // Only the name decides the result; the object this is called on plays no part.
        return forName(name);
    }

    private static SharedPrefs forName(String name) {
        synchronized (FILES) {
            SharedPrefs prefs = FILES.get(name);
            if (prefs == null) {
                prefs = new SharedPrefs(name);
                FILES.put(name, prefs);
            }
            return prefs;
        }
    }

    /**
     * Opened lazily because NewsSDK's context may not be set when the accessor is made; it must be
     * set by first use.
     */
    private synchronized SharedPreferences preferences() {
        if (mPreferences == null) {
            mPreferences = NewsSDK.getContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * @return the file's editor, shared by the put methods; commit or apply it
     */
    public synchronized SharedPreferences.Editor edit() {
        // One editor per file, kept after commit. Puts from every caller collect in it, so one
        // caller's commit also writes the others' pending puts.
        if (mEditor == null) {
            mEditor = preferences().edit();
        }
        return mEditor;
    }

    public int getInt(String key, int defValue) {
        // Gets read only written values; puts still waiting in the editor are not seen until
        // commit or apply.
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value);
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    /**
     * Writes the pending puts at once.
     */
    public boolean commit() {
        return edit().commit();
    }

    /**
     * Writes the pending puts in the background.
     */
    public void apply() {
        edit().apply();
    }
}
