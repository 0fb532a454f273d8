/*
 * A lazily created singleton runs one backup or restore at a time. Both start methods check and
 * set the running flag under the object's lock, post a start callback, and do the work on a new
 * named thread; that thread's last step, finish, clears the flag and posts the end callback.
 * writeBackup turns each non-calendar alarm group into AlarmGroupBean's JSON and adds each alarm's
 * on state, vibration and tone. It stores this with every entry of the settings preferences in one
 * file under the app's storage folder. readBackup decodes that file, swaps the non-calendar groups
 * in the alarm cache and rewrites the settings.
 */
package com.evrotia.darlingclock.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.common.storage.path.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backs up the user's alarms and the app settings to one file on the storage, and restores them
 * from it. Alarms from the device calendar stay in the calendar and are left out. Work runs on its
 * own thread; the listener hears of start and end on the main thread.
 */
public class backup {
    private static final String TAG = "backup";
    private static final String SETTINGS_PREFS = "settings";
    private static final String KEY_ALARMS = "alarms";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_RINGTONE = "ringtone";

    private static backup manager;

    /**
     * Read on the main thread only when a callback runs, so whichever listener is set at that
     * moment hears it.
     */
    private BackupProgressListener listener;
    /**
     * Guarded by this object's lock and true from a start call until finish. It covers backup and
     * restore together, so neither can start while the other runs.
     */
    private boolean running = false;

    /**
     * Callbacks of a backup or restore, always on the main thread.
     */
    public interface BackupProgressListener {
        void onBackupStart();

        void onBackupFinish();

        void onRestoreStart();

        void onRestoreFinish();
    }

    private backup() {
    }

    public static synchronized backup getManager() {
        if (manager == null) {
            manager = new backup();
        }
        return manager;
    }

