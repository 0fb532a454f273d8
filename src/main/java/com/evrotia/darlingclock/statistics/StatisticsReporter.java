/*
 * Builds pipe-delimited statistics records from the user's alarms, settings, widgets, theme and
 * device, and hands them to the statistics SDK's StatisticsManager. Callers reach it through the
 * singleton from getInstance. Each public upload method first checks DarlingAlarmApp.appStarted,
 * then calls initManager before touching statisticsManager, and most of them also require the
 * user's statistics permission. Private build methods lay out the record fields and collect
 * methods produce the payload strings. uploadInBackground chains the basic-info upload and the
 * settings snapshot on a TaskExecutor thread.
 */
package com.evrotia.darlingclock.statistics;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.gau.go.gostaticsdk.utiltool.UtilTool;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ChannelUtils;
import com.evrotia.darlingclock.Utils.DebugConfig;
import com.evrotia.darlingclock.Utils.HardwareUtil;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.activity.AlarmSettingActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.appWidget.AlarmWidgetProvider;
import com.evrotia.darlingclock.appWidget.AnalogNumberWidget;
import com.evrotia.darlingclock.appWidget.ColorfulWidgetProvider;
import com.evrotia.darlingclock.appWidget.NormalAnalogWidget;
import com.evrotia.darlingclock.appWidget.TransparentWidgetProvider;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.darlingclock.service.TaskExecutor;
import com.evrotia.darlingclock.statistics.appsflyer.AppsFlyerIntegrator;
import com.evrotia.darlingclock.test.toast.StatsLogLevel;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one lazily created manager and the application context; the collect methods read shared
 * singletons such as AlarmCache, AppSettings and ThemeManager at call time, so each snapshot
 * reflects current state.
 */
public class StatisticsReporter {

    /**
     * Written as the first field of every record built by uploadStaticData;
     * StringBuffer.append(int) renders it in decimal.
     */
    private static int version = 0x1b;
    /**
     * Created once by getInstance and never reset.
     */
    private static StatisticsReporter instance = null;
    /**
     * Stays null until initManager runs, so any method that uses this field must call initManager
     * first.
     */
    private StatisticsManager statisticsManager;
    /**
     * Always the application context, because getInstance never passes the caller's context to the
     * constructor.
     */
    private Context context ;

    private StatisticsReporter(Context context){
        this.context = context ;
    }


    /**
     * Idempotent: only the first call fetches the manager, and debug logging is switched on only
     * when DebugConfig.isDebug is set at that moment.
     */
    private void initManager() {
        if (statisticsManager == null) {
            statisticsManager = StatisticsManager.getInstance(context);
            if (DebugConfig.isDebug) {
                statisticsManager.enableLog(StatsLogLevel.enabled);
            }
        }
    }

