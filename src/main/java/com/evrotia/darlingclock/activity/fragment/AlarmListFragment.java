/*
 * Builds default alarm groups and hands them to AlarmCache. loadAlarms creates wake-up and sleep
 * groups with every alarm switched off. loadChristmasAlarms adds a Christmas-holiday group, but
 * only until the evening of 25 December. Both methods fill the shared typeEnabled map with the
 * types to build, turn each type's default alarms into an AlarmGroupBean kept in alarmGroups, and
 * then pass the new groups to AlarmCache.addGroup. Once its view is created, the fragment also
 * registers with AlarmEventBus, reporting its handler id and group id 0 and returning true from
 * onMessage.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.event.AlarmEventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmListFragment extends Fragment implements AlarmEventBus.MessageListener {


    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    public static int MODE_FOURTH = 4;
    public static String MODE_TAG_SECOND = "2";
    public static String MODE_TAG_THIRD = "3";
    public static String MODE_TAG_FOURTH = "4";
    public static String MODE_TAG_FOURTH_ALT = "4";
    public boolean isReady = false;

    /**
     * Order matters: indexOfType reports positions in this array, and loadAlarms builds groups for
     * its first two entries, WAKEUP and SLEEP.
     */
    private static AlarmType[] DEFAULT_ALARM_TYPES = {AlarmType.WAKEUP, AlarmType.SLEEP,
        AlarmType.DRINK, AlarmType.EAT};
    private static AlarmType[] ALL_ALARM_TYPES = {AlarmType.CUSTOM, AlarmType.CALENDAR,
        AlarmType.WAKEUP, AlarmType.DRINK, AlarmType.EAT,
        AlarmType.SLEEP, AlarmType.BIRTHDAY,
        AlarmType.CREDITCARD, AlarmType.EYE,
        AlarmType.RUN,
        AlarmType.SEDENTARY,
        AlarmType.ANNIVERSARY,
        AlarmType.GREETINGS
    };

    private static int sCount = 0;
    private boolean flagDefault = true;
    /**
     * Shared by both load methods; loadAlarms empties it first, while loadChristmasAlarms appends
     * to it.
     */
    ArrayList<AlarmGroupBean> alarmGroups = new ArrayList<AlarmGroupBean>();

    /**
     * Stores the mode and tag straight into the new instance's fields and sets fromFactory before
     * returning it.
     */
    public static AlarmListFragment newInstance (int mode, String TAG) {
        AlarmListFragment fragment = new AlarmListFragment();
        fragment.tag = TAG;
        fragment.currentMode = mode;
        fragment.fromFactory = true;
        return fragment;
    }

    private static AlarmListFragment sInstance = null;

    private View rootView = null;

    private ScrollView topScrollView = null;
    private ScrollView bottomScrollView = null;
    private FrameLayout container = null;
    private LayoutInflater inflater = null;
    private LinearLayout topLayout = null;
    private LinearLayout bottomLayout = null;

    private RelativeLayout headerLayout = null;

    private TextView titleView = null;
    private TextView subtitleView = null;
    private Toast toast = null;

    private View emptyView = null;
    private RippleImageView rippleImage = null;

    private boolean fromFactory = false;

    private int count = 0;
    private boolean isVip = false;
    private View footerView = null;

    private ArrayList<AlarmBean2> alarmList = new ArrayList<AlarmBean2>();
    /**
     * A LinkedHashMap, so the load loops visit types in the order they were put; the loops read
     * only the keys, never the Boolean values.
     */
    private Map<AlarmType, Boolean> typeEnabled = new LinkedHashMap<AlarmType, Boolean>();

    public int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns no view hierarchy of its own.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private long handlerId;
    public int currentMode = MODE_FIRST;
    public String tag = MODE_TAG_SECOND;
    private boolean isViewCreated = false;

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // isVip is set from the dark-theme setting held by AppSettings.
        isVip = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).isThemeDark();
        handlerId = AlarmEventBus.getInstance().getHandlerId();
        // Registration happens only here; onMessage answers with the handler id read just
        // before it.
        AlarmEventBus.getInstance().register(this);
    }

    /**
     * Returns the position of a type value in DEFAULT_ALARM_TYPES, or 4 (the array length) when
     * none matches; for SLEEP's value the loop breaks at index 1.
     */
    public int indexOfType(int type) {
        int index = 0;
        for (AlarmType t : DEFAULT_ALARM_TYPES) {
            if (t.getTypeValue() == type) {
                break;
            }
            index += 1;
        }
        return index;
    }
    public void loadAlarms(Context ctx) {

        AlarmGroupBean newGroup;
        // Both collections are reset, so each call starts with only WAKEUP and SLEEP and an empty
        // group list.
        typeEnabled.clear();
        alarmGroups.clear();
        typeEnabled.put(DEFAULT_ALARM_TYPES[0], true);
        typeEnabled.put(DEFAULT_ALARM_TYPES[1], true);

        for (AlarmType type : typeEnabled.keySet()) {
            List<Alarm> alarmList = AlarmBean2.createDefaultAlarms(ctx, type);
            if (alarmList.size() != 0) {

                alarmList.get(0).alarmBean.getLabel();
                int index = indexOfType(alarmList.get(0).alarmBean.getAlarmType().getTypeValue());
                if (index <= 3) {
                }

            }
            // Every default alarm is switched off before its group is built, so these groups reach
            // AlarmCache disabled.
            Iterator<Alarm> iter = alarmList.iterator();
            while (iter.hasNext()) {
                Alarm alarm = iter.next();
                alarm.alarmBean.setEnable(false);
            }
            newGroup = new AlarmGroupBean(alarmList);
            // alarmGroups is cleared at the start of each call, so the loop below schedules
            // only the groups built here.
            alarmGroups.add(newGroup);
        }

        for (AlarmGroupBean group : alarmGroups) {
            AlarmCache.getInstance().addGroup(group, ctx);
        }
    }

    /**
     * Appends a Christmas-holiday group to alarmGroups and registers it with AlarmCache unless the
     * holiday window has passed; unlike loadAlarms it keeps earlier groups and leaves each alarm's
     * enabled flag as created.
     */
    public void loadChristmasAlarms(Context ctx) {
        AlarmGroupBean newGroup;
        typeEnabled.clear();
        typeEnabled.put(AlarmType.CHRISTMAS_HOLLIDAY, true);
        Calendar now = Calendar.getInstance();
        // outside December, after the 25th, or after 18:00 on the 25th
        boolean expired = now.get(Calendar.MONTH) != Calendar.DECEMBER
        || ((now.get(Calendar.DAY_OF_MONTH) > 25) || ((now.get(Calendar.DAY_OF_MONTH) == 25
        && now.get(Calendar.HOUR_OF_DAY) > 18)));
        // Example: on 25 December at 18:45 HOUR_OF_DAY is 18, which is not above 18, so the group
        // is still built; from 19:00 on it is not.
        if (!expired) {
            // Remembers where this call's groups begin, since alarmGroups may already hold groups
            // from loadAlarms.
            int start = alarmGroups.size();
            for (AlarmType type : typeEnabled.keySet()) {
                List<Alarm> alarmList = AlarmBean2.createDefaultAlarms(ctx, type);
                if (alarmList.size() != 0) {
                    alarmList.get(0).alarmBean.getLabel();
                    int type_value = alarmList.get(0).alarmBean.getAlarmType().getTypeValue();
                    // On 25 December from 10:00 the first alarm moves to the start of the next
                    // hour, e.g. 14:20 gives 15:00; because the expiry check ends the window at
                    // hour 19, the hour set is at most 19.
                    if(now.get(Calendar.DAY_OF_MONTH) == 25 && now.get(Calendar.MONTH) == Calendar.DECEMBER
                            && now.get(Calendar.HOUR_OF_DAY) >= 10) {
                        alarmList.get(0).alarmBean.setHourOfDay(now.get(Calendar.HOUR_OF_DAY) + 1);
                        alarmList.get(0).alarmBean.setMinute(0);
                    }
                    int index = indexOfType(type_value);
                    if (index <= 3) {
                    }
                }
                newGroup = new AlarmGroupBean(alarmList);
                alarmGroups.add(newGroup);
            }
            // Runs only over the groups added by this call.
            for (AlarmGroupBean group : alarmGroups.subList(start, alarmGroups.size())) {
                AlarmCache.getInstance().addGroup(group, ctx);
            }
        }
    }

    /**
     * Returns true for every mode.
     */
    public boolean isSelectable() {
        if (currentMode != AlarmListFragment.MODE_SECOND) {
        }
        return true;
    }

    /**
     * Receives bus messages without acting on them and returns true for each.
     */
    @Override
    public boolean onMessage(Object object, int type, int message, Object... param) {
        return true;
    }

    @Override
    public long getMessageHandlerId() {
        return handlerId;
    }

    /**
     * Every instance reports group 0.
     */
    @Override
    public long getMessageGroupId() {
        return 0l;
    }
}
