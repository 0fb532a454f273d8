/*
 * Runs the app's main screen: a three-tab pager (alarm list, calendar, add page) under a title
 * bar, plus overlay panels for adding alarms, alarm details and a preset guide. Alarm data comes
 * from loader 0, backed by AlarmFilter; onLoadFinished passes each result to updateAlarms, which
 * stores it in alarmList, hands it to the main page and refreshes the add page. Page and tab views
 * are built lazily and cached in fields, so the adapter reuses one view per tab, and the lifecycle
 * callbacks start and stop the main page clock and register or unregister the calendar and add
 * pages. Theme and time changes arrive through AlarmEventBus in onMessage. Most public methods
 * dereference views set up by initViews, so onCreateView must have run first.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Manager.PermissionManager2;
import com.evrotia.darlingclock.Manager.ThemeStoreManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.ThemeDialogs;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.AlarmAddFullLayout;
import com.evrotia.darlingclock.View.AlarmAddView;
import com.evrotia.darlingclock.View.AlarmCalendarView;
import com.evrotia.darlingclock.View.AlarmDetailLayout;
import com.evrotia.darlingclock.View.AlarmMainView;
import com.evrotia.darlingclock.View.AlarmPageCallback;
import com.evrotia.darlingclock.View.AlarmTipBar;
import com.evrotia.darlingclock.View.AlarmTitleBar;
import com.evrotia.darlingclock.View.ExpandedViewPagerLayout;
import com.evrotia.darlingclock.View.PagerAdapterBase;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.ThemeChangingGuideView;
import com.evrotia.darlingclock.View.TitleContainer;
import com.evrotia.darlingclock.View.TitleItemView;
import com.evrotia.darlingclock.View.animation.AlarmItemAnimator;
import com.evrotia.darlingclock.View.animation.DoubleClickAnimatorView;
import com.evrotia.darlingclock.View.animation.InterpolatorFactory;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.adapter.PresetTipAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmFilter;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.darlingclock.upgrade.UpgradeManager;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 主页面
 */
