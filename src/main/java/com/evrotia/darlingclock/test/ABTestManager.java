/*
 * Assigns this install one A/B test user label, saves it, and answers group membership checks. The
 * class annotation lists parallel start and end times. init finds the first window that contains
 * now and draws a weighted random label from the static TestUser fields whose TestUserInfo matches
 * that window index and user type. A stored label is reused on later launches. StatsLogLevel can
 * force a label or make every group match.
 */
package com.evrotia.darlingclock.test;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.test.toast.StatsLogLevel;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@ABTestInfo(start = {"2017-12-22 00:00:00"}, end = {"2018-1-12 23:59:59"})
public class ABTestManager {

    private SharedPreferences prefs;
    private String currentUser;
    private String startTime;
    private String endTime;
    // Index of the matching time window. It stays 0 when no window matches, so the expired pick
    // then uses window 0's fields.
    private int matchedRange;
    // When true and no label is stored, the whole preferences file is cleared before a new pick.
    private boolean rebuildUsers;

    public static ABTestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ABTestManager() {
        prefs = PrefsUtil.getInstance("Clock_ABTest").getPrefs();
        init();
    }

    private void init() {
        // 检查注解
        boolean hasTestInfo = this.getClass().isAnnotationPresent(ABTestInfo.class);
        String[] startTimes;
        String[] endTimes;
        if (!hasTestInfo) {
            throw new RuntimeException("the test info not exist");
        } else {
            ABTestInfo abTestInfo = getClass().getAnnotation(ABTestInfo.class);
            rebuildUsers = abTestInfo.rebuild();
            startTimes = abTestInfo.start();
            endTimes = abTestInfo.end();
            LogUtils2.i("ABTest", "init: " + rebuildUsers + " start:" + Arrays.toString
                    (startTimes) + " end:" + Arrays.toString(endTimes));
            // The start and end arrays must be non-null, non-empty and equal in length. Otherwise
            // construction throws, so the first getInstance call fails.
            if (null == startTimes || null == endTimes || startTimes.length != endTimes.length
                    || startTimes.length <= 0) {
                throw new RuntimeException("can not test time ");
            }
        }
        String user;
        // Any override other than "auto" is used as the label as given and overwrites the stored
        // one.
        if ("auto".equals(StatsLogLevel.userOverride)) {
            user = prefs.getString("user", "");
            if (TextUtils.isEmpty(user)) {
                if (rebuildUsers) {
                    LogUtils2.i("ABTest", "init: rebulid");
                    prefs.edit().clear().apply();
                    currentUser = null;
                }
                for (int i = 0; i < endTimes.length; i++) {
                    startTime = startTimes[i];
                    endTime = endTimes[i];
                    LogUtils2.i("ABTest", "init: " + startTime + ", " + endTime);
                    // Windows are checked in order, and the first one that contains now wins.
                    if (isInPeriod(startTime, endTime)) {
                        matchedRange = i;
                        // 正常用户
                        user = pickUser(0);
                        LogUtils2.i("ABTest", "init: 正常用户 user = " + user);
                        break;
                    }
                }
                // This branch is also reached when a window matched but no normal field qualified,
                // because pickUser then returns null.
                if (TextUtils.isEmpty(user)) {
                    // 过期用户
                    user = pickUser(1);
                    LogUtils2.i("ABTest", "init: 过期用户");
                }
                prefs.edit().putString("user", user).apply();
            } else {
                LogUtils2.i("ABTest", "init: user != null, user = " + user);
            }
        } else {
            // 指定了用户时直接使用该用户
            user = StatsLogLevel.userOverride;
            prefs.edit().putString("user", user).apply();
            LogUtils2.i("ABTest", "init: " + user);
        }
        currentUser = user;
    }

    public void resetUser () {
        // Draws from the future-type fields of the current window and replaces both the in-memory
        // and the stored label.
        currentUser = pickUser(2);
        // commit writes synchronously, unlike the apply calls in init.
        prefs.edit().putString("user", currentUser).commit();
    }

    /**
     * 判断当前用户是否属于 group
     */
    public boolean isInGroup(String group) {
        // allowAll makes every group check true; otherwise an empty or null group never matches.
        if (StatsLogLevel.allowAll) {
            return true;
        } else if (!TextUtils.isEmpty(group)) {
            return group.equals(getUser());
        }
        return false;
    }

    /**
     * 获得当前用户
     */
    public String getUser() {
        if (TextUtils.isEmpty(currentUser)) {
            // pickUser(0) runs on every call that reaches this line, even when a stored label
            // exists, because Java evaluates the default argument first.
            currentUser = prefs.getString("user", pickUser(0));
        }
        return currentUser;
    }

    private String pickUser(int testType) {
        String user = null;
        try {
            List<Field> list = collectUsers(testType);
            // Each qualifying field appears count times in the list, so the draw is weighted:
            // counts of 3 and 1 give the first field 3/4 of picks. An empty list makes get(0)
            // throw, which is caught, and null is returned.
            int pos = (int) (Math.random() * list.size());
            // 字段为静态，直接传 null
            user = list.get(pos).get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 根据用户类型收集用户
     *
     * @param testType 0 = 正常用户, 1 = 串谋过期用户，2 = 串谋未来用户
     */
    private List<Field> collectUsers(int testType) {
        Field[] declaredFields = TestUser.class.getDeclaredFields();
        if (null == declaredFields) {
            throw new RuntimeException("not find test user");
        }
        List<Field> users = new ArrayList<>();
        boolean isInPeriod;
        for (Field field : declaredFields) {
            boolean hasInfo = field.isAnnotationPresent(TestUserInfo.class);
            if (hasInfo) {
                TestUserInfo info = field.getAnnotation(TestUserInfo.class);
                switch (testType) {
                    case 0:
                        // Type 0 takes normal fields, and types 1 and 2 take non-normal fields
                        // flagged expired or future. In every type the field's group must equal
                        // matchedRange. Fields without the annotation and unknown types add
                        // nothing.
                        isInPeriod = info.normal() && info.group() == matchedRange;
                        break;
                    case 1:
                        isInPeriod = !info.normal() && info.expired() && info.group() ==
                                matchedRange;
                        break;
                    case 2:
                        isInPeriod = !info.normal() && info.future() && info.group() ==
                                matchedRange;
                        break;
                    default:
                        isInPeriod = false;
                        break;
                }
                if (isInPeriod) {
                    int size = info.count();
                    for (int i = 0; i < size; i++) {
                        users.add(field);
                    }
                }
            }
        }
        return users;
    }

    /**
     * 判断当前时间是否在测试期限内
     */
    private boolean isInPeriod(String start, String end) {
        boolean isInPeriod = false;
        LogUtils2.i("ABTest", "isValid: " + start + ", " + end);
        // Times are read as GMT+8 wall-clock strings. now is passed through the same format, which
        // drops milliseconds, so all three values compare at second precision.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date before = df.parse(start);
            LogUtils2.i("ABTest", "isValid: before: " + before.toString());
            Date now = df.parse(df.format(new Date()));
            LogUtils2.i("ABTest", "isValid: now: " + now);
            Date after = df.parse(end);
            LogUtils2.i("ABTest", "isValid: after: " + after);
            // Both ends are exclusive, so a now equal to start or end counts as outside. A parse
            // error leaves the result false.
            isInPeriod = now.before(after) && now.after(before);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isInPeriod;
    }

    private static class InstanceHolder {
        /**
         * The instance is built on the first getInstance call through the holder class, which the
         * JVM initializes once and thread-safely.
         */
        private static final ABTestManager INSTANCE = new ABTestManager();
    }

}
