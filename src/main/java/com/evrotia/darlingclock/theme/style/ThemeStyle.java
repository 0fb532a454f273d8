package com.evrotia.darlingclock.theme.style;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The MainView part of a theme panel, filled by PanelParser. Picture fields hold resource names in
 * the theme package and are null when the panel leaves them out; colour fields are ARGB values
 * and 0 (transparent) when left out. Each nested view style exists from the start, so the parser
 * can fill it in place.
 */
public class ThemeStyle {

    /**
     * These are resource names, not ids: they are resolved in the theme package, never against
     * this app's R.
     */
    public String picBg;
    public String picAdd;
    public String picAlarmOff;
    public String picAlarmOn;
    public String picBell;
    public String picSidebar;
    public String picAddCalendarIcon;
    public String picTipBg;
    public String picTipIcon;
    public String picTopMask;
    public String picAddAlarm;
    public String picAddScan;

    /**
     * 0 also means "left out", so a panel cannot ask for a fully transparent colour.
     */
    public int colorAlarmTipText;
    public int colorItemInnerText;
    public int colorItemOutText;
    public int colorTitleSelect;
    public int colorTitleUnselect;
    public int colorMask;
    public int colorRipple;
    public int colorTipItem;
    public int colorAddAlarm;
    public int colorAddScan;
    public int colorAddStopwatch;
    public int colorAddTimer;

    /**
     * True draws the built-in colour clock instead of the theme's clock pictures.
     */
    public boolean useColorClock;

    /**
     * Where the clock's press effect starts, one of ClockEffect's EFFECT_ values. Panels carry no
     * such attribute, so it stays 0, the touch point.
     */
    public int effectType;

    /**
     * Field names do not follow the types: picClockView is an EmptyViewStyle, colorClockView an
     * AlarmAddStyle, commonView the ClockFaceStyle and calendarView a ThemeColors.
     */
    public EmptyViewStyle picClockView = new EmptyViewStyle();
    public AlarmAddStyle colorClockView = new AlarmAddStyle();
    public CardStyle alarmView = new CardStyle();
    public WeatherStyle weatherView = new WeatherStyle();
    public StopwatchStyle timerView = new StopwatchStyle();
    public ClockFaceStyle commonView = new ClockFaceStyle();
    public SideMenuStyle sideMenuView = new SideMenuStyle();
    public ThemeColors calendarView = new ThemeColors();
    public LockerStyle lockerView = new LockerStyle();

    /**
     * The picture clock: hands and their anchors as fractions of the view, the digit, weekday and
     * AM/PM pictures of the digital parts with their placements, and the turning gears.
     */
    public static class ClockFaceStyle {
        public String picBg;
        public String picCover;
        public String picHour;
        public String picMinute;
        public String picSecond;
        public String picSecondCircle;
        public String picPoint;
        public String picNum0;
        public String picNum1;
        public String picNum2;
        public String picNum3;
        public String picNum4;
        public String picNum5;
        public String picNum6;
        public String picNum7;
        public String picNum8;
        public String picNum9;
        public String picAm;
        public String picPm;
        public String picColon;
        public String picMonday;
        public String picTuesday;
        public String picWednesday;
        public String picThursday;
        public String picFriday;
        public String picSaturday;
        public String picSunday;

        /**
         * True draws the ticking second hand even when a sweep picture exists.
         */
        public boolean drawAll;

        /**
         * Anchors are fractions of the view: hourX 0.5 on a view 400 px wide puts the hour anchor
         * at x = 200.
         */
        public float hourX;
        public float hourY;
        public float minuteX;
        public float minuteY;
        public float secondX;
        public float secondY;

        /**
         * Starts empty, not null; a panel without gears leaves it empty.
         */
        public List<OrnamentStyle> gears = new ArrayList<OrnamentStyle>();

        /**
         * Unlike the view styles, these start null and stay null when the panel leaves the part
         * out.
         */
        public TintStyle hour1;
        public TintStyle hour2;
        public TintStyle colon;
        public TintStyle minute1;
        public TintStyle minute2;
        public TintStyle week;
        public TintStyle ampm;
    }

    /**
     * Placement of one digital-clock picture: its centre as fractions of the view, its scale, and
     * a colour it is tinted with (0 keeps the picture's own colours).
     */
    public static class TintStyle {
        public float positionX;
        public float positionY;
        /**
         * Left unset, scale is 0f, not 1.
         */
        public float scale;
        public int color;

