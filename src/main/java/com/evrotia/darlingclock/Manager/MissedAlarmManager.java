/*
 * Keeps one missed-alarm record per alarm, keyed by alarm type and id, in a concurrent map. The
 * map is mirrored into the "miss_alarm" preferences as toString text, and a status-bar
 * notification shows how many records there are. The single instance loads the stored records when
 * it is first built. addMissedAlarm keeps only the latest trigger time per alarm, saves it, and
 * then refreshes the notification. Counting and listing go through getMissedAlarms, which folds
 * each healthy alarm type down to its latest record and sorts by trigger time; clearMissedAlarms
 * empties both stores and then cancels the notification through the same refresh.
 */
package com.evrotia.darlingclock.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.BaseCache;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 跟miss alarm相关操作
 */
public class MissedAlarmManager extends BaseCache<MissedAlarmManager.MissedAlarmRecord> {

    /**
     * Non-static inner class, so records can only be made through a manager instance; toString and
     * the string constructor together define the text kept in preferences.
     */
    public class MissedAlarmRecord {

        public long id;
        public String alarmName;
        public int alarmType;
        public long triggerTime;

        public MissedAlarmRecord(long id, String alarmName, int alarmType,
                long triggerTime) {
            this.id = id;
            this.alarmName = alarmName;
            this.alarmType = alarmType;
            this.triggerTime = triggerTime;
        }

        /**
         * Parses toString output. Any string that splits into fewer than 4 parts leaves the
         * fields at 0/null. A label containing '#' is restored from the text between the id and
         * the type.
         */
        public MissedAlarmRecord(String recordStr) {
            // Example: "12#Wake#up#3#1700000000000" splits into five parts. The id 12 comes from
            // the first part, and the type 3 and the time come from the last two. The label is the
            // text from index 3 up to the second-to-last '#', which is "Wake#up". A null label was
            // written as the text "null" and comes back as that string. Non-numeric id, type or
            // time parts throw NumberFormatException.
            String[] items = recordStr.split("#");
            if (items.length >= 4) {
                id = Long.parseLong(items[0]);
                alarmName = recordStr.substring(items[0].length() + 1,
                        recordStr.lastIndexOf('#', recordStr.lastIndexOf('#') - 1));
                alarmType = Integer.parseInt(items[items.length - 2]);
                triggerTime = Long.parseLong(items[items.length - 1]);
            }
        }

        @Override
        public String toString() {
            StringBuffer recordStr = new StringBuffer();
            recordStr.append(id).append("#");
            recordStr.append(alarmName).append("#");
            recordStr.append(alarmType).append("#");
            recordStr.append(triggerTime);
            return recordStr.toString();
        }
    }

    /**
     * Live records keyed "alarmType#id", the same key used in storage, so each alarm has at most
     * one entry.
     */
    private Map<String, MissedAlarmRecord> missedAlarms = new ConcurrentHashMap<String, MissedAlarmRecord>();

    // used to cache only the latest healthy missed alarm
    private SparseArray<MissedAlarmRecord> healthyAlarms = new SparseArray<MissedAlarmManager.MissedAlarmRecord>();

    /**
     * Preferences file whose entries mirror missedAlarms: the key is "alarmType#id" and the value
     * is the record's toString text.
     */
    private PrefsUtil storage = PrefsUtil.getInstance("miss_alarm");

    /**
     * 单例操作
     */
    private static class SingletonHolder {

        /**
         * Created on the first getInstance call through class-holder initialization, which also
         * runs loadMissedAlarms once.
         */
        private static final MissedAlarmManager instance = new MissedAlarmManager();
    }

    private MissedAlarmManager() {
        loadMissedAlarms();
    }

    public static MissedAlarmManager getInstance() {
        return SingletonHolder.instance;
    }

    public void addMissedAlarm(AlarmInstance alarmInstance, Context context) {
        if (alarmInstance == null || context == null) {
            return;
        }

        // Starts from the current time only to get a Calendar, then overwrites every field from
        // year down to millisecond, so the result is the alarm's scheduled minute with zero
        // seconds; the month value goes straight into Calendar.MONTH, which counts from 0.
        Calendar triggerCal = Calendar.getInstance();
        triggerCal.set(Calendar.SECOND, 0);
        triggerCal.set(Calendar.MILLISECOND, 0);
        triggerCal.set(Calendar.YEAR, alarmInstance.year);
        triggerCal.set(Calendar.MONTH, alarmInstance.month);
        triggerCal.set(Calendar.DAY_OF_MONTH, alarmInstance.day);
        triggerCal.set(Calendar.HOUR_OF_DAY, alarmInstance.hour);
        triggerCal.set(Calendar.MINUTE, alarmInstance.minute);
        long triggerMills = triggerCal.getTimeInMillis();

        // 同一闹钟只保留最晚的触发时间
        String missedAlarmKey = alarmInstance.alarmType + "#" + alarmInstance.alarmId;
        MissedAlarmRecord existedRecord = missedAlarms.get(missedAlarmKey);
        // Only a strictly later trigger time replaces a stored record; an equal or earlier one is
        // ignored, but the notification is still refreshed below.
        if (existedRecord == null || triggerMills > existedRecord.triggerTime) {
            MissedAlarmRecord record = new MissedAlarmRecord(
                    alarmInstance.alarmId, alarmInstance.getLabel(context),
                    alarmInstance.alarmType, triggerMills);

            missedAlarms.put(record.alarmType + "#" + record.id, record);
            // Written under the same key as the map entry, so a later load rebuilds the same entry
            // from this text.
            storage.putString(missedAlarmKey, record.toString());
        }

        updateNotification();
    }

