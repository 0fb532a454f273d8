/*
 * Holds the screen-lock and lock-screen ad settings: the locker and ad switches, layout, ad
 * display counts, ad open modes per datasource, speed-up reminder values, the clean-button range
 * string, and ad touch rules keyed by datasource. readFromJson parses the first entry of the
 * server's "cfgs" array. It decides the locker switch from the stored filter id, the install type
 * and the force flag, pushes that switch into AppSettings, and then saveToPrefs writes every field
 * to one preferences file. isValid reloads the fields when a stored timestamp exists, and refresh
 * puts built-in defaults in place instead. Both rebuild the touch rules from the stored or default
 * JSON table.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.darlingclock.notification.ContinuesPushTask;
import com.evrotia.darlingclock.test.ABTestManager;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLockConfig extends BaseModel
{
	private static int defaultCount2 = 999;
	private static int defaultLevel = 1;

	private static String defaultAbId = "161";
	private static String defaultAbType = "44";

	private String abTestId = "-1";
	private boolean enabled2 = false;
	private boolean lockerSwitch = false;
	private List<String> pendingList = null;
	/**
	 * Maps ad_datasource to its rule. A later rule with the same datasource replaces the earlier
	 * one, and writes synchronize on this map.
	 */
	private final SparseArray<AdTouchRule> touchRules = new SparseArray<AdTouchRule>(5);
	private int reserved = 0;

	private int lockStyle = 0;
	private boolean adLockEnabled = false;
	private int adStartShowTimes = 0;
	private int adShowInterval = 0;
	private int maxAdShowTimes = -1;
	/**
	 * 广告点击后的打开方式
	 */
	private int adOpenMode = 0;
	/**
	 * 手动加载广告的点击方式
	 */
	private int adOtherOpenMode = 0;
	/**
	 * mopub广告的点击方式
	 */
	private int adMopubOpenMode = 0;
	/**
	 * admob广告的点击方式
	 */
	private int adAdmobOpenMode = 0;
	/**
	 * Fb广告的点击方式
	 */
	private int adFbOpenMode = 0;
	/**
	 * offline广告的点击方式
	 */
	private int adOfflineOpenMode = 0;
	private int adId = 0;
	private int pushDays = 0;
	private boolean levitateEnable = false;//悬浮球
	private boolean fixedSpeedEnable = false;//定速
	private boolean reminderSpeedEnable = false;//提醒加速
	/**
	 * Stored as a fraction; readFromJson divides the server's percentage by 100, so 80 becomes
	 * 0.8.
	 */
	private float reminderSpeedRate = 0.8f;
	private int reminderSpeedInterval = 60;
	private int reminderSpeedMaxTimes = 3;
	private int cleanOpenMethod = 2;//内存清理方式
	private boolean secureLockScreenCheck = false; //是否检查系统锁屏的锁屏配置

	private int adInitialMode = 0; //广告首点模式（第一次点击广告的模式）
	/**
	 * The initializer, the isValid fallback and refresh each use a different range string, while
	 * readFromJson stores the server's string as given.
	 */
	private String cleanButton = "0,55,56,75,76,100"; //内存清理圈显示范围
	/**
	 * The value 2 leaves the locker switch alone in readFromJson. For non-upgrade installs, 1
	 * forces the switch on and any other value forces it off.
	 */
	private int forceControlNew;

	private static String abTestIdKey = "screen_ab_test_id";

	/**
	 * 锁屏开关
	 */
	private static String screenLockEnableKey = "screen_lock_enable";
	/**
	 * 锁屏广告开关
	 */
	private static String screenLockAdEnableKey = "screen_lock_ad_enable";
	/**
	 * 锁屏的样式
	 */
	private static String screenLockStyleKey = "screen_lock_style";
	private static String startShowsAdTimesKey = "screen_start_shows_ad_times";
	/**
	 * 广告展示间隔
	 */
	private static String adShowIntervalKey = "screen_ad_show_interval";

	/**
	 * 最多展示广告次数
	 */
	private static String maxAdShowTimesKey = "screen_max_ad_show_times";
	/**
	 * 广告点击方式
	 */
	private static String adOpenModeKey = "screen_ad_open_mode";

	/**
	 * 手动广告点击方式
	 */
	private static String adOtherOpenModeKey = "screen_ad_other_open_mode";
	/**
	 * mopub广告点击方式
	 */
	private static String adMopubOpenModeKey = "screen_ad_mopub_open_mode";

	/**
	 * AdMob广告点击方式
	 */
	private static String adAdmobOpenModeKey = "screen_ad_admob_open_mode";
	/**
	 * FB广告点击方式
	 */
	private static String adFbOpenModeKey = "screen_ad_fb_open_mode";
	/**
	 * offline广告点击方式
	 */
	private static String adOfflineOpenModeKey = "screen_ad_offline_open_mode";

	/**
	 * 广告id
	 */
	private static String adIdKey = "screen_ad_id";

	private static String pushDaysKey = "push_days";

	/**
	 * 是否显示悬浮球
	 */
	private static String levitateEnableKey = "levitate_enable";
	/**
	 * 是否开启定速 1 开  0 关
	 */
	private static String fixedSpeedEnableKey = "fixed_speed_enable";
	/**
	 * 是否开启智能加速提醒任务 1 开  0 关
	 */
	private static String reminderSpeedEnableKey = "reminder_speed_enable";

	/**
	 * 智能加速提醒任务内存占用率
	 */
	private static String reminderSpeedRateKey = "reminder_speed_rate";

	/**
	 * 智能加速提醒轮询判断时间间隔
	 */
	private static String reminderSpeedIntervalKey = "reminder_speed_interval";

	/**
	 * 提醒加速每天提醒次数
	 */
	private static String reminderSpeedMaxTimesKey = "reminder_speed_max_times";

	/**
	 * 是否检查系统加锁配置
	 */
	private static String secureLockScreenCheckKey = "is_checke_secure_lock_screen";

	private static String cleanOpenMethodKey = "clean_open_method";

	/**
	 * 首点
	 */
	private static String adInitialModeKey = "ad_initial_mode";

	private static String forceControlKey = "force_control";

	private static String cleanButtonKey = "clean_button";

	/**
	 * Stores the raw touch-table JSON array, which isValid parses back into the rules.
	 */
	private static String lockerAdInfoTableKey = "locker_ad_info_table";

	private static String newScreenLockForceSwitchKey = "new_screen_lock_force_switch";

	/**
	 * 广告点击规则，按ad_datasource区分
	 */
	public static class AdTouchRule
	{
		private int datasource;
		private String json;
		private boolean enabled;
		private int split;
		private int maxTimes;
		/**
		 * Six slots filled from three comma-separated strings: intercept_time1 fills slots 0-1,
		 * intercept_time2 fills 2-3 and intercept_time3 fills 4-5. A slot with no parsable value
		 * stays 0.
		 */
		private int[] interceptTimes;

		public static AdTouchRule fromJson(JSONObject ruleObj) throws JSONException
		{
			return parseRule(ruleObj, ruleObj.toString());
		}

		private static AdTouchRule parseRule(JSONObject ruleObj, String json) throws JSONException
		{
			AdTouchRule rule = new AdTouchRule();
			rule.datasource = ruleObj.optInt("ad_datasource");
			// optString turns a numeric 1 into "1", so both the string and the number enable the
			// rule. Any other value, or a missing key, disables it.
			rule.enabled = "1".equals(ruleObj.optString("switch"));
			// optInt also parses numeric strings, so the default table's "8" gives 8, and a
			// missing key gives 0.
			rule.split = ruleObj.optInt("split");
			rule.maxTimes = ruleObj.optInt("max_times");
			rule.interceptTimes = new int[6];
			parseIntervals(rule.interceptTimes, ruleObj.optString("intercept_time1"), 0);
			parseIntervals(rule.interceptTimes, ruleObj.optString("intercept_time2"), 2);
			parseIntervals(rule.interceptTimes, ruleObj.optString("intercept_time3"), 4);
			rule.json = json;
			return rule;
		}

		/**
		 * Writes the values one after another starting at start, so "12,14" at start 0 sets slot 0
		 * to 12 and slot 1 to 14. A piece that does not parse, such as " 14" with a space, is
		 * skipped but still moves the index on. A third piece lands in the next pair's slots, and
		 * any write past slot 5 throws ArrayIndexOutOfBoundsException.
		 */
		private static void parseIntervals(int[] interceptTimes, String json, int start)
		{
			if (!TextUtils.isEmpty(json))
			{
				String[] strings = json.split(",");
				int i = start;
				for (String s : strings)
				{
					try
					{
						interceptTimes[i] = Integer.parseInt(s);
					}
					catch (NumberFormatException nfe)
					{
					}
					i++;
				}
			}
		}
	}


	/**
	 * Raw JSON of the touch table last taken from the server, the preferences or the defaults.
	 */
	private String touchTableJson;

	/**
	 * 设置清理圈的显示范围
	 */
	public void setCleanButton(String cleanButton)
	{
		this.cleanButton = cleanButton;
	}

	public boolean isLockerEnabled()
	{
		return lockerSwitch;
	}

	private void setLockerSwitch(boolean lockerSwitch)
	{
		this.lockerSwitch = lockerSwitch;
	}

	private void setLockStyle(int lockStyle)
	{
		this.lockStyle = lockStyle;
	}

	private void setAdLockEnabled(boolean adLockEnabled)
	{
		this.adLockEnabled = adLockEnabled;
	}

	private void setAdStartShowTimes(int adStartShowTimes)
	{
		this.adStartShowTimes = adStartShowTimes;
	}

	private void setAdShowInterval(int adShowInterval)
	{
		this.adShowInterval = adShowInterval;
	}

	private void setMaxAdShowTimes(int maxAdShowTimes)
	{
		this.maxAdShowTimes = maxAdShowTimes;
	}

	private void setAdOpenMode(int adOpenMode)
	{
		this.adOpenMode = adOpenMode;
	}
	private void setAdOtherOpenMode(int adOtherOpenMode)
	{
		this.adOtherOpenMode = adOtherOpenMode;
	}
	private void setAdMopubOpenMode(int adMopubOpenMode)
	{
		this.adMopubOpenMode = adMopubOpenMode;
	}
	private void setAdFbOpenMode(int adFbOpenMode)
	{
		this.adFbOpenMode = adFbOpenMode;
	}
	private void setAdOfflineOpenMode(int adOfflineOpenMode)
	{
		this.adOfflineOpenMode = adOfflineOpenMode;
	}
	private void setAdAdmobOpenMode(int adAdmobOpenMode)
	{
		this.adAdmobOpenMode = adAdmobOpenMode;
	}

	public int getConfigVersion(){
		return 4202;
	}

	private void setAdId(int adId)
	{
		this.adId = adId;
	}

	@Override
	public String getSelectedKey()
	{
		return abTestId;
	}

	@Override
	public void setSelectedKey(String selectedKey)
	{
		this.abTestId = selectedKey;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled2;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled2 = enabled;
	}

	public int getPushDays()
	{
		return pushDays;
	}

	public int getShowInterval()
	{
		return adShowInterval;
	}

	private void setPushDays(int pushDays)
	{
		this.pushDays = pushDays;
	}

	public int getAdInitialMode() {
		return adInitialMode;
	}

	/**
	 * Every value uses its own editor and apply(). isValid checks only the timestamp written near
	 * the end. An empty touch table is not written, so a table stored earlier stays in the file.
	 */
	public void saveToPrefs()
	{
		SharedPreferences pre = PrefsUtil.getPreferences(getPrefsFileName());
		pre.edit().putBoolean(screenLockEnableKey, lockerSwitch).apply();
		pre.edit().putBoolean(screenLockAdEnableKey, adLockEnabled).apply();
		pre.edit().putInt(screenLockStyleKey, lockStyle).apply();
		pre.edit().putInt(startShowsAdTimesKey, adStartShowTimes).apply();
		pre.edit().putInt(adShowIntervalKey, adShowInterval).apply();
		pre.edit().putInt(maxAdShowTimesKey, maxAdShowTimes).apply();
		pre.edit().putInt(adOtherOpenModeKey, adOtherOpenMode).apply();
		pre.edit().putInt(adMopubOpenModeKey, adMopubOpenMode).apply();
		pre.edit().putInt(adAdmobOpenModeKey, adAdmobOpenMode).apply();
		pre.edit().putInt(adFbOpenModeKey, adFbOpenMode).apply();
		pre.edit().putInt(adOfflineOpenModeKey, adOfflineOpenMode).apply();
		pre.edit().putInt(adOpenModeKey, adOpenMode).apply();
		pre.edit().putInt(adIdKey, adId).apply();
		pre.edit().putString(abTestIdKey, abTestId).apply();
		pre.edit().putInt(pushDaysKey, pushDays).apply();
		pre.edit().putBoolean(levitateEnableKey, levitateEnable).apply();
		pre.edit().putBoolean(fixedSpeedEnableKey, fixedSpeedEnable).apply();
		pre.edit().putBoolean(reminderSpeedEnableKey, reminderSpeedEnable).apply();
		pre.edit().putFloat(reminderSpeedRateKey, reminderSpeedRate).apply();
		pre.edit().putInt(reminderSpeedIntervalKey,reminderSpeedInterval).apply();
		pre.edit().putInt(reminderSpeedMaxTimesKey,reminderSpeedMaxTimes).apply();
		pre.edit().putBoolean(secureLockScreenCheckKey,secureLockScreenCheck).apply();
		pre.edit().putInt(cleanOpenMethodKey, cleanOpenMethod).apply();
		pre.edit().putInt(adInitialModeKey, adInitialMode).apply();
		pre.edit().putInt(newScreenLockForceSwitchKey, forceControlNew).apply();
		pre.edit().putLong(getTimestampKey(), Calendar.getInstance().getTimeInMillis()).apply();
		pre.edit().putString(cleanButtonKey,cleanButton).apply();
		if (!TextUtils.isEmpty(touchTableJson)) {
			pre.edit().putString(lockerAdInfoTableKey, touchTableJson).apply();
		}
	}

	@Override
	public boolean isValid()
	{
		SharedPreferences pre = PrefsUtil.getPreferences(getPrefsFileName());
		// The value -1 means the file was never saved. Any stored time, however old, causes the
		// fields to load.
		if (pre.getLong(getTimestampKey(), -1) != -1)
		{
			lockerSwitch = pre.getBoolean(screenLockEnableKey, false);
			adLockEnabled = pre.getBoolean(screenLockAdEnableKey, false);
			lockStyle = pre.getInt(screenLockStyleKey, 0);
			adStartShowTimes = pre.getInt(startShowsAdTimesKey, 0);
			// The fallback 3 matches refresh rather than the field initializer's 0.
			adShowInterval = pre.getInt(adShowIntervalKey, 3);
			maxAdShowTimes = pre.getInt(maxAdShowTimesKey, -1);
			adOpenMode = pre.getInt(adOpenModeKey, 0);
			adOtherOpenMode = pre.getInt(adOtherOpenModeKey,0);
			adMopubOpenMode = pre.getInt(adMopubOpenModeKey,0);
			adAdmobOpenMode = pre.getInt(adAdmobOpenModeKey,0);
			adFbOpenMode = pre.getInt(adFbOpenModeKey,0);
			adOfflineOpenMode = pre.getInt(adOfflineOpenModeKey,0);
			adId = pre.getInt(adIdKey, 0);
			abTestId = pre.getString(abTestIdKey, "-1");
			pushDays = pre.getInt(pushDaysKey, 0);
			levitateEnable = pre.getBoolean(levitateEnableKey, false);
			fixedSpeedEnable = pre.getBoolean(fixedSpeedEnableKey,false);
			reminderSpeedEnable = pre.getBoolean(reminderSpeedEnableKey, false);
			reminderSpeedRate = pre.getFloat(reminderSpeedRateKey, 0.8f);
			reminderSpeedInterval = pre.getInt(reminderSpeedIntervalKey, 60);
			reminderSpeedMaxTimes = pre.getInt(reminderSpeedMaxTimesKey, 3);
			secureLockScreenCheck = pre.getBoolean(secureLockScreenCheckKey,false);
			cleanOpenMethod = pre.getInt(cleanOpenMethodKey, 2);
			adInitialMode = pre.getInt(adInitialModeKey, 0);
			//预设一个2
			forceControlNew = pre.getInt(newScreenLockForceSwitchKey, 2);
			// Logs the in-memory range before the stored value replaces it.
			LogUtils2.info("cleanViewRange", "写入sp时的内存区间："+ cleanButton);
			cleanButton =  pre.getString(cleanButtonKey,"1,40,41,70,71,100");
			touchTableJson = pre.getString(lockerAdInfoTableKey, null);
			parseTouchRules(touchTableJson);
			// A loaded config is reported as disabled; only refresh sets the flag to true.
			enabled2 = false;
			return true;
		}
		return false;
	}

	@Override
	public void refresh()
	{
		LogUtils2.debug("ABConfig", "设置为默认的配置");
		lockerSwitch = false;
		adLockEnabled = false;
		lockStyle = 1;
		adStartShowTimes = 4;
		adShowInterval = 3;
		maxAdShowTimes = -1;
		adOpenMode = 2;
		adMopubOpenMode = 2;
		adOtherOpenMode = 2;
		adAdmobOpenMode = 2;
		adFbOpenMode = 2;
		adOfflineOpenMode = 2;
		abTestId = "-1";
		adId = 4042;
		fixedSpeedEnable = false;
		reminderSpeedEnable = false;
		levitateEnable = false;
		reminderSpeedRate = 0.8f;
		reminderSpeedInterval = 60;
		reminderSpeedMaxTimes = 3;
		cleanOpenMethod = 2;
		secureLockScreenCheck = false;
		forceControlNew = 2;
		// The default table holds two rules, for datasources 3 and 2. Both are switched off, with
		// intercept windows 12,14 and 18,22 in slots 0-3, a split of 8 and a max_times of 2.
		touchTableJson = "[" +
				"{" +
					"\"ad_datasource\":3," +
					"\"switch\":\"0\"," +
					"\"intercept_time1\":\"12,14\"," +
					"\"intercept_time2\":\"18,22\"," +
					"\"split\":\"8\"," +
					"\"max_times\":\"2\"" +
				"}," +
				"{" +
				"\"ad_datasource\":2," +
					"\"switch\":\"0\"," +
				"\"intercept_time1\":\"12,14\"," +
				"\"intercept_time2\":\"18,22\"," +
				"\"split\":\"8\"," +
				"\"max_times\":\"2\"" +
				"}" +
				"]";
		parseTouchRules(touchTableJson);
		enabled2 = true;
		cleanButton = "1,30,31,60,61,90";

	}

	/**
	 * Adds rules to the map without clearing it first, so rules for datasources missing from this
	 * JSON stay. A null string changes nothing. Any parse error clears the whole map, including
	 * rules already added by this call.
	 */
	private void parseTouchRules(String json) {
		synchronized (touchRules) {
			if (json != null) {
				try {
					JSONArray jsonArr = new JSONArray(json);
					int l = jsonArr.length();
					for (int i = 0; i < l; i++) {
						AdTouchRule rule = AdTouchRule.fromJson(jsonArr.getJSONObject(i));
						touchRules.put(rule.datasource, rule);
					}
				} catch (Throwable e) {
					touchRules.clear();
				}
			}
		}
	}

	public String getPrefsFileName()
	{
		return ScreenLockManager.SCREEN_LOCK_PREF;
	}

	public String getTimestampKey()
	{
		return ScreenLockManager.SCREEN_CONFIG_UPDATE_TIME_KEY;
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public void start()
	{
		super.start();
	}

	@Override
	public void stop()
	{
		super.stop();
	}

	@Override
	public void release()
	{
		super.release();
	}

	@Override
	public void readFromJson(JSONObject jsonObject) throws JSONException
	{
		// optString returns "" for a missing abtest_id, and an empty id skips the whole update.
		String abTestId = jsonObject.optString("abtest_id");
		String filterId = jsonObject.optString("filter_id");
		if (!TextUtils.isEmpty(abTestId))
		{
			JSONArray cfgsArray = jsonObject.getJSONArray("cfgs");
			// Only the first config entry is used. A missing or empty "cfgs" array throws before
			// any field changes.
			JSONObject cfgs = cfgsArray.getJSONObject(0);
			int lockerSwitchFlag = cfgs.optInt("locker_switch");
			int adSwitchFlag = cfgs.optInt("ad_switch");
			int layoutType = cfgs.optInt("layout");
			int adShowFirst = cfgs.optInt("ad_show_first");
			int adSplit = cfgs.optInt("ad_split");
			int adMaxCount = cfgs.optInt("ad_max_count");
			int adTouchType = cfgs.optInt("ad_touch_type");
			int adModuleId = cfgs.optInt("ad_module_id");
			int clockPushDate = cfgs.optInt("clock_push_date");
			// getJSONArray throws when ad_touch_table is missing. touchTableJson is replaced only
			// after this call succeeds.
			JSONArray adTouchTable = cfgs.getJSONArray("ad_touch_table");
			touchTableJson = adTouchTable.toString();
			if (adTouchTable != null) {
				for (int i = 0; i < adTouchTable.length(); i++) {
					JSONObject ruleObj = adTouchTable.getJSONObject(i);
					if (ruleObj != null) {
						// The per-rule ad_touch_type is -1 when missing. For example,
						// {"ad_datasource":3,"ad_touch_type":2} stores the rule under 3 and sets
						// datasource 3's open mode to 2. Datasources outside 1-5 only get their
						// rule stored.
						int ad_datascource = ruleObj.optInt("ad_datasource", -1);
						int ad_type = ruleObj.optInt("ad_touch_type", -1);
						AdTouchRule rule = AdTouchRule.fromJson(ruleObj);
						synchronized (touchRules) {
							touchRules.put(rule.datasource, rule);
						}
						LogUtils2.info("screen_lock_config","ad_datasource "+ad_datascource+" ad_touch_type "+ad_type);
						switch (ad_datascource) {
							case 1: {
								setAdOtherOpenMode(ad_type);
							}
							break;
							case 3: {
								setAdAdmobOpenMode(ad_type);
							}
							break;
							case 2: {
								setAdMopubOpenMode(ad_type);
							}
							break;
							case 5: {
								setAdOfflineOpenMode(ad_type);
							}
							break;
							case 4: {
								setAdFbOpenMode(ad_type);
							}
							break;

							default:
								break;
						}

					}
				}
			}
			// These three switches treat any non-zero value as on.
			levitateEnable = cfgs.optInt("suspend_speed_switch") != 0;
			fixedSpeedEnable = cfgs.optInt("fixed_speed_switch") !=0;
			reminderSpeedEnable = cfgs.optInt("cue_speed_switch") != 0;
			reminderSpeedRate = (cfgs.optInt("cue_speed_memory_per"))/100.0f;
			reminderSpeedInterval = cfgs.optInt("cue_speed_split");
			reminderSpeedMaxTimes = cfgs.optInt("cue_speed_time_perday");
			// Only exactly 1 turns this check on.
			secureLockScreenCheck = cfgs.optInt("locker_syspass_switch")==1;
			cleanOpenMethod = cfgs.optInt("cue_speed_open_mode");
			adInitialMode = cfgs.optInt("ad_initial_mode");
			// optString yields "" when the key is missing, and that empty string is the value
			// saved.
			cleanButton = cfgs.optString("clean_button");
			LogUtils2.info("screen_lock_config", "内存清理的区间：" + cleanButton);
			forceControlNew = cfgs.optInt("force_control_new",2);
			// A method of 0, which is also what a missing key gives, becomes 2, the same as the
			// default.
			if(cleanOpenMethod==0) {
				cleanOpenMethod = 2;
			}

			SharedPreferences sharedPreferences = PrefsUtil.getPreferences(getPrefsFileName());
			String lastFilterId = sharedPreferences.getString("screen_lock_filter_id", "");
			LogUtils2.debug("ScreenLockConfig", "锁屏配置：上一个filterId是："+lastFilterId + " 当前filterId是："+filterId +
					" locker_switch是："+lockerSwitchFlag + " force_control_new是："+forceControlNew);
			// When no filter id is stored yet and the user is in group "w", the current filter id
			// is recorded first, so the change branch below is skipped unless that filter id is
			// itself empty.
			if(TextUtils.isEmpty(lastFilterId) && ABTestManager.getInstance().isInGroup("w")) {
				LogUtils2.debug("ScreenLockConfig", "锁屏配置：当前用户是升级用户并且上一个filterId是空，设置成当前filterId");
				sharedPreferences.edit().putString("screen_lock_filter_id", filterId).apply();
				lastFilterId = filterId;
			}
			//filterId改变时，按locker_switch设置锁屏开关
			if(TextUtils.isEmpty(lastFilterId) || !lastFilterId.equals(filterId)) {

				// Runs once for each new filter id. Upgrade installs get the switch off, and other
				// installs take it from locker_switch == 1. The same result is saved as the
				// setting-item-shown flag, the screen-locker-user mark in AppSettings is cleared,
				// and then the new filter id is stored.
				boolean showedToast = false;
				if(InstallTimeUtils.isUpgrade(DarlingAlarmApp.getInstance())) {//升级用户不开启
					setLockerSwitch(false);
				} else {
					showedToast= lockerSwitchFlag==1?true:false;
					setLockerSwitch(lockerSwitchFlag==1?true:false);
				}

				LogUtils2.debug("ScreenLockConfig", "锁屏配置：filterId改变，" +
						"通过locker_switch（值为："+lockerSwitchFlag+"）设置锁屏的开关，" +
						" 是否显示锁屏设置项："+showedToast);
				sharedPreferences.edit().putBoolean("is_screen_locker_setting_item_showed", showedToast).apply();
				AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).clearScreenLockerUser();
				sharedPreferences.edit().putString("screen_lock_filter_id", filterId).apply();
			}

			//force_control_new不为2时，强制设置锁屏开关
			if(!InstallTimeUtils.isUpgrade(DarlingAlarmApp.getInstance())) {
				if(forceControlNew != 2) {
					AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).clearScreenLockerUser();
					boolean showItem = false;
					if(forceControlNew==1) {
						showItem = true;
					}
					LogUtils2.debug("ScreenLockConfig", "锁屏配置：强制开关force_control_new值不为2，" +
							"通过force_control_new（值为："+forceControlNew+"）设置锁屏的开关，" +
							"是否显示锁屏设置项： "+showItem);
					setLockerSwitch(showItem);
					sharedPreferences.edit().putBoolean("is_screen_locker_setting_item_showed", forceControlNew == 1).apply();
				}
			}

			// Pushes the switch into AppSettings unless the user is marked as a screen-locker
			// user: false for upgrade installs, the current switch otherwise.
			if(!AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).isScreenLockerUser()) {

				if(InstallTimeUtils.isUpgrade(DarlingAlarmApp.getInstance())) { //升级用户关闭锁屏

					AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).setScreenLocker(false, false);
				} else {
					AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).setScreenLocker(isLockerEnabled(), false);
				}
			}


			// The remaining fields are applied after the switch logic. setCleanButton only
			// reassigns the value already set above.
			setCleanButton(cleanButton);
			setAdLockEnabled(adSwitchFlag == 1 ? true : false);
			setLockStyle(layoutType);
			setAdStartShowTimes(adShowFirst);
			setAdShowInterval(adSplit);
			setMaxAdShowTimes(adMaxCount);
			setAdOpenMode(adTouchType);
			setAdId(adModuleId);
			setSelectedKey(abTestId);
			setPushDays(clockPushDate);

			// Saving happens after every field is set, and checkPushStatus runs last.
			saveToPrefs();

			LogUtils2.debug("ABConfig screenLock", "更新服务器配置=" + cfgs.toString());
			ContinuesPushTask.checkPushStatus();
		}

	}
}