        /**
         * The filter that tints the picture with color, keeping its alpha; null when no colour is
         * set.
         */
        public ColorFilter getColorFilter() {
            // 0, transparent, means untinted, so a tint of fully transparent black cannot be set.
            if (color == 0) {
                return null;
            }
            // SRC_IN keeps the picture's shape and replaces its colours: 0xFFFF0000 turns an
            // opaque white star into a red star. Each call makes a new filter.
            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A gear picture turning around its centre at speed, placed by fractions of the view.
     */
    public static class OrnamentStyle {
        public float positionX;
        public float positionY;
        public float speed;
        public String picGear;
        public int animType;
    }

    /**
     * The picture-clock view has no settings of its own.
     */
    public static class EmptyViewStyle {
    }

    /**
     * The calendar page: month title and today marks, and the day cell colours.
     */
    public static class ThemeColors {
        public String picTodayBg;
        public String picArrow;
        public String picDayBg;
        public int colorDate;
        public int colorToday;
        public int colorDay;
        public int colorDayHighlight;
        public int colorDayUnselected;
    }

    /**
     * The timer and stopwatch pages: control pictures, the progress circle and the lap list.
     */
    public static class StopwatchStyle {
        public String picPause;
        public String picStart;
        public String picLap;
        public String picReset;
        public String picDelete;

        public int colorCircleBg;
        public int colorCircleFg;
        public int colorCircleDot;
        public int colorCircleTextNum;
        public int colorCircleTextNotation;
        public int colorLapOrder;
        public int colorLapRecord;
    }

    /**
     * The add and edit pages' title bar, and the alarm-type titles in the add menu.
     */
    public static class AlarmAddStyle {
        public int alarmAddTitleColor;
        public int alarmAddToolBarBackColor;
        public int alarmAddSingelTitleColor;
        public String alarmAddToolBarBackPic;
        public String themePreviewImages;
    }

    /**
     * The weather card: refresh picture, text colours and one picture per weather kind.
     */
    public static class WeatherStyle {
        public String picUpdate;
        public int colorCity;
        public int colorWeather;
        public int colorTemper;
        public int colorDay;
        public int colorMin;
        public int colorMax;

        public String weatherUnkonwn;
        public String weatherClear;
        public String weatherMostcloudy;
        public String weatherCloudy;
        public String weatherSnow;
        public String weatherFog;
        public String weatherRain;
        public String weatherThunderstrom;

        /**
         * Created with the style, so a panel without a stroke tag still gives a TextViewStroke
         * that draws no outline.
         */
        public TextViewStroke textViewStroke = new TextViewStroke();
    }

    /**
     * The alarm cards: a colour, background and icon per alarm type, the icon alpha and the mask
     * and ripple of a card.
     */
    public static class CardStyle {
        public int colorAnniversary;
        public String picAnniversaryBg;
        public String picAnniversaryIcon;

        public int colorBirthday;
        public String picBirthdayBg;
        public String picBirthdayIcon;

        public int colorCalendar;
        public String picCalendarBg;
        public String picCalendarIcon;

        public int colorCreditcard;
        public String picCreditcardBg;
        public String picCreditcardIcon;

        public int colorCustom;
        public String picCustomBg;
        public String picCustomIcon;

        public int colorDrink;
        public String picDrinkBg;
        public String picDrinkIcon;

        public int colorEat;
        public String picEatBg;
        public String picEatIcon;

        public int colorEye;
        public String picEyeBg;
        public String picEyeIcon;

        public int colorGreetings;
        public String picGreetingsBg;
        public String picGreetingsIcon;

        public int colorHoliday;
        public String picHolidayBg;
        public String picHolidayIcon;

        public int colorPushmessage;
        public String picPushmessageBg;
        public String picPushmessageIcon;

        public int colorRun;
        public String picRunBg;
        public String picRunIcon;

        public int colorSedentary;
        public String picSedentaryBg;
        public String picSedentaryIcon;

        public int colorSleep;
        public String picSleepBg;
        public String picSleepIcon;

        public int colorTimer;
        public String picTimerBg;
        public String picTimerIcon;

        public int colorWakeup;
        public String picWakeupBg;
        public String picWakeupIcon;

        public int colorMedicien;
        public String picMedicienBg;
        public String picMedicienIcon;

        public int colorSwitch;
        public String picSwitchBg;
        public String picSwitchIcon;

        public int colorApp;
        public String picAppBg;
        public String picAppIcon;

        /**
         * Left out, iconAlpha is 0f like any unset float.
         */
        public float iconAlpha;
        public String picMask;
        public int colorRipple;
    }

    /**
     * The side menu: background, one icon per entry and the entry text colour.
     */
    public static class SideMenuStyle {
        public String sideMenuBg;
        public String sideMenuTimer;
        public String sideMenuStopwatch;
        public String sideMenuTheme;
        public String sideMenuBed;
        public String sideMenuWidget;
        public String sideMenuSetting;
        public int sideMenuTextColor;
    }

    /**
     * The lock screen: text colours and the pictures of its controls.
     */
    public static class LockerStyle {
        /**
         * Like the other colours, these are 0 when the panel leaves them out.
         */
        public int lockerLogoColor;
        public int lockerInfoColor;
        public int cleanAdColor;
        public int unLockColor;

        public String picLockerBell;
        public String picLockerClean;
        public String picLockerCleanL;
        public String picLockerSlider;
        public String picLockerSettings;
        public String picLockerBedside;
        public String picLockerBubble;
        public String picLockerMessage;
        public String picCleanAdBg;
    }
}
