package com.evrotia.darlingclock.Manager;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.bean.LockerNotificationBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnreadNotificationManager {

    static class SingletonHolder {

        private static UnreadNotificationManager instance = new UnreadNotificationManager();
    }

    public static UnreadNotificationManager getInstance() {
        return SingletonHolder.instance;
    }

    private int flag = 1;

    private SharedPreferences prefs;

    private Set<String> unreadIds; // 当前所有通知栏中的通知


    private UnreadNotificationManager() {
        prefs = PrefsUtil.getPreferences("locker_unread_message");
    }


    /**
     * 更新当前所有通知栏的消息
     *
     * @param list 未读消息的列表
     */
    public void updateUnreadNotifications(List<LockerNotificationBean> list) {

        // The set is created lazily, then cleared and refilled, so the saved set always matches
        // the latest list exactly.
        if (unreadIds == null) {
            unreadIds = new HashSet<String>();
        }
        unreadIds.clear();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                // Ids are stored as Strings because SharedPreferences string sets hold only
                // Strings. Null entries are skipped.
                unreadIds.add(list.get(i).getNotificationId() + "");
                LogUtils2.info("NotifiMessageManager", "当前未读消息的ID：" + list.get(i).getNotificationId());
            }
        }
        LogUtils2.info("NotifiMessageManager", "当前未读消息数目：" + unreadIds.size());
        // The stored Set must not be modified after this call, because SharedPreferences may keep
        // the reference. unreadIds is only changed again on the next update.
        prefs.edit().putStringSet("cur_all_notifications", unreadIds).apply();
    }


    /**
     * 把传入消息的ID和已保存的消息ID循环对比，得出新消息的数目
     *
     * @param list 未读消息的列表
     * @return 新消息的数目
     */
    public int getNewNotificationCount(List<LockerNotificationBean> list) {
        // Counts list entries whose id is not in the saved set. Example: 5 entries, 3 of them
        // already saved, gives 2.
        int number = list.size();

        Set<String> notifications = prefs.getStringSet("cur_all_notifications", null);

        // 还没有缓存的列表时
        if (notifications == null) {
            // Before anything is saved, every entry counts as new, minus one once the first null
            // entry is found.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    return number - 1;
                }
            }
            return number;
        }


        for (String id : notifications) {
            for (int i = 0; i < list.size(); i++) {
                // An entry that appears twice in the list with a saved id is subtracted twice.
                if (id.equals(list.get(i).getNotificationId() + "")) {
                    number = number - 1;
                }
            }
        }
        return number;
    }


    // 通知栏权限开启判断
    public boolean isNotificationListenerEnabled() {
        String packageName = DarlingAlarmApp.getInstance().getApplicationContext().getPackageName();
        final String notificationListeners = "enabled_notification_listeners";
        // The setting is a ':'-separated list of flattened component names, e.g.
        // "pkg/.Service:other/.Svc". A match only needs this app's package, not a specific
        // service.
        String flat =
                Settings.Secure.getString(
                        DarlingAlarmApp.getInstance().getApplicationContext().getContentResolver(),
                        notificationListeners
                );
        if (!TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that cannot be parsed as a component are skipped.
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
