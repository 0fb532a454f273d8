/*
 * Maps each stored alarm type value to the bean class that holds such alarms, and to its icon,
 * background, colour, edit-page strings, ring priority and health flag. Lookups by number go
 * through produceAlarmType, a scan of values() that matches the stored value rather than the
 * ordinal. It yields null for an unknown number, which the static helpers turn into a null class
 * name or false. The theme methods ask ThemeManager for the current theme; for a theme that is not
 * built in they look up a drawable of the same resource entry name in the theme package, and
 * otherwise use the app's own resource.
 */
package com.evrotia.darlingclock.bean;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

/**
 * 闹钟类型表：每种类型的存储值、保存它的 Bean 类、图标、背景、编辑页标题和提示，以及响铃时的优先级。
 * The type value is what the alarm tables and the shared JSON store, so the values must not
 * change.
 */
public enum AlarmType {
    /**
     * Date-based types (custom, birthday, anniversary, credit card, Christmas, switch, open app,
     * match) are stored as AheadAlarmBean; the daily ones (wake-up, sleep, run, greetings, timer)
     * are stored as AlarmBean.
     */
    CUSTOM(0, AheadAlarmBean.class, R.drawable.ic_alarm_type_custom, R.drawable.bg_alarm_type_custom,
            R.color.alarm_type_custom_bg, R.string.alarm_label_custom, R.string.alarm_tip_custom, 5, false),
    /**
     * Priority 9 is the highest in the table, so a wake-up alarm wins the full screen over any
     * other type ringing with it.
     */
    WAKEUP(1, AlarmBean.class, R.drawable.ic_alarm_type_wakeup, R.drawable.bg_alarm_type_wakeup,
            R.color.alarm_type_wakeup_bg, R.string.alarm_label_wakeup, R.string.alarm_tip_wakeup, 9, false),
    SLEEP(2, AlarmBean.class, R.drawable.ic_alarm_type_sleep, R.drawable.bg_alarm_type_sleep,
            R.color.alarm_type_sleep_bg, R.string.alarm_label_sleep, R.string.alarm_tip_sleep, 7, false),
    /**
     * The five health types (eat, medicine, drink, sedentary, eye) are the only ones stored as
     * TimeAlarm and the only ones with the health flag set.
     */
    EAT(3, TimeAlarm.class, R.drawable.ic_alarm_type_eat, R.drawable.bg_alarm_type_eat,
            R.color.alarm_type_eat_bg, R.string.alarm_label_eat, R.string.alarm_tip_eat, 2, true),
    MEDICIEN(4, TimeAlarm.class, R.drawable.ic_alarm_type_medicine, R.drawable.bg_alarm_type_medicine,
            R.color.alarm_type_medicine_bg, R.string.alarm_label_medicine, R.string.alarm_tip_medicine, 4, true),
    DRINK(5, TimeAlarm.class, R.drawable.ic_alarm_type_drink, R.drawable.bg_alarm_type_drink,
            R.color.alarm_type_drink_bg, R.string.alarm_label_drink, R.string.alarm_tip_drink, 1, true),
    SEDENTARY(6, TimeAlarm.class, R.drawable.ic_alarm_type_sedentary, R.drawable.bg_alarm_type_sedentary,
            R.color.alarm_type_sedentary_bg, R.string.alarm_label_sedentary, R.string.alarm_tip_sedentary, 1, true),
    EYE(7, TimeAlarm.class, R.drawable.ic_alarm_type_eye, R.drawable.bg_alarm_type_eye,
            R.color.alarm_type_eye_bg, R.string.alarm_label_eye, R.string.alarm_tip_eye, 1, true),
    RUN(8, AlarmBean.class, R.drawable.ic_alarm_type_run, R.drawable.bg_alarm_type_run,
            R.color.alarm_type_run_bg, R.string.alarm_label_run, R.string.alarm_tip_run, 3, false),
    GREETINGS(9, AlarmBean.class, R.drawable.ic_alarm_type_greeting, R.drawable.bg_alarm_type_greeting,
            R.color.alarm_type_greeting_bg, R.string.alarm_label_greeting, R.string.alarm_tip_greeting, 3, false),
    BIRTHDAY(10, AheadAlarmBean.class, R.drawable.ic_alarm_type_birthday, R.drawable.bg_alarm_type_birthday,
            R.color.alarm_type_birthday_bg, R.string.alarm_label_birthday, R.string.alarm_tip_birthday, 6, false),
    ANNIVERSARY(11, AheadAlarmBean.class, R.drawable.ic_alarm_type_anniversary, R.drawable.bg_alarm_type_anniversary,
            R.color.alarm_type_anniversary_bg, R.string.alarm_label_anniversary, R.string.alarm_tip_anniversary, 6, false),
    CREDITCARD(12, AheadAlarmBean.class, R.drawable.ic_alarm_type_creditcard, R.drawable.bg_alarm_type_creditcard,
            R.color.alarm_type_creditcard_bg, R.string.alarm_label_creditcard, R.string.alarm_tip_creditcard, 6, false),
    CHRISTMAS_HOLLIDAY(13, AheadAlarmBean.class, R.drawable.ic_alarm_type_christmas, R.drawable.bg_alarm_type_christmas,
            R.color.alarm_type_christmas_bg, R.string.alarm_label_christmas, R.string.alarm_tip_christmas, 4, false),
    /**
     * Calendar and holiday alarms are the only ones stored as CalendarAlarm.
     */
    CALENDAR(14, CalendarAlarm.class, R.drawable.ic_alarm_type_calendar, R.drawable.bg_alarm_type_calendar,
            R.color.alarm_type_calendar_bg, R.string.alarm_label_calendar, R.string.alarm_tip_calendar, 5, false),
    HOLIDAY(15, CalendarAlarm.class, R.drawable.ic_alarm_type_holiday, R.drawable.bg_alarm_type_holiday,
            R.color.alarm_type_holiday_bg, R.string.alarm_label_holiday, R.string.alarm_tip_holiday, 4, false),
    FUNC_SWITH(16, AheadAlarmBean.class, R.drawable.ic_alarm_type_switch, R.drawable.bg_alarm_type_switch,
            R.color.alarm_type_switch_bg, R.string.alarm_switch, R.string.alarm_tip_switch, 2, false),
    OPEN_APP(17, AheadAlarmBean.class, R.drawable.ic_alarm_type_open_app, R.drawable.bg_alarm_type_open_app,
            R.color.alarm_type_open_app_bg, R.string.alarm_open_app, R.string.alarm_tip_open_app, 2, false),
    MATCH(18, AheadAlarmBean.class, R.drawable.ic_alarm_type_match, R.drawable.bg_alarm_type_match,
            R.color.alarm_type_match_bg, R.string.alarm_label_match, R.string.alarm_tip_match, 5, false),
    /**
     * Values run from 0 to 19 in declaration order. Lookups compare typeValue, so reordering the
     * constants leaves stored alarms readable.
     */
    TIMER(19, AlarmBean.class, R.drawable.ic_alarm_type_timer, R.drawable.bg_alarm_type_timer,
            R.color.alarm_type_timer_bg, R.string.alarm_label_timer, R.string.alarm_tip_timer, 8, false);