public class AlarmMainFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AlarmGroupBean>>,
		View.OnClickListener, AlarmAddFullLayout.AddMenuListener, AlarmEventBus.MessageListener {

	/**
	 * Runs each time the loader delivers a list, including reloads, and routes it through
	 * updateAlarms so every data path updates the same state.
	 */
	@Override
	public void onLoadFinished(Loader<List<AlarmGroupBean>> loader,
			List<AlarmGroupBean> data) {
		//更新列表
		updateAlarms(loader, data);
	}



	/**
	 * Inflated once and kept across onCreateView calls, so a re-attached fragment returns the same
	 * hierarchy and initViews and the first applyTheme run only once.
	 */
	private View rootView;
	public View topTipLayout;
	public TextView nextAlarmTimeView;
	public TextView nextAlarmTipView;
	private AlarmDetailLayout alarmDetailLayout;
	private AlarmAddFullLayout addFullLayout;
	private DoubleClickAnimatorView doubleClickAnimator;

	public AlarmTipBar tipBar;
	public AlarmTitleBar alarmTitleBar;

	/**
	 * Pixel height of the title bar, read again on every onCreateView; applyLayoutMargins uses it
	 * to place the pager below the bar and to size the tip bar.
	 */
	private int titleBarHeight;
	private RippleImageView btnAddAlarm;
	private RippleImageView btnSetting;
	private ImageView topBellImageView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		titleBarHeight = getResources().getDimensionPixelSize(
				R.dimen.alarm_title_bar_height);
		// Later calls skip inflation and view setup, so listeners and event-bus registration are
		// not repeated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dl_alarm_main_layout,
					container, false);
			initViews();
			ThemeStyle2 bundle = ThemeManager.getInstance()
					.getResourceBundle();
			applyTheme(bundle, 0);
		}

		return rootView;
	}

	private TitleContainer mTabContainer;
	private ExpandedViewPagerLayout pager;
	private RecyclerView presetRecyclerView;
	private ImageView presetDoneButton;
	private LayoutInflater mInflater;

	/**
	 * Shifts content clear of the status and navigation bars. Example with a 48 px title bar, 24
	 * px status bar and 48 px navigation bar: pager top margin 72 and bottom margin 48, title bar
	 * top margin 24, tip bar height 48*2+24 = 120. The preset guide branch applies only after
	 * initPresetGuide has run; initViews calls that method before this one.
	 */
	private void applyLayoutMargins(int statusMargin, int navMargin) {
		FrameLayout.LayoutParams lpPager = (FrameLayout.LayoutParams) pager
				.getLayoutParams();
		lpPager.topMargin = titleBarHeight + statusMargin;
		lpPager.bottomMargin = navMargin;

		FrameLayout.LayoutParams lpTitle = (FrameLayout.LayoutParams) alarmTitleBar
				.getLayoutParams();
		lpTitle.topMargin = statusMargin;

		addFullLayout.setPadding(0, statusMargin, 0, 0);

		FrameLayout.LayoutParams lpTipBar = (FrameLayout.LayoutParams) tipBar
				.getLayoutParams();
		lpTipBar.height = titleBarHeight * 2 + statusMargin;

		if (presetGuideLayout != null) {
			LinearLayout.LayoutParams presetTitleParams = (LinearLayout.LayoutParams) presetTitleView
					.getLayoutParams();
			presetTitleParams.topMargin = statusMargin;

			FrameLayout.LayoutParams presetGuideParams = (FrameLayout.LayoutParams) presetGuideLayout
					.getLayoutParams();
			presetGuideParams.bottomMargin = navMargin;
		}

		// Only the pager gets a layout request; the other changed params take effect on the next
		// layout pass of the hierarchy.
		pager.requestLayout();
	}

	/**
	 * Filled by applyTheme and read by styleTabItem, so tabs the adapter creates later get the
	 * current theme colors; they hold 0 until the first posted applyTheme runs.
	 */
	private int itemColor;
	private int itemColorAlt;
	private int effectColor;

	/**
	 * Posts the restyling to rootView's queue after delay ms: 0 on first creation, 1200 after a
	 * theme-change message. A null bundle skips all restyling.
	 */
	private void applyTheme(final ThemeStyle2 holder, long delay) {
		if (holder != null) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final String pkg = holder.getPackageName();
					ThemeStyle style = holder.getStyle();
					// Must be set before the styleTabItem calls below, which copy it into each
					// tab's ripple effect.
					effectColor = style.colorRipple;

					btnAddAlarm.setImageDrawable(ThemeDrawableLoader
							.getInstance().loadDrawable(pkg, style.picAdd));
					btnSetting.setImageDrawable(ThemeDrawableLoader
							.getInstance().loadDrawable(pkg, style.picSidebar));
					btnAddAlarm.getEffect().setColor(effectColor);
					btnSetting.getEffect().setColor(effectColor);
					themeStoreIcon.setColorFilter(ThemeManager.getInstance()
							.getColor("colorHighlight"));
					topBellImageView.setImageDrawable(ThemeDrawableLoader
							.getInstance().loadDrawableOrDefault(
									pkg,
									style.picBell,
									R.drawable.dl_icon_bell));

					// Set here, ahead of the styleTabItem calls, which read them.
					itemColor = style.colorTitleSelect;
					itemColorAlt = style.colorTitleUnselect;
					styleTabItem(alarmTabItem);
					styleTabItem(discoverTabItem);
					styleTabItem(calendarTabItem);

					int textColor = style.colorAlarmTipText;
					nextAlarmTimeView.setTextColor(textColor);
					nextAlarmTipView.setTextColor(textColor);
					mTabContainer.setLineColor(ThemeManager.getInstance()
							.getColor("colorHighlight"));

					tipBar.setBackgroundDrawable(ThemeDrawableLoader
							.getInstance().loadDrawable(pkg,
									style.picTipBg));

					rootView.setBackgroundColor(style.colorMask);
					// The main page may not exist yet; when it does, it is restyled with the same
					// bundle and no extra delay.
					if (mainPage != null && mainPage instanceof AlarmMainView) {
						((AlarmMainView) mainPage).applyTheme(holder, 0);
					}

					addFullLayout.applyTheme(holder);
				}
			}, delay);
		}
	}

	/**
	 * Tab items are created lazily by the adapter, so this can run before a given item exists; a
	 * null item is skipped.
	 */
	private void styleTabItem(TitleItemView item) {
		if (item != null) {
			item.setColors(itemColor, itemColorAlt);
			item.getEffect().setColor(effectColor);
		}
	}

	/**
	 * With delay > 0 the settings button slides in from 48 dp left, overshoots 5 dp and settles at
	 * 0 over 300 ms, then wobbles; with delay 0 it only wobbles. Nothing plays once flag 15 is
	 * marked, which onClick does after the button is used, so the animation stops after the first
	 * real click.
	 */
	public void playSettingsAnimation(final long delay) {
		if(btnSetting == null || BehaviorManager.getInstance().isShown(15)){
			return;
		}

		// Hidden until the animator set starts; onAnimationStart makes it visible at its starting
		// offset.
		btnSetting.setAlpha(0f);
		btnSetting.setVisibility(View.INVISIBLE);
		// These are pixel values, not fractions; the rotation listener recomputes the true center
		// from the measured size on every frame.
		btnSetting.setPivotX(0.5f);
		btnSetting.setPivotY(0.5f);

		final int startOffset = -DrawUtils.dip2px(48);
		final int endOffset = DrawUtils.dip2px(5);
		// The int animator passes through -48 dp, +5 dp and 0, so the slide ends with a small
		// overshoot and return.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(startOffset,
				endOffset, 0);
		valueAnimator.setDuration(300);
		valueAnimator.setStartDelay(delay);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int offset = (Integer) animation.getAnimatedValue();
				btnSetting.setTranslationX(offset);
			}
		});

		// One wobble swings 0 → 15° → 0 → -15° → 0 in 150 ms; repeat count 6 gives 7 passes, about
		// 1050 ms, after an 800 ms start delay.
		ValueAnimator rotationAnimaotr = ValueAnimator.ofFloat(0f, 15f, 0f,
				-15f, 0f);
		rotationAnimaotr.setDuration(150);
		rotationAnimaotr.setStartDelay(800);
		rotationAnimaotr.setRepeatCount(6);
		rotationAnimaotr.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float rotation = (Float) animation.getAnimatedValue();
				if (btnSetting != null) {
					btnSetting.setPivotX(btnSetting.getWidth() * 0.5f);
					btnSetting.setPivotY(btnSetting.getHeight() * 0.5f);
					btnSetting.setRotation(rotation);
				}
			}
		});

		final AnimatorSet animatorSet = new AnimatorSet();

		// The zero-delay case is the call from the theme dialog callback; onResume passes 800.
		if (delay == 0) {
			animatorSet.play(rotationAnimaotr);
		} else {
			animatorSet.playSequentially(valueAnimator, rotationAnimaotr);
		}

		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				if (btnSetting != null) {
					btnSetting.setVisibility(View.VISIBLE);
					btnSetting.setAlpha(1f);
					// Starting at -48 dp matches the slide's first value, so the button does not
					// appear at its final place before the slide moves it.
					btnSetting.setTranslationX(delay == 0 ? 0 : -DrawUtils.dip2px(48));
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// End and cancel both restore an upright button at its layout position, so an
				// interrupted run leaves no tilt or offset.
				if (btnSetting != null) {
					btnSetting.setTranslationX(0f);
					btnSetting.setPivotX(btnSetting.getWidth() * 0.5f);
					btnSetting.setPivotY(btnSetting.getHeight() * 0.5f);
					btnSetting.setRotation(0f);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				if (btnSetting != null) {
					btnSetting.setTranslationX(0f);
					btnSetting.setPivotX(btnSetting.getWidth() * 0.5f);
					btnSetting.setPivotY(btnSetting.getHeight() * 0.5f);
					btnSetting.setRotation(0f);
				}
			}
		});
		animatorSet.start();
	}

	/**
	 * Null until initPresetGuide runs; applyLayoutMargins and showPresetGuide check for this,
	 * while isPanelOpen and onBackPressed assume it is set.
	 */
	private ViewGroup presetGuideLayout;
	private TextView presetTitleView;
	private View contentView;

	/**
	 * The adapter starts with an empty list; showPresetGuide fills it row by row when the guide is
	 * shown.
	 */
	private void initPresetGuide() {
		presetGuideLayout = (ViewGroup) rootView
				.findViewById(R.id.preset_guide_layout);
		// An empty listener makes the overlay clickable, so taps on it do not reach the views
		// underneath.
		presetGuideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DO Nothing, consume touch event.
			}
		});
		presetTitleView = (TextView) rootView.findViewById(R.id.preset_title);
		presetRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.preset_recyclerview);
		presetDoneButton = (ImageView) rootView.findViewById(R.id.preset_done_btn);
		presetRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		PresetTipAdapter adapter = new PresetTipAdapter(getContext());
		// The 300 ms add duration drives the staggered notifyItemInserted animations in
		// showPresetGuide.
		RecyclerView.ItemAnimator animator = new AlarmItemAnimator();
		animator.setAddDuration(300);
		presetRecyclerView.setItemAnimator(animator);
		List<PresetTipAdapter.PresetTip> presets = new ArrayList<>();
		adapter.setPresets(presets);
		presetRecyclerView.setAdapter(adapter);

		presetDoneButton.setOnClickListener(this);
	}

	/**
	 * Fades the main content out, shows the guide, fades in the title, then inserts preset rows
	 * one by one while the done button pops in. Marks flag 4 and reports an event. Does nothing
	 * before initPresetGuide.
	 */
	public void showPresetGuide() {
		if (presetGuideLayout != null) {
			StatisticsReporter.getInstance(getContext()).uploadEvent(
					"f000_gp_enter", "", "");
			BehaviorManager.getInstance().markShown(4);

			ViewCompat.animate(contentView).alpha(0).setDuration(300)
					.setInterpolator(InterpolatorFactory.getInterpolator(7, 2))
					.setListener(new ViewPropertyAnimatorListener() {
						@Override
						public void onAnimationStart(View view) {

						}

						@Override
						public void onAnimationEnd(View view) {

						}

						@Override
						public void onAnimationCancel(View view) {
							ViewCompat.setAlpha(contentView, 0f);
						}
					}).start();

			// Presets are computed from the current alarmList; rows are added into the list
			// returned by getPresets, with the adapter notified of each insertion.
			final java.util.List<PresetTipAdapter.PresetTip> presets = buildPresetItems();
			final PresetTipAdapter adapter = (PresetTipAdapter) presetRecyclerView.getAdapter();
			final java.util.List<PresetTipAdapter.PresetTip> tmpPresets = adapter.getPresets();

			presetGuideLayout.setVisibility(View.VISIBLE);

			// Clears rows left from an earlier showing so the staggered inserts below start again
			// at index 0.
			if (!tmpPresets.isEmpty()) {
				tmpPresets.clear();
				adapter.notifyDataSetChanged();
			}

			ViewCompat.setAlpha(presetGuideLayout, 1f);
			ViewCompat.setAlpha(presetTitleView, 0f);
			ViewCompat.setAlpha(presetDoneButton, 0f);

			ViewCompat.animate(presetTitleView).alpha(1f).setDuration(300)
					.setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {

				}

				@Override
				public void onAnimationEnd(View view) {
					// Each row is posted 100 ms after the previous one once the title has faded
					// in; with four presets inserts land at 0, 100, 200 and 300 ms, and index idx
					// is valid because rows 0..idx-1 were posted earlier.
					for (int i = 0; i < presets.size(); i++) {
						final int idx = i;
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								tmpPresets.add(idx, presets.get(idx));
								presetRecyclerView.getAdapter()
										.notifyItemInserted(idx);
							}
						}, 100 * idx);
					}

				}

				@Override
				public void onAnimationCancel(View view) {
					// If the title fade is cancelled the staggered inserts never run, so the whole
					// list is set at once.
					ViewCompat.setAlpha(presetTitleView, 1f);
					adapter.setPresets(presets);
					adapter.notifyDataSetChanged();

				}
			}).start();

			ViewCompat.setScaleX(presetDoneButton, 0f);
			ViewCompat.setScaleY(presetDoneButton, 0f);

			// The done button waits 700 ms, then grows from scale 0 to 1 and fades in over 300 ms,
			// finishing about 1000 ms after the guide appears.
			ViewCompat.animate(presetDoneButton).alpha(1f).scaleX(1f).scaleY(1f)
					.setDuration(300).setStartDelay(700)
					.setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {
					// The pivot is set when the animation starts, using the measured size
					// available by then, so scaling grows from the center.
					ViewCompat.setPivotX(presetDoneButton,
							ViewCompat.getMeasuredWidthAndState(presetDoneButton) / 2);
					ViewCompat.setPivotY(presetDoneButton,
							ViewCompat.getMeasuredHeightAndState(presetDoneButton) / 2);

				}

				@Override
				public void onAnimationEnd(View view) {

				}

				@Override
				public void onAnimationCancel(View view) {
					ViewCompat.setAlpha(presetDoneButton, 1f);
					ViewCompat.setScaleX(presetDoneButton, 1f);
					ViewCompat.setScaleY(presetDoneButton, 1f);
				}
			}).start();
		}

	}

	/**
	 * DRINK and EAT are offered only when no group's next alarm already has that type; RUN and
	 * BIRTHDAY are always offered. Example: one group whose next alarm is DRINK yields EAT, RUN,
	 * BIRTHDAY. With alarmList null or empty, before the loader has delivered, all four are
	 * returned.
	 */
	private java.util.List<PresetTipAdapter.PresetTip> buildPresetItems() {
		boolean hasWater = false;
		boolean hasRice = false;
		if (alarmList != null && !alarmList.isEmpty()) {
			for (AlarmGroupBean a : alarmList) {
				Alarm alarm = a.getNextAlarm();
				if (alarm != null) {
					if (alarm.alarmBean.getAlarmType() == AlarmType.DRINK) {
						hasWater = true;
					} else if (alarm.alarmBean.getAlarmType() == AlarmType.EAT) {
						hasRice = true;
					}
				}
			}
		}

		java.util.List<PresetTipAdapter.PresetTip> presets = new ArrayList<>();
		if (!hasWater) {
			presets.add(new PresetTipAdapter.PresetTip(AlarmType.DRINK, 0xFFFF683A));
		}
		if (!hasRice) {
			presets.add(new PresetTipAdapter.PresetTip(AlarmType.EAT, 0xFFFFB932));
		}
		presets.add(new PresetTipAdapter.PresetTip(AlarmType.RUN, 0));
		presets.add(new PresetTipAdapter.PresetTip(AlarmType.BIRTHDAY, 0));
		return presets;
	}

	/**
	 * One-time view setup. Order matters: the adapter is attached before pendingPage is applied,
	 * and initPresetGuide runs before applyLayoutMargins so the guide gets its margins.
	 */
	private void initViews() {
		boolean enableAnim = ThemeManager.getInstance().isSupported();
		rootView.setBackgroundColor(AppSettings.getInstance(getContext()).getMainBackgroundColor());

		contentView = rootView.findViewById(R.id.mainLayout);

		alarmTitleBar = (AlarmTitleBar) rootView.findViewById(R.id.alarm_title_bar);
		tipBar = (AlarmTipBar) rootView.findViewById(R.id.top_alarm_tip_layout);

		btnSetting = (RippleImageView) rootView.findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(this);
		btnAddAlarm = (RippleImageView) rootView
				.findViewById(R.id.btn_add_alarm);
		btnAddAlarm.setOnClickListener(this);

		topBellImageView = (ImageView) rootView.findViewById(R.id.top_bell_icon);
		tipBar.setNeedBackgroundAnim(enableAnim);

		topTipLayout = rootView.findViewById(R.id.top_tip_alarm_layout);
		nextAlarmTimeView = (TextView) rootView
				.findViewById(R.id.top_nextAlarm_time);
		nextAlarmTipView = (TextView) rootView
				.findViewById(R.id.top_nextAlarm_tip);
		alarmDetailLayout = (AlarmDetailLayout) rootView
				.findViewById(R.id.alarm_detail_layout);
		themeStoreLayout = (RippleRelativeLayout) rootView.findViewById(R.id.main_theme_store);
		themeStoreLayout.setOnClickListener(this);
		themeStoreUpdateBadge = (ImageView) rootView.findViewById(R.id.main_theme_store_update);
		themeStoreIcon = (RippleImageView) rootView.findViewById(R.id.main_theme_store_iv);

		mTabContainer = (TitleContainer) rootView .findViewById(R.id.title_container);
		// The indicator line spans a third of the width, one slot per tab of the three-tab
		// adapter.
		mTabContainer.setLinePercent(0.33f);
		mTabContainer.setLineBottomPadding(getResources().getDimensionPixelSize(R.dimen.tab_base_line_padding));
		pager = (ExpandedViewPagerLayout) rootView.findViewById(R.id.viewpager);
		pager.setOutsideTitle(true);
		pager.setTitleContainer(mTabContainer);

		mAdapter = new TabPagerAdapter();
		pager.setAdapter(mAdapter);
		// Position 0 keeps the theme store entry visible and the other pages hide it; event and
		// monitorID default to the position-0 values.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				String event = "home_clock_ent";
				String monitorID = "5";
				switch (position) {
					case 0: {
						event = "home_clock_ent";

						themeStoreLayout.setVisibility(View.VISIBLE);
						break;
					}
					case 1: {
						event = "j000_calendar_enter";
						monitorID = "24";
						themeStoreLayout.setVisibility(View.GONE);
						// The calendar sync prompt is shown once: its flag is cleared right after
						// showing.
						if (!AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSyncGoogleCalendar()
								&& AppSettings.getInstance(DarlingAlarmApp.getInstance()).isNeedShowCalendarReminder()) {
							ThemeDialogs.showCalendarSyncDialog(getActivity());
							AppSettings.getInstance(DarlingAlarmApp.getInstance()).setNeedShowCalendarReminder(false);
						}

						// Unlike the prompt, the permission request repeats on each visit while
						// sync is on and permission is missing.
						if (!PermissionManager2.getInstance().hasCalendarPermissions(getActivity())
								&& AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSyncGoogleCalendar()) {
							PermissionManager2.getInstance().requestCalendarPermissions(getActivity());
						}

						break;
					}
					case 2: {
						event = "j000_discover_enter";
						monitorID = "25";
						// The discover tab highlight is cleared on the first visit to that page.
						discoverTabItem.setHighlighted(false);
						themeStoreLayout.setVisibility(View.GONE);
						break;
					}
				}
				StatisticsReporter.getInstance(getContext()).uploadEvent(
						event, "", "");
				EventTracker.getInstance().track(monitorID);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		addFullLayout = (AlarmAddFullLayout) rootView
				.findViewById(R.id.alarm_add_full_layout);
		addFullLayout.setAddMenu(this);
		doubleClickAnimator = (DoubleClickAnimatorView) rootView.findViewById(R.id.double_click_animator);
		// The double-click animation view is hidden in the free version.
		if(AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).isFreeVersion()) {
			doubleClickAnimator.setVisibility(View.GONE);
		}
		themeStoreLayout.setVisibility(View.VISIBLE);
		initPresetGuide();
		applyLayoutMargins(ScreenUtils.getStatusBarHeight(),
				ScreenUtils.getNavigationBarHeight(getActivity()));

		// Applies a page requested through setCurrentPage before the pager existed, then resets
		// the marker to -1.
		if (pendingPage != -1) {
			pager.setCurItem(pendingPage);
			pendingPage = -1;
		}

		// The id is fetched before registering so getMessageHandlerId can report it; onDestroy
		// undoes the registration.
		messageHandlerId = AlarmEventBus.getInstance().getHandlerId();
		AlarmEventBus.getInstance().register(this);
		if (ThemeStoreManager.isFirstRun()) {
			themeStoreUpdateBadge.setVisibility(View.VISIBLE);
		}
	}

	private long messageHandlerId;

	/**
	 * Latest loader result; null until the first onLoadFinished, and read by buildPresetItems.
	 */
	private List<AlarmGroupBean> alarmList;
	private int pendingPage = -1;

	/**
	 * Only acts while the guide is visible: shrinks its reveal from max(width, height) to radius 0
	 * over 500 ms, then sets it GONE. Called on the first back press.
	 */
	public void hideThemeGuide() {
		if (themeChangingGuide != null
				&& themeChangingGuide.getVisibility() == View.VISIBLE) {
			float radius = Math.max(themeChangingGuide.getWidth(),
					themeChangingGuide.getHeight());
			themeChangingGuide
					.setAnimatorListener(new ThemeChangingGuideView.GuideAnimationListener() {
						@Override
						public void onRevealStart() {
						}

						@Override
						public void onRevealEnd() {
							themeChangingGuide.setVisibility(View.GONE);
						}
					});
			themeChangingGuide.startReveal(radius, 0, 500);
		}
	}

	/**
	 * Looked up inside the main page layout by createMainPage, so it stays null until that page is
	 * built.
	 */
	private ThemeChangingGuideView themeChangingGuide;

	/**
	 * The alarm list page; built once, then receives alarm lists and clock start and stop calls.
	 */
	private AlarmPageCallback mainPage;

	private View calendarPage;

	private View addPage;

	private TabPagerAdapter mAdapter;

	private TitleItemView alarmTabItem;

	private TitleItemView calendarTabItem;

	private TitleItemView discoverTabItem;
	private ImageView themeStoreUpdateBadge;
	private RippleImageView themeStoreIcon;
	private RippleRelativeLayout themeStoreLayout;

	/**
	 * Three fixed, non-circular tabs. Tab and page views are cached in fragment fields, so
	 * repeated creation calls return the same instances.
	 */
	class TabPagerAdapter extends PagerAdapterBase {

		@Override
		public int getTabCount() {
			return 3;
		}

		@Override
		public View createTabView(ViewGroup parent, int position) {
			// Items are styled with whatever colors applyTheme has set so far; a later applyTheme
			// restyles existing items.
			TitleItemView tab = null;
			switch (position) {
				case 0: {
					if (alarmTabItem == null) {
						alarmTabItem = new TitleItemView(getContext());
						alarmTabItem.setTagIndex(0);
						styleTabItem(alarmTabItem);
						String title = getResources().getString(R.string.tab_title_alarm);
						alarmTabItem.setText(title);
					}
					tab = alarmTabItem;
					break;
				}
				case 1: {
					if (calendarTabItem == null) {
						calendarTabItem = new TitleItemView(getContext());
						calendarTabItem.setTagIndex(1);

						styleTabItem(calendarTabItem);
						String title = getResources().getString(R.string.calendar);
						calendarTabItem.setText(title);
					}
					tab = calendarTabItem;
					break;
				}
				case 2: {
					if (discoverTabItem == null) {
						discoverTabItem = new TitleItemView(getContext());
						discoverTabItem.setTagIndex(2);

						styleTabItem(discoverTabItem);

						String title = getResources().getString(R.string.tab_title_discover);
						discoverTabItem.setText(title);
					}
					tab = discoverTabItem;
					break;
				}
			}
			return tab;
		}

		@Override
		public View createPageView(ViewGroup container, int position) {
			View page = null;
			switch (position) {
				case 0: {
					page = createMainPage(container);
					break;
				}
				case 1: {
					page = createCalendarPage(container);
					break;
				}
				case 2: {
					page = createAddPage(container);
					break;
				}
			}
			return page;
		}

		@Override
		public boolean usesTitleStrip() {
			return true;
		}

		@Override
		public boolean isCircular() {
			return false;
		}

		@Override
		public int getDefaultPage() {
			return 0;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * Because pages are cached, a page removed by destroyItem and instantiated again is the
		 * same view re-added to the container. Child clipping is turned off while
		 * ScreenUtils2.isFullScreen is true.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position) {
				case 0: {
					view = createMainPage(container);
					break;
				}
				case 1: {
					view = createCalendarPage(container);
					break;
				}
				case 2: {
					view = createAddPage(container);
					break;
				}
			}

			ViewGroup viewGroup = (ViewGroup) view;
			viewGroup.setClipChildren(!ScreenUtils2.isFullScreen);
			container.addView(viewGroup);

			return viewGroup;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * On the first call this inflates the page, links it to the fragment, starts its entrance
	 * animation, shows the theme guide once, starts loader 0 and registers the page with
	 * AlarmCache. Every call restarts the clock.
	 */
	private View createMainPage(ViewGroup container) {
		if (mainPage == null) {
			View pageView = mInflater.inflate(R.layout.dl_alarm_main_view, container, false);
			mainPage = (AlarmPageCallback) pageView;
			mainPage.setFragment(this);
			mainPage.animateEntrance();
			themeChangingGuide = (ThemeChangingGuideView) pageView.findViewById(R.id.tv_theme_changing_guide);
			// The flag is cleared right after showing, so the guide appears only on the first page
			// build after it was set.
			if (AppSettings.getInstance(getActivity()).isShowDoubleClickAnimator()) {
				themeChangingGuide.setVisibility(View.VISIBLE);
				AppSettings.getInstance(getActivity()).setShowDoubleClickAnimator(false);
			}

			// The loader is started here, not in onCreate, so alarm loading begins only once the
			// main page exists to receive the data.
			getLoaderManager().initLoader(0, null, this);
			if (mainPage instanceof DataListener) {
				AlarmCache.getInstance().addListener((DataListener) mainPage);
			}
		}
		mainPage.startClock();
		return (View) mainPage;
	}

	/**
	 * Built once with no parent and registered at once; onStart and onStop register and unregister
	 * it afterwards.
	 */
	private View createCalendarPage(ViewGroup container) {
		View cpage = calendarPage;
		if (calendarPage == null) {
			cpage = LayoutInflater.from(getContext()).inflate(R.layout.alarm_calendar_view, null);
			((AlarmCalendarView) cpage).setFragment(this);
			((AlarmCalendarView) cpage).register();
			calendarPage = cpage;
		}
		return cpage;
	}


	/**
	 * The new add page is put in its stopped state at once and only the fragment's onStart starts
	 * it, so a page built after onStart stays stopped until the next onStart.
	 */
	private View createAddPage(ViewGroup container) {
		if (addPage == null) {
			View addPageView = LayoutInflater.from(getContext()).inflate(R.layout.alarm_add_view, null);
			addPage = addPageView;
			((AlarmAddView) addPageView).setFragment(this);
			((AlarmAddView) addPageView).onStop();
		}
		return addPage;
	}



	/**
	 * -1 is ignored. Without a pager the index is stored in pendingPage for initViews to apply.
	 */
	public void setCurrentPage(int index) {
		if (index != -1) {
			if (pager != null) {
				pager.setCurItem(index);
			} else if (pendingPage != index) {
				pendingPage = index;
			}
		}
	}

	/**
	 * Permissions are checked only when no upgrade dialog was shown. The clock restarts, the time
	 * state is refreshed on the first resume after a pause, the settings button animates and the
	 * theme store badge is updated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null && !UpgradeManager.getInstance().showUpgradeDialog(getActivity())) {
			PermissionManager2.getInstance().checkPermissions(getActivity());
		}
		if (isSamsungAutoStartNeeded()) {
			showAutoStartHint();
		}

		if (mainPage != null) {
			mainPage.startClock();
		}

		if (firstResume) {
			firstResume = false;
			// firstResume starts true and onPause sets it again, so each resume reads the 24-hour
			// setting afresh.
			is24HourFormat = AlarmUtils.is24HourFormat(getContext());
			calendar = Calendar.getInstance();
			// firstResume was just set false, so this call moves calendar to the current time.
			refreshCurrentTime();
		}

		playSettingsAnimation(800);
		if (ThemeStoreManager.isFirstRun()) {
			themeStoreUpdateBadge.setVisibility(View.VISIBLE);
			ThemeStoreManager.markFirstRunDone();
		} else {
			// After the first run, badge visibility is decided by ThemeStoreManager rather than
			// forced on.
			ThemeStoreManager.getInstance().updateIconVisibility(themeStoreUpdateBadge);
		}
	}

	private boolean firstResume = true;
	private boolean is24HourFormat = true;
	private Calendar calendar;

	/**
	 * Skipped while firstResume is true, i.e. before the first resume or while paused; this also
	 * keeps the null calendar from being touched before onResume creates it.
	 */
	private void refreshCurrentTime() {
		if (!firstResume) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		}
	}

	/**
	 * Hiding uses INVISIBLE, so the tip keeps its space and the main page layout does not shift.
	 */
	public void setBottomTipVisible(boolean visible) {
		if (mainPage != null && mainPage instanceof View) {
			View bottomTipLayout = ((View) mainPage).findViewById(R.id.bottom_alarm_tip_layout);
			if (bottomTipLayout != null) {
				if (visible) {
					bottomTipLayout.setVisibility(View.VISIBLE);
				} else {
					bottomTipLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Locks the host's drawer while hidden and unlocks it when shown again; assumes the host is
	 * AlarmMainActivity.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			LogUtils2.logPage("", "");
			if (getActivity() != null) {
				((AlarmMainActivity) getActivity()).lockDrawer();
			}
		} else {
			LogUtils2.logPage("", "");
			if (getActivity() != null) {
				((AlarmMainActivity) getActivity()).unlockDrawer();
			}
		}
	}

	/**
	 * Requests a theme update and re-activates any pages already built.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ThemeStoreManager.getInstance().requestThemeUpdate();
		if (calendarPage != null) {
			((AlarmCalendarView) calendarPage).register();
		}

		if (addPage != null) {
			((AlarmAddView) addPage).onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (calendarPage != null) {
			((AlarmCalendarView) calendarPage).unregister();
		}
		if (addPage != null) {
			((AlarmAddView) addPage).onStop();
		}
	}


	/**
	 * In the non-free version, the first creation shows the theme guide dialog; the new-user flag
	 * is set straight away so it appears once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppSettings.getInstance(DarlingAlarmApp.getInstance()
				.getApplicationContext()).isFreeVersion()
			&& !AppSettings.getInstance(getActivity()).isNewUserGuide()) {
			requestOverlayPermission();
			AppSettings.getInstance(getActivity()).setNewUserGuide(true);
		}
	}


	@Override
	public Loader<List<AlarmGroupBean>> onCreateLoader(int id, Bundle args) {
		Loader<List<AlarmGroupBean>> loader = new AlarmFilter(getContext());
		return loader;
	}


	/**
	 * Stores the list and pushes it to whichever pages exist; pages built later read it themselves
	 * or get the next delivery.
	 */
	public void updateAlarms(Loader<List<AlarmGroupBean>> loader, List<AlarmGroupBean> data) {
		alarmList = data;
		if (mainPage != null) {
			mainPage.setAlarms(data);
		}

		if (addPage != null) {
			((AlarmAddView) addPage).refreshItems();
		}
	}

	/**
	 * Reverses the event-bus registration from initViews and the AlarmCache listener added in
	 * createMainPage.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AlarmEventBus.getInstance().unregister(this);
		if (mainPage instanceof DataListener) {
			AlarmCache.getInstance()
					.removeListener((DataListener) mainPage);
		}
	}


	@Override
	public void onLoaderReset(Loader<List<AlarmGroupBean>> loader) {
	}



	/**
	 * Stops the clock and re-arms firstResume so the next onResume re-reads the time format and
	 * current time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mainPage != null) {
			mainPage.stopClock();
		}

		if (!firstResume) {
			firstResume = true;
		}
	}

	/**
	 * ClickGuard drops rapid repeat clicks. The settings, add and done actions run 150 ms after
	 * the click.
	 */
	@Override
	public void onClick(View v) {
		if (!ClickGuard.getInstance().canClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_setting: {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						//用户行为统计
						StatisticsReporter.getInstance(getContext()).uploadEvent("main_click_setting", "", "");
						if (getActivity() != null) {
							((AlarmMainActivity) getActivity()).openDrawer();
						}
						// Marks flag 15, which stops playSettingsAnimation from playing again.
						BehaviorManager.getInstance().markShown(15);
					}
				}, 150);
				break;
			}
			case R.id.btn_add_alarm: {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						//用户行为统计
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()
								.getApplicationContext()).uploadEvent("c000_main_add", "", "5");
						// Opens only when the overlay is INVISIBLE; the add button stays hidden
						// until the overlay calls showAddButton.
						if (addFullLayout.getVisibility() == View.INVISIBLE) {
							addFullLayout.show();
							btnAddAlarm.setVisibility(View.INVISIBLE);
						}
					}
				}, 150);
				break;
			}
			case R.id.main_theme_store: {
				StatisticsReporter.getInstance(getContext()).uploadEvent("c000_main_theme", "", "");
				AlarmShopManagerActivity.launch(getContext(), "5");
				// Opening the store clears the red badge flag and hides the badge.
				if (ThemeStoreManager.isRedIconVisible()) {
					ThemeStoreManager.setRedIconVisible(false);
					themeStoreUpdateBadge.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.preset_done_btn: {
				if (v.getId() == R.id.preset_done_btn) {
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							saveSelectedPresets();
						}
					}, 150);
				}
				break;
			}
		}
	}

	/**
	 * Each selected tip becomes a new group of default alarms added to AlarmCache, and the
	 * selected type values are joined for the event, e.g. values 1 and 3 give "#1#3". The guide is
	 * hidden only when the preset list is non-empty; with an empty list it stays open.
	 */
	private void saveSelectedPresets() {
		if (presetRecyclerView != null) {
			PresetTipAdapter adapter = (PresetTipAdapter) presetRecyclerView.getAdapter();
			if (adapter != null) {
				StringBuffer sb = new StringBuffer("");
				java.util.List<PresetTipAdapter.PresetTip> presets = adapter.getPresets();
				if (presets != null && !presets.isEmpty()) {
					java.util.List<Alarm> createdAlarm = new ArrayList<>();
					for (PresetTipAdapter.PresetTip tip : presets) {
						if (tip.selected) {
							sb.append("#").append(tip.type.getTypeValue());
							AlarmGroupBean group = new AlarmGroupBean(AlarmBean2.createDefaultAlarms(getContext(), tip.type));
							AlarmCache.getInstance().addGroup(group, getContext());
						}
					}
					StatisticsReporter.getInstance(getContext())
							.uploadEventWithExtra("c000_gp_finish", "", "", "", sb.toString());
					hidePresetGuide();
				}
			}
		}
	}

	@Override
	public void onAddClicked() {
		if (getActivity() != null) {
			ThemeDialogs.showQuickAddDialog((AlarmMainActivity) getActivity(), true);
		}

		//用户行为统计
		StatisticsReporter.getInstance(getContext()).uploadEvent(
				"main_click_add", "", "");
	}

	public void showDeleteDialog() {
		buildDeleteDialog();
	}

	/**
	 * Marks flag 0 and reports the show event. OK sets notification show mode 0, cancel sets mode
	 * 1; touches outside do not dismiss it, so the user must pick a button.
	 */
	private void buildDeleteDialog() {
		BehaviorManager.getInstance().markShown(0);
		StatisticsReporter.getInstance(getContext()).uploadEvent(
				"bed_win_show", "", "5");
		WarningDialog.Builder mBuilder = new WarningDialog.Builder(getActivity());
		mBuilder.setTitle(getResources().getString(R.string.dialog_delete_title));
		mBuilder.setContent(getResources().getString(R.string.dialog_permanent_notifacation_content));
		mBuilder.setOkButton(getResources().getString(R.string.dialog_delete_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//用户行为统计
				StatisticsReporter.getInstance(getContext()).uploadEvent(
						"", "", "5");
				AppSettings.getInstance(getContext()).setNotificationShowMode(0);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		mBuilder.setCancelButton(getResources().getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//用户行为统计
				StatisticsReporter.getInstance(getContext()).uploadEvent(
						"bed_win_cancel", "", "5");
				AppSettings.getInstance(getContext()).setNotificationShowMode(1);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		Dialog mDialog = mBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Dereferences views set by initViews, so it must not be called before onCreateView.
	 */
	public boolean isPanelOpen() {
		return presetGuideLayout.getVisibility() == View.VISIBLE
				|| alarmDetailLayout.getVisibility() == View.VISIBLE
				|| addFullLayout.getVisibility() == View.VISIBLE;
	}

	private long lastBackTime = -1;

	/**
	 * Returning true means the press was handled. Order: preset guide, detail panel, add overlay,
	 * then double-press-to-exit. Example: a press at t=0 shows the toast and returns true; another
	 * at t=2000 ms returns false so the host can exit; one at t=4000 ms instead shows the toast
	 * again. While ClickGuard throttles, open panels stay open but the press still counts as
	 * handled.
	 */
	public boolean onBackPressed() {
		if (presetGuideLayout.getVisibility() == View.VISIBLE) {
			hidePresetGuide();
		} else if (alarmDetailLayout.getVisibility() == View.VISIBLE) {
			if (ClickGuard.getInstance().canClick()) {
				alarmDetailLayout.hide(null);
			}
			return true;
		} else if (addFullLayout.getVisibility() == View.VISIBLE) {
			if (ClickGuard.getInstance().canClick()) {
				addFullLayout.hide(null);
			}
			return true;
		} else {
			long curTime = System.currentTimeMillis();
			if (lastBackTime == -1 || (curTime - lastBackTime) > 3000) {
				lastBackTime = curTime;
				hideThemeGuide();
				Toast.makeText(getContext(), getString(R.string.alarm_exit_toase), Toast.LENGTH_LONG).show();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows the theme guide dialog. When a theme is chosen the settings button wobbles with no
	 * slide, and, only if the call feature is supported, one permission routine runs depending on
	 * which call settings are on; then the enter event is reported.
	 */
	public void requestOverlayPermission() {
		ThemeDialogs
				.showThemeGuideDialog(getActivity(), new ThemeDialogs.DialogCallback() {
					@Override
					public void onThemeChosen(boolean needHide) {
						playSettingsAnimation(0);
						AppSettings settings = AppSettings.getInstance(DarlingAlarmApp.getInstance());
						if (ScreenUtils2.supportsCallFeature && settings.isCallFlashEffective() && settings.isCallReminderEffective()) {
							PermissionManager2.getInstance().onCameraPermissionDenied(getActivity());
						} else if (ScreenUtils2.supportsCallFeature && settings.isCallFlashEffective()) {
							PermissionManager2.getInstance().requestCameraPermission(getActivity());
						} else if (ScreenUtils2.supportsCallFeature && settings.isCallReminderEffective()) {
							PermissionManager2.getInstance().onCalendarPermissionDenied(getActivity());
						}
						StatisticsReporter.getInstance(getActivity())
								.uploadEvent("main_enter", "", "");
					}

					@Override
					public void onThemeDialogClosed() {

					}
				});
	}

	/**
	 * The guide is set INVISIBLE at once, so its fade runs on a hidden view; the title and done
	 * alphas are reset for the next showing and the main content fades back. Non-free versions
	 * then show the theme guide dialog.
	 */
	private void hidePresetGuide() {
		presetGuideLayout.setVisibility(View.INVISIBLE);
		ViewCompat.setAlpha(presetTitleView, 1f);
		ViewCompat.setAlpha(presetDoneButton, 1f);
		ViewCompat.animate(presetGuideLayout).alpha(0f).setDuration(300).setListener(new ViewPropertyAnimatorListener() {
			@Override
			public void onAnimationStart(View view) {

			}

			@Override
			public void onAnimationEnd(View view) {

			}

			@Override
			public void onAnimationCancel(View view) {
				ViewCompat.setAlpha(presetGuideLayout, 0f);
			}
		}).start();

		ViewCompat.animate(contentView).alpha(1f).setDuration(300)
				.setListener(new ViewPropertyAnimatorListener() {
					@Override
					public void onAnimationStart(View view) {

					}

					@Override
					public void onAnimationEnd(View view) {

					}

					@Override
					public void onAnimationCancel(View view) {
						ViewCompat.setAlpha(contentView, 1f);
					}
				}).start();

		if (!AppSettings.getInstance(DarlingAlarmApp.getInstance()
				.getApplicationContext()).isFreeVersion()) {
			requestOverlayPermission();
		}
	}

	/**
	 * True at most once: the autoboot flag is saved as soon as the condition holds. The condition
	 * needs a device from the vendor checked by AlarmUtils and API level 21 or 22.
	 */
	private boolean isSamsungAutoStartNeeded() {
		boolean isNeeded = false;
		int apiLevel = Build.VERSION.SDK_INT;
		if (!AppSettings.getInstance(getActivity()).isFirstShowAutoboot()
				&& AlarmUtils.isSamsungDevice() && apiLevel >= 21 && apiLevel < 23) {
			isNeeded = true;
			AppSettings.getInstance(getActivity()).setFirstShowAutoboot(true);
		}
		return isNeeded;
	}

	/**
	 * OK tries one system app screen, then a second, and finally the general security settings;
	 * each exception thrown by startActivity moves on to the next target.
	 */
	private void showAutoStartHint() {
		WarningDialog.Builder builder = new WarningDialog.Builder(getActivity());
		builder.setTitleRes(R.string.auto_boot_hint_title);
		builder.setContentRes(R.string.auto_boot_hint_msg);
		builder.setOkButton(R.string.auto_boot_hint_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					Intent intent = new Intent();
					intent.setClassName("com.samsung.memorymanager",
							"com.samsung.memorymanager.RamActivity");
					startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent();
						intent.setClassName("com.samsung.android.sm",
								"com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
						startActivity(intent);
					} catch (Exception e1) {
						Intent intent = new Intent();
						intent.setAction("android.settings.SECURITY_SETTINGS");
						startActivity(intent);
					}
				}
			}
		});
		builder.setCancelButton(R.string.auto_boot_hint_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Does nothing until the add page has been built by the adapter.
	 */
	public void updateAddPage(int index, boolean openLater) {
		if (addPage != null) {
			((AlarmAddView) addPage).launchAlarmType(index, openLater);
		}
	}

	/**
	 * Types 1, 2, 3 and 6 are handled and return true; any other type returns false. Type 3
	 * expects args[0] to be a time zone id String.
	 */
	@Override
	public boolean onMessage(Object sender, int messageType, int param, Object... args) {
		boolean processed = false;
		switch (messageType) {
			// refresh current time
			case 1: {
				refreshCurrentTime();
				processed = true;
				break;
			}

			// time format changed
			case 2: {
				is24HourFormat = AlarmUtils.is24HourFormat(getContext());
				refreshCurrentTime();
				processed = true;
				break;
			}
			// time zone changed, args[0] is the time zone id
			case 3: {
				calendar = Calendar.getInstance(TimeZone.getTimeZone((String) args[0]));
				refreshCurrentTime();
				processed = true;
				break;
			}

			// theme changed
			case 6: {
				// Restyling waits 1200 ms after the theme-change message; the add page reloads
				// immediately.
				applyTheme(ThemeManager.getInstance().getResourceBundle(), 1200);
				if (addPage != null) {
					((AlarmAddView) addPage).reload();
				}
				processed = true;
				break;
			}
		}
		return processed;
	}

	@Override
	public long getMessageHandlerId() {
		return messageHandlerId;
	}

	@Override
	public long getMessageGroupId() {
		return 1L;
	}


	@Override
	public void onCleanClicked() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof AlarmMainActivity) {
			((AlarmMainActivity) activity).openScanner();
		}
		StatisticsReporter.getInstance(getContext()).uploadEvent("c000_alr_click_clean", "", "5");
	}

	/**
	 * Restores the add button hidden by onClick when the add overlay opened.
	 */
	@Override
	public void showAddButton() {
		btnAddAlarm.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTimerClicked() {
		if (getActivity() != null && getActivity() instanceof AlarmMainActivity) {
			((AlarmMainActivity) getActivity()).onTimerNotice("27");
		}
	}

	@Override
	public void onStopwatchClicked() {
		if (getActivity() != null && getActivity() instanceof AlarmMainActivity) {
			((AlarmMainActivity) getActivity()).onStopwatchNotice("27");
		}
	}
}
