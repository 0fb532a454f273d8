/*
 * Settings screen for the alarm app: it loads values from the AppSettings singleton into switches,
 * labels and a volume bar, and writes each change back as soon as the user makes it. onCreate
 * builds the toolbar and the label lists, registers with the backup manager and AlarmCache, then
 * calls initViews to bind views, set their first states and attach listeners. onResume refreshes
 * the shown values, and onPause flushes settings, reloads the alarm cache and stops any volume
 * preview. Toggles go through onCheckedChanged and rows through onClick; choice rows open a
 * radio-list or time dialog whose pick is stored and echoed into the row text. Preset durations
 * are stored as minutes but shown by list index, and the helper pairs at the end convert between
 * the two.
 */
package com.evrotia.darlingclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AlarmScheduler;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Manager.PermissionManager2;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.edit.EditRadioListView;
import com.evrotia.darlingclock.View.edit.EditTimeTitleSelectorView;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.data.backup;
import com.evrotia.darlingclock.gdprprivacypolicy.DataCollectionPolicySettingActivity;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.model.ScreenLockConfig;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, toggle, seek-bar, AlarmCache and backup-progress listener, so each
 * callback below dispatches on the view id or action code it receives.
 */
public class AlarmSettingActivity extends AppCompatActivity
		implements View.OnClickListener,
				CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
				DataListener,
				backup.BackupProgressListener {

	/**
	 * Reads and writes the alarm stream volume that the seek bar controls.
	 */
	private AudioManager audioManager;
	private int maxVolume;
	private int currentVolume;
	/**
	 * Stays false until onWindowFocusChanged has sized and positioned the seek bar. This keeps
	 * onProgressChanged from writing the stream volume while the bar is still being set up.
	 */
	private boolean volumeReady = false;

	private AppSettings settingsManager;
	private AlarmPlayer alarmPlayer;

	private AppCompatSeekBar volumeSeekBar;
	private SwitchButton ringFadeInSwitch;
	private SwitchButton vibrationSwitch;
	private SwitchButton hourFormatSwitch;
	private SwitchButton colorLightSwitch;
	private SwitchButton screenLockerSwitch;
	private SwitchButton bedsideAutoStartSwitch;
	private SwitchButton calendarReminderSwitch;
	private SwitchButton calendarSyncSwitch;
	private SwitchButton notiBarSwitch;

	/**
	 * Spinner shown while a calendar sync change reloads alarms. It is hidden from onDataChanged
	 * or from the permission-denied path.
	 */
	private View processingLayout = null;
	private View resultPageSettingView;
	private SwitchButton sleepSwitch;
	private SwitchButton reminderColorLightSwitch;
	private SwitchButton resultPageSwitch;

	private View themeView;
	private TextView themeContent;

	private View bedsideStartTimeView;
	private View bedsideEndTimeView;

	private TextView calendarStartOfWeekContent;

	private TextView bedsideStartTimeContent;
	private TextView bedsideEndTimeContent;
	private TextView bedsideStandbyTimeContent;
	private TextView bedsideStandbyChargeContent;
	/**
	 * Week-start labels in the same order as AppSettings.weekStartNames. The dialog's selected
	 * index is used directly into AppSettings.weekStartValues, so both arrays must stay aligned.
	 */
	private List<String> weekStartLabels;
	/**
	 * Five standby labels whose positions 0 to 4 match the indices used by minutesToStandbyIndex
	 * and standbyIndexToMinutes.
	 */
	private List<String> bedsideStandbyLabels;

	private TextView sleepCartoonTimeContent;
	private TextView sleepMusicTimeContent;

	/**
	 * Three labels whose positions must match minutesToCartoonIndex and cartoonIndexToMinutes: 5,
	 * 10 and 20 minutes.
	 */
	private List<String> sleepCartoonLabels;
	/**
	 * Three labels whose positions must match minutesToMusicIndex and musicIndexToMinutes: 15, 30
	 * and 60 minutes.
	 */
	private List<String> sleepMusicLabels;

	private View restoreView;
	private TextView restoreText;
	private View feedbackView;
	private View aboutView;
	private List<String> optionLabels;
	private View permissionPolicyView;

	private TextView backupText;
	private TextView backupContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventTracker.getInstance().track("9");

		setContentView(R.layout.activity_alarm_settings);
		setTitle(R.string.Settings);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.new_decorate_color));
		// The dark-theme branch gives the toolbar a white background with lite icon and text
		// colours. The other branch draws the window edge to edge and grows the toolbar to make
		// room for the status bar.
		if (AppSettings.getInstance(this).isThemeDark()) {
			toolbar.setBackgroundColor(getResources().getColor(R.color.white));
			toolbar.setNavigationIcon(R.drawable.ic_activity_back_lite);
			toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimaryLite));
		} else {
			ScreenUtils.applyImmersive(getWindow());
			int paddingTop = ScreenUtils.getStatusBarHeight();
			// Adds the status bar height to both the toolbar height and its top padding, so the
			// title stays below the bar. For example, a 56px toolbar with a 24px status bar
			// becomes 80px tall with 24px top padding.
			toolbar.getLayoutParams().height += paddingTop;
			toolbar.setPadding(toolbar.getPaddingLeft(), paddingTop, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
		}
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Back navigation does more than pop the screen. It finishes this activity and starts the
		// main activity through its default intent with an empty extra.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(AlarmMainActivity.createDefaultIntent(AlarmSettingActivity.this, ""));
			}
		});

		// Holds the application-context instance. Other calls in this class use
		// AppSettings.getInstance(this) or the app instance, and all of them read the same
		// settings object.
		settingsManager = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext());
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


		// Turns each string resource id in notificationShowOptions into its text, keeping the
		// array order.
		optionLabels = new ArrayList<>(AppSettings.getInstance(this).notificationShowOptions.length);
		for (int i = 0; i < AppSettings.getInstance(this).notificationShowOptions.length; i++) {
			optionLabels.add(getResources().getString(AppSettings.getInstance(this).notificationShowOptions[i]));
		}

		weekStartLabels = new ArrayList<>(AppSettings.weekStartNames.length);
		for (int i = 0; i < AppSettings.weekStartNames.length; i++) {
			weekStartLabels.add(getResources().getString(AppSettings.weekStartNames[i]));
		}

		// The last entry has no number: it is the label for a stored value of 0 minutes. See
		// minutesToStandbyIndex.
		bedsideStandbyLabels = new ArrayList<>(5);
		bedsideStandbyLabels.add("5 " + getResources().getString(R.string.minutes_label_description));
		bedsideStandbyLabels.add("10 " + getResources().getString(R.string.minutes_label_description));
		bedsideStandbyLabels.add("30 " + getResources().getString(R.string.minutes_label_description));
		bedsideStandbyLabels.add("1 " + getResources().getString(R.string.hours_label_description));
		bedsideStandbyLabels.add(getResources().getString(R.string.bedside_time_continue));

		sleepCartoonLabels = new ArrayList<>(3);
		sleepCartoonLabels.add("5 " + getResources().getString(R.string.minutes_label_description));
		sleepCartoonLabels.add("10 " + getResources().getString(R.string.minutes_label_description));
		sleepCartoonLabels.add("20 " + getResources().getString(R.string.minutes_label_description));

		sleepMusicLabels = new ArrayList<>(3);
		sleepMusicLabels.add("15 " + getResources().getString(R.string.minutes_label_description));
		sleepMusicLabels.add("30 " + getResources().getString(R.string.minutes_label_description));
		sleepMusicLabels.add("60 " + getResources().getString(R.string.minutes_label_description));

		// Registers this activity for backup and restore progress. onBackupStart, onBackupFinish,
		// onRestoreStart and onRestoreFinish below update the backup and restore rows.
		backup.getManager().setProgressListener(this);
		alarmPlayer = AlarmPlayer.getInstance(this);

		// Reloads the alarm cache and registers for its change callbacks before the views are
		// bound. The listener is removed in finish.
		AlarmCache.getInstance().reload(this, false);
		AlarmCache.getInstance().addListener(this);
		initViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The seek bar works at twice the resolution of the alarm stream volume
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			// The seek bar runs at twice the stream's resolution. With a stream maximum of 7 the
			// bar goes 0 to 14, and a stream volume of 4 places the thumb at 8.
			volumeSeekBar.setMax(maxVolume * 2);
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) * 2;
			volumeSeekBar.setProgress(currentVolume);
			// Set only after setProgress, so the onProgressChanged call that setProgress may
			// trigger does not write a volume back. This runs each time the window regains focus,
			// so the bar also picks up volume changes made outside the app.
			volumeReady = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies stored values on each return to the screen, so changes made on other screens
		// or in earlier sessions show up here.
		ringFadeInSwitch.setChecked(settingsManager.isRingFadeIn());
		vibrationSwitch.setChecked(settingsManager.isRingVibration());
		hourFormatSwitch.setChecked(settingsManager.isHourFormat24());
		colorLightSwitch.setCheckedImmediately(settingsManager.isColorLight());
		// The result-page row is hidden on every resume, whatever the state of its switch.
		resultPageSettingView.setVisibility(View.GONE);
		bedsideAutoStartSwitch.setChecked(settingsManager.isBedsideAutoLaunch());
		// The start and end time rows are shown only while bedside auto-launch is on. The same
		// visibility rule appears in initViews and in onCheckedChanged.
		if (bedsideAutoStartSwitch.isChecked()) {
			bedsideStartTimeView.setVisibility(View.VISIBLE);
			bedsideEndTimeView.setVisibility(View.VISIBLE);
		} else {
			bedsideStartTimeView.setVisibility(View.GONE);
			bedsideEndTimeView.setVisibility(View.GONE);
		}
		themeContent.setText(settingsManager.getThemeDisplayName());
		bedsideStartTimeContent.setText(AlarmUtils.formatMinuteOfDay(this, AppSettings.getInstance(this).getBedsideStartTime()));
		bedsideEndTimeContent.setText(AlarmUtils.formatMinuteOfDay(this, AppSettings.getInstance(this).getBedsideEndTime()));
		// Stored standby minutes are mapped to a label index. For example, 30 gives index 2 ("30
		// minutes"), and 0 or any unlisted value gives index 4, the last label.
		bedsideStandbyTimeContent.setText(bedsideStandbyLabels.get(minutesToStandbyIndex(AppSettings.getInstance(this).getBedsideStandbyTime())));
		bedsideStandbyChargeContent.setText(bedsideStandbyLabels.get(minutesToStandbyIndex(AppSettings.getInstance(this).getBedsideStandbyChargeTime())));
		sleepCartoonTimeContent.setText(sleepCartoonLabels.get(minutesToCartoonIndex(AppSettings.getInstance(this).getSleepCartoonTime())));
		sleepMusicTimeContent.setText(sleepMusicLabels.get(minutesToMusicIndex(AppSettings.getInstance(this).getSleepMusicTime())));

		((RippleRelativeLayout) findViewById(R.id.alarm_setting_theme)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_start_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_end_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_standby_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_standby_time_charge)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_sleep_cartoon_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_sleep_music_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_backup)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_restore)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_sys_ringer)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));

		// While no backup is available, the restore row cannot be clicked and its text is greyed
		// out. onBackupFinish turns the row back on.
		if (!backup.getManager().isAvailable()) {
			restoreView.setClickable(false);
			restoreText.setTextColor(getResources().getColor(R.color.grey));
		}
		if (ThemeManager.getInstance().isLite()) {
			themeView.setVisibility(View.GONE);
		}
		// Gives the root layout a bottom margin equal to the navigation bar height, so the content
		// ends above that bar.
		setRootMargins(0, ScreenUtils.getNavigationBarHeight(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the settings changed on this screen to storage, then reloads every alarm so the
		// new values take effect even if the user never returns.
		settingsManager.flushSettings();
		AlarmCache.getInstance().reloadAll();

		// Stops a ringtone preview started from the volume bar, so it does not keep playing after
		// the screen is left.
		if (alarmPlayer.isPlaying()) {
			alarmPlayer.stop();
		}
	}

	@Override
	public void finish() {
		// Releases the backup manager and removes the AlarmCache listener here, on the finish
		// path, matching the registrations made in onCreate.
		backup.getManager().release();
		AlarmCache.getInstance().removeListener(this);
		super.finish();
	}

	private void initViews() {
		volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.alarm_setting_volume);
		ringFadeInSwitch = (SwitchButton) findViewById(R.id.alarm_setting_ring_fade_in);
		vibrationSwitch = (SwitchButton) findViewById(R.id.alarm_setting_vibration);
		hourFormatSwitch = (SwitchButton) findViewById(R.id.alarm_setting_hour_format);
		colorLightSwitch = (SwitchButton) findViewById(R.id.alarm_setting_color_light);
		screenLockerSwitch = (SwitchButton) findViewById(R.id.alarm_setting_screen_locker);
		calendarReminderSwitch = (SwitchButton) findViewById(R.id.alarm_setting_calendar_reminder);
		calendarSyncSwitch = (SwitchButton) findViewById(R.id.alarm_setting_calendar_sync);
		notiBarSwitch = (SwitchButton) findViewById(R.id.alarm_setting_noti_bar);
		sleepSwitch = (SwitchButton) findViewById(R.id.alarm_setting_sleep_switchbutton);
		reminderColorLightSwitch = (SwitchButton) findViewById(R.id.alarm_setting_reminder_color_light);
		resultPageSwitch = (SwitchButton) findViewById(R.id.alarm_setting_result_page);
		resultPageSettingView = findViewById(R.id.rl_result_page_setting);
		processingLayout = findViewById(R.id.processing_layout);

		themeView = findViewById(R.id.alarm_setting_theme);
		themeView.setOnClickListener(this);
		themeContent = (TextView) findViewById(R.id.alarm_setting_theme_content);

		bedsideAutoStartSwitch = (SwitchButton) findViewById(R.id.alarm_setting_bedside_auto_start_charging);
		bedsideStartTimeView = findViewById(R.id.alarm_setting_bedside_start_time);
		bedsideStartTimeView.setOnClickListener(this);
		bedsideStartTimeContent = (TextView) findViewById(R.id.alarm_setting_bedside_start_time_content);
		bedsideEndTimeView = findViewById(R.id.alarm_setting_bedside_end_time);
		bedsideEndTimeView.setOnClickListener(this);
		bedsideEndTimeContent = (TextView) findViewById(R.id.alarm_setting_bedside_end_time_content);
		findViewById(R.id.alarm_setting_bedside_standby_time).setOnClickListener(this);
		bedsideStandbyTimeContent = (TextView) findViewById(R.id.alarm_setting_bedside_standby_time_content);
		findViewById(R.id.alarm_setting_bedside_standby_time_charge).setOnClickListener(this);

		sleepCartoonTimeContent = (TextView) findViewById(R.id.alarm_setting_sleep_cartoon_time_content);
		findViewById(R.id.alarm_setting_sleep_cartoon_time).setOnClickListener(this);
		sleepMusicTimeContent = (TextView) findViewById(R.id.alarm_setting_sleep_music_time_content);
		findViewById(R.id.alarm_setting_sleep_music_time).setOnClickListener(this);

		findViewById(R.id.alarm_setting_sys_ringer).setOnClickListener(this);

		bedsideStandbyChargeContent = (TextView) findViewById(R.id.alarm_setting_bedside_standby_time_charge_content);
		findViewById(R.id.alarm_setting_calendar_start_of_week).setOnClickListener(this);
		calendarStartOfWeekContent = (TextView) findViewById(R.id.alarm_setting_calendar_start_of_week_content);
		calendarStartOfWeekContent.setText(settingsManager.getCalendarWeekStartName());
		findViewById(R.id.alarm_setting_backup).setOnClickListener(this);
		findViewById(R.id.alarm_setting_data).setOnClickListener(this);
		findViewById(R.id.alarm_setting_call_reminder).setOnClickListener(this);
		restoreView = findViewById(R.id.alarm_setting_restore);
		restoreView.setOnClickListener(this);
		backupText = (TextView) findViewById(R.id.alarm_setting_backup_text);
		restoreText = (TextView) findViewById(R.id.alarm_setting_restore_text);
		feedbackView = findViewById(R.id.alarm_setting_feedback);
		feedbackView.setOnClickListener(this);
		permissionPolicyView = findViewById(R.id.alarm_permission_policy);
		permissionPolicyView.setOnClickListener(this);
		// Hides the data-policy row when this check returns false.
		if (!com.cs.bd.gdpr.a.a.a().l()) {
			permissionPolicyView.setVisibility(View.GONE);
		}
		aboutView = findViewById(R.id.alarm_setting_about);
		aboutView.setOnClickListener(this);

		backupContent = (TextView) findViewById(R.id.alarm_setting_backup_content);

        // Adds a "new" marker to the right of the call-reminder label until marker 17 has been
        // marked shown. onClick marks it shown and removes the drawable.
        if(!BehaviorManager.getInstance().isShown(17)) {
            Drawable mark=getResources().getDrawable(R.drawable.mark_new);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic size.
            mark.setBounds(0,0,mark.getIntrinsicWidth(),mark.getIntrinsicHeight());
            TextView callReminder=(TextView)findViewById(R.id.tv_call_reminder);
            callReminder.setCompoundDrawables(null,null,mark,null);
        }

		reminderColorLightSwitch.setCheckedImmediately(AppSettings.getInstance(DarlingAlarmApp.getInstance()).isReminderLightEnabled());
		sleepSwitch.setCheckedImmediately(AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSleepAdviseEnable());
        // Seek-bar callbacks do not write volume until volumeReady is set in onWindowFocusChanged.
        volumeSeekBar.setOnSeekBarChangeListener(this);

		// Listeners are attached before the initial states below are set. The calendar sync switch
		// is the exception: its listener is attached only after its value is set, so the initial
		// value cannot trigger a permission request or show the spinner.
		ringFadeInSwitch.setOnCheckedChangeListener(this);
		vibrationSwitch.setOnCheckedChangeListener(this);
		hourFormatSwitch.setOnCheckedChangeListener(this);
		colorLightSwitch.setOnCheckedChangeListener(this);
		screenLockerSwitch.setOnCheckedChangeListener(this);
		bedsideAutoStartSwitch.setOnCheckedChangeListener(this);
		calendarReminderSwitch.setOnCheckedChangeListener(this);
		notiBarSwitch.setOnCheckedChangeListener(this);
		sleepSwitch.setOnCheckedChangeListener(this);
		reminderColorLightSwitch.setOnCheckedChangeListener(this);

		ringFadeInSwitch.setCheckedImmediately(settingsManager.isRingFadeIn());
		vibrationSwitch.setCheckedImmediately(settingsManager.isRingVibration());
		hourFormatSwitch.setCheckedImmediately(settingsManager.isHourFormat24());
		colorLightSwitch.setCheckedImmediately(settingsManager.isColorLight());
		calendarReminderSwitch.setCheckedImmediately(settingsManager.isCalendarReminder());
		// The notification switch is on when the stored show mode is 0. onCheckedChanged maps
		// checked to mode 0 and unchecked to mode 1.
		notiBarSwitch.setCheckedImmediately(settingsManager.getNotificationShowMode() == 0);
		// Users flagged as screen-locker users see their stored choice. Everyone else sees the
		// enabled flag from the A/B test's primary config. The switch uses
		// setCheckedImmediatelyNoEvent, the same call the dialog's cancel button uses to put it
		// back.
		if (settingsManager.isScreenLockerUser()) {
			screenLockerSwitch.setCheckedImmediatelyNoEvent(settingsManager.isScreenLocker());
		} else {
			ScreenLockConfig screenLockConfig = ABTestManager.getInstance().getPrimaryConfig();
			screenLockerSwitch.setCheckedImmediatelyNoEvent(screenLockConfig.isLockerEnabled());
		}

		bedsideAutoStartSwitch.setCheckedImmediately(settingsManager.isBedsideAutoLaunch());
		calendarSyncSwitch.setCheckedImmediately(settingsManager.isSyncGoogleCalendar());
		calendarSyncSwitch.setOnCheckedChangeListener(this);

		if (bedsideAutoStartSwitch.isChecked()) {
			bedsideStartTimeView.setVisibility(View.VISIBLE);
			bedsideEndTimeView.setVisibility(View.VISIBLE);
		} else {
			bedsideStartTimeView.setVisibility(View.GONE);
			bedsideEndTimeView.setVisibility(View.GONE);
		}

		((RippleRelativeLayout) findViewById(R.id.alarm_setting_data)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_theme)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_start_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_end_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_standby_time)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_bedside_standby_time_charge)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_backup)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_restore)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
		((RippleRelativeLayout) findViewById(R.id.alarm_setting_call_reminder)).getmEffect().setColor(getResources().getColor(R.color.lite_ripple_color));

		// Backup summary: with no backup available, or a last backup time of 0, it shows the
		// description text. Otherwise it shows the last-backup label followed by the ISO-formatted
		// date of that time.
		if (!backup.getManager().isAvailable()) {
			restoreView.setClickable(false);
			restoreText.setTextColor(getResources().getColor(R.color.grey));
			backupContent.setText(getResources().getString(R.string.setting_backup_des));
		} else {
			long backupDate = backup.getManager().getLastBackupTime();
			if (backupDate == 0) {
				backupContent.setText(getResources().getString(R.string.setting_backup_des));
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(backupDate);
				String dateStr = AlarmUtils.formatIsoDate(cal);
				backupContent.setText(getResources().getString(R.string.setting_last_backup) + dateStr);
			}
		}
		if (ThemeManager.getInstance().isLite()) {
			themeView.setVisibility(View.GONE);
		}
		setRootMargins(0, ScreenUtils.getNavigationBarHeight(this));
	}

	private void setRootMargins(int topMargin, int bottomMargin) {
		// Changes the root's existing CoordinatorLayout params object in place. The root must be a
		// child of a CoordinatorLayout, or this cast fails.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.alarm_setting_root).getLayoutParams();
		params.topMargin = topMargin;
		params.bottomMargin = bottomMargin;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Converts bar progress back to stream units by halving it. For example, progress 9 sets
		// stream volume 4, and progress 8 also sets 4.
		if (volumeReady) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress / 2, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// When the user starts dragging, begins a preview of the default ringtone if nothing is
		// playing, so the level can be heard while it changes. Then it applies the bar's current
		// position.
		if (!alarmPlayer.isPlaying()) {
			Uri ringtoneuri = AlarmUtils.getDefaultRingtoneUri(this, -1);
			alarmPlayer.play(ringtoneuri, 1000000000, false, true, null);
		}

		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress() / 2, 0);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (alarmPlayer != null && alarmPlayer.getMediaPlayer() != null) {
			// Turns off looping so the preview ends after its current pass. The completion
			// listener set below then stops the player.
			alarmPlayer.getMediaPlayer().setLooping(false);
		}
		// Stores the released position in stream units, which is the halved progress.
		currentVolume = seekBar.getProgress() / 2;
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
		MediaPlayer mediaPlayer = alarmPlayer.getMediaPlayer();
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			// Stops the preview through alarmPlayer when playback completes, instead of leaving a
			// finished player open.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					alarmPlayer.stop();
				}
			});
		}

		// Reloads the alarm cache after the volume change.
		AlarmCache.getInstance().reload(this, false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
			case R.id.alarm_setting_screen_locker:
				// Turning the locker on is recorded and saved at once. Turning it off first asks
				// for confirmation, and the stored value stays on until OK is pressed.
				if (isChecked) {
					StatisticsReporter.getInstance(this).uploadEvent(
							"s000_lock_switch",
							"",
							"1");
					settingsManager.setScreenLocker(true, true);
				} else {
					WarningDialog.Builder builder = new WarningDialog.Builder(this);
					builder.setTitleRes(R.string.screen_locker);
					builder.setContentRes(R.string.screen_locker_hint);
					builder.setOkButton(R.string.dialog_delete_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent(
									"s000_lock_switch",
									"",
									"0");
							settingsManager.setScreenLocker(false, true);
							dialog.dismiss();
						}
					});
					builder.setCancelButton(R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On cancel, the switch is put back to on without dispatching another
							// change, so the confirmation dialog does not reopen.
							screenLockerSwitch.setCheckedImmediatelyNoEvent(true);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				break;
			case R.id.alarm_setting_ring_fade_in:
				// Each toggle reports an event with its new state, then saves the setting. The
				// reported value differs per event: "on"/"off", or "1"/"0".
				StatisticsReporter.getInstance(this).uploadEvent("set_click_crescendo",
						isChecked ? "on" : "off",
						"");
				settingsManager.setRingFadeIn(isChecked);
				break;
			case R.id.alarm_setting_vibration:
				StatisticsReporter.getInstance(this).uploadEvent("set_click_shake_switch",
						isChecked ? "on" : "off",
						"");
				settingsManager.setRingVibration(isChecked);
				break;
			case R.id.alarm_setting_hour_format:
				settingsManager.setHourFormat24(isChecked);
				break;
			case R.id.alarm_setting_noti_bar:
				StatisticsReporter.getInstance(this).uploadEvent("c000_not_click",
						"",
						isChecked ? "1" : "0");
				// Checked maps to show mode 0 and unchecked to mode 1, the reverse of the check in
				// initViews.
				settingsManager.setNotificationShowMode(isChecked ? 0 : 1);
				break;
			case R.id.alarm_setting_result_page:
				AppSettings.getInstance(DarlingAlarmApp.getInstance()).setShowResultPage(isChecked);
				break;
			case R.id.alarm_setting_calendar_sync:
				// The choice is saved before the permission check, so a denied request still
				// leaves sync stored as on until the switch is reset.
				settingsManager.setSyncGoogleCalendar(isChecked);
				// When turned on without calendar permission, the permission is requested and the
				// reload waits for onRequestPermissionsResult. Otherwise the cache is reloaded now
				// with its second argument set to true.
				if (!PermissionManager2.getInstance().hasCalendarPermissions(this) && isChecked) {
					PermissionManager2.getInstance().requestCalendarPermissions(this);
				} else {
					if (!isChecked) {
						// Sync off: the calendar is no longer watched and its event alarms are cancelled.
						AlarmCacheManager.getInstance().unregisterObservers();
					}
					AlarmCache.getInstance().reload(DarlingAlarmApp.getInstance(), true);
				}
				// The spinner shows in every path. It is hidden by onDataChanged with action 4, or
				// by the denied branch of the permission result.
				if (processingLayout != null) {
					processingLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.alarm_setting_calendar_reminder:
				StatisticsReporter.getInstance(this).uploadEvent("c000_tomo_set",
						"",
						isChecked ? "0" : "1");
				settingsManager.setCalendarReminder(isChecked);
				break;
			case R.id.alarm_setting_bedside_auto_start_charging:
				// Saves the auto-launch flag and shows or hides the start and end time rows to
				// match.
				settingsManager.setBedsideAutoLaunch(isChecked);
				if (isChecked) {
					bedsideStartTimeView.setVisibility(View.VISIBLE);
					bedsideEndTimeView.setVisibility(View.VISIBLE);
				} else {
					bedsideStartTimeView.setVisibility(View.GONE);
					bedsideEndTimeView.setVisibility(View.GONE);
				}
				break;
			case R.id.alarm_setting_color_light:
				settingsManager.setColorLight(isChecked);
				break;
			case R.id.alarm_setting_reminder_color_light:
				settingsManager.setReminderLightEnabled(isChecked);
				break;
			case R.id.alarm_setting_sleep_switchbutton:
				AppSettings.getInstance(DarlingAlarmApp.getInstance()).setSleepAdviseEnable(isChecked);
				// Turning sleep advice on refreshes its reminder through AlarmScheduler. Turning
				// it off cancels scheduled alarm 5.
				if (isChecked) {
					AlarmScheduler.getInstance(DarlingAlarmApp.getInstance()).refreshSleepReminder();
				} else {
					AlarmScheduler.getInstance(DarlingAlarmApp.getInstance()).cancelAlarm(5);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alarm_setting_backup:
				StatisticsReporter.getInstance(this).uploadEvent("c000_backup_in", "", "");
				// Flushes settings first, so the backup copies the values currently shown on this
				// screen.
				settingsManager.flushSettings();
				// From API 23 on, storage write permission is checked at runtime. Both rationale
				// paths request it with code 112, and onRequestPermissionsResult starts the backup
				// if it is granted. The rationale path also shows a short toast first.
				if (Build.VERSION.SDK_INT >= 23) {
					int permissionCheck = ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							Toast.makeText(this, "please give me the permission", Toast.LENGTH_SHORT).show();
							ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
						} else {
							ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
						}
					} else {
						backup.getManager().startBackup();
					}
				} else {
					backup.getManager().startBackup();
				}
				break;
			// Restore asks for confirmation first. OK writes a reboot flag into the "data_restore"
			// preferences before the restore starts, because onRestoreFinish ends the process.
			case R.id.alarm_setting_restore:
				StatisticsReporter.getInstance(this).uploadEvent("c000_backup_out", "", "");
				WarningDialog.Builder builder = new WarningDialog.Builder(this);
				builder.setTitleRes(R.string.restore_data);
				builder.setContentRes(R.string.restore_hint);
				builder.setOkButton(R.string.dialog_delete_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrefsUtil.getInstance("data_restore").putBoolean("sp_data_restore_reboot", true);
						backup.getManager().startRestore();
						dialog.dismiss();
					}
				});
				builder.setCancelButton(R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.alarm_setting_theme:
				StatisticsReporter.getInstance(this).uploadEvent("set_click_theme", "", "");
				startActivity(new Intent(this, WallPaperSettingActivity.class));
				break;
			case R.id.alarm_setting_sys_ringer:
				StatisticsReporter.getInstance(this).uploadEvent("c000_set_sys_cli", "", "");
				UrlOpener.openSoundSettings(this);
				break;
			// Opening call-reminder settings clears the "new" marker from its label and records
			// marker 17 as shown, so initViews does not add it again.
			case R.id.alarm_setting_call_reminder:
                Intent intent=new Intent(this,AlarmCallSettingActivity.class);
                startActivity(intent);
                TextView callReminder=(TextView)findViewById(R.id.tv_call_reminder);
                callReminder.setCompoundDrawables(null,null,null,null);
                BehaviorManager.getInstance().markShown(17);
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_call_reminder","","");
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("_new","","");
				break;
			case R.id.alarm_setting_data:
				startActivity(new Intent(this, AlarmBackupSettingActivity.class));
				break;
			case R.id.alarm_setting_calendar_start_of_week: {
				WarningDialog.Builder dialogBuilder = new WarningDialog.Builder(this);
				EditRadioListView editRadioListView = new EditRadioListView(this);
				// Preselects the label matching the stored week start. The picked index is used
				// for both weekStartValues and weekStartLabels, which relies on the two lists
				// sharing one order.
				editRadioListView.setItems(weekStartLabels, settingsManager.getCalendarWeekStartName());
				dialogBuilder.setCustomView(editRadioListView);
				final WarningDialog dialog = dialogBuilder.create();
				editRadioListView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
					@Override
					public void onSelected(String content, int which) {
						AppSettings.getInstance(AlarmSettingActivity.this).setCalendarWeekStart(AppSettings.weekStartValues[which]);
						calendarStartOfWeekContent.setText(weekStartLabels.get(which));
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
		case R.id.alarm_setting_bedside_start_time:
			// Bedside times are stored as minutes since midnight. For example, 1350 opens the
			// dialog at 1350 / 60 = 22 and 1350 % 60 = 30, and onTimeSet saves 22 * 60 + 30 =
			// 1350.
			EditTimeTitleSelectorView.showOriginTimeDialog(this,
					AppSettings.getInstance(this).getBedsideStartTime() / 60,
					AppSettings.getInstance(this).getBedsideStartTime() % 60,
                    new EditTimeTitleSelectorView.TimeSetListener() {
                        @Override
                        public void onTimeSet(int hourOfDay, int minute) {
                            int bedsideTime = hourOfDay * 60 + minute;
                            AppSettings.getInstance(AlarmSettingActivity.this).setBedsideStartTime(bedsideTime);
                            bedsideStartTimeContent.setText(AlarmUtils.formatMinuteOfDay(AlarmSettingActivity.this, bedsideTime));
                        }
                    }).show();
			break;
		case R.id.alarm_setting_bedside_end_time:
			EditTimeTitleSelectorView.showOriginTimeDialog(this,
					AppSettings.getInstance(this).getBedsideEndTime() / 60,
					AppSettings.getInstance(this).getBedsideEndTime() % 60,
                    new EditTimeTitleSelectorView.TimeSetListener() {
                        @Override
                        public void onTimeSet(int hourOfDay, int minute) {
                            int bedsideTime = hourOfDay * 60 + minute;
                            AppSettings.getInstance(AlarmSettingActivity.this).setBedsideEndTime(bedsideTime);
                            bedsideEndTimeContent.setText(AlarmUtils.formatMinuteOfDay(AlarmSettingActivity.this, bedsideTime));
                        }
                    }).show();
			break;
		// Standby choices preselect the label for the stored minutes and save the picked index
		// converted back to minutes. For example, picking "1 hour" (index 3) stores 60, and
		// picking the last label stores 0.
		case R.id.alarm_setting_bedside_standby_time: {
			WarningDialog.Builder dialogBuilder = new WarningDialog.Builder(this);
			EditRadioListView editRadioListView = new EditRadioListView(this);
			editRadioListView.setItems(bedsideStandbyLabels, bedsideStandbyLabels.get(minutesToStandbyIndex(AppSettings.getInstance(this).getBedsideStandbyTime())));
			dialogBuilder.setCustomView(editRadioListView);
			// Sets the list's top padding to 8dp before the dialog is created, keeping its left,
			// right and bottom padding.
			editRadioListView.setPadding(editRadioListView.getPaddingLeft(),
					DrawUtils.dip2px(8),
					editRadioListView.getPaddingRight(),
					editRadioListView.getPaddingBottom());
			final WarningDialog dialog = dialogBuilder.create();
			editRadioListView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
				@Override
				public void onSelected(String content, int which) {
					AppSettings.getInstance(AlarmSettingActivity.this).setBedsideStandbyTime(standbyIndexToMinutes(which));
					bedsideStandbyTimeContent.setText(bedsideStandbyLabels.get(which));
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		case R.id.alarm_setting_bedside_standby_time_charge: {
			WarningDialog.Builder dialogBuilder = new WarningDialog.Builder(this);
			EditRadioListView editRadioListView = new EditRadioListView(this);
			// Same pattern as the standby row above, but reads and writes the standby time used
			// while charging.
			editRadioListView.setItems(bedsideStandbyLabels, bedsideStandbyLabels.get(minutesToStandbyIndex(AppSettings.getInstance(this).getBedsideStandbyChargeTime())));
			dialogBuilder.setCustomView(editRadioListView);
			editRadioListView.setPadding(editRadioListView.getPaddingLeft(),
					DrawUtils.dip2px(8),
					editRadioListView.getPaddingRight(),
					editRadioListView.getPaddingBottom());
			final WarningDialog dialog = dialogBuilder.create();
			editRadioListView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
				@Override
				public void onSelected(String content, int which) {
					AppSettings.getInstance(AlarmSettingActivity.this).setBedsideStandbyChargeTime(standbyIndexToMinutes(which));
					bedsideStandbyChargeContent.setText(bedsideStandbyLabels.get(which));
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		// Preselects the label for the stored cartoon minutes, where unknown values fall back to
		// 10. Picking index 2 stores 20.
		case R.id.alarm_setting_sleep_cartoon_time: {
			WarningDialog.Builder dialogBuilder = new WarningDialog.Builder(this);
			EditRadioListView editRadioListView = new EditRadioListView(this);
			editRadioListView.setItems(sleepCartoonLabels, sleepCartoonLabels.get(minutesToCartoonIndex(AppSettings.getInstance(this).getSleepCartoonTime())));
			dialogBuilder.setCustomView(editRadioListView);
			editRadioListView.setPadding(editRadioListView.getPaddingLeft(),
					DrawUtils.dip2px(8),
					editRadioListView.getPaddingRight(),
					editRadioListView.getPaddingBottom());
			final WarningDialog dialog = dialogBuilder.create();
			editRadioListView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
				@Override
				public void onSelected(String content, int which) {
					AppSettings.getInstance(AlarmSettingActivity.this).setSleepCartoonTime(cartoonIndexToMinutes(which));
					sleepCartoonTimeContent.setText(sleepCartoonLabels.get(which));
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		// Preselects the label for the stored music minutes, where unknown values fall back to 15.
		// Picking index 1 stores 30.
		case R.id.alarm_setting_sleep_music_time: {
			WarningDialog.Builder dialogBuilder = new WarningDialog.Builder(this);
			EditRadioListView editRadioListView = new EditRadioListView(this);
			editRadioListView.setItems(sleepMusicLabels, sleepMusicLabels.get(minutesToMusicIndex(AppSettings.getInstance(this).getSleepMusicTime())));
			dialogBuilder.setCustomView(editRadioListView);
			editRadioListView.setPadding(editRadioListView.getPaddingLeft(),
					DrawUtils.dip2px(8),
					editRadioListView.getPaddingRight(),
					editRadioListView.getPaddingBottom());
			final WarningDialog dialog = dialogBuilder.create();
			editRadioListView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
				@Override
				public void onSelected(String content, int which) {
					AppSettings.getInstance(AlarmSettingActivity.this).setSleepMusicTime(musicIndexToMinutes(which));
					sleepMusicTimeContent.setText(sleepMusicLabels.get(which));
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
			case R.id.alarm_setting_feedback:
				startActivity(new Intent(this, AlarmFeedbackActivity.class));
				break;
			case R.id.alarm_permission_policy:
				DataCollectionPolicySettingActivity.start(this);
				break;
			case R.id.alarm_setting_about:
				startActivity(new Intent(this, AlarmAboutActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Handles the calendar permission result. It counts as granted only if no entry is
			// denied, and an empty result array leaves granted true.
			case 0: {
				boolean granted = true;
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						granted = false;
						break;
					}
				}
				if (granted) {
					// On grant, restarts calendar observation and reloads alarms. The spinner
					// shown by the sync toggle stays until onDataChanged receives action 4.
					AlarmCacheManager.getInstance().registerObservers();
					AlarmCache.getInstance().reload(getApplicationContext(), true);
				} else {
					// On denial, hides the spinner and turns the sync switch back off.
					if (processingLayout != null) {
						processingLayout.setVisibility(View.GONE);
					}
					calendarSyncSwitch.setChecked(false);
				}
				break;
			}
			// Result of the storage request made by the backup row with code 112. Only the first
			// entry is checked.
			case 112: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					backup.getManager().startBackup();
				} else {


					Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles result 211 with an OK result code. The picked image is stored as the theme
		// through its URI string, a refresh broadcast is sent, and the activity finishes.
		if (requestCode == 211) {
			if (resultCode == RESULT_OK) {
				final Uri uri = data.getData();
				// Decoding, scaling and saving run on a separate thread, so the UI thread
				// continues straight on to setTheme and finish.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							System.currentTimeMillis();
							Bitmap origin = BitmapUtils.decodeUri(uri);
							// Scales the decoded image to the screen's width and height, then
							// saves it as a JPEG named custom_wallpaper under FileUtils.BASE_PATH.
							Bitmap bitmap = BitmapUtils.scaleBitmap(origin,
									ScreenUtils2.getScreenWidth(getApplicationContext()),
									ScreenUtils2.getScreenHeight(getApplicationContext()), false);
							FileUtils.saveBitmap(bitmap, FileUtils.BASE_PATH + "custom_wallpaper", Bitmap.CompressFormat.JPEG);
							// Recycles only a separate scaled copy. When scaleBitmap returns the
							// original, it is left alone.
							if (bitmap != origin) {
								bitmap.recycle();
							}

						} catch (Exception e) {

						}

					}
				}).start();
				// The theme value saved here is the URI's string form, and that same string is
				// shown in the theme row.
				String path = uri.toString();
				settingsManager.setTheme(path);
				themeContent.setText(path);
				AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).flushSettings();
				DarlingAlarmApp.getInstance().getApplicationContext().sendBroadcast(new Intent("action_refresh_background"));
				finish();


			}
		}
	}

	/**
	 * Backup callbacks change the label of the backup row while a backup runs.
	 */
	@Override
	public void onBackupStart() {
		backupText.setText(getResources().getString(R.string.backup_ing));
	}

	@Override
	public void onBackupFinish() {
		// After a backup, the restore row becomes clickable again and the summary shows the date
		// of the backup that just finished.
		Toast.makeText(this, R.string.backup_done, Toast.LENGTH_SHORT).show();
		backupText.setText(getResources().getString(R.string.backup_data));
		restoreView.setClickable(true);
		restoreText.setTextColor(getResources().getColor(R.color.black));

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(backup.getManager().getLastBackupTime());
		String dateStr = AlarmUtils.formatIsoDate(cal);
		backupContent.setText(getResources().getString(R.string.setting_last_backup) + dateStr);
	}

	@Override
	public void onRestoreStart() {
		// Restore callbacks change the label of the restore row.
		restoreText.setText(getResources().getString(R.string.restore_ing));

	}

	@Override
	public void onRestoreFinish() {
		restoreText.setText(getResources().getString(R.string.restore_data));
		// Ends this process once the restore finishes, so the app restarts with the restored data
		// the next time it opens.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Maps stored standby minutes to a label index. The values 5, 10, 30 and 60 give 0 to 3, and
	 * every other value, including 0, gives 4.
	 */
	public static int minutesToStandbyIndex(int minutes) {
		switch (minutes) {
			case 5:
				return 0;
			case 10:
				return 1;
			case 30:
				return 2;
			case 60:
				return 3;
			case 0:
			default:
				return 4;
		}
	}

	/**
	 * Inverse of minutesToStandbyIndex: indices 0 to 3 give 5, 10, 30 and 60 minutes, and index 4
	 * or any other index gives 0. A stored 0 therefore round-trips as 0 → 4 → 0.
	 */
	public static int standbyIndexToMinutes(int index) {
		switch (index) {
			case 0:
				return 5;
			case 1:
				return 10;
			case 2:
				return 30;
			case 3:
				return 60;
			case 4:
			default:
				return 0;
		}
	}

	/**
	 * Maps 5 to 0 and 20 to 2. The value 10 and any unlisted value map to 1, so an unexpected
	 * stored value shows the 10-minute label.
	 */
	public static int minutesToCartoonIndex(int minutes) {
		switch (minutes) {
			case 5:
				return 0;
			case 20:
				return 2;
			case 10:
			default:
				return 1;
		}
	}

	/**
	 * Inverse of minutesToCartoonIndex: index 0 gives 5 and index 2 gives 20. Index 1 and any
	 * other index give 10.
	 */
	private int cartoonIndexToMinutes(int index) {
		switch (index) {
			case 0:
				return 5;
			case 2:
				return 20;
			case 1:
			default:
				return 10;
		}
	}

	/**
	 * Maps 30 to 1 and 60 to 2. The value 15 and any unlisted value map to 0, the 15-minute label.
	 */
	public static int minutesToMusicIndex(int minutes) {
		switch (minutes) {
			case 30:
				return 1;
			case 60:
				return 2;
			case 15:
			default:
				return 0;
		}
	}

	/**
	 * Inverse of minutesToMusicIndex: index 1 gives 30 and index 2 gives 60. Index 0 and any other
	 * index give 15.
	 */
	private int musicIndexToMinutes(int index) {
		switch (index) {
			case 1:
				return 30;
			case 2:
				return 60;
			case 0:
			default:
				return 15;
		}
	}

	@Override
	public void onDataChanged(List list, int action, Object... bundle) {
		// Only action 4 is handled. The other AlarmCache actions are ignored, and nothing happens
		// if processingLayout was never bound.
		if (action == 4 && processingLayout != null) {
			// Posts to the main thread so the view change and the state refresh do not run on the
			// thread that called this method. This is where the calendar-sync spinner is hidden
			// after a reload.
			DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
				@Override
				public void run() {
					processingLayout.setVisibility(View.GONE);
					AlarmStateManager.refreshState(DarlingAlarmApp.getInstance());
				}
			});
		}
	}
}