    private final int typeValue;
    private final Class<? extends AlarmBean2> beanClass;
    private final int icon;
    private final int bg;
    private final int bgColor;
    private final int editTile;
    private final int editTip;
    /** 同时响铃时优先级高的闹钟占用全屏，数值越大优先级越高 */
    private final int priority;
    /** 健康类提醒（喝水、吃饭、吃药、久坐、护眼），错过时每种只保留最后一条 */
    private final boolean healthy;

    /**
     * Arguments come in the order every constant above uses: value, bean class, icon, background
     * drawable, background colour, title string, tip string, priority, health flag.
     */
    AlarmType(int typeValue, Class<? extends AlarmBean2> beanClass, int icon, int bg, int bgColor,
              int editTile, int editTip, int priority, boolean healthy) {
        this.typeValue = typeValue;
        this.beanClass = beanClass;
        this.icon = icon;
        this.bg = bg;
        this.bgColor = bgColor;
        this.editTile = editTile;
        this.editTip = editTip;
        this.priority = priority;
        this.healthy = healthy;
    }

    /**
     * Returns the type stored under the value, or null when no type has it.
     */
    public static AlarmType produceAlarmType(int typeValue) {
        // A linear scan of twenty constants: 15 returns HOLIDAY, while 20 or -1 match nothing and
        // fall through to null.
        for (AlarmType type : values()) {
            if (type.typeValue == typeValue) {
                return type;
            }
        }
        return null;
    }