    private void updateNotification() {
        // Reports the change through the inherited notifyDataChanged before the notification is
        // rebuilt.
        notifyDataChanged(null, 0, null);

        // Counted through getMissedAlarms, so several missed healthy alarms of one type show as
        // one.
        int missedCount = getMissedAlarmCount();
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (missedCount > 0) {
            Intent aci = new Intent(context, AlarmStartActivity.class);
            AppCleaner.putStringExtra(aci, "intent_from", "com.evrotia.darlingclock.activity.AlarmMissActivity");
            aci.putExtra("click_entrance", "0");
            // Needed because the activity is launched from the application context rather than
            // from an activity.
            aci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The channel must exist before the builder below posts under its id.
            NotificationChannelHelper.ensureChannel(notificationManager,
                    "darlingClock_notification_channel_id_miss_alarm",
                    "miss_alarm");

            // FLAG_UPDATE_CURRENT reuses the PendingIntent with this request code and refreshes
            // its extras on every post.
            PendingIntent pi = PendingIntent.getActivity(context,
                    R.id.notifi_miss, aci, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context, "darlingClock_notification_channel_id_miss_alarm");
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dl_notification_miss))
                    .setSmallIcon(R.drawable.dl_icon_alarm)
                    .setContentTitle(context.getResources().getString(R.string.app_label))
                    .setContentText(String.format(
                            context.getResources().getString(R.string.miss_alarm_title),
                            missedCount))
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            Notification notification = mBuilder.build();
            // 通过反射把 priority 设为 -2
            try {
                // getField finds only public fields; any failure is printed and the notification
                // is still posted, at its default priority.
                Class<?> cls = notification.getClass();
                Field field = cls.getField("priority");
                field.setInt(notification, -2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fixed id makes each post replace the previous notification and lets the cancel
            // below remove it once the count is 0.
            notificationManager.notify(763892, notification);
        } else {
            notificationManager.cancel(763892);
        }

    }

    private void loadMissedAlarms() {
        // Every stored value is cast to String and parsed; the map key is rebuilt from the parsed
        // type and id, not taken from the preferences key.
        for (Map.Entry<String, ?> recordEntry : storage.getPrefs().getAll().entrySet()) {
            MissedAlarmRecord record = new MissedAlarmRecord((String) recordEntry.getValue());
            missedAlarms.put(record.alarmType + "#" + record.id, record);
        }
    }

    /**
     * 获取miss alarm总数，健康类闹钟每种类型只算最晚触发的一个
     */
    public int getMissedAlarmCount() {
        return getMissedAlarms().size();
    }

    /**
     * @return 所有miss alarm记录（按触发时间升序），健康类闹钟每种类型只保留最晚触发的一条，其余都保留
     */
    public List<MissedAlarmRecord> getMissedAlarms() {

        List<MissedAlarmRecord> missedAlarmsList = new ArrayList<MissedAlarmRecord>();

        // healthyAlarms is scratch state keyed by alarm type and reset on each call.
        healthyAlarms.clear();
        for (Map.Entry<String, MissedAlarmRecord> entry : missedAlarms.entrySet()) {
            MissedAlarmRecord record = entry.getValue();
            if (AlarmType.isHealthyAlarmType(record.alarmType)) {
                MissedAlarmRecord oldRecord = healthyAlarms.get(record.alarmType);
                // Example: healthy records of type 7 at times 100 and 200 plus an ordinary record
                // at 150 give the list [150, 200] and a count of 2. On equal times, the record met
                // first in map order stays.
                if (oldRecord == null || oldRecord.triggerTime < record.triggerTime) {
                    healthyAlarms.put(record.alarmType, record);
                }
            } else {
                missedAlarmsList.add(record);
            }
        }

        final int count = healthyAlarms.size();
        for (int i = 0; i < count; i++) {
            missedAlarmsList.add(healthyAlarms.valueAt(i));
        }

        Collections.sort(missedAlarmsList, new Comparator<MissedAlarmRecord>() {

            public int compare(MissedAlarmRecord record1, MissedAlarmRecord record2) {

                // Ascending by trigger time, compared directly rather than by subtraction so large
                // long values cannot overflow the int result.
                return record1.triggerTime > record2.triggerTime ? 1
                        : (record1.triggerTime == record2.triggerTime ? 0
                        : -1);
            }
        });

        return missedAlarmsList;
    }

    public void clearMissedAlarms() {
        missedAlarms.clear();
        // commit writes synchronously, so the emptied store is saved before updateNotification
        // cancels the notification, the count now being 0.
        storage.getEditor().clear().commit();
        updateNotification();
    }

}
