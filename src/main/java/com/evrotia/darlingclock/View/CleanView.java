/*
 * Runs the full-screen memory-boost sequence and then a result screen that shows either an ad or a
 * permission prompt. startClean fades the view in and draws a cleaned percentage and an app count
 * from how long ago the last clean was. The figures count down, then the rocket bobs while a
 * background thread kills running processes. Once that thread finishes, an ad for slot 4030 is
 * prepared and the rocket flies out. The smoke fades, then showResult shrinks the circle and
 * slides the ad or prompt in. Each step starts from the previous animator's end callback, so the
 * fields set early in the chain must already hold their values when later steps read them.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Manager.TaskManager;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AppDetailPermissionUtil;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.ad.AdObjectHelper;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

/**
 * Must be inflated from XML: view references are bound only in onFinishInflate, so setBackground
 * and setCurMemory fail if called before inflation completes.
 */
public class CleanView extends RelativeLayout {

	// 距上次清理的时间分档
	private static final int LARGE_INTERVAL = 0;
	private static final int MIDDLE_INTERVAL = 1;
	private static final int SMALL_INTERVAL = 2;
	private static final int SMALLEST_INTERVAL = 3;

	private View permissionLayout; // 权限动画
	private TaskManager memoryManager;
	private ObjectAnimator rocketAnimator;
	private ObjectAnimator fireAnimator;
	private AnimatorSet animatorSet;

	private RelativeLayout rootLayout;
	private StartsView startsView;
	private LinearLayout rocketLayout;
	private ImageView fireView;

	private RelativeLayout circleLayout;
	private LinearLayout usageLayer;
	private TextView usageText;
	private TextView usageDesText;
	private TextView usageNotationText;
	private LinearLayout appsLayer;
	private TextView appsText;

	private SmokeView smokeView;
	private ImageView circleSuccessView;
	private CircleColorView circleColorView;
	private ViewGroup adContainer;

	private ValueAnimator cleanAnimator;
	/**
	 * Three inclusive low/high pairs read by getUsageColor; while null, the first color lookup
	 * installs 1–30, 31–60 and 61–100.
	 */
	private int[] cleanRange;
	private long lastAdShowTime = 0; // 上次广告展示时间
	private int curMemory;

	private Bitmap backgroundBitmap;
	private int memoryBeforeClean;
	private int appsBeforeClean;
	private int cleanMemRate;
	private int animatedCleanedMem;
	private int cleanedMem; // 完成清理时候的实际清理的内存量
	private int backgroundAppNum;
	private int cleanType;
	private int minutesSinceLastClean;
	/**
	 * Tag sent with every statistics event from this view; setEntrance replaces the default.
	 */
	private String entrance = "28";
	/**
	 * How far, in dp, the result layers rise in showResult: 195 when an ad is shown, to leave room
	 * for it below, and 100 otherwise.
	 */
	private int resultOffsetDp;
	private AdCacheItem adData; // 广告
	/**
	 * Set by loadAd; showResult reads it to pick the offset, decide on the permission prompt and
	 * record the ad impression.
	 */
	private boolean adShown;
	private Activity activity;

	private String cleanTimePrefName = "preference_clean_time";// clean的lastTime存储的文件
	private String lastCleanTimeKey = "preference_last_clean_time";
	/**
	 * Overwritten on each getMinutesSinceLastClean call before it is used.
	 */
	private long lastCleanTime = -1;