    public void setProgressListener(BackupProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener; a backup or restore still running finishes without callbacks.
     */
    public void release() {
        listener = null;
    }

    /**
     * True when a backup file exists to restore from.
     */
    public boolean isAvailable() {
        // Only checks that the file exists; a damaged file still counts, and the restore then
        // fails while parsing it.
        return getBackupFile().exists();
    }

    /**
     * Time of the last finished backup, 0 when none was made.
     */
    public long getLastBackupTime() {
        return AppSettings.getInstance(DarlingAlarmApp.getInstance()).getBackupTime();
    }

    public synchronized void startBackup() {
        if (running) {
            return;
        }
        // Set before the thread starts, so a second call made meanwhile returns at once and gets
        // no callbacks.
        running = true;
        notifyProgress(true, false);
        new Thread("alarm-backup") {
            @Override
            public void run() {
                Context context = DarlingAlarmApp.getInstance().getApplicationContext();
                try {
                    writeBackup(context);
                    // Stored only after a successful write, so a failed backup keeps the earlier
                    // time.
                    AppSettings.getInstance(context).setBackupTime(System.currentTimeMillis());
                } catch (IOException | JSONException e) {
                    // A failed IO or JSON step is only logged; the listener still gets
                    // onBackupFinish, the same as on success.
                    LogUtils2.error(TAG, "backup failed", e);
                }
                finish(true);
            }
        }.start();
    }

    public synchronized void startRestore() {
        if (running) {
            return;
        }
        running = true;
        notifyProgress(false, false);
        new Thread("alarm-restore") {
            @Override
            public void run() {
                Context context = DarlingAlarmApp.getInstance().getApplicationContext();
                try {
                    readBackup(context);
                } catch (IOException | JSONException e) {
                    LogUtils2.error(TAG, "restore failed", e);
                }
                // Reached after success and after a caught failure alike, clearing the flag so the
                // next request can start.
                finish(false);
            }
        }.start();
    }

    private void finish(boolean isBackup) {
        // Cleared under the same lock the start methods check, so a new job does not see a stale
        // true.
        synchronized (this) {
            running = false;
        }
        notifyProgress(isBackup, true);
    }

    /**
     * The two flags pick one of four callbacks: (true, false) is onBackupStart and (true, true) is
     * onBackupFinish, while false selects the restore pair the same way.
     */
    private void notifyProgress(final boolean isBackup, final boolean finished) {
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Read once as the posted task runs, so a release() made after the job began
                // silences the callback.
                BackupProgressListener current = listener;
                if (current == null) {
                    return;
                }
                if (isBackup) {
                    if (finished) {
                        current.onBackupFinish();
                    } else {
                        current.onBackupStart();
                    }
                } else {
                    if (finished) {
                        current.onRestoreFinish();
                    } else {
                        current.onRestoreStart();
                    }
                }
            }
        });
    }

    private File getBackupFile() {
        // Resolves to DarlingClock/backup/alarms_backup.json under the shared storage root; backup
        // and restore both use this path.
        return new File(StoragePaths.ROOT_DIR + File.separator + "backup", "alarms_backup.json");
    }

    private void writeBackup(Context context) throws IOException, JSONException {
        JSONObject root = new JSONObject();
        JSONArray alarms = new JSONArray();
        List<AlarmGroupBean> groups = AlarmCache.getInstance().getSortedAlarms(context, false, false);
        if (groups != null) {
            for (AlarmGroupBean group : groups) {
                // Groups with a calendar base bean stay in the device calendar; readBackup
                // likewise leaves them in place.
                if (!group.hasBaseCalendarBean()) {
                    JSONObject json = AlarmGroupBean.toJson(group);
                    // The share format leaves out whether each alarm is on, its tone and vibration.
                    JSONArray list = json.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        // Pairs JSON entry i with alarm i, so toJson must write one entry per
                        // alarm, in the order of getAlarms().
                        AlarmBean2 bean = group.getAlarms().get(i).alarmBean;
                        Uri ringtone = bean.getRingtone();
                        list.getJSONObject(i).put(KEY_ENABLED, bean.isEnable())
                                .put(KEY_VIBRATE, bean.isVibrate())
                                .put(KEY_RINGTONE, ringtone == null ? "" : ringtone.toString());
                    }
                    alarms.put(json);
                }
            }
        }
        root.put(KEY_ALARMS, alarms);
        root.put(KEY_SETTINGS, settingsToJson(PrefsUtil.getPreferences(SETTINGS_PREFS)));

        File file = getBackupFile();
        File dir = file.getParentFile();
        // mkdirs can fail, for example without storage access; the IOException then ends the job
        // through the caught branch.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Written beside the old backup first, so a failed write leaves the old one whole.
        File temp = new File(dir, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(root.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // If the rename fails, the temporary file stays beside the backup and the job ends with an
        // IOException.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
        LogUtils2.log(TAG, "backed up " + alarms.length() + " alarm groups");
    }

    /**
     * Replaces the current alarms and settings with those of the backup file.
     */
    private void readBackup(Context context) throws IOException, JSONException {
        File file = getBackupFile();
        if (!file.exists()) {
            throw new IOException("no backup at " + file);
        }
        JSONObject root = new JSONObject(readText(file));
        // Decoded in full before anything is removed, so a broken file changes nothing.
        JSONArray alarms = root.getJSONArray(KEY_ALARMS);
        AlarmGroupBean[] restored = new AlarmGroupBean[alarms.length()];
        for (int i = 0; i < alarms.length(); i++) {
            restored[i] = AlarmGroupBean.fromJson(alarms.getJSONObject(i));
            JSONArray list = alarms.getJSONObject(i).getJSONArray("list");
            for (int j = 0; j < list.length(); j++) {
                // Relies on fromJson rebuilding the alarms in the order of list, so index j pairs
                // each JSON entry with the alarm made from it.
                AlarmBean2 bean = restored[i].getAlarms().get(j).alarmBean;
                String ringtone = list.getJSONObject(j).optString(KEY_RINGTONE, "");
                // A missing enabled turns the alarm on, and a missing vibrate keeps what fromJson
                // set. An empty tone, which writeBackup writes for a null tone, becomes null
                // again.
                bean.setEnable(list.getJSONObject(j).optBoolean(KEY_ENABLED, true));
                bean.setVibrate(list.getJSONObject(j).optBoolean(KEY_VIBRATE, bean.isVibrate()));
                bean.setRingtone(ringtone.length() == 0 ? null : Uri.parse(ringtone));
            }
        }

        AlarmCache cache = AlarmCache.getInstance();
        // The same query as in writeBackup, so the groups removed here are the kind a backup
        // holds; calendar-based groups survive.
        List<AlarmGroupBean> current = cache.getSortedAlarms(context, false, false);
        if (current != null) {
            for (AlarmGroupBean group : current) {
                if (!group.hasBaseCalendarBean()) {
                    cache.removeGroup(group, context);
                }
            }
        }
        for (AlarmGroupBean group : restored) {
            // Added only after every removal, so the restored groups never sit beside the old
            // copies in the cache.
            cache.addGroup(group, context);
        }
        // The settings are replaced after the alarms, through settingsFromJson.
        settingsFromJson(root.getJSONObject(KEY_SETTINGS), PrefsUtil.getPreferences(SETTINGS_PREFS));
        LogUtils2.log(TAG, "restored " + restored.length + " alarm groups");
    }

    private static JSONObject settingsToJson(SharedPreferences prefs) throws JSONException {
        JSONObject json = new JSONObject();
        // Each value is stored with a type tag so that settingsFromJson can call the matching put
        // method; for example, a boolean true becomes {type: boolean, value: true}.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            JSONObject item = new JSONObject();
            if (value instanceof Boolean) {
                item.put(KEY_TYPE, "boolean");
                item.put(KEY_VALUE, value);
            } else if (value instanceof Integer) {
                item.put(KEY_TYPE, "int");
                item.put(KEY_VALUE, value);
            } else if (value instanceof Long) {
                item.put(KEY_TYPE, "long");
                item.put(KEY_VALUE, value);
            } else if (value instanceof Float) {
                item.put(KEY_TYPE, "float");
                // Kept as text and parsed back with Float.parseFloat, so the value goes through
                // float's own text form rather than a JSON number read back as a double.
                item.put(KEY_VALUE, String.valueOf(value));
            } else if (value instanceof String) {
                item.put(KEY_TYPE, "string");
                item.put(KEY_VALUE, value);
            } else if (value instanceof Set) {
                item.put(KEY_TYPE, "set");
                // The set's members go into a JSON array and come back as strings in a HashSet.
                item.put(KEY_VALUE, new JSONArray((Set<?>) value));
            } else {
                // Values of any other type are not backed up.
                continue;
            }
            json.put(entry.getKey(), item);
        }
        return json;
    }

    private static void settingsFromJson(JSONObject json, SharedPreferences prefs) throws JSONException {
        // clear() removes keys that are absent from the backup; SharedPreferences applies the
        // clear before the puts, whatever the call order.
        SharedPreferences.Editor editor = prefs.edit().clear();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject item = json.getJSONObject(key);
            // A type tag outside the six known ones is skipped. A missing tag or value throws
            // JSONException before commit, so none of the settings edits are written.
            String type = item.getString(KEY_TYPE);
            if ("boolean".equals(type)) {
                editor.putBoolean(key, item.getBoolean(KEY_VALUE));
            } else if ("int".equals(type)) {
                editor.putInt(key, item.getInt(KEY_VALUE));
            } else if ("long".equals(type)) {
                editor.putLong(key, item.getLong(KEY_VALUE));
            } else if ("float".equals(type)) {
                editor.putFloat(key, Float.parseFloat(item.getString(KEY_VALUE)));
            } else if ("string".equals(type)) {
                editor.putString(key, item.getString(KEY_VALUE));
            } else if ("set".equals(type)) {
                JSONArray array = item.getJSONArray(KEY_VALUE);
                Set<String> set = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getString(i));
                }
                editor.putStringSet(key, set);
            }
        }
        // commit, not apply: the settings screen ends the process right after the restore.
        editor.commit();
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8192-byte chunks into memory and decodes once at the end, so a multi-byte
            // UTF-8 character split across two reads still decodes whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
