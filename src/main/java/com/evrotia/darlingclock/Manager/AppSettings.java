/*
 * Holds the app's user settings in one process-wide instance, backed by the "settings" preferences
 * store obtained through PrefsUtil. The constructor reads most values into fields once and writes
 * defaults back for keys that are missing. Getters then return those cached fields, and many
 * setters write through to the store only when the value actually changes. One group of setters
 * (ring, hour format, color light, bedside and sleep timers) changes memory only and relies on
 * flushSettings to persist. Other methods read the store on each call, resolve the current theme
 * into a wallpaper drawable, and combine buy-channel data, A/B-test configs and the device locale
 * to choose ad layouts and styles.
 */
package com.evrotia.darlingclock.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.ChannelUtils;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.model.AdConfig;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.darlingclock.module.locker.ScreenLockerTracker;
import com.evrotia.darlingclock.receiver.SystemAlarmReceiver;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppSettings {

	/**
	 * String resources for the notification display choices, in the order always, never.
	 */
	public static final int[] notificationShowOptions = {

	R.string.notification_show_always, R.string.notification_show_never, };

	/**
	 * Parallel to weekStartNames: the value at index i is shown with the name at index i, so 1 is
	 * Sunday, 7 is Saturday and 2 is Monday. getCalendarWeekStartName relies on the two arrays
	 * keeping the same order and length.
	 */
	public static final int[] weekStartValues = { 1, 7, 2, };

	public static final int[] weekStartNames = {

	R.string.calendar_start_sun, R.string.calendar_start_sat, R.string.calendar_start_mon, };

	private Context context;

	private static AppSettings instance = null;

	private boolean showThemeDialog = false;
	
	/**
	 * Flipped, not set, by each effective setTheme call, so two theme changes in a row bring it
	 * back to its earlier value.
	 */
	public boolean themeChanged = true;

	//清除本地设置的壁纸
	private boolean defaultWallpaperCleared;

	private SharedPreferences sharedPreferences;

	/**
	 * Every write in this class goes through this wrapper, while several constructor and getter
	 * reads use sharedPreferences; both refer to the same underlying store.
	 */
	private PrefsUtil settings;

	private boolean ringFadeIn;

	private boolean ringVibration;

	private boolean hourFormat24;

	private boolean colorLight;
	
	//闹钟界面的默认样式
	private int curStyle;

	private String theme;
	
	private String curStyleStr;

	private String lockWallpaper;

	private int notificationShowMode;

	//床头闹钟自动打开
	private boolean bedsideAutoLaunch;
	//自动开启床头闹钟的开始和结束时间
	private int bedsideStartTime;
	private int bedsideEndTime;
	private int bedsideStandbyTime;
	private int bedsideStandbyChargeTime;
	// 卡通木偶闹钟
	private int sleepCartoonTime;
	// 音乐闹钟
	private int sleepMusicTime;

	private boolean showPresetting;

	private boolean needFirstAddTip;

	private boolean statisticUpload;

	private boolean firstCloseAlarm;

	private boolean firstShowUpgrade;

	private boolean rateUsDone;
	
	private boolean themeRecommendationPageShowed;

	private boolean firstShowAutoboot;

	private boolean userAllowStatistics;

	// 本次闹钟成功起床的次数
	private int getupSuccessTimes;
	// 上次成功起床时间
	private long getupLastTime;
	// 上次使用起床功能的时间
	private long getupLastUseTime;

	// 满屏时钟亮度
	private int fullClockBrightness;
	// 满屏时钟提示
	private boolean fullClockShowTip;
	// 满屏时钟颜色
	private int fullClockColor;

	// 入眠类型
	private int sleepType;
	// 入眠速度
	private int sleepSpeed;
	/**
	 * -1 means the value has not been loaded from the store yet; the matching getters load it on
	 * first use.
	 */
	private int bedsideTipCount = -1;
	private int bedsideLastTipYear = -1;
	private int bedsideLastTipDay = -1;

	private boolean newUserGuide;
	// 锁屏开关
	private boolean screenLocker;
	// 用户是否手动设置过锁屏
	private boolean screenLockerUser;
	private boolean syncGoogleCalendar;
	private int     calendarWeekStart;
	private int     weatherUnit;
	private boolean calendarReminder;
	private long backupTime;
	// Push锁屏相关
	private long pushLockerTime;
	private boolean showDoubleClickAnimator = true;
	// 广告数量
	private int adNum;

	/**
	 * Double-checked creation: only the first caller's context is kept, and every later call
	 * returns the same instance whatever context it passes. The construction time is logged.
	 */
	public static AppSettings getInstance(Context applicationContext) {
		if (instance == null) {
			synchronized (AppSettings.class) {
				if (instance == null) {
					long start = System.currentTimeMillis();
					instance = new AppSettings(applicationContext);
					Log.d("zxc", "getInstance: " + (System.currentTimeMillis() - start));
				}
			}
		}

		return instance;
	}

	/**
	 * Reads every cached setting synchronously. Where a key is missing and a sentinel default is
	 * used, it writes the chosen default back so later reads find a stored value.
	 */
	private AppSettings(Context applicationContext) {

		context = applicationContext;

		settings = PrefsUtil.getInstance("settings");

		sharedPreferences = settings.getPrefs();

		ringFadeIn = sharedPreferences.getBoolean("ring_fade_in", false);

		ringVibration = sharedPreferences.getBoolean("ring_vibration", true);

		// With no stored value, the default follows the system time format: true only when
		// AlarmUtils reports "24".
		hourFormat24 = sharedPreferences.getBoolean("hour_format",

		AlarmUtils.getTimeFormatSetting(applicationContext).equals("24"));

		boolean defaultColorLight = true;

		boolean colorLight1 = sharedPreferences.getBoolean("color_light",

		defaultColorLight);

		// Detects whether "color_light" is stored by reading it with two different defaults. If
		// the key is absent, the reads give true and false, they differ, so colorLight becomes
		// false and false is stored. If the key exists, both reads return the stored value and it
		// is kept.
		if (colorLight1 != sharedPreferences.getBoolean("color_light", false)) {

			colorLight = false;

			settings.putBoolean("color_light", colorLight);

		} else {

			colorLight = colorLight1;

		}

		curStyle = sharedPreferences.getInt("sp_cur_style", -1);
		
		curStyleStr = sharedPreferences.getString("sp_cur_style_str", "unknown");
		
		// Migrates the numeric style to a string only while no string is stored. For example,
		// stored style 2 with no string yields "Normal", which is written back; -1 or any value
		// other than 1 or 2 yields "unknown".
		if(curStyleStr.equals("unknown"))
		{
			switch(curStyle)
			{
			
			case -1:
				curStyleStr = "unknown";
				break;
			case 1:
				curStyleStr = "Lite";
				break;
			case 2:
				curStyleStr = "Normal";
				break;
				
			default:
				curStyleStr = "unknown";
				break;
			}
			
			settings.putString("sp_cur_style_str", curStyleStr);
		}
		
		theme = sharedPreferences.getString("theme", "unknown");

		// A first run stores the sunrise theme name, so getTheme never returns the "unknown"
		// placeholder after construction.
		if (theme.equals("unknown")) {

			theme = getSunriseThemeName();

			settings.putString("theme", theme);

		}

		lockWallpaper = sharedPreferences.getString("lock_wallpaper", "");

		notificationShowMode = sharedPreferences.getInt("notification_show_mode",

		-1);

		// -1 marks a missing key; the mode then defaults to 1 and is persisted. The same sentinel
		// pattern is used below for sleep type (5), sleep speed (1), week start (1, shown as
		// Sunday) and weather unit (1).
		if (notificationShowMode == -1) {

			notificationShowMode = 1;

			settings.putInt("notification_show_mode", notificationShowMode);

		}

		bedsideAutoLaunch = sharedPreferences.getBoolean("bedside_auto_launch", false);

		// Defaults are 22*60+30 = 1350 and 7*60+30 = 450, i.e. 22:30 and 7:30 counted in minutes.
		bedsideStartTime = sharedPreferences.getInt("bedside_start_time", 22 * 60 + 30);

		bedsideEndTime = sharedPreferences.getInt("bedside_end_time", 7 * 60 + 30);

		bedsideStandbyTime = sharedPreferences.getInt("bedside_standby_time", 10);

		bedsideStandbyChargeTime = sharedPreferences.getInt("bedside_standby_charge_time", 0);

		sleepCartoonTime = sharedPreferences.getInt("sleep_cartoon_time", 10);

		sleepMusicTime = sharedPreferences.getInt("sleep_music_time", 15);

		showPresetting = sharedPreferences.getBoolean("show_presetting", false);

		needFirstAddTip = sharedPreferences.getBoolean("is_need_first_add_tip", true);

		statisticUpload = sharedPreferences.getBoolean("statistic_upload", false);

		firstCloseAlarm = sharedPreferences.getBoolean("first_close_alarm", true);

		firstShowUpgrade = sharedPreferences.getBoolean("first_show_upgrade", true);

		firstShowAutoboot = sharedPreferences.getBoolean("first_show_autoboot", false);

		userAllowStatistics = sharedPreferences.getBoolean("user_allow_statistics", true);

		getupSuccessTimes = sharedPreferences.getInt("sp_getup_success_times", 0);

		getupLastTime = sharedPreferences.getLong("sp_getup_last_time", 0);

		getupLastUseTime = sharedPreferences.getLong("sp_getup_last_use_time", 0);

		fullClockBrightness = sharedPreferences.getInt("sp_full_clock_brightness", -1);

		fullClockShowTip = sharedPreferences.getBoolean("sp_full_clock_show_tip", true);

		fullClockColor = sharedPreferences.getInt("sp_full_clock_color", -1);

		sleepType = sharedPreferences.getInt("sp_sleep_type", -1);

		if (sleepType == -1) {
			sleepType = 5;
			settings.putInt("sp_sleep_type", sleepType);
		}

		sleepSpeed = sharedPreferences.getInt("sp_sleep_speed", -1);

		if (sleepSpeed == -1) {
			sleepSpeed = 1;
			settings.putInt("sp_sleep_speed", sleepSpeed);
		}

		screenLocker = sharedPreferences.getBoolean("sp_screen_locker", false);

		screenLockerUser = sharedPreferences.getBoolean("sp_screen_locker_user", false);

		syncGoogleCalendar = sharedPreferences.getBoolean("sp_sync_google_calendar", false);

		calendarWeekStart = sharedPreferences.getInt("sp_calendar_week_start", -1);
		if (calendarWeekStart == -1) {
			calendarWeekStart = 1;
			settings.putInt("sp_calendar_week_start", calendarWeekStart);
		}

		weatherUnit = sharedPreferences.getInt("sp_weather_unit", -1);
		if (weatherUnit == -1) {
			weatherUnit = 1;
			settings.putInt("sp_weather_unit", weatherUnit);
		}

		// With no stored value, the reminder defaults to whether the current buy channel counts as
		// known; setBuyUserChannel later recomputes it.
		calendarReminder = sharedPreferences.getBoolean("sp_calendar_reminder", isKnownChannel(getBuyChannel()));

		backupTime = sharedPreferences.getLong("sp_backup_time", 0);

		pushLockerTime = sharedPreferences.getLong("sp_push_locker_time", 0);

		adNum = sharedPreferences.getInt("sp_ad_num", 0);
	}

	/**
	 *
	 *
	 * @return the ringFadeIn
	 *
	 */

	public boolean isRingFadeIn() {

		return ringFadeIn;

	}

	/**
	 *
	 *
	 * @param ringFadeIn
	 *
	 *            the ringFadeIn to set
	 *
	 */

	public void setRingFadeIn(boolean ringFadeIn) {

		// Changes memory only; the value reaches the store when flushSettings runs. The same holds
		// for the ring vibration, hour format, color light, bedside and sleep time setters below.
		this.ringFadeIn = ringFadeIn;

	}

	/**
	 *
	 *
	 * @return the ringVibration
	 *
	 */

	public boolean isRingVibration() {

		return ringVibration;

	}

	/**
	 *
	 *
	 * @param ringVibration
	 *
	 *            the ringVibration to set
	 *
	 */

	public void setRingVibration(boolean ringVibration) {

		this.ringVibration = ringVibration;

	}

	/**
	 *
	 *
	 * @return the hourFormat24
	 *
	 */

	public boolean isHourFormat24() {

		return hourFormat24;

	}

	/**
	 *
	 *
	 * @param hourFormat24
	 *
	 *            the hourFormat24 to set
	 *
	 */

	public void setHourFormat24(boolean hourFormat24) {

		this.hourFormat24 = hourFormat24;

	}

	/**
	 *
	 *
	 * @return the colorLight
	 *
	 */

	public boolean isColorLight() {

		return colorLight;

	}

	/**
	 *
	 *
	 * @param colorLight
	 *
	 *            the colorLight to set
	 *
	 */

	public void setColorLight(boolean colorLight) {

		this.colorLight = colorLight;

		// 关闭情景灯时通知闹钟接收器
		if (!colorLight) {
			// Turning the light off also notifies SystemAlarmReceiver; turning it on sends
			// nothing.
			SystemAlarmReceiver.getInstance().onColorLightDisabled();
		}

	}

	public boolean isCircleDownloadStyle() {

		return settings.getBoolean("sp_circle_download_style", false);

	}

	public boolean isReminderLightEnabled() {

		return settings.getBoolean("sp_reminder_light_enable", false);

	}

	/**
	 *
	 *
	 * @param reminderLightEnabled
	 *
	 *            情景灯
	 *
	 */

	public void setReminderLightEnabled(boolean reminderLightEnabled) {

		settings.putBoolean("sp_reminder_light_enable", reminderLightEnabled);

	}

	/**
	 *
	 *
	 * @return the theme
	 *
	 */

	public String getTheme() {

		return theme;

	}

	/**
	 *
	 * 用于UI界面显示
	 *
	 */

	public String getThemeDisplayName() {

		// Converts the stored theme string into a label. "theme#pkg#wallpaper" becomes the title
		// ThemeManager gives for pkg; "Sunrise" becomes "Default"; anything else, such as a
		// wallpaper URI, shows the custom-setting string. A value that starts with "theme" but
		// does not split into exactly three parts is returned unchanged.
		String themeName = getTheme();

		if (themeName.startsWith("theme")) {

			final String[] data = themeName.split("#");

			// theme#包名#壁纸名

			if (data.length == 3) {

				String themePackageName = data[1];

				themeName = ThemeManager.getInstance().getThemeInfo(themePackageName).title;

			}

		} else if ("Sunrise".equals(themeName)) {

			themeName = "Default";

		} else {

			themeName = context.getResources().getString(R.string.custom_setting_title);

		}

		return themeName;

	}

	/**
	 *
	 *
	 * @param theme
	 *
	 *            the theme to set
	 *
	 */

	public void setTheme(String theme) {
		// Writes only on a real change, which also flips themeChanged; setting the same theme
		// again leaves both the store and the flag alone.
		if (!this.theme.equals(theme)) {
			this.theme = theme;
			themeChanged = !themeChanged;
			settings.putString("theme", this.theme);

		}
	}

	public void setThemeInfo(ThemeInfo3 themeInfo3) {
		if (themeInfo3 != null) {
			// The ThemeInfo3 description is used as the package part of the "theme#pkg#wallpaper"
			// string, and the same string is stored as both the theme and the lock wallpaper. A
			// null argument changes nothing.
			setThemeByParts(themeInfo3.description, themeInfo3.wallpaper);
			setLockWallpaperTheme(themeInfo3.description, themeInfo3.wallpaper);
		}
	}

	public void setThemeByParts(String themePackageName, String themeWallpaperName) {
		String themeName = "theme#" + themePackageName + "#" + themeWallpaperName;
		setTheme(themeName);
	}

	public void setLockWallpaperTheme(String themePackageName, String themeWallpaperName) {
		String wallpaperName = "theme#" + themePackageName + "#" + themeWallpaperName;
		setLockWallpaper(wallpaperName);
	}

	/**
	 *
	 *
	 * @param lockWallpaper
	 *
	 *            the lockWallpaper to set
	 *
	 */

	public String getLockWallpaper() {

		return lockWallpaper;

	}

	public void setLockWallpaper(String lockWallpaper) {

		// Persists only when the value differs from the cached one.
		if (!this.lockWallpaper.equals(lockWallpaper)) {

			this.lockWallpaper = lockWallpaper;

			settings.putString("lock_wallpaper", this.lockWallpaper);

		}

	}

	/**
	 *
	 * 晨星
	 *
	 * @return
	 *
	 */

	public String getSunriseThemeName() {

		return context.getResources().getString(R.string.sunrise_theme);

	}

	/**
	 *
	 * 晨星
	 *
	 * @return
	 *
	 */

	public int getSunriseThemeDrawableId() {

		return R.drawable.sunrise;

	}

	/**
	 * Returns the wallpaper drawable for the current theme, or null when the view's tag already
	 * equals the theme, meaning the view was loaded for it before. The theme string is resolved in
	 * order: built-in themes from a cached file or the sunrise resource, "theme#pkg#wallpaper"
	 * through ThemeDrawableLoader, and otherwise as a content URI scaled to the screen. If all of
	 * these fail, it falls back to the custom_wallpaper file and then to sunrise. autoClose only
	 * controls whether a success event is reported.
	 */
	public Drawable loadWallpaper(View view, boolean autoClose) {
		Drawable wallpaper = null;

		System.currentTimeMillis();
		DarlingAlarmApp.getInstance();

		// 以下逻辑删除默认主题的缓存图片
		if (DarlingAlarmApp.isAlarmMode()) {
			// In alarm mode, the cached default and custom wallpaper files are deleted once per
			// instance; defaultWallpaperCleared stops this from repeating on later calls.
			if (!defaultWallpaperCleared) {
				// 清除默认主题图片
				String local = FileUtils.BASE_PATH +

				"default_wallpaper";

				File localTempFile = new File(local);

				if (localTempFile.exists()) {
					localTempFile.delete();
				}

				local = FileUtils.BASE_PATH + "custom_wallpaper";

				localTempFile = new File(local);

				if (localTempFile.exists()) {
					localTempFile.delete();
				}

				defaultWallpaperCleared = true;
			}
		}

		// The view tag stores the theme string it was last loaded with, so repeated calls for an
		// unchanged theme skip decoding.
		if (view.getTag() == null || !((String) view.getTag()).equals(theme)) {

			// 壁纸

			if (theme.equals(context.getString(R.string.sunrise_theme))
					|| theme.equals(context.getString(R.string.take_me))
					|| theme.equals(context.getString(R.string.cat_flower))
					|| theme.equals(context.getString(R.string.white_theme))
					|| theme.equals("illusion")
					|| theme.equals("raindrop")) {

				String local = FileUtils.BASE_PATH + "default_wallpaper";

				File localTempFile = new File(local);

				// Checked before loading so that the sunrise image can be cached to this path when
				// no cached file exists yet.
				boolean existDefault = localTempFile.exists();

				if (theme.equals(context.getString(R.string.sunrise_theme))) {

					Resources resources = context.getResources();

					wallpaper = resources.getDrawable(R.drawable.sunrise);

				} else {

					// Non-sunrise built-in themes use the cached default_wallpaper file; decode
					// failures are swallowed and fall through to the sunrise resource below.
					if (existDefault) {

						try {
							Bitmap bitmap = BitmapFactory.decodeFile(local);
							if (bitmap != null) {
								wallpaper = new BitmapDrawable(bitmap);
							}

						} catch (Exception e) {

						}

					}

					if (wallpaper == null) {

						Resources resources = context.getResources();

						wallpaper = resources.getDrawable(R.drawable.sunrise);

					}

				}

				// 默认壁纸未缓存时异步保存
				if (!existDefault) {
					// The cached file is written on the task thread from the bitmap of the
					// drawable just chosen, which on this path is either the sunrise resource or a
					// decoded bitmap.
					final Bitmap bmp = ((BitmapDrawable) wallpaper).getBitmap();
					final String tempFileAbsPath = local;
					DarlingAlarmApp.postToTaskThread(new Runnable() {

						@Override
						public void run() {
							FileUtils.saveBitmap(bmp, tempFileAbsPath, Bitmap.CompressFormat.PNG);

						}
					});

				}

			}

			else if (theme.startsWith("theme")) {

				// Example: "theme#pkg#bg" splits into ["theme", "pkg", "bg"], and the loader
				// receives "pkg" and "bg"; any other part count leaves wallpaper null and triggers
				// the fallbacks.
				final String[] data = theme.split("#");

				// theme#包名#壁纸名

				if (data.length == 3) {

					String themePackageName = data[1];
					String themeWallpaperName = data[2];
					wallpaper = ThemeDrawableLoader.getInstance().loadDrawable(themePackageName, themeWallpaperName);
				}
			} else {

				// Any other theme string is taken to be a URI of a user image; it is decoded and
				// scaled to the screen width and height, and exceptions are only logged.
				String wallpaperPath = theme;
				try {
					Uri uri = Uri.parse(wallpaperPath);
					if (uri != null) {

						final Bitmap bitmap = BitmapUtils.scaleBitmap(

								BitmapUtils.decodeUri(uri),

						ScreenUtils2.getScreenWidth(context), ScreenUtils2.getScreenHeight(context),

						true);

						if (bitmap != null) {
							wallpaper = new BitmapDrawable(bitmap);
						}

					}

				} catch (Exception e) {

					LogUtils2.debug("MyLog12", "Exception = " + e.toString());

				}

			}

			if (wallpaper == null) {

				try {
					String local = FileUtils.BASE_PATH + "custom_wallpaper";
					Bitmap bitmap = BitmapFactory.decodeFile(local);

					if (bitmap != null) {
						wallpaper = new BitmapDrawable(bitmap);
					}

					// The in-memory theme is switched to the custom file path even if decoding
					// produced null; this is not written to the store here.
					theme = local;

				} catch (Exception e) {

				}

			}

			// Last resort: the sunrise resource, with the cached theme reset to its name. The
			// success event is reported only when a wallpaper was found before this fallback and
			// autoClose is false.
			if (wallpaper == null) {

				wallpaper = context.getResources().getDrawable(getSunriseThemeDrawableId());

				theme = getSunriseThemeName();

			} else if (!autoClose) {

				/*
				 * 监控主题文件读取成功
				 */

				StatisticsReporter.getInstance(

				DarlingAlarmApp.getInstance().getApplicationContext())

				.uploadEvent("j000_theme_change_suc", "", "");

			}

			// The tag is set to the theme actually used after any fallback, so the next call
			// compares against that.
			view.setTag(theme);

		}

		return wallpaper;

	}

	/**
	 *
	 *
	 * @return the main background color res
	 *
	 */

	public int getMainBackgroundColor() {

		// A dark theme, as reported by ThemeManager.isLite, uses the white-style background color;
		// otherwise the normal one.
		int idColor = isThemeDark() ? R.color.main_fragment_bg_color_white_style

		: R.color.main_fragment_bg_color;

		return context.getResources().getColor(idColor);

	}

	/**
	 *
	 *
	 * @return the notification_show_mode
	 *
	 */

	public int getNotificationShowMode() {

		return notificationShowMode;

	}

	public int getCalendarWeekStart() {

		return calendarWeekStart;

	}

	public void setCalendarWeekStart(int calendarWeekStart) {
		if (this.calendarWeekStart != calendarWeekStart) {
			this.calendarWeekStart = calendarWeekStart;
			settings.putInt("sp_calendar_week_start", this.calendarWeekStart);

			// The change is posted on AlarmEventBus only when the value differs; setting the same
			// value posts nothing.
			AlarmEventBus.getInstance().post(-2, this, 5, 0);
		}
	}

	public String getCalendarWeekStartName() {
		int weekStart = getCalendarWeekStart();
		// Index defaults to 0, so a value not in weekStartValues is shown as Sunday. Example: 7
		// matches index 1 and returns the Saturday string.
		int index = 0;
		for (int i = 0; i < weekStartValues.length; i++) {
			if (weekStartValues[i] == weekStart) {
				index = i;
				break;
			}
		}
		return context.getResources().getString(weekStartNames[index]);
	}

	/**
	 *
	 * Set 通知 显示设置
	 *
	 */

	public void setNotificationShowMode(int notification_show_mode) {
		if (this.notificationShowMode != notification_show_mode) {
			this.notificationShowMode = notification_show_mode;
			settings.putInt("notification_show_mode", this.notificationShowMode);

			// As with the week start, listeners are notified on AlarmEventBus, here with the new
			// mode, only on a real change.
			AlarmEventBus.getInstance().post(-1, this, 4, notification_show_mode);
		}
	}

	/**
	 * @return the bedsideAutoLaunch
	 */
	public boolean isBedsideAutoLaunch() {
		return bedsideAutoLaunch;
	}

	/**
	 * @param bedsideAutoLaunch the bedsideAutoLaunch to set
	 */
	public void setBedsideAutoLaunch(boolean bedsideAutoLaunch) {
		this.bedsideAutoLaunch = bedsideAutoLaunch;
	}

	public void setBedsideStartTime(int startTime) {
		this.bedsideStartTime = startTime;
	}

	public int getBedsideStartTime() {
		return this.bedsideStartTime;
	}

	public void setBedsideEndTime(int endTime) {
		this.bedsideEndTime = endTime;
	}

	public int getBedsideEndTime() {
		return this.bedsideEndTime;
	}

	public void setBedsideStandbyTime(int standbyTime) {
		this.bedsideStandbyTime = standbyTime;

	}

	public int getBedsideStandbyTime() {
		return this.bedsideStandbyTime;
	}

	public void setBedsideStandbyChargeTime(int standbyChargeTime) {
		this.bedsideStandbyChargeTime = standbyChargeTime;

	}

	public int getBedsideStandbyChargeTime() {
		return this.bedsideStandbyChargeTime;
	}

	public void setSleepCartoonTime(int sleepCartoonTime) {
		this.sleepCartoonTime = sleepCartoonTime;

	}

	public int getSleepCartoonTime() {
		return this.sleepCartoonTime;
	}

	public void setSleepMusicTime(int musicTime) {
		this.sleepMusicTime = musicTime;

	}

	public int getSleepMusicTime() {
		return this.sleepMusicTime;
	}

	public boolean isSyncGoogleCalendar() {

		return syncGoogleCalendar;
	}

	public void setSyncGoogleCalendar(boolean syncGoogleCalendar) {
		if (syncGoogleCalendar != this.syncGoogleCalendar) {
			this.syncGoogleCalendar = syncGoogleCalendar;
			settings.putBoolean("sp_sync_google_calendar", this.syncGoogleCalendar);
		}
	}

	public void setAppDetailPermissionShowTime(long time) {
		settings.putLong("sp_appdetail_permission_show_time", time);
	}

	public long getAppDetailPermissionShowTime() {
		return settings.getLongWithDefault("sp_appdetail_permission_show_time", 0L);
	}

	public void incrementAlarmReminderTimes() {
		// Reads the stored count (0 when absent), adds one and writes it back, so the count
		// survives restarts. The same pattern is used for theme apply times.
		int count = settings.getIntWithDefault("alarm_reminder_times", 0);
		count++;
		settings.putInt("alarm_reminder_times", count);
	}

	public int getAlarmReminderTimes() {
		return settings.getIntWithDefault("alarm_reminder_times", 0);
	}

	public boolean isShowPresetting() {
		return showPresetting;
	}

	public void setShowPresetting(boolean presetting) {
		if (presetting != showPresetting) {
			showPresetting = presetting;
			settings.putBoolean("show_presetting", showPresetting);
		}
	}

	public void setNeedFirstAddTip(boolean need) {
		if (need != needFirstAddTip) {
			needFirstAddTip = need;
			settings.putBoolean("is_need_first_add_tip", needFirstAddTip);
		}
	}

	public void setStatisticUpload(boolean statisticUpload) {
		if (statisticUpload != this.statisticUpload) {
			this.statisticUpload = statisticUpload;
			settings.putBoolean("statistic_upload", this.statisticUpload);
		}
	}

	public boolean isFirstCloseAlarm() {
		return firstCloseAlarm;
	}

	public void setFirstCloseAlarm(boolean firstCloseAlarm) {
		if (firstCloseAlarm != this.firstCloseAlarm) {
			this.firstCloseAlarm = firstCloseAlarm;
			settings.putBoolean("first_close_alarm", this.firstCloseAlarm);
		}
	}

	public boolean isFirstShowUpgrade() {
		return firstShowUpgrade;
	}

	public void setFirstShowUpgrade(boolean firstShowUpgrade) {
		if (firstShowUpgrade != this.firstShowUpgrade) {
			this.firstShowUpgrade = firstShowUpgrade;
			settings.putBoolean("first_show_upgrade", this.firstShowUpgrade);
		}
	}

	public boolean isFirstShowAutoboot() {
		return firstShowAutoboot;
	}

	public void setFirstShowAutoboot(boolean firstShowAutoboot) {
		if (firstShowAutoboot != this.firstShowAutoboot) {
			this.firstShowAutoboot = firstShowAutoboot;
			settings.putBoolean("first_show_autoboot", this.firstShowAutoboot);
		}
	}

	public boolean isRateUsDone() {

		// Reads the store on every call rather than the rateUsDone field, so the result reflects
		// the last persisted value.
		return sharedPreferences.getBoolean("rate_us_done", false);

	}

	public void setRateUsDone(boolean rateUsDone) {

		this.rateUsDone = rateUsDone;

		settings.putBoolean("rate_us_done", this.rateUsDone);

	}

	public boolean shouldShowRateUs() {
		// The prompt is due whenever the stored counter is positive; 0 or a missing key means no
		// prompt.
		return sharedPreferences.getInt("need_show_rate_us", 0) > 0;
	}

	public int getNeedShowRateUs() {

		return sharedPreferences.getInt("need_show_rate_us", 0);

	}

	public void setNeedShowRateUs(int needShowRateUs) {

		settings.putInt("need_show_rate_us", needShowRateUs);

	}

	public boolean isUserAllowStatistics() {
		return userAllowStatistics;
	}

	public void setTimerHour(int hour) {
		settings.putInt("sp_timer_hour", hour);
	}

	public int getTimerHour() {
		return settings.getInt("sp_timer_hour");
	}

	public void setTimerMinute(int minute) {
		settings.putInt("sp_timer_minute", minute);
	}

	public int getTimerMinute() {
		return settings.getInt("sp_timer_minute");
	}

	public void setTimerSecond(int second) {
		settings.putInt("sp_timer_second", second);
	}

	public int getTimerSecond() {
		return settings.getInt("sp_timer_second");
	}

	public long getTimerStartTime() {
		return settings.getLong("sp_timer_start_time");
	}

	public void setTimerStartTime(long startTime) {
		settings.putLong("sp_timer_start_time", startTime);
	}

	public void setTimerLeftTime(long leftTime) {
		settings.putLong("sp_timer_left_time", leftTime);
	}

	public long getTimerLeftTime() {
		return settings.getLong("sp_timer_left_time");
	}

	public int getFullClockBrightness() {
		return fullClockBrightness;
	}

	public void setFullClockBrightness(int fullClockBrightness) {
		if (this.fullClockBrightness != fullClockBrightness) {
			this.fullClockBrightness = fullClockBrightness;
			settings.putInt("sp_full_clock_brightness", this.fullClockBrightness);
		}
	}

	public boolean isFullClockShowTip() {
		return fullClockShowTip;
	}

	public void setFullClockShowTip(boolean fullClockShowTip) {
		if (this.fullClockShowTip != fullClockShowTip) {
			this.fullClockShowTip = fullClockShowTip;
			settings.putBoolean("sp_full_clock_show_tip", this.fullClockShowTip);
		}
	}

	public int getFullClockColor() {
		return fullClockColor;
	}

	public void setFullClockColor(int fullClockColor) {
		if (this.fullClockColor != fullClockColor) {
			this.fullClockColor = fullClockColor;
			settings.putInt("sp_full_clock_color", this.fullClockColor);
		}
	}

	public int getSleepType() {
		return sleepType;
	}

	public void setSleepType(int sleepType) {
		if (this.sleepType != sleepType) {
			this.sleepType = sleepType;
			settings.putInt("sp_sleep_type", this.sleepType);
		}
	}

	public int getSleepSpeed() {
		return sleepSpeed;
	}

	public void setSleepSpeed(int sleepSpeed) {
		if (this.sleepSpeed != sleepSpeed) {
			this.sleepSpeed = sleepSpeed;
			settings.putInt("sp_sleep_speed", this.sleepSpeed);
		}
	}

	public int getBedsideTipCount() {
		// The first call loads the stored count (0 when absent) into the cache, and later calls
		// return the cached field. The year and day getters below follow the same lazy pattern.
		if (bedsideTipCount == -1)
			bedsideTipCount = sharedPreferences.getInt("sp_bedside_tip_count", 0);
		return bedsideTipCount;
	}

	public void incrementBedsideTipCount() {
		if (bedsideTipCount == -1)
			bedsideTipCount = sharedPreferences.getInt("sp_bedside_tip_count", 0);
		settings.putInt("sp_bedside_tip_count", bedsideTipCount + 1);
	}

	public int getBedsideLastTipYear() {
		if (bedsideLastTipYear == -1)
			bedsideLastTipYear = sharedPreferences.getInt("sp_bedside_last_tip_year", 0);
		return bedsideLastTipYear;
	}

	public void setBedsideLastTipYear(int year) {
		if (bedsideLastTipYear != year) {
			bedsideLastTipYear = year;
			settings.putInt("sp_bedside_last_tip_year", bedsideLastTipYear);
		}
	}

	public int getBedsideLastTipDay() {
		if (bedsideLastTipDay == -1)
			bedsideLastTipDay = sharedPreferences.getInt("sp_bedside_last_tip_day", 0);
		return bedsideLastTipDay;
	}

	public void setBedsideLastTipDay(int day) {
		if (bedsideLastTipDay != day) {
			bedsideLastTipDay = day;
			settings.putInt("sp_bedside_last_tip_day", bedsideLastTipDay);
		}
	}

	public boolean isNewUserGuide() {
		// Returns true without touching the store whenever isAlwaysGuide does; otherwise it
		// re-reads the stored flag on each call.
		if (isAlwaysGuide())
			return true;
		newUserGuide = settings.getBoolean("sp_new_user_guide", false);
		return newUserGuide;
	}

	public void setNewUserGuide(boolean newUserGuide) {
		if (this.newUserGuide != newUserGuide) {
			this.newUserGuide = newUserGuide;
			settings.putBoolean("sp_new_user_guide", this.newUserGuide);
		}
	}

	public boolean isShowThemeDialog() {
		// Re-reads the store on each call and refreshes the field, so the setter's change check
		// compares against the last read or written value. The recommendation-page and
		// double-click-animator flags work the same way.
		showThemeDialog = settings.getBoolean("sp_show_theme_dialog", false);
		return showThemeDialog;
	}

	public void setShowThemeDialog(boolean showThemeDialog) {
		if (this.showThemeDialog != showThemeDialog) {
			this.showThemeDialog = showThemeDialog;
			settings.putBoolean("sp_show_theme_dialog", this.showThemeDialog);
		}
	}
	
	public boolean isThemeRecommendationPageShowed(){
		themeRecommendationPageShowed = settings.getBoolean("sp_has_theme_recommendation_page_showed", false);
		return themeRecommendationPageShowed;
	}
	
	public void setThemeRecommendationPageShowed(boolean showed){
		if (this.themeRecommendationPageShowed != showed) {
			this.themeRecommendationPageShowed = showed;
			settings.putBoolean("sp_has_theme_recommendation_page_showed", this.themeRecommendationPageShowed);
		}
	}
	
	public boolean isShowDoubleClickAnimator() {
		showDoubleClickAnimator = settings.getBoolean("sp_show_double_click_animator", true);
		return showDoubleClickAnimator;
	}

	public void setShowDoubleClickAnimator(boolean showDoubleClickAnimator) {
		if (this.showDoubleClickAnimator != showDoubleClickAnimator) {
			this.showDoubleClickAnimator = showDoubleClickAnimator;
			settings.putBoolean("sp_show_double_click_animator", this.showDoubleClickAnimator);
		}
	}

	public void setCurStyleStr(String curStyleStr) {
		// Null is ignored, and the value is stored only on change.
		if (curStyleStr != null && !this.curStyleStr.equals(curStyleStr)) {
			this.curStyleStr = curStyleStr;
			settings.putString("sp_cur_style_str", this.curStyleStr);
		}
	}

	public String getCurStyleStr() {
		return curStyleStr;
	}

	public boolean isThemeDark() {
		// Whether the theme is dark is delegated to ThemeManager's lite state, not derived from
		// the stored style string.
		return ThemeManager.getInstance().isLite();
	}

	public boolean isScreenLocker() {
		return screenLocker;
	}

	public void setScreenLocker(boolean locker, boolean fromUser) {
		if (this.screenLocker != locker) {
			this.screenLocker = locker;
			// 锁屏开关改变时写入关闭时间，开启时写入-1
			ScreenLockerTracker.getInstance().setSwitchTime(screenLocker ? -1 : System.currentTimeMillis());
			settings.putBoolean("sp_screen_locker", this.screenLocker);
		}
		// The user flag is sticky. Once a user-initiated call sets it, later calls with fromUser
		// false leave it true, and only clearScreenLockerUser resets it. It is updated even when
		// the locker state itself did not change.
		if (!screenLockerUser && fromUser) {
			this.screenLockerUser = true;
			settings.putBoolean("sp_screen_locker_user", this.screenLockerUser);
		}
	}

	public void clearScreenLockerUser() {
		this.screenLockerUser = false;
		settings.putBoolean("sp_screen_locker_user", this.screenLockerUser);
	}

	public void setBuyUserChannel(String buyUserChannel) {
		String oldChannel = getBuyChannel();
		// Accepts a new channel only if it is non-empty, not a "not set" placeholder, different
		// from the current one, and the current channel is not already known. Example: with
		// current "fb", every input is ignored; with current "abc", "abc" or "(not set)" is
		// ignored, while "xyz" goes on.
		if (buyUserChannel == null || buyUserChannel.isEmpty() || buyUserChannel.contains("not%20set") || buyUserChannel.contains("not set")
				|| buyUserChannel.equals(oldChannel) || isKnownChannel(oldChannel))
			return;

		// 小渠道
		String newSubChannel = ChannelUtils.getSubChannel(ChannelKeys.ChannelConfig.CHANNEL);
		// When the current channel equals the configured ChannelKeys channel and ChannelUtils has
		// a sub channel for it, the sub channel is stored in place of the incoming value.
		if (newSubChannel != null && oldChannel.equals(ChannelKeys.ChannelConfig.CHANNEL)) {
			buyUserChannel = newSubChannel;
		}

		settings.putString("sp_buyuser_channel", buyUserChannel);

		// After the write, the A/B configuration is refreshed and calendarReminder is recomputed
		// from getBuyChannel, so it follows whatever channel the buy-channel bean reports after
		// this call.
		ABTestManager.getInstance().refreshConfig();

		// 判定某些渠道是否显示弹窗
		setCalendarReminder(isKnownChannel(getBuyChannel()));
	}

	public boolean isKnownChannel(String channel) {
		// Known means "fb", "adwords", "twitter", or any channel ChannelUtils classes as an ad
		// channel; null and empty are never known.
		return channel != null && !channel.isEmpty() && (channel.equals("fb") || channel.equals("adwords") || channel.equals("twitter") || ChannelUtils.isAdChannel(channel));
	}

	public boolean getCustomBoolean(String key) {
		return settings.getBoolean(key, false);
	}

	public void setCustomBoolean(String key, boolean value) {
		settings.putBoolean(key, value);
	}

	public int getThemeShopMopubLayout(int adId) {
		int id;
		// 对应的AB测试配置id
		switch (adId) {
			case 30:
				id = 5140;
				break;
			case 33:
				id = 5496;
				break;
			default:
				return R.layout.layout_enter_or_exit_theme_shop_mopub_ad_content;
		}
		// Ad ids 30 and 33 map to A/B config ids 5140 and 5496. Any other id returns the layout
		// with a close button directly. For mapped ids, a bulk user in a listed country gets the
		// close-button layout and everyone else gets the one without.
		return AppSettings.getInstance(DarlingAlarmApp.getInstance()).isBulkUserCountryMatch(id) ? R.layout.layout_enter_or_exit_theme_shop_mopub_ad_content
				: R.layout.layout_enter_or_exit_theme_shop_mopub_ad_content_without_close;
	}

	public int getThemeShopAdLayout(int adId) {
		int id;
		// 对应的AB测试配置id
		switch (adId) {
			case 30:
				id = 5140;
				break;
			case 33:
				id = 5496;
				break;
			default:
				return R.layout.layout_enter_or_exit_theme_shop_ad_content_old_style;
		}

		// Same mapping as the mopub variant, but a match selects the old-style layout and a
		// non-match the newer one.
		return AppSettings.getInstance(DarlingAlarmApp.getInstance()).isBulkUserCountryMatch(id) ? R.layout.layout_enter_or_exit_theme_shop_ad_content_old_style : R.layout.layout_enter_or_exit_theme_shop_ad_content;
	}

	public int getThemeDownloadDialogLayout() {
		int id = 5494;
		// Uses the style from config 5494 computed for non-test users: style 1 selects the
		// new-style dialog, and 0 or 2 keep the default layout.
		int style = getAdStyle(id, false);
		int layout = R.layout.layout_theme_download_dialog_ad;
		switch (style) {
			case 1:
				layout = R.layout.layout_theme_download_dialog_ad_new_style;
				break;
			default:
				break;
		}
		return layout;
	}

	public boolean isBulkUserCountryMatch(int abtestId) {
		boolean match = false;

		// Both conditions must hold: the buy-channel bean marks the user as a bulk buyer, and the
		// device country is in the config's country list.
		if (isBulkUser() && isCountryMatchAdModule(abtestId)) {
			LogUtils2.info("yao", "买量用户且符合国家字段");
			match = true;
		}

		return match;
	}

	public boolean isInterstitialAd(AdModuleInfoBean adModuleInfoBean) {
		if (adModuleInfoBean == null)
			return false;

		SdkAdSourceAdInfoBean adSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
		if (adSourceAdInfoBean != null) {
			List<SdkAdSourceAdWrapper> sdkAdSourceAdWrappers = adSourceAdInfoBean.getAdViewList();
			if (sdkAdSourceAdWrappers != null && sdkAdSourceAdWrappers.size() > 0) {
				// Only the first wrapper is checked; the result is true when its ad object is a
				// Google Mobile Ads InterstitialAd. A null bean, null info or empty list gives
				// false.
				Object adObject = sdkAdSourceAdWrappers.get(0).getAdObject();
				if (adObject instanceof InterstitialAd) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否买量用户
	 * @return
	 */
	public boolean isBulkUser() {
		return isBulkBuyer();
	}

	public boolean isCountryMatchAdModule(int abtestId) {
		boolean isCountryMatch = false;
		String[] countryArr = ABTestManager.getInstance().getConfigById(abtestId).getCountryArray();
		if (countryArr != null) {
			for (String country : countryArr) {
				// The comparison ignores case, so a config entry "us" matches device country "US".
				// A null country array is treated as no match.
				if (Locale.getDefault().getCountry().equalsIgnoreCase(country)) {
					isCountryMatch = true;
					LogUtils2.debugDefault("用户所在国家 符合 后台国家字段");
					return isCountryMatch;
				}
			}
		}

		LogUtils2.debugDefault("用户所在国家 不符合 后台国家字段");
		return isCountryMatch;
	}

	public int getAdStyle(int abtestId, boolean isTest) {
		boolean isAbTestUser = isTest;
		int style = 0;

		// Same as isTest || isBulkUser(): test callers are always evaluated, while others must be
		// bulk users, or they get style 0.
		if (isAbTestUser || (!isAbTestUser && isBulkUser())) {
			AdConfig config = ABTestManager.getInstance().getConfigById(abtestId);
			String[] adCountry1 = config.getCountryArray();
			String[] adCountry2 = config.getCountryArray2();
			int[] priority = config.getControlRatioArray();// 国家1和国家2各自的命中概率阈值

			// Both lists are scanned to the end, so a country in both lists ends with style 2,
			// because the second loop overwrites the first.
			if (adCountry1 != null) {
				for (String country : adCountry1) {
					if (Locale.getDefault().getCountry().equalsIgnoreCase(country)) {
						LogUtils2.debug("Dilute", "用户所在国家 符合 后台国家1字段");
						style = 1;
					}
				}
			}
			if (adCountry2 != null) {
				for (String country : adCountry2) {
					if (Locale.getDefault().getCountry().equalsIgnoreCase(country)) {
						LogUtils2.debug("Dilute", "用户所在国家 符合 后台国家2字段");
						style = 2;
					}
				}
			}


			// 在满足命中国家的基础上，判定概率
			int number = getDiluteRandomNumber();
			// The user's persistent number, from 0 to 99, dilutes the country match against a
			// threshold. Example: with ratios {30, 60} and number 45, a country-1 match drops to
			// style 0 because 45 > 30, while a country-2 match stays 2 because 45 ≤ 60. A missing
			// threshold keeps the style.
			LogUtils2.info("Dilute", "随机数为：" + number);
			if (style == 1) {
				if (priority != null && priority.length > 0 && number > priority[0]) {
					style = 0;
					LogUtils2.debug("Dilute", "用户所在国家 符合 后台国家1字段，但不符合概率，随机数为：" + number);
				}
			} else if (style == 2) {
				if (priority != null && priority.length > 1 && number > priority[1]) {
					style = 0;
					LogUtils2.debug("Dilute", "用户所在国家 符合 后台国家2字段，但不符合概率，随机数为：" + number);
				}
			}
		}

		LogUtils2.info("Dilute", "广告样式为：" + style + " ;    0是默认，1是国家1,2是国家2");
		return style;
	}

	/**
	 * 随机作为用户标识写入本地，如果为-1，会随机生成一个0-99的随机数，
	 * @return
	 */
	public int getDiluteRandomNumber() {
		// -1 is treated as not generated yet. Math.random() is in [0, 1), so the product truncates
		// to 0..99, for example 0.4271 gives 42. Storing the number keeps every later ad-style
		// decision in the same bucket for this install.
		int number = settings.getInt("sp_user_random_num_for_ad_dilute_one");
		if (number == -1) {
			number = (int) (Math.random() * 100);
			settings.putInt("sp_user_random_num_for_ad_dilute_one", number);
		}
		return number;
	}

	public String getBuyChannel() {
		return BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance()).f();
	}

	public int getBuyChannelType() {
		return BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance()).c();
	}

	public boolean isAdFree() {
		// Ads are off for anyone who is not a bulk user, and also for bulk users the ad SDK
		// reports as no-ad.
		return !isBulkUser() || AdSdkApi.isNoad(DarlingAlarmApp.getInstance());
	}

	public boolean isBulkBuyer() {
		return BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance()).b();
	}

	public boolean isScreenLockerUser() {
		return screenLockerUser;
	}

	public boolean isCalendarReminder() {
		return calendarReminder;
	}

	public void setCalendarReminder(boolean calendarReminder) {
		if(this.calendarReminder != calendarReminder) {
			this.calendarReminder = calendarReminder;
			settings.putBoolean("sp_calendar_reminder", this.calendarReminder);
		}
	}

	public int getWeatherUnit() {
		return weatherUnit;
	}

	public void setWeatherUnit(int weatherUnit) {
		if(this.weatherUnit != weatherUnit) {
			this.weatherUnit = weatherUnit;
			settings.putInt("sp_weather_unit", this.weatherUnit);
		}
	}

	public void addShopRingtone(String path) {
		// Paths are joined with ";". Example: adding "a.mp3" with nothing stored gives "a.mp3",
		// and then adding "b.mp3" gives "a.mp3;b.mp3". Duplicates are not checked.
		String value = settings.getString("shop_ringtone_sharedPreference_key");
		if (value != null) {
			value += ";" + path;
		} else {
			value = path;
		}
		settings.putString("shop_ringtone_sharedPreference_key", value);
	}

	public String getShopRingtones() {
		// A null stored value, meaning nothing has been added, is returned as an empty string.
		String value = settings.getString("shop_ringtone_sharedPreference_key");
		if (value == null) {
			value = "";
		}
		return value;
	}

	public boolean isFirstAddChristmasAlarm() {
		return settings.getBoolean("sp_new_user_first_add_chrismas_alarm", false);
	}

	public void setFirstAddChristmasAlarm(boolean value) {
		settings.putBoolean("sp_new_user_first_add_chrismas_alarm", value);
	}

	public void setBackupTime(long time) {
		if (backupTime != time) {
			backupTime = time;
			settings.putLong("sp_backup_time", backupTime);
		}
	}

	public long getBackupTime() {
		return backupTime;
	}

	// 是否需要显示提醒用户开启日历权限的弹窗
	public void setNeedShowCalendarReminder(boolean isNeed){
		settings.putBoolean("need_show_calendar_reminder", isNeed);
	}

	public boolean isNeedShowCalendarReminder(){
		return settings.getBoolean("need_show_calendar_reminder", false);
	}

	public List<String> getCareTeam() {
		String temp = settings.getString("sp_user_care_team");
		List<String> careTeam = new ArrayList<>();
		if(temp != null) {
			// Members are stored as one string joined with "##"; a null value yields an empty
			// list.
			String[] phones = temp.split("##");
			for(int i = 0; i < phones.length; i++) {
				careTeam.add(phones[i]);
			}
		}
		return careTeam;
	}

	public void addCareTeamMember(String phone) {
		String temp = settings.getString("sp_user_care_team");
		// A null or empty stored string makes the new phone the whole value; otherwise it is
		// appended after "##".
		if(temp != null && !TextUtils.isEmpty(temp)) {
			phone = temp + "##" + phone;
		}
		LogUtils2.debug("Settings", "保存的CareTeam=" + phone);
		settings.putString("sp_user_care_team", phone);
	}

	public void removeCareTeamMember(String phone) {
		String temp = settings.getString("sp_user_care_team");
		if(temp != null) {
			String[] phones = temp.split("##");
			String result = null;
			// Rebuilds the "##"-joined string from every entry not equal to phone, so all
			// duplicate matches are removed. If nothing remains, an empty string is stored rather
			// than removing the key.
			for(int i = 0; i < phones.length; i++) {
				if(!phones[i].replace("##", "").equals(phone)) {
					if(result == null) {
						result = phones[i];
					} else {
						result += "##" + phones[i];
					}
				}
			}
			LogUtils2.debug("Settings", "保存的CareTeam=" + (result == null ? "" : result));
			settings.putString("sp_user_care_team", result == null ? "" : result);
		}
	}

	public long getPushLockerTime() {
		return pushLockerTime;
	}

	public void setLastAdviseSleepTime(long currentTimeMillis) {
		settings.putLong("sp_last_advise_sleep_time", currentTimeMillis);
	}

	public long getLastAdviseSleepTime() {
		return settings.getLongWithDefault("sp_last_advise_sleep_time", -1L);
	}

	public void setSleepAdviseEnable(boolean enable) {
		settings.putBoolean("sp_sleep_advise_enable", enable);
	}

	public boolean isSleepAdviseEnable() {
		return settings.getBoolean("sp_sleep_advise_enable", false);
	}

	public void setShowResultPage(boolean bool) {
		settings.putBoolean("sp_show_result_page", bool);
	}

	public void incrementThemeApplyTimes() {
		int count = settings.getIntWithDefault("sp_theme_apply_times", 0);
		count++;
		settings.putInt("sp_theme_apply_times", count);
	}

	public void setCallReminderScreen(boolean screen) {
		settings.putBooleanSync("sp_call_reminder_screen", screen);
	}

	public boolean isCallReminderScreen() {
		return settings.getBoolean("sp_call_reminder_screen", false);
	}

	public void setCallFlash(boolean flash) {
		settings.putBooleanSync("sp_call_flash", flash);
	}

	public boolean isCallFlash() {
		return settings.getBoolean("sp_call_flash", false);
	}

	public void setCallFlashMode(String mode) {
		settings.putStringSync("sp_call_flash_mode", mode);
	}

	public String getCallFlashMode() {
		return settings.getString("sp_call_flash_mode");
	}

	public void setShowFloatWindow(boolean value) {
		settings.putBooleanSync("sp_show_float_window", value);
	}

	public boolean isShowFloatWindow() {
		return settings.getBoolean("sp_show_float_window", false);
	}

	public void setCallReminderScreenUser(boolean screenUser) {
		settings.putBooleanSync("sp_call_reminder_screen_user", screenUser);
	}

	public boolean isCallReminderScreenUser() {
		return settings.getBoolean("sp_call_reminder_screen_user", false);
	}

	public void setCallFlashUser(boolean flashUser) {
		settings.putBooleanSync("sp_call_flash_user", flashUser);
	}

	public boolean isCallFlashUser() {
		return settings.getBoolean("sp_call_flash_user", false);
	}

	public boolean isCallReminderEffective() {
		AppSettings settings = AppSettings.getInstance(DarlingAlarmApp.getInstance());
		// An explicit user choice wins; without one, the screen-flash value from the A/B
		// quaternary config applies. isCallFlashEffective follows the same rule for the LED flash.
		if(settings.isCallReminderScreenUser()) {
			return settings.isCallReminderScreen();
		} else {
			return ABTestManager.getInstance().getQuaternaryConfig().isScreenFlash();
		}
	}

	public boolean isCallFlashEffective() {
		AppSettings settings = AppSettings.getInstance(DarlingAlarmApp.getInstance());
		if(settings.isCallFlashUser()) {
			return settings.isCallFlash();
		} else {
			return ABTestManager.getInstance().getQuaternaryConfig().isLedFlash();
		}
	}

	public boolean isDownloadDialogAdEnabled() {
		AdConfig config = ABTestManager.getInstance().getConfigById(5494);
		// A missing config counts as disabled.
		return config != null && config.isAdSwitchOn();
	}

	public boolean isFreeVersion() {

		return false;

	}

	public boolean isAlwaysGuide() {
		return true;
	}

	public boolean isAdTypeTwo() {
		AdConfig config = ABTestManager.getInstance().getConfigById(4384);
		return config != null && config.getAdStyle() == 2;
	}

	public void flushSettings() {
		// Persists, in one commit, the eleven cached values whose setters do not write through:
		// ring, hour format, color light, bedside and sleep timers. Until this runs, changes to
		// them are lost if the process ends.
		SharedPreferences.Editor editor = settings.getEditor();

		editor.putBoolean("ring_fade_in", ringFadeIn);
		editor.putBoolean("ring_vibration", ringVibration);
		editor.putBoolean("hour_format", hourFormat24);
		editor.putBoolean("color_light", colorLight);
		editor.putBoolean("bedside_auto_launch", bedsideAutoLaunch);
		editor.putInt("bedside_start_time", bedsideStartTime);
		editor.putInt("bedside_end_time", bedsideEndTime);
		editor.putInt("bedside_standby_time", bedsideStandbyTime);
		editor.putInt("bedside_standby_charge_time", bedsideStandbyChargeTime);
		editor.putInt("sleep_cartoon_time", sleepCartoonTime);
		editor.putInt("sleep_music_time", sleepMusicTime);

		// commit writes synchronously and blocks until the store has been updated.
		editor.commit();

	}
}