	/**
	 * Shapes the fly-out: for input below 0.1 the output is negative, so the rocket first dips (at
	 * 0.1 it is -0.1). After that the output follows input^4 - 0.1, which meets -0.1 at the join
	 * and ends at 0.9. The rocket therefore travels at most 90% of the animator's range.
	 */
	private Interpolator rocketInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(final float input) {
			return input < 0.1 ? -input : (float) Math.pow(input, 4) - 0.1f;
		}
	};

	public CleanView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CleanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// TaskManager is a singleton, so every instance reads and kills processes through the same
		// manager.
		initMemoryManager();
	}

	private void initMemoryManager() {
		memoryManager = TaskManager.getInstance();
	}

	/**
	 * Views exist only after inflation, so binding happens here rather than in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * Relies on rootLayout, so it is valid only after onFinishInflate.
	 */
	public void setBackground(Bitmap bitmap) {
		backgroundBitmap = bitmap;
		BitmapDrawable drawable = new BitmapDrawable(getResources(), backgroundBitmap);
		rootLayout.setBackgroundDrawable(drawable);
	}

	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.lock_clean_root);
		startsView = (StartsView) findViewById(R.id.lock_clean_start);
		rocketLayout = (LinearLayout) findViewById(R.id.lock_clean_rocket);
		fireView = (ImageView) findViewById(R.id.lock_clean_fire);

		circleLayout = (RelativeLayout) findViewById(R.id.lock_clean_circle);
		permissionLayout = findViewById(R.id.permission_want_layout);
		usageLayer = (LinearLayout) findViewById(R.id.lock_clean_usage_layer);
		usageText = (TextView) findViewById(R.id.lock_clean_usage);
		usageNotationText = (TextView) findViewById(R.id.lock_clean_usage_notation);
		usageDesText = (TextView) findViewById(R.id.lock_clean_usage_des);
		appsLayer = (LinearLayout) findViewById(R.id.lock_clean_apps_layer);
		appsText = (TextView) findViewById(R.id.lock_clean_apps);
		// backgroundAppNum is still 0 here; startClean fills it later and the count animation
		// overwrites this text.
		appsText.setText(String.valueOf(backgroundAppNum));
		adContainer = (ViewGroup) findViewById(R.id.lock_clean_ad);
		smokeView = (SmokeView) findViewById(R.id.lock_clean_smoke);
		circleSuccessView = (ImageView) findViewById(R.id.lock_clean_circle_success);
		circleColorView = (CircleColorView) findViewById(R.id.lock_clean_circle_color);
		// Same translucent white that showResult blends from, so the color change starts with no
		// jump.
		circleColorView.setColor(0x29FFFFFF);
		// Once the permission request succeeds, waits 500 ms, then loads an ad and replays the
		// result animation so the ad can appear, and hides the prompt.
		permissionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppDetailPermissionUtil.requestPermission(v.getContext())) {
					DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							adShown = loadAd();
							showResult();
							permissionLayout.setVisibility(View.GONE);
						}
					}, 500);
				}
			}

		});

		// Scaling from the top edge makes the flame flicker downward from the rocket's base; the
		// 120 ms loop runs until release cancels it.
		fireView.setPivotY(0);
		ObjectAnimator animator = ObjectAnimator.ofFloat(fireView, "scaleY", 1.08f, 1.0f, 0.8f,
				1.08f);
		animator.setDuration(120);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
		fireAnimator = animator;
	}

	/**
	 * Shows the current usage and reports it together with the used-memory percent; must be called
	 * before startClean, which colors and counts down from this value.
	 */
	public void setCurMemory(int curMemory) {
		this.curMemory = curMemory;
		usageText.setText(String.valueOf(this.curMemory));
		StatisticsReporter
				.getInstance(getContext())
				.uploadEventWithExtra("c000_screen_bost", "", "", "",
						"0:" + curMemory + ";1:" + TaskManager.getUsedMemoryPercent());
	}

	public void setCleanRange(int[] cleanRange) {
		this.cleanRange = cleanRange;
	}

	private void setUsageColor(TextView usage, TextView notation, int cleanRange) {
		usage.setTextColor(getUsageColor(cleanRange));
		notation.setTextColor(getUsageColor(cleanRange));
	}

	/**
	 * Picks the band color for a usage value. For example, with the default bands 45 falls in
	 * 31–60 and gets the second color. A value outside every band, such as 0 or 101, keeps the
	 * initial color.
	 */
	private int getUsageColor(int cleanRange) {
		if (this.cleanRange == null) {
			this.cleanRange = new int[] { 1, 30, 31, 60, 61, 100 };
		}
		int color = Color.parseColor("#ffff7747");
		if (cleanRange >= this.cleanRange[0] && cleanRange <= this.cleanRange[1]) {
			color = Color.parseColor("#48db60");
		} else if (cleanRange >= this.cleanRange[2] && cleanRange <= this.cleanRange[3]) {
			color = Color.parseColor("#ed7a25");
		} else if (cleanRange >= this.cleanRange[4] && cleanRange <= this.cleanRange[5]) {
			color = Color.parseColor("#f01f1a");
		}
		return color;
	}

	/**
	 * The launch animation is only started here and ends 600 ms later, so the rate and app count
	 * computed below are ready before animateMemoryCount reads them. getMinutesSinceLastClean must
	 * run first because both calculations are banded by its result.
	 */
	public void startClean() {
		playLaunchAnimation();
		minutesSinceLastClean = getMinutesSinceLastClean();
		cleanMemRate = getCleanMemRate();
		backgroundAppNum = getBackgroundAppNums();
		setUsageColor(usageText, usageNotationText, curMemory);
		// Records the post-clean usage with the manager before any process is killed.
		com.evrotia.darlingclock.Manager.TaskManager.getInstance().setThreshold(
				curMemory - cleanMemRate);
		LogUtils2.info("yao", "上次清理至今已经 " + minutesSinceLastClean + "分钟");
		LogUtils2.info("yao", "清理了" + cleanMemRate + "%内存使用量");
		LogUtils2.info("yao", "后台运行app数量为" + backgroundAppNum);
	}

	/**
	 * Returns whole minutes since the stored clean time and stores now as the new one. Two calls
	 * within a minute therefore give 0 on the second call.
	 */
	private int getMinutesSinceLastClean() {
		long now = Calendar.getInstance().getTimeInMillis();
		// Fallback when nothing is stored yet: 21 minutes ago, so a first clean falls in the
		// large-interval band.
		lastCleanTime = now - 21 * 60 * 1000;
		SharedPreferences sharedPref = PrefsUtil.getPreferences(cleanTimePrefName);
		long savedLastCleanTime = sharedPref.getLong(lastCleanTimeKey, -1);
		if (savedLastCleanTime != -1) {
			lastCleanTime = sharedPref.getLong(lastCleanTimeKey, -1);
		}
		// Saved before returning, so the next clean measures from this one.
		sharedPref.edit().putLong(lastCleanTimeKey, now).apply();
		if (lastCleanTime != -1) {
			return (int) ((now - lastCleanTime) / (60 * 1000));
		} else {
			return 0;
		}
	}

	/**
	 * Draws a random rate from the elapsed-time band, scales it by the share of memory in use, and
	 * also sets cleanedMem as a side effect. Total memory must be non-zero, or the integer
	 * division throws.
	 */
	private int getCleanMemRate() {
		int ret = 0;
		double random = Math.random();
		float avaiMem = memoryManager.getAvailableMemory();
		float totalMem = memoryManager.getTotalMemory();
		int avaiMemory = Float.valueOf(avaiMem).intValue();
		int totalMemory = Float.valueOf(totalMem).intValue();
		switch (getTypeByMinutesSinceLastClean()) {
			case LARGE_INTERVAL:
				// random is below 1, so the ranges are 20–30, 15–20, 5–10 and 0.
				ret = 20 + (int) (random * 11);
				LogUtils2.info("getCleanMemRate", "LARGE_INTERVAL:" + ret);
				break;
			case MIDDLE_INTERVAL:
				ret = 15 + (int) (random * 6);
				LogUtils2.info("getCleanMemRate", "MIDDLE_INTERVAL:" + ret);
				break;
			case SMALL_INTERVAL:
				ret = 5 + (int) (random * 6);
				LogUtils2.info("getCleanMemRate", "SMALL_INTERVAL:" + ret);
				break;
			case SMALLEST_INTERVAL:
				ret = 0;
				LogUtils2.info("getCleanMemRate", "SMALLEST_INTERVAL:" + ret);
				break;
			default:
				ret = 0;
				break;
		}
		// Example: total 4000, available 1000, so 3000 is used. A drawn rate of 25 becomes 25 *
		// 3000 / 4000 = 18.
		ret = (ret * (totalMemory - avaiMemory)) / totalMemory;
		LogUtils2.info("getCleanMemRate", "清理的比率:" + ret);
		// Continuing the example, 3000 * 18 / 100 = 540; showResult displays this divided by 1024
		// with an MB label.
		cleanedMem = (totalMemory - avaiMemory) * ret / 100;
		return ret;
	}

	/**
	 * Displayed background-app count for each band: 13–20, 7–12, 2–6, and 0 for the smallest band.
	 */
	private int getBackgroundAppNums() {
		int ret = 0;
		double random = Math.random();
		switch (getTypeByMinutesSinceLastClean()) {
			case LARGE_INTERVAL:
				ret = 13 + (int) (random * 8);
				break;
			case MIDDLE_INTERVAL:
				ret = 7 + (int) (random * 6);
				break;
			case SMALL_INTERVAL:
				ret = 2 + (int) (random * 5);
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * At least 20 minutes is large, 10–19 middle, 3–9 small and under 3 smallest. The result is
	 * also kept in cleanType.
	 */
	private int getTypeByMinutesSinceLastClean() {
		if (minutesSinceLastClean >= 20) {
			cleanType = LARGE_INTERVAL;
		} else if (minutesSinceLastClean < 20 && minutesSinceLastClean >= 10) {
			cleanType = MIDDLE_INTERVAL;
		} else if (minutesSinceLastClean < 10 && minutesSinceLastClean >= 3) {
			cleanType = SMALL_INTERVAL;
		} else {
			cleanType = SMALLEST_INTERVAL;
		}
		return cleanType;
	}

	/**
	 * First step of the chain; its end callback starts the number countdown.
	 */
	public void playLaunchAnimation() {
		// 预加载“加速成功”广告
		AdManager2.getInstance().loadNext(4030, false);

		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f);
		ValueAnimator rocketUpAnim = ValueAnimator.ofFloat(0f, 1f);
		rocketUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				rocketLayout.setAlpha(value);
				// Rises 120 px, the same baseline the bob animation in startRocketBob oscillates
				// around.
				rocketLayout.setTranslationY(value * -120f);
			}
		});
		rocketUpAnim.setStartDelay(300);
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(fadeAnim, rocketUpAnim);
		// Applies 600 ms to both children; the rocket keeps its 300 ms start delay, so it ends 300
		// ms after the fade.
		animatorSet.setDuration(600);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animateMemoryCount();
				StatisticsReporter.getInstance(null).uploadEvent("f000_clean_op", "", entrance);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Snapshots the starting figures so the text can count down from them while the fields stay
	 * unchanged.
	 */
	private void animateMemoryCount() {
		memoryBeforeClean = curMemory;
		appsBeforeClean = backgroundAppNum;
		ValueAnimator countAnimator = ValueAnimator.ofFloat(0f, 1f);
		countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Example: starting at 70 with a rate of 18, halfway through shows 70 - 9 = 61 and
				// recolors it for that value.
				animatedCleanedMem = (int) (cleanMemRate * value);
				usageText.setText(String.valueOf(memoryBeforeClean - animatedCleanedMem));
				setUsageColor(usageText, usageNotationText, memoryBeforeClean - animatedCleanedMem);
				int tempValue = (int) (value * backgroundAppNum);
				appsText.setText(String.valueOf(appsBeforeClean - tempValue));
			}
		});
		countAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				startRocketBob();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		countAnimator.setDuration(1000);
		countAnimator.start();
	}

	/**
	 * Starts the background kill and, meanwhile, bobs the rocket between -120 and -105 px every
	 * 100 ms until release cancels it.
	 */
	private void startRocketBob() {
		StatisticsReporter.getInstance(getContext())
				.uploadEvent("c000_speed", "", entrance);
		runCleanTask();
		rocketAnimator = ObjectAnimator.ofFloat(rocketLayout, "translationY", -120, -105, -120);
		rocketAnimator.setDuration(100);
		rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rocketAnimator.start();
		startsView.setAlpha(1f);
		startsView.startAnimation();
	}

	/**
	 * Kills every running process off the main thread and swallows any failure so the sequence
	 * always continues. It then returns to the main thread for the fly-out.
	 */
	private void runCleanTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				try {
					for (String pkg : memoryManager.getRunningProcesses()) {
						memoryManager.killProcess(pkg);
					}
				} catch (Exception e) {
				}
				int takeTime = (int) (System.currentTimeMillis() - time);
				// Pads the cleaning phase to at least 1.5 s: if killing took 400 ms the post waits
				// 1100 ms, and if it took 1.5 s or longer it runs at once.
				int delay = 1500;
				if (takeTime >= 1500) {
					delay = 0;
				} else {
					delay = delay - takeTime;
				}
				DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// The ad is prepared before the fly-out, so showResult, reached about 1.3
						// s later, already knows whether one is shown.
						adShown = loadAd();
						startRocketFlyOut();
						startsView.stopAnimation();
						startsView.setVisibility(GONE);
					}
				}, delay);
			}
		}).start();
	}

	/**
	 * adapter
	 * */
	private void startRocketFlyOut() {
		flyRocketOut();
	}

	/**
	 * Moves the rocket up from its current bob position while the smoke trail follows the same
	 * offset.
	 */
	private void flyRocketOut() {
		final float startY = rocketLayout.getTranslationY();
		// The range is 350 dp, but the interpolator ends at 0.9 and dips to -0.1, so the rocket
		// rises about 315 dp after first sinking about 35 dp.
		ValueAnimator flyAnimator = ValueAnimator.ofFloat(0, DrawUtils.dip2px(350));
		flyAnimator.setInterpolator(rocketInterpolator);
		flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				LogUtils2.verbose("martint", "" + value);
				smokeView.setOffset(value);
				rocketLayout.setTranslationY(startY - value);
			}
		});
		flyAnimator.setDuration(800);
		flyAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// After the 500 ms smoke fade ends, the result stage begins.
				ObjectAnimator hideSmokeAnim = ObjectAnimator.ofFloat(smokeView, "alpha", 1f, 0f);
				hideSmokeAnim.setDuration(500);
				hideSmokeAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						smokeView.setVisibility(GONE);
						showResult();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				hideSmokeAnim.start();
				rocketLayout.setVisibility(GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		flyAnimator.start();
	}

	/**
	 * Final stage: moves usage and the shrinking circle up, fades out the app count, and blends
	 * the circle to green. It shows either the ad or, when no ad is shown and the daily prompt is
	 * due, the permission prompt. It can run twice, the second time from the permission click
	 * handler.
	 */
	private void showResult() {
		int percent = (int) ((1f - (float) memoryManager.getAvailableMemory()
				/ memoryManager.getTotalMemory()) * 100);
		if (adShown) {
			resultOffsetDp = 195;
		} else {
			resultOffsetDp = 100;
		}
		cleanAnimator = ValueAnimator.ofFloat(0f, 1f);
		boolean showPermissionLayout = false;
		// The prompt needs both conditions; the show time is saved so shouldShowAd suppresses it
		// until the next calendar day.
		if (!adShown && shouldShowAd()) {
			permissionLayout.setVisibility(VISIBLE);
			permissionLayout.setAlpha(0f);
			showPermissionLayout = true;
			AppSettings appSettings = AppSettings.getInstance(getContext());
			Calendar today = Calendar.getInstance();
			long day = today.getTimeInMillis();
			appSettings.setAppDetailPermissionShowTime(day);
		}
		// Shows the final usage and records it as the manager's threshold.
		usageText.setText(String.valueOf(memoryBeforeClean - cleanMemRate));
		TaskManager.getInstance().setThreshold(memoryBeforeClean - cleanMemRate);
		LogUtils2.info("showClean", (TaskManager.getUsedMemoryPercent() - cleanMemRate) + "");
		setUsageColor(usageText, usageNotationText, memoryBeforeClean - cleanMemRate);
		appsText.setText(String.valueOf(0));

		// When the computed freed amount is 0, for example in the smallest band, a fixed message
		// replaces the number, the unit and the description are hidden, and the end callback
		// leaves it in place.
		if (cleanedMem == 0) {
			usageText.setText(getResources().getText(R.string.locker_clean_device_best));
			usageText.setTextSize(15);
			usageText.setTextColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams lpUsageText = (LinearLayout.LayoutParams) usageText
					.getLayoutParams();
			lpUsageText
					.setMargins(com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(10), 0,
							com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(10), 0);
			usageNotationText.setVisibility(GONE);
			usageDesText.setVisibility(GONE);
		}
		final boolean showPermission = showPermissionLayout;
		cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				usageLayer.setTranslationY(-DrawUtils.dip2px(resultOffsetDp) * value);
				appsLayer.setTranslationY(-DrawUtils.dip2px(resultOffsetDp) * value);
				circleLayout.setTranslationY(-DrawUtils.dip2px(resultOffsetDp - 45) * value);
				if (showPermission) {
					// Starts 40 dp lower than the final position and catches up. With the 100 dp
					// offset the distance is 15 dp at the start, 35 dp at halfway (moved 17.5 dp)
					// and 55 dp at the end.
					permissionLayout.setTranslationY(-DrawUtils
							.dip2px(resultOffsetDp - 45 - 40 + 40 * value) * value);
					permissionLayout.setAlpha(value);
				}
				// Shrinks the circle to 53% while the check mark grows from half to full size.
				circleLayout.setScaleX((float) (1 - value * 0.47));
				circleLayout.setScaleY((float) (1 - value * 0.47));
				circleSuccessView.setAlpha(value);
				circleSuccessView.setScaleX((float) (0.5 + value * 0.5));
				circleSuccessView.setScaleY((float) (0.5 + value * 0.5));
				appsLayer.setAlpha(1 - value);
				usageNotationText.setAlpha(1 - value);
				int color = AlarmUtils.blendColor(value, 0x29FFFFFF, Color.parseColor("#48db60"));
				circleColorView.setColor(color);
			}
		});
		cleanAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The impression is counted when the result animation starts, and its time is
				// stored for reportExit.
				if (adShown) {
					adContainer.setVisibility(VISIBLE);
					adData.recordShow(adData.getAdPosition(), getContext());
					lastAdShowTime = System.currentTimeMillis();
					StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
							.uploadEventWithExtra("f000_speed_adv_show", "", entrance, "",
									ThemeManager.getInstance().getCurrentThemePackage());
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				appsLayer.setVisibility(GONE);
				usageText.setTextColor(getResources().getColor(R.color.white));
				if (cleanedMem != 0) {
					// Replaces the usage figure with the freed amount; cleanedMem / 1024 is shown
					// with an MB label.
					usageText.setText(String.format("%d %s", (int) (cleanedMem / 1024),
							"MB"));
					usageDesText.setText(getResources().getText(R.string.locker_clean_mem_free));
				}
				StatisticsReporter.getInstance(null).uploadEvent("f000_clean_result", "", entrance);
				ValueAnimator adShowAnimator = ValueAnimator.ofFloat(0f, 1f);
				adShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						// Slides the ad container up 24 dp while fading it in. This also runs when
						// no ad was added.
						adContainer.setTranslationY((1f - value)
								* com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(24));
						adContainer.setAlpha(value);
					}
				});
				adShowAnimator.setDuration(250);
				adShowAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		cleanAnimator.setDuration(800);
		cleanAnimator.start();

	}

	/**
	 * Builds the ad view into adContainer and returns whether an ad will be shown. When the
	 * permission prompt is due it skips the ad so the prompt can appear instead. Otherwise it
	 * takes the cached slot-4030 ad, rejects it if it lacks a banner or icon (unless it is a MoPub
	 * ad) or if its pictures are not yet loaded, and consumes it. It returns true once those
	 * checks pass, whichever branch below ran.
	 */
	private boolean loadAd() {
		if (shouldShowAd()) {
			return false;
		}
		final Context context = DarlingAlarmApp.getInstance().getApplicationContext();
		adData = AdManager2.getInstance().getAd(4030);
		if (adData == null) {
			return false;
		}
		if ((TextUtils.isEmpty(adData.getBannerUrl()) || TextUtils.isEmpty(adData.getIconUrl()))
				&& !adData.isMoPubNative()) {
			//动更不合法的广告
			AdManager2.getInstance().clearAd(4030);
			return false;
		}
		if (!adData.isPicComplete()) {
			return false;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// The ad is consumed here, so a second call, such as from the permission handler, needs a
		// newly loaded ad.
		AdManager2.getInstance().clearAd(4030);
		// 广告展示
		final AdModuleInfoBean adBean = adData.getAdModuleInfo();
		final Object sdkAd = adData.getSdkAdObject(adBean);
		final View adLayoutContainer = inflater.inflate(R.layout.alarm_ad_layout_clean, null);
		ImageView adContentBannerView = (ImageView) adLayoutContainer
				.findViewById(R.id.ad_content_banner);
		ImageView adIconView = (ImageView) adLayoutContainer.findViewById(R.id.ad_icon);
		TextView adTitle = (TextView) adLayoutContainer.findViewById(R.id.ad_title);
		final ImageView adRank = (ImageView) adLayoutContainer.findViewById(R.id.ad_rank);
		final View cleanOfficial = adLayoutContainer.findViewById(R.id.clean_ad_office);
		View adClick = adLayoutContainer.findViewById(R.id.ad_click);
		// Shared click target for the SDK branches. A tap records the click, then forwards it to
		// adRank, the view registered with the SDK. While the keyguard is locked the click is
		// stored in ClickTracker instead of performed, and the hosting activity is finished.
		adClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils2.debug("CleanView", "onClick");
				adData.recordClick(adData.getAdPosition(), context);
				StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
						.uploadEventWithExtra("c000_speed_adv_click", "", entrance, "",
								ThemeManager.getInstance().getCurrentThemePackage());
				if (AlarmUtils.isKeyguardLocked(context)) {
					ClickTracker.setPendingClick(adRank, "key_ad_click");
				} else {
					adRank.performClick();
				}
				if (activity != null) {
					activity.finish();
				}
			}
		});
		if (sdkAd instanceof com.facebook.ads.NativeAd) {
			// For the Facebook NativeAd, the ad registers adRank for clicks and shows an AdChoices
			// icon that opens the ad's choices link.
			final NativeAd ad = (NativeAd) AdObjectHelper.getAdObject(adBean);
			adTitle.setText(ad.getAdTitle());
			ad.registerViewForInteraction(adRank);
			final ImageView choice = (ImageView) adLayoutContainer.findViewById(R.id.clean_ad_chice);
			choice.setVisibility(VISIBLE);
			ImageLoader.getInstance()
					.displayImage(ad.getAdChoicesIcon().getUrl(), choice);
			choice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UrlOpener.openUrl(DarlingAlarmApp.getInstance(), ad.getAdChoicesLinkUrl());
					final StatisticsReporter s = StatisticsReporter.getInstance(DarlingAlarmApp
							.getInstance());
					s.uploadEventWithExtra("c000_adchice", "", "",
							"", String.valueOf(3284));
				}
			});
			adContainer.addView(adLayoutContainer, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (sdkAd instanceof NativeContentAd) {
			// The inflated layout is wrapped in the SDK's ad view. adRank is assigned as each
			// asset view, so a tap on it counts as an ad interaction.
			NativeContentAdView noAdView = new NativeContentAdView(context);
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			noAdView.addView(adLayoutContainer, adParams);
			NativeContentAd ad = (NativeContentAd) sdkAd;
			noAdView.setNativeAd(ad);
			// 封装广告视图
			adTitle.setText(ad.getHeadline());
			noAdView.setImageView(adRank);
			noAdView.setAdvertiserView(adRank);
			noAdView.setBodyView(adRank);
			noAdView.setHeadlineView(adRank);
			noAdView.setLogoView(adRank);
			adContainer.addView(noAdView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (sdkAd instanceof NativeAppInstallAd) {
			NativeAppInstallAdView noAdView = new NativeAppInstallAdView(context);
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			noAdView.addView(adLayoutContainer, adParams);
			NativeAppInstallAd ad = (NativeAppInstallAd) sdkAd;
			noAdView.setNativeAd(ad);
			// 封装广告视图
			adTitle.setText(ad.getHeadline());
			noAdView.setImageView(adRank);
			noAdView.setBodyView(adRank);
			noAdView.setHeadlineView(adRank);
			noAdView.setIconView(adRank);
			adContainer.addView(noAdView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (sdkAd instanceof com.mopub.nativeads.NativeAd) {
			com.mopub.nativeads.NativeAd ad = (com.mopub.nativeads.NativeAd) sdkAd;
			View view;
			if (activity != null) {
				// Prefers the activity as the context for the ad view and falls back to this
				// view's context.
				view = ad.createAdView(activity, null);
			} else {
				view = ad.createAdView(getContext(), null);
			}
			ad.renderAdView(view);
			ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
				@Override
				public void onImpression(final View view) {
					LogUtils2.info("Ad_SDK", "MoPubNativeAd onImpression");
				}

				@Override
				public void onClick(final View clickView) {
					LogUtils2.debug("CleanView", "onClick");
					adData.recordClick(adData.getAdPosition(), context);
					StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
							.uploadEventWithExtra("c000_speed_adv_click", "", entrance, "",
									ThemeManager.getInstance().getCurrentThemePackage());
					if (AlarmUtils.isKeyguardLocked(context)) {
						ClickTracker.setPendingClick(adRank, "key_ad_click");
					} else {
						adRank.performClick();
					}
					if (activity != null) {
						activity.finish();
					}
				}
			});
			// Registers the rendered view with the ad; the listener above repeats the shared click
			// handling when MoPub reports a click.
			ad.prepare(view);
			adContainer.addView(view, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (adData.getOfflineAdInfo() != null) {
			// An ad built from offline data has no SDK object. The real click goes through
			// cleanOfficial, which calls the commerce SDK and records the click.
			final AdInfoBean offlineBean = adData.getOfflineAdInfo();
			adTitle.setText(adData.getBannerTitle());
			cleanOfficial.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AdSdkApi.clickAdvertWithToast(DarlingAlarmApp.getInstance()
							.getApplicationContext(), offlineBean, "", null, true);
					adData.recordClick(adData.getAdPosition(), getContext());
				}
			});
			// Replaces the shared handler: marks cleanOfficial as a pending click, finishes the
			// activity with unlockAdShown set, and then refills the slot.
			adClick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					ClickTracker.reset();
					ClickTracker.setPendingClick(cleanOfficial, "key_ad_clean_offline_click");
					if (activity != null) {
						ScreenLockManager.unlockAdShown = true;
						activity.finish();
					}
					AdManager2.getInstance().clearAd(4030);
					// If the slot is disabled or getAD already returns an ad, no extra load is
					// requested.
					boolean autoLoaded = !AdManager2.getInstance().isAdEnabled(
							4030, false)
							|| AdManager2.getInstance().getAD(
									4030, false) != null;
					if (!autoLoaded) {
						AdManager2.getInstance().loadNext(
								4030, false);
					}
				}
			});
			adContainer.addView(adLayoutContainer, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Bitmaps come from the cached ad and are applied after any branch above, including one
		// where nothing was added.
		if (adData.getIconBitmap() != null) {
			adIconView.setImageBitmap(adData.getIconBitmap());
		}
		if (adData.getBannerBitmap() != null) {
			adContentBannerView.setImageBitmap(adData.getBannerBitmap());
		}
		return true;
	}

	/**
	 * Stops the two endlessly repeating animators; the other animators in the chain end on their
	 * own.
	 */
	public void release() {
		if (rocketAnimator != null) {
			rocketAnimator.cancel();
		}
		if (fireAnimator != null) {
			fireAnimator.cancel();
		}
	};

	/**
	 * Reports milliseconds since the last ad impression, or "0" if no ad was shown.
	 */
	public void reportExit() {
		String moreText = lastAdShowTime == 0 ? "0" : String.valueOf(System.currentTimeMillis()
				- lastAdShowTime);
		StatisticsReporter.getInstance(getContext()).uploadEventWithExtra(
				"c000_speed_exit", "", entrance, "", moreText);
	}

	/**
	 * Returns whether the permission prompt is due: never while the permission is granted.
	 * Otherwise it is due once at least 24 h separate now from midnight of the day it was last
	 * shown.
	 */
	private boolean shouldShowAd() {
		if (AppDetailPermissionUtil.hasPermission(getContext())) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		AppSettings appSettings = AppSettings.getInstance(getContext());
		long lastShowTime = appSettings.getAppDetailPermissionShowTime();

		Calendar lastShowCalendar = Calendar.getInstance();
		lastShowCalendar.setTimeInMillis(lastShowTime);
		// Truncating to the day makes any time on the next calendar day qualify. For example, last
		// shown at 23:00 counts from 00:00 of that day, so at 00:30 the next day the gap is 24.5 h
		// and the prompt is shown.
		Calendar lastShowDay = AlarmUtils.truncateToDay(lastShowCalendar);

		long inteval = Math.abs(today.getTimeInMillis() - lastShowDay.getTimeInMillis());

		if (inteval >= 24 * 60 * 60 * 1000) {
			// 超过24h，显示
			return true;
		} else {
			return false;
		}
	}
}
