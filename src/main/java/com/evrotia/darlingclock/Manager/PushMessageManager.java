package com.evrotia.darlingclock.Manager;

import android.content.Context;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the payload of an "add alarm" message (the "alarm_add_params" extra that AlarmCache
 * receives) into an alarm group. The first parameter is the group as AlarmGroupBean.toJson
 * writes it, the same text an alarm shared by QR code carries.
 */
public class PushMessageManager {
    private static PushMessageManager instance;

    private PushMessageManager() {
    }

    public static synchronized PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    /**
     * @return the decoded group, or null when the parameters hold no valid alarm group
     */
    public AlarmGroupBean buildAlarmBean(Context context, String[] params) {
        // Only the first parameter is read; extra ones are ignored. An empty array or a null first
        // entry gives null.
        if (params == null || params.length == 0 || params[0] == null) {
            LogUtils2.error("PushMessageManager", "no alarm in the message");
            return null;
        }
        // Every decoding failure, checked or not, ends in null, so a bad message never reaches the
        // caller as an exception.
        try {
            return AlarmGroupBean.fromJson(new JSONObject(params[0]));
        } catch (JSONException | RuntimeException e) {
            // A malformed record or an unknown alarm type throws while decoding.
            LogUtils2.error("PushMessageManager", "invalid alarm message", e);
            return null;
        }
    }
}