    /**
     * Class name of the bean that stores alarms of this type value, or null for an unknown value.
     */
    public static String getBelongClassNameByTypeValue(int typeValue) {
        AlarmType type = produceAlarmType(typeValue);
        // An unknown value gives null rather than throwing, so callers must check before loading a
        // class by this name.
        return type == null ? null : type.getBeanClassName();
    }

    public static boolean isHealthyAlarmType(int typeValue) {
        AlarmType type = produceAlarmType(typeValue);
        // An unknown value counts as not healthy. For example, 5 gives DRINK and true, and 1 gives
        // WAKEUP and false.
        return type != null && type.healthy;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public String getBeanClassName() {
        // The fully qualified name, e.g. com.evrotia.darlingclock.bean.AlarmBean for WAKEUP.
        return beanClass.getName();
    }

    /** 图标（drawable 资源） */
    public int getIcon() {
        return icon;
    }

    /** 圆形背景（drawable 资源） */
    public int getBG() {
        return bg;
    }

    /** 背景色（颜色值） */
    public int getBGColor() {
        // Unlike getBG and getIcon, this resolves the resource id to a colour value on every call.
        return DarlingAlarmApp.getInstance().getResources().getColor(bgColor);
    }

    /**
     * The icon from the current theme package when it holds a drawable of the same name, else the
     * app's own icon.
     */
    public Drawable getIconByTheme() {
        Resources resources = DarlingAlarmApp.getInstance().getResources();
        ThemeManager themeManager = ThemeManager.getInstance();
        String themePackage = themeManager.getCurrentThemePackage();
        Drawable drawable = null;
        // Built-in themes skip the package lookup and use the app's drawable. A theme package is
        // searched by entry name, e.g. ic_alarm_type_wakeup.
        if (!themeManager.isBuiltIn(themePackage)) {
            drawable = ThemeDrawableLoader.getInstance().loadDrawable(themePackage,
                    resources.getResourceEntryName(icon));
        }
        return drawable != null ? drawable : resources.getDrawable(icon);
    }

    /**
     * The background colour as the current theme defines it (built-in themes add their name to
     * the colour name, theme packages supply their own).
     */
    public int getBgColorByTheme() {
        // ThemeManager receives only the entry name, such as alarm_type_sleep_bg, and resolves it
        // for the current theme.
        return ThemeManager.getInstance().getColor(
                DarlingAlarmApp.getInstance().getResources().getResourceEntryName(bgColor));
    }

    /**
     * The background from the current theme package when it holds one of the same name, else
     * the app's background in the theme's colour.
     */
    public Drawable getBGByTheme() {
        Resources resources = DarlingAlarmApp.getInstance().getResources();
        ThemeManager themeManager = ThemeManager.getInstance();
        String themePackage = themeManager.getCurrentThemePackage();
        Drawable drawable = null;
        // A theme package without this background falls back to the app's shape tinted with the
        // theme colour, not to the plain drawable.
        if (!themeManager.isBuiltIn(themePackage)) {
            drawable = ThemeDrawableLoader.getInstance().loadDrawable(themePackage,
                    resources.getResourceEntryName(bg));
        }
        return drawable != null ? drawable : getBGMaskBytheme();
    }

    /**
     * The app's background shape filled with the theme's background colour.
     */
    public Drawable getBGMaskBytheme() {
        // mutate() gives this drawable its own state, so the colour filter below does not tint
        // other drawables loaded from the same resource.
        Drawable mask = DarlingAlarmApp.getInstance().getResources().getDrawable(bg).mutate();
        // SRC_IN keeps the shape's alpha and replaces the colour of every visible pixel with the
        // theme colour.
        mask.setColorFilter(getBgColorByTheme(), PorterDuff.Mode.SRC_IN);
        return mask;
    }

    /** 编辑页标题，也是该类型闹钟的默认名称（string 资源） */
    public int getEditTile() {
        return editTile;
    }

    /** 预设引导里的说明（string 资源） */
    public int getEditTip() {
        return editTip;
    }

    public int getPriority() {
        return priority;
    }
}