    /**
     * Double-checked creation under the class lock; the instance is built from DarlingAlarmApp's
     * application context, so it does not hold on to an activity.
     */
    public static StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter(DarlingAlarmApp.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Upload and retention tracking both need appStarted, but only the basic-info upload also
     * needs the user's statistics permission.
     */
    public void uploadBasicInfo() {
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()){
                // The two ABTestManager classes differ: the test package supplies the user group
                // here, while buildUserInfo reads the selected key from the Manager package.
                statisticsManager.upLoadBasicInfoStaticData(ChannelKeys.ChannelConfig.CHANNEL, false, false, com.evrotia.darlingclock.test.ABTestManager.getInstance().getUser(), statisticsManager.userIsNew(), buildUserInfo().toString());
            }
            // Thresholds are checked on every call and are not exclusive: with an install age of 5
            // days only retention_one is passed on, and with 8 or more days both tags are.
            if(InstallTimeUtils.getInstallDays(context) >= 2){
                AppsFlyerIntegrator.trackEventOnce("retention_one");
            }
            if(InstallTimeUtils.getInstallDays(context) >= 8){
                AppsFlyerIntegrator.trackEventOnce("retention_seven");
            }

        }
    }

    /**
     * Sends an event record with the three extra fields empty; for example ("click", "main", "2")
     * produces 788||main||click||1||2 followed by eight pipes.
     */
    public void uploadEvent(String nameTag, String primaryCategory, String index) {
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()) {
                statisticsManager.uploadStaticDataForOptions(101, 0x314, buildEventRecord(nameTag, primaryCategory, index, "", "", "").toString(), null, new OptionBean(3, true));
            }
        }
    }
  /**
   * extra1 and extra2 fill the eighth and ninth record fields, and the seventh stays empty.
   */
  public void uploadEventWithExtra(String nameTag, String primaryCategory, String index,String extra1,String extra2) {
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()) {
                statisticsManager.uploadStaticDataForOptions(101, 0x314, buildEventRecord(nameTag, primaryCategory, index, "", extra1, extra2).toString(), null, new OptionBean(3, true));
            }
        }
    }
    /**
     * Fills all three extra fields of the event record, in argument order.
     */
    public void uploadEventDetailed(String eventNmae, String primaryCategory, String index,String extra1,String extra2,String extra3) {
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()) {
                statisticsManager.uploadStaticDataForOptions(101, 0x314, buildEventRecord(eventNmae, primaryCategory, index, extra1, extra2,extra3).toString(), null, new OptionBean(3, true));
            }
        }
    }
    /**
     * Uses a different function pair from the event methods, and the body is laid out by
     * buildCountRecord, whose extras sit at other field positions.
     */
    public void uploadCountEvent(String eventNmae, String primaryCategory, String index,String extras1,String extra2) {
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()){
                statisticsManager.uploadStaticDataForOptions(103, 0x1f0, buildCountRecord(eventNmae, primaryCategory, index, extras1,extra2).toString(), null, new OptionBean(3, true));
            }
        }
    }
    /**
     * Sends each part of the snapshot as its own upload under the same function pair, so one
     * failing collect method throws before the remaining records are sent.
     */
    public void uploadSettingsSnapshot(){
        if(DarlingAlarmApp.appStarted){
            initManager();
            if(AppSettings.getInstance(context).isUserAllowStatistics()){
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectAlarmInfo().toString(),"alarm_info").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectSettingsInfo().toString(),"setting_info").toString());
                // For the phone record, the sensor flags go in the number field and the OS
                // version, model and build string go in the extra field.
                statisticsManager.uploadStaticData(102 , 0x315 , buildRecord(collectHardwareInfo().toString(),"s000_phone","",collectDeviceInfo().toString()).toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectWidgetInfo().toString(),"widget_use").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectBedStatusInfo().toString(),"bed_status").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectToolbarInfo().toString(),"toolbar_set").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectSnoozeRepeatInfo().toString(),"s000_snooze_repeat").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectSnoozeTimeInfo().toString(),"s000_snooze_time").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord((AppSettings.getInstance(context).isScreenLocker() ? "1" : "0"),"s000_lock_switch").toString());

                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord((collectThemeInfo().toString()),"s000_theme").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord((collectEnabledItems().toString()),"s000_null8").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord((collectEnabledItems().toString()),"s000_null8").toString());

                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectAppInfo().toString(),"edit_app").toString());
                statisticsManager.uploadStaticData(102 , 0x315 , buildSimpleRecord(collectSwitchInfo().toString(),"edit_switch").toString());


                // Runs only when a theme bundle is loaded and reports a package name; that name is
                // sent as the extra field alongside the switch list.
                ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
                if(resourceBundle != null){
                    String aTrue = resourceBundle.getPackageName();
                    if(aTrue != null){
                        statisticsManager.uploadStaticData(102 , 0x315 , buildRecord(collectSwitchInfo().toString(),"s000_theme_now","",aTrue).toString());
                    }
                }
            }
        }
    }

    /**
     * Builds an 18-field record by hand and is gated only on appStarted. The caller's cpm value
     * lands in the twelfth field and otherTag in the fourteenth.
     */
    public void uploadStaticData(String cpm , String otherTag ){
        if(DarlingAlarmApp.appStarted){
            initManager();
            StringBuffer orginalBuffer = new StringBuffer();
            orginalBuffer.append(version);
            orginalBuffer.append("||");
            orginalBuffer.append("0");
            orginalBuffer.append("||");
            orginalBuffer.append(Machine.getAndroidId(context));
            orginalBuffer.append("||");
            orginalBuffer.append(StatisticsManager.getGOID(context));
            orginalBuffer.append("||");
            // Read separately from the later time field, so the two can differ if the clock ticks
            // between calls.
            orginalBuffer.append(UtilTool.getBeiJinTime());
            orginalBuffer.append("||");
            orginalBuffer.append(Machine.getSimCountryIso(context, true));
            orginalBuffer.append("||");
            orginalBuffer.append(ChannelKeys.ChannelConfig.CHANNEL);
            orginalBuffer.append("||");
            orginalBuffer.append("1.3.7.1");
            orginalBuffer.append("||");
            orginalBuffer.append("113");
            orginalBuffer.append("||");
            orginalBuffer.append(UtilTool.getBeiJinTime());
            orginalBuffer.append("||");
            orginalBuffer.append("");
            orginalBuffer.append("||");
            orginalBuffer.append(cpm);
            orginalBuffer.append("||");
            orginalBuffer.append("");
            orginalBuffer.append("||");
            orginalBuffer.append(otherTag);
            orginalBuffer.append("||");
            orginalBuffer.append("1");
            orginalBuffer.append("||");
            orginalBuffer.append("");
            orginalBuffer.append("||");
            orginalBuffer.append("");
            orginalBuffer.append("||");
            orginalBuffer.append("");
            // Sent through the static StatisticsManager.getInstance rather than through the
            // statisticsManager field.
            StatisticsManager.getInstance(context).upLoadStaticData(orginalBuffer.toString());
        }
    }


    /**
     * Produces four fields: an empty first field, the device language, the user tag from
     * UrlOpener, and the selected A/B key rendered with String.valueOf.
     */
    private StringBuffer buildUserInfo(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("")
                .append("||")
        .append(Machine.getLanguage(context))
        .append("||")
        .append(UrlOpener.getUserTag(context))
        .append("||")
        .append(String.valueOf(ABTestManager.getInstance().getPrimaryConfig().getSelectedKey()));
        return buffer;
    }

    // 788 event record; the second argument is written before the first one
    private StringBuffer buildEventRecord(String nameTag , String primaryCategory , String index , String extra1,String extra2,String extra3){
        // Nine fields in order: 788, category, name, constant 1, index, an empty field, then
        // extra1 to extra3.
        StringBuffer buffer = new StringBuffer();
        buffer.append("788")
        .append("||")
        .append(primaryCategory)
        .append("||")
        .append(nameTag)
        .append("||")
         .append("1")
        .append("||")
        .append(index)
        .append("||")
        .append("")
         .append("||")
         .append(extra1)
         .append("||")
         .append(extra2)
        .append("||")
        .append(extra3);

        return  buffer;
    }

    // 496 count record; the second argument is written before the first one
    private StringBuffer buildCountRecord(String nameTag, String primaryCategory, String index, String extra1,String extra2){
        // Ten fields: 496, category, name, constant 1, index, two empty fields, extra1, another
        // empty field, then extra2.
        StringBuffer buffer = new StringBuffer();
        buffer.append("496")
                .append("||")
                .append(primaryCategory)
                .append("||")
                .append(nameTag)
                .append("||")
                .append("1")
                .append("||")
                .append(index)
                .append("||")
                .append("")
                .append("||")
                .append("")
                .append("||")
                .append(extra1)
                .append("||")
                .append("")
                .append("||")
                .append(extra2);

        return  buffer;
    }

    /**
     * Shorthand for buildRecord with empty mark and extra; for example ("1", "s000_lock_switch")
     * gives 789||1||s000_lock_switch followed by four pipes.
     */
    private StringBuffer buildSimpleRecord(String number , String nameTag){
        return  buildRecord(number,nameTag,"","");
    }

    /**
     * Five fields joined by "||", starting with the constant 789 that every settings-snapshot
     * record carries.
     */
    private StringBuffer buildRecord(String number , String nameTag , String mark , String extra1){
        StringBuffer buffer = new StringBuffer();
        buffer.append("789")
                .append("||")
                .append(number)
                .append("||")
                .append(nameTag)
                .append("||")
                .append(mark)
                .append("||")
                .append(extra1);
        return  buffer;
    }

    /**
     * Concatenates serial strings with no separator between them. A group that has a base calendar
     * bean contributes only that bean, while any other group contributes every alarm bean it
     * holds. No alarms gives an empty string.
     */
    private StringBuffer collectAlarmInfo(){
        StringBuffer buffer = new StringBuffer();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance().getSortedAlarms(context, true, true);

        for(AlarmGroupBean alarmGroupBean:sortedAlarms){
            if(alarmGroupBean.hasBaseCalendarBean()){
                buffer.append(alarmGroupBean.getBaseCalendarBean().toSerialString());
            }else {
                List<AlarmBean2> alarmBeans = alarmGroupBean.getAlarmBeans();
                for(AlarmBean2 aheadAlarmBean : alarmBeans){
                    buffer.append(aheadAlarmBean.toSerialString());
                }
            }
        }
        return  buffer ;
    }

    /**
     * Appends the target name of the first bean in each FUNC_SWITH group, each followed by "---"
     * including the last; for example "wifi" and "bt" give wifi---bt---. A matching group must
     * hold at least one bean and the first must be an AheadAlarmBean, or an exception ends the
     * snapshot.
     */
    private StringBuffer collectSwitchInfo(){
        StringBuffer buffer = new StringBuffer();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance().getSortedAlarms(context, true, true);
        for(AlarmGroupBean alarmGroupBean:sortedAlarms){
            if(alarmGroupBean.getAlarmType() != null && alarmGroupBean.getAlarmType().getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()){
                AheadAlarmBean bean = (AheadAlarmBean) alarmGroupBean.getAlarmBeans().get(0);
                buffer.append(bean.getTargetName());
                buffer.append("---");
            }
        }
        return  buffer ;
    }

    /**
     * Same layout and preconditions as collectSwitchInfo, but it selects OPEN_APP groups.
     */
    private StringBuffer collectAppInfo(){
        StringBuffer buffer = new StringBuffer();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance().getSortedAlarms(context, true, true);
        for(AlarmGroupBean alarmGroupBean:sortedAlarms){
            if(alarmGroupBean.getAlarmType() != null && alarmGroupBean.getAlarmType().getTypeValue() == AlarmType.OPEN_APP.getTypeValue()){
                AheadAlarmBean bean = (AheadAlarmBean) alarmGroupBean.getAlarmBeans().get(0);
                buffer.append(bean.getTargetName());
                buffer.append("---");
            }
        }
        return  buffer ;
    }

    /**
     * Counts wake-up alarm beans per snooze option index and ignores all other alarm types. For
     * example, options 0, 0 and 2 give the map {0:2, 2:1}, which renders as 5 mins;2#15 mins;1.
     */
    private StringBuffer collectSnoozeTimeInfo(){
        StringBuffer buffer = new StringBuffer();
        Map<Integer , Integer> infoMap = new HashMap<>();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance().getSortedAlarms(context, true, true);
        for(AlarmGroupBean alarmGroupBean:sortedAlarms){
            List<AlarmBean2> alarmBeans = alarmGroupBean.getAlarmBeans();
            for(AlarmBean2 baseBean:alarmBeans){
                if(baseBean.getAlarmType().getTypeValue() != AlarmType.WAKEUP.getTypeValue()){
                    continue;
                }else {
                    int time = baseBean.getSnoozeMinutes();
                    if (infoMap.get(time) == null) {
                        infoMap.put(time, 1);
                    } else {
                        int repeatTimes = infoMap.get(time);
                        repeatTimes = repeatTimes + 1;
                        infoMap.put(time, repeatTimes);
                    }
                }
            }
        }
        // Entries come out in HashMap iteration order, not sorted by key.
        Set<Map.Entry<Integer, Integer>> entries = infoMap.entrySet();
        int index = 0 ;
        // snooze option index: 0 = 5 mins, 1 = 10 mins, 2 = 15 mins
        for(Map.Entry<Integer , Integer> entry : entries){
            if(entry.getKey() == 0){
                buffer.append("5 mins").append(";").append(entry.getValue());
            }else if(entry.getKey() == 1){
                buffer.append("10 mins").append(";").append(entry.getValue());
            }else if(entry.getKey() == 2){
                buffer.append("15 mins").append(";").append(entry.getValue());
            }
            // The counter advances for every entry, even a key with no label, so an unlabelled key
            // still takes a "#" slot but adds no text to it.
            index ++ ;
            if(index != infoMap.size()){
                buffer.append("#");
            }

        }
        return buffer;
    }

    /**
     * Counts the maximum snooze repeats of wake-up beans, and only those that are AlarmBean
     * instances. Key -1 is labelled "continues" and any other key is written as its number, for
     * example continues;2#3;1.
     */
    private StringBuffer collectSnoozeRepeatInfo(){
        StringBuffer buffer = new StringBuffer();
        Map<Integer , Integer> infoMap = new HashMap<>();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance().getSortedAlarms(DarlingAlarmApp.getInstance(), true, true);
        for(AlarmGroupBean alarmGroupBean:sortedAlarms){
            List<AlarmBean2> alarmBeans = alarmGroupBean.getAlarmBeans();
            for(AlarmBean2 baseBean:alarmBeans){
                if(baseBean.getAlarmType().getTypeValue() != AlarmType.WAKEUP.getTypeValue()){
                    continue;
                }else {
                    if(baseBean instanceof AlarmBean){
                        int time = ((AlarmBean) baseBean).getMaxSnoozeTimes();
                        if (infoMap.get(time) == null) {
                            infoMap.put(time, 1);
                        } else {
                            int repeatTimes = infoMap.get(time);
                            repeatTimes = repeatTimes + 1;
                            infoMap.put(time, repeatTimes);
                        }
                    }

                }
            }
        }
        Set<Map.Entry<Integer, Integer>> entries = infoMap.entrySet();
        int index=0;
        for(Map.Entry<Integer , Integer> entry : entries){
            if(entry.getKey() == -1){
                buffer.append("continues").append(";").append(entry.getValue());
            }else {
                buffer.append(entry.getKey()+ ";").append(entry.getValue());
            }
            index ++ ;
            if(index != infoMap.size()){
                buffer.append("#");
            }
        }
        return  buffer;
    }
    /**
     * Falls back to the "Normal" theme when the current theme has no info, then writes
     * title#description; the fallback itself must exist, or dereferencing info throws.
     */
    private StringBuffer collectThemeInfo(){
        StringBuffer buffer = new StringBuffer();
        ThemeInfo3 info = ThemeManager.getInstance().getThemeInfo(ThemeManager.getInstance().currentTheme);
        if(info == null){
            info = ThemeManager.getInstance().getThemeInfo("Normal");
        }

        buffer.append(info.title).append("#").append(info.description);
        return buffer ;
    }
    /**
     * Joins the care-team entries with a comma after each one, including the last, so an empty
     * list gives an empty string.
     */
    private StringBuffer collectEnabledItems(){
        StringBuffer buffer = new StringBuffer();
        List<String> items = AppSettings.getInstance(DarlingAlarmApp.getInstance()).getCareTeam();

        for(String item:items){
            buffer.append(item);
            buffer.append(",");
        }
        return buffer;
    }

    /**
     * Flags render as 1 or 0. The first eight keys use key:value; pairs, while the last four
     * append the key and value with no colon or semicolon.
     */
    private StringBuffer collectSettingsInfo(){
        StringBuffer buffer = new StringBuffer();
        AppSettings appSettings = AppSettings.getInstance(context);
        buffer.append("time_format:")
                .append(appSettings.isHourFormat24() ? "1;" : "0;");

        buffer.append("shock:")
                .append(appSettings.isRingVibration() ? "1;" : "0;");

        buffer.append("bell:")
                .append(appSettings.isRingFadeIn() ? "1;" : "0;");

        buffer.append("calendar:")
                .append(appSettings.isScreenLocker() ? "1;" : "0;");

        buffer.append("cycle:"+appSettings.getCalendarWeekStart()+";");

        buffer.append("s000_edit_ani:"+( appSettings.isColorLight() ? "1" : "0")+";");

        buffer.append("s000_edit_sleep:"+( appSettings.isSleepAdviseEnable() ? "1" : "0")+";");

        buffer.append("s000_edit_system_ani:"+( appSettings.isReminderLightEnabled() ? "1" : "0")+";");

        buffer.append("s000_calendar"+( appSettings.isSyncGoogleCalendar() ? "1" : "0"));

        buffer.append("s000_led"+( appSettings.isCallFlashEffective() ? "1" : "0"));

        buffer.append("s000_animation"+( appSettings.isCallReminderEffective() ? "1" : "0"));

        // A null flash mode is reported as 0.
        buffer.append("s000_call_re_mode"+( appSettings.getCallFlashMode() == null ? 0 : appSettings.getCallFlashMode()));

        return  buffer;
    }

    /**
     * Two key:flag; pairs, for example s000_sensorhub:1;s000_AutoPower:0;.
     */
    private StringBuffer collectHardwareInfo(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("s000_sensorhub:").append(HardwareUtil.hasSensorHub(context) ? "1;" : "0;");
        buffer.append("s000_AutoPower:").append(HardwareUtil.isAutoPowerOnOffMenuEnabled() ? "1;" : "0;");
        return  buffer;
    }

    /**
     * The OS release, device model and incremental build string, joined by "#".
     */
    private StringBuffer collectDeviceInfo(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(Build.VERSION.RELEASE).append("#")
                .append(Build.MODEL).append("#")
                .append(Build.VERSION.INCREMENTAL);
        return  buffer;
    }

    /**
     * Each provider is instantiated only to query its own widget ids and type. The output has four
     * widget<type>;<count> entries joined by "#" with no trailing separator. A null id array
     * counts as 0, and a null AppWidgetManager gives an empty string.
     */
    private StringBuffer collectWidgetInfo(){
        StringBuffer buffer = new StringBuffer();
        int analogWidgetCount = 0 ;
        int transparentWidgetCount = 0 ;
        int colorfulWidgetCount = 0 ;
        int analogNumberWidgetCount = 0 ;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if(appWidgetManager != null){
            AlarmWidgetProvider provider ;

            int[] widgetIds = null ;
            provider = new NormalAnalogWidget();
            widgetIds = provider.getWidgetIds(appWidgetManager);
            analogWidgetCount = widgetIds == null ? 0 : widgetIds.length;
            buffer.append("widget").append(provider.getWidgetType()).append(";").append(analogWidgetCount).append("#");

            provider = new TransparentWidgetProvider();
            widgetIds = provider.getWidgetIds(appWidgetManager);
            transparentWidgetCount = widgetIds == null ? 0 : widgetIds.length ;
            buffer.append("widget").append(provider.getWidgetType()).append(";").append(transparentWidgetCount).append("#");

            provider = new ColorfulWidgetProvider();
            widgetIds = provider.getWidgetIds(appWidgetManager);
            colorfulWidgetCount = widgetIds == null ? 0 : widgetIds.length ;
            buffer.append("widget").append(provider.getWidgetType()).append(";").append(colorfulWidgetCount).append("#");

            provider = new AnalogNumberWidget();
            widgetIds = provider.getWidgetIds(appWidgetManager);
            analogNumberWidgetCount = widgetIds == null ? 0 : widgetIds.length;
            buffer.append("widget").append(provider.getWidgetType()).append(";").append(analogNumberWidgetCount);
        }
        return  buffer;
    }

    /**
     * Nine name;value pairs joined by "#". The two standby indices are shifted by one so that they
     * start at 1, while the cartoon and music indices are sent as returned.
     */
    private StringBuffer collectBedStatusInfo(){
        StringBuffer buffer = new StringBuffer();
        AppSettings appSettings = AppSettings.getInstance(context);
        buffer.append("charg_start").append(";").append(appSettings.isBedsideAutoLaunch() ? "1" : "0").append("#");
        // Start and end times are joined by a hyphen into a single value.
        buffer.append("charg_time").append(";").append(appSettings.getBedsideStartTime() + "-" + appSettings.getBedsideEndTime()).append("#");
        buffer.append("normal_bright").append(";").append(AlarmSettingActivity.minutesToStandbyIndex(appSettings.getBedsideStandbyTime()) + 1).append("#");
        buffer.append("lock_bright").append(";").append(AlarmSettingActivity.minutesToStandbyIndex(appSettings.getBedsideStandbyChargeTime()) + 1).append("#");
        buffer.append("clock_color").append(";").append(AppSettings.getInstance(context).getFullClockColor()).append("#");
        buffer.append("speed").append(";").append(appSettings.getSleepSpeed()).append("#");
        buffer.append("move_play").append(";").append(AlarmSettingActivity.minutesToCartoonIndex(appSettings.getSleepCartoonTime())).append("#");
        buffer.append("music_play").append(";").append(AlarmSettingActivity.minutesToMusicIndex(appSettings.getSleepMusicTime())).append("#");
        buffer.append("move").append(";").append(appSettings.getSleepType());

        return  buffer;
    }

    /**
     * A single entry whose value is 1 only when the notification show mode is 0.
     */
    private StringBuffer collectToolbarInfo(){
        StringBuffer buffer = new StringBuffer();
        AppSettings appSettings = AppSettings.getInstance(context);
        buffer.append("工具0").append(";").append(appSettings.getNotificationShowMode() == 0 ? "1" : "0");

        return  buffer;
    }

    // Uploads now when allowed, otherwise marks the upload as pending
    public void uploadInBackground(){
        // Nothing happens without the user's statistics permission. With permission, ConfigManager
        // decides whether to upload now or to set the pending flag.
        if(AppSettings.getInstance(context).isUserAllowStatistics()){
            if (ConfigManager.getInstance(context).canUpload()) {

                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Basic info goes first and outside the try, so an exception there stops
                        // the snapshot. Snapshot exceptions are caught and dropped, and any
                        // records sent before the failure stay sent.
                        StatisticsReporter.getInstance(context).uploadBasicInfo();
                        try {
                            StatisticsReporter.getInstance(context).uploadSettingsSnapshot();
                        }catch (Exception e){

                        }

                    }
                });

            }else {
                AppSettings.getInstance(context).setStatisticUpload(true);
            }
        }
    }



  /**
   * Static, so it does not use the singleton's manager. It builds an 18-field launch record from
   * the given context, with the version code and name read from AlarmUtils and the channel from
   * ChannelUtils.
   */
  public static void uploadLaunchEvent(Context context, String packageName, String clientParam, String rejoin) {
        if (DarlingAlarmApp.appStarted){
            StringBuffer buffer = new StringBuffer();
            buffer.append(45).append("||");
            buffer.append(Machine.getAndroidId(context)).append("||");
            buffer.append(UtilTool.getBeiJinTime(System.currentTimeMillis())).append("||");
            buffer.append(786).append("||");
            buffer.append(packageName).append("||");
            buffer.append("k001").append("||");
            buffer.append("1").append("||");
            buffer.append(Machine.getSimCountryIso(context, true)).append("||");
            buffer.append(ChannelUtils.getChannel()).append("||");
            buffer.append(AlarmUtils.getVersionCode(context)).append("||");
            buffer.append(AlarmUtils.getVersionName(context)).append("||");
            buffer.append("").append("||");
            buffer.append(clientParam).append("||");
            buffer.append("").append("||");
            buffer.append("0").append("||");
            buffer.append(StatisticsManager.getGOID(context)).append("||");
            buffer.append("").append("||");
            // rejoin is followed directly by "0" with no separator, so a rejoin of "1" becomes
            // "10" in the final field.
            buffer.append(rejoin).append("0");
            uploadRawData(context, buffer);
        }
    }

    /**
     * Passes the caller's buffer through unchanged; like the other static path, it checks only
     * appStarted.
     */
    public static void uploadRawData(Context context, StringBuffer rawData) {
        if (DarlingAlarmApp.appStarted) {
            StatisticsManager.getInstance(context).upLoadStaticData(rawData.toString());
        }
    }

}
