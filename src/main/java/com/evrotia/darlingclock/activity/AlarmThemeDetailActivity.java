/*
 * Shows one theme's preview images in a ViewPager and lets the user download, apply or delete that
 * theme, with ad slots placed around the preview. handleIntent picks the theme from the shop
 * banners, the local theme list or a map id, and sets the download control's starting status. The
 * click listener then starts or cancels a download through DownloadServiceClient, or applies the
 * theme once the status is complete. Download progress comes back as DownloadEvent posts from the
 * static ThemeDownloadCallback over EventBus, which is registered in onCreate and unregistered in
 * onDestroy. Applying may wait up to two seconds for a fullscreen ad (module 34) before
 * finishApplyFlow sets the theme and showApplySuccess swaps in the completion view.
 */
package com.evrotia.darlingclock.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.SdkAdContext;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppCleaner;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ad.AbTestConfig;
import com.evrotia.darlingclock.Manager.ad.AdModuleIdHelper;
import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.Manager.ad.AdSwitchManager;
import com.evrotia.darlingclock.Manager.click.AdClickTracker;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.View.DownloadProgressFloatingButton;
import com.evrotia.darlingclock.View.ShopApplyCompleteView;
import com.evrotia.darlingclock.View.SmoothHorizontalProgressBar;
import com.evrotia.darlingclock.View.ad.AdBaseView;
import com.evrotia.darlingclock.View.ad.NetThemeDetailAdView;
import com.evrotia.darlingclock.View.ad.ThemeApplyFullscreenAdView;
import com.evrotia.darlingclock.View.ad.ThemeDetailBottomAdView;
import com.evrotia.darlingclock.View.dialog.ThemeDownloadDialog;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.activity.fragment.LiveWallpaperFragment;
import com.evrotia.darlingclock.download.DownloadServiceClient;
import com.evrotia.darlingclock.download.IUtilsDownloadCallback;
import com.evrotia.darlingclock.download.UtilsDownloadBean;
import com.evrotia.darlingclock.download.UtilsErrorDispatchResult;
import com.evrotia.darlingclock.event.DownloadEvent;
import com.evrotia.darlingclock.event.ad.AdClickEvent;
import com.evrotia.darlingclock.event.ad.AdLoadEvent;
import com.evrotia.darlingclock.event.ad.AdLoadFailEvent;
import com.evrotia.darlingclock.event.ad.AdmobInterstitialShowEvent;
import com.evrotia.darlingclock.event.ad.FbDilutionAdLoadEvent;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.statistics.appsflyer.AppsFlyerIntegrator;
import com.evrotia.darlingclock.theme.ThemeConstants;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主题详情Activity
 *
 */
public class AlarmThemeDetailActivity extends Activity {
	/**
	 * exitPage compares fromPage with this value; when they match and the page is not returning to
	 * the main screen, AlarmShopManagerActivity is relaunched with the same value.
	 */
	private static final String DOWNLOAD_COMPLETE_PAGE = "35";
	/**
	 * Chooses where pager images come from: getImages2 URLs loaded through ImageLoader when true,
	 * getImages file names loaded through ThemeDrawableLoader when false. It also gates the
	 * download-state restore in onResume.
	 */
	private boolean isNetTheme = false;
	private ViewPager viewPager = null;
	private PagerAdapter pagerAdapter = null;
	/**
	 * Starts as an empty ThemeInfo3, so reads made before handleIntent do not see null.
	 * handleIntent sets it to null first whenever a position or map-id intent arrives, then
	 * assigns the chosen theme if one is found.
	 */
	private ThemeInfo3 currentTheme = new ThemeInfo3();
	private View toolBarLayout = null;
	private ImageView backButton = null;
	private ImageView deleteButton = null;
	private TextView themeNameView = null;
	private DownloadProgressFloatingButton circleDownloadButton;
	private SmoothHorizontalProgressBar downloadProgressBar = null;
	private Dialog deleteDialog;
	/**
	 * Built from a fixed prefix plus this instance's toString, so each open page has its own tag;
	 * onDestroy passes it to ThemeShopManager.cancelRequest.
	 */
	private String requestTag;
	/**
	 * Read from "para_theme_map_id" only when the intent has no position; onCreate calls
	 * loadMapTheme only when it is above 0, so the default of -1 skips that call.
	 */
	private long themeMapId;
	private ShopApplyCompleteView applyCompleteView = null;
	private View themeSetLayout = null;
	private ViewGroup adContainer;
	/**
	 * Both margins are first read from the circle or bar dimens and are replaced by the
	 * navigation-bar variants when a navigation bar has height. setPagerMargin switches between
	 * them as the bottom banner appears or is closed.
	 */
	private int pagerMarginWithAd; //有广告时页面的margin
	private int pagerMarginNoAd; // 无广告时页面的margin
	private View processLayout;
	private View networkErrorView;
	private LinearLayout bodyContainer;
	private ThemeDetailBottomAdView bottomAdView;
	/**
	 * After reading, the manager's entry for module 29 is cleared and the page works from this
	 * field. While it is non-null the pager has one extra last page; dismissDetailAd sets it back
	 * to null to drop that page.
	 */
	private AdModuleInfoBean detailAdInfo; // 滑动式原生广告数据
	/**
	 * Defaults to "30" and is reset to "30" when the extra is missing. Only "30" keeps the delete
	 * button for local themes, and the value is sent with most statistics events.
	 */
	private String fromPage = "30";
	/**
	 * Created lazily by putResultExtra; it stays null if the user never starts a download.
	 */
	private Intent resultIntent;
	private boolean downloadRequested; // 是否向下载服务注册过回调
	private boolean useCircleStyle = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
			.isCircleDownloadStyle(); // 使用圆形进度条样式
	private ThemeDownloadDialog applyProgressDialog;
	private Runnable adWaitRunnable; // 应用主题时等待广告加载的任务，不为null时不重复应用
	private ValueAnimator loadingAnimator;
	private boolean isAdBlockingFinish; // 插屏广告展示时暂不显示应用完成界面
	/**
	 * Set once the completion view has been shown; after that, showApplyFullscreenAd skips ads
	 * that AppSettings classifies as interstitial.
	 */
	private boolean finishShown;
	/**
	 * Toggled by onResume and onPause; onReceiveDownloadEvent ignores every event while it is
	 * false.
	 */
	private boolean isResumed;
	/**
	 * Holds the main-thread task posted by themeListener until it runs, so onDestroy can cancel it
	 * if the page closes first.
	 */
	private Runnable loadRunnable;
	private View softNavigationMask;

	/**
	 * 启动的Activity
	 *
	 * @param position 主题位置
	 * @param netType  是否网络位置
	 */
	public static void launch(Activity from, int position, boolean netType, String fromPage) {
		// The intent targets AlarmStartActivity, not this class. "intent_from" carries this class
		// name, and the position, net flag and from-page extras use the same keys that
		// handleIntent reads back.
		Intent intent = new Intent();
		intent.setComponent(
				new ComponentName(DarlingAlarmApp.getInstance().getPackageName(), AlarmStartActivity.class.getName()));
		AppCleaner.putStringExtra(intent, "intent_from", "com.evrotia.darlingclock.activity.AlarmThemeDetailActivity");
		intent.putExtra("para_theme_position", position);
		intent.putExtra("para_theme_net_type", netType);
		intent.putExtra("para_theme_from_page", fromPage);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_detail);
		// The country check for 4384 decides both the ad switch and, further down, whether the
		// pager margins change and the ad container is moved below the pager.
		boolean adEnabled = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
				.isBulkUserCountryMatch(4384);
		AdSwitchManager.getInstance().setAdSwitch(4384, adEnabled);
		ScreenUtils.applyImmersive(getWindow());
		// Appending this activity's toString keeps the tag distinct between two open detail pages.
		requestTag = "clockex_theme_detail_request" + this;
		Resources res = getResources();
		// The circle style and the bar style use separate dimen sets; the navigation-bar check
		// below may overwrite both values.
		pagerMarginNoAd = res
				.getDimensionPixelSize(useCircleStyle ? R.dimen.circle_download_pager_margin_without_ad
						: R.dimen.theme_detail_pager_margin_without_ad);
		pagerMarginWithAd = res.getDimensionPixelSize(useCircleStyle ? R.dimen.circle_download_pager_margin_with_ad
				: R.dimen.theme_detail_pager_margin_with_ad);
		pagerAdapter = new ThemePagerAdapter();
		// 获取原生广告数据
		detailAdInfo = AdModuleManager.getInstance().getAdModule(29);
		AdModuleManager.getInstance().clearAdModule(29);
		viewPager = (ViewPager) findViewById(R.id.theme_detail_viewpager);
		// Keeps up to two pages on each side of the current one instantiated, so neighbouring
		// preview images are loaded before the user swipes to them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The ad page is always the last index, and showAdView reports its display only
				// once per adapter.
				if (detailAdInfo != null && position == pagerAdapter.getCount() - 1) {
					// 滑到广告页时上报展示
					((ThemePagerAdapter) pagerAdapter).showAdView();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While moving from the last image to the ad page, the download control slides
				// down by its height plus its bottom margin. For example, height 48 px and margin
				// 16 px give a shift of 64; at positionOffset 0.5 on page count-2 the translation
				// is 32, and on the ad page it stays at 64. In bar style the ad container moves
				// with the control.
				View activeDownloadButton = useCircleStyle ? circleDownloadButton : downloadProgressBar;
				if (detailAdInfo != null && position >= pagerAdapter.getCount() - 2) {
					int bottomMargin = ((ViewGroup.MarginLayoutParams) activeDownloadButton.getLayoutParams())
							.bottomMargin;
					int buttonHeight = activeDownloadButton.getHeight();
					int shiftHeight = buttonHeight + bottomMargin;
					if (position == pagerAdapter.getCount() - 2) {
						// 向广告页滑动时按钮随之移出
						float offset = shiftHeight * positionOffset;
						activeDownloadButton.setTranslationY(offset);
						if (!useCircleStyle) {
							adContainer.setTranslationY(offset);
						}
					} else if (position == pagerAdapter.getCount() - 1) {
						activeDownloadButton.setTranslationY(shiftHeight);
						if (!useCircleStyle) {
							adContainer.setTranslationY(shiftHeight);
						}
					}
				} else {
					// Translation is reset to 0 only when no ad page exists, which brings the
					// controls back after dismissDetailAd removes the ad.
					if (detailAdInfo == null) {
						activeDownloadButton.setTranslationY(0);
						if (!useCircleStyle) {
							adContainer.setTranslationY(0);
						}
					}
				}
				// Invalidated on every scroll step so the overlay repaints in step with the
				// pager's movement.
				if (themeSetLayout != null) {
					themeSetLayout.invalidate();
				}
			}
		});
		themeNameView = (TextView) findViewById(R.id.theme_name);
		circleDownloadButton = (DownloadProgressFloatingButton) findViewById(R.id.btn_circle_download);
		downloadProgressBar = (SmoothHorizontalProgressBar) findViewById(R.id.spb_download);
		// Only the control for the chosen style is made visible and receives the click listener;
		// the other one keeps its layout visibility.
		View activeDownloadButton;
		if (useCircleStyle) {
			circleDownloadButton.setVisibility(View.VISIBLE);
			activeDownloadButton = circleDownloadButton;
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			activeDownloadButton = downloadProgressBar;
		}
		applyCompleteView = (ShopApplyCompleteView) findViewById(R.id.complete_apply_view);
		themeSetLayout = findViewById(R.id.theme_set_layout);
		adContainer = (ViewGroup) findViewById(R.id.ad_container);
		processLayout = findViewById(R.id.process_layout);
		networkErrorView = findViewById(R.id.iv_network_error);
		bodyContainer = (LinearLayout) findViewById(R.id.ll_body_container);
		// Returning the pager's own result means the overlay consumes a touch only when the pager
		// handles it.
		themeSetLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 将触摸事件交给viewpager
				return viewPager.dispatchTouchEvent(event);
			}
		});

		if (currentTheme.needPaid) {
		}
		activeDownloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped here before any status is read.
				if (!com.evrotia.darlingclock.Utils.ClickGuard.getInstance().canClick()) {
					return;
				}
				// 点击按钮请求下载当前主题
				if (currentTheme != null) {
					int buttonStatus;
					if (useCircleStyle) {
						buttonStatus = circleDownloadButton.getStatus();
					} else {
						buttonStatus = downloadProgressBar.getStatus();
					}
					// Status 3 means the file is in place. Paid and free themes take the same
					// path: applyTheme runs only when isThemeApplicable passes, otherwise a
					// failure toast is shown.
					if (buttonStatus == 3) {
						//已下载完成，应用主题
						LogUtils2.logVerbose(
								"AlarmThemeDetailActivity",
								"isNeededPaid : " + currentTheme.needPaid);

						if (currentTheme.needPaid) {
							if (!isThemeApplicable()) {
								Toast.makeText(AlarmThemeDetailActivity.this,
										R.string.theme_shop_fail_to_apply_theme, Toast.LENGTH_SHORT).show();
							} else {
								applyTheme();
							}
						} else {
							if (!isThemeApplicable()) {
								Toast.makeText(AlarmThemeDetailActivity.this,
										R.string.theme_shop_fail_to_apply_theme, Toast.LENGTH_SHORT).show();
							} else {
								applyTheme();
							}
						}
					} else if (buttonStatus == 1) {
						//点击开始下载
						putResultExtra("is_download_button_clicked", true);
						// Status 1 is the idle state. A tap records is_download_button_clicked in
						// the result, switches the control to status 2 (the circle style also
						// resets progress to 0 and shows a pause icon), starts the download and
						// reports two statistics events.
						ThemeConstants.markDownloadRequested(currentTheme.type);
						if (useCircleStyle) {
							circleDownloadButton.setProgress(0);
							circleDownloadButton.setStatus(2);
							circleDownloadButton.setImageResource(R.drawable.ic_theme_pause);
						} else {
							downloadProgressBar.setStatus(2);
						}
						startDownload(currentTheme);
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
								.uploadCountEvent(
										"b000_theme",
										"",
										"",
										"",
										currentTheme.title);
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
								.uploadEventWithExtra(
								"c000_dow_zip",
								"",
								fromPage,
								"",
								currentTheme.description);
						// 下载时弹出提示框
						if (applyProgressDialog != null && applyProgressDialog.isShowing()) {
							applyProgressDialog.dismiss();
						}
						// Any dialog still showing was dismissed just above, so at most one
						// download dialog is open. A new one is built only when the setting allows
						// it.
						if (AppSettings.getInstance(DarlingAlarmApp.getInstance()).isDownloadDialogAdEnabled()) {
							applyProgressDialog = new ThemeDownloadDialog(
									AlarmThemeDetailActivity.this);
							applyProgressDialog.setCanceledOnTouchOutside(false);
							// The preview image and the download id are set only when the theme
							// has at least one image URL.
							if (currentTheme != null && currentTheme.getImages2().size() > 0) {
								applyProgressDialog.setImageUrl(currentTheme.getImages2().get(0));
								applyProgressDialog.setDownloadId(currentTheme.type);
							}
							applyProgressDialog
									.setOnCompleteListener(new ThemeDownloadDialog.OnCompleteListener() {

										@Override
										public void onComplete() {
											// When the dialog reports completion,
											// is_progress_dialog_showing is added to the result
											// returned to the caller.
											putResultExtra(
													"is_progress_dialog_showing",
													true);
										}
									});
							applyProgressDialog.show();
						}
					} else {
						//点击取消下载
						if (useCircleStyle) {
							// Any other status, in practice 2 while downloading, cancels: the
							// control returns to status 1, the service task for this theme's type
							// is deleted and c000_can_zip is reported.
							circleDownloadButton.setStatus(1);
							circleDownloadButton.setImageResource(R.drawable.ic_theme_download);
						} else {
							downloadProgressBar.setStatus(1);
						}
						DownloadServiceClient.deleteTask(currentTheme.type);
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
								.uploadEventWithExtra(
								"c000_can_zip",
								"",
								fromPage,
								"",
								currentTheme.description);
					}
				}
			}
		});

		// The window is made immersive above, so the toolbar grows by the status bar height to
		// keep its content below the status bar.
		toolBarLayout = findViewById(R.id.theme_tool_bar_layout);
		// 为沉浸式状态栏留出空间
		toolBarLayout.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
		backButton = (ImageView) findViewById(R.id.theme_manager_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 延迟退出页面
				DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if (applyCompleteView.getVisibility() == View.VISIBLE) {
							exitPage(true);
						} else {
							exitPage(false);
						}
					}
				}, 150);
			}
		});
		deleteButton = (ImageView) findViewById(R.id.theme_detail_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The theme's description is passed as the package name that deleteTheme checks
				// against installed apps and the theme list.
				DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if (currentTheme != null) {
							String themePackage = currentTheme.description;
							deleteTheme(themePackage);
						}
					}
				}, 150);
			}
		});
		softNavigationMask = findViewById(R.id.soft_navigation_mask);
		if (softNavigationMask != null) {
			// The mask takes the navigation bar's height. When that height is above 0, both
			// margins switch to the navigation variants and the no-ad margin is applied at once.
			int softNavigationMaskHeight = ScreenUtils
					.getNavigationBarHeight(this);
			softNavigationMask.getLayoutParams().height = softNavigationMaskHeight;
			if (softNavigationMaskHeight > 0) {
				// 有导航栏时重新设置有广告和没广告时的页面边距
				pagerMarginNoAd = res.getDimensionPixelSize(useCircleStyle ?
						R.dimen.circle_download_navigation_pager_margin_without_ad
						: R.dimen.theme_detail_navigation_pager_margin_without_ad);
				pagerMarginWithAd = res.getDimensionPixelSize(useCircleStyle ?
						R.dimen.circle_download_navigation_pager_margin_with_ad
						: R.dimen.theme_detail_navigation_pager_margin_with_ad);
				setPagerMargin(pagerMarginNoAd);
			}
		}
		// 添加广告位时，页面和进度条都需要调整样式
		if (adEnabled || useCircleStyle) {
			// With ads enabled, the pager gets 4 dp on top and 18 dp below; with the circle style
			// only, 10 dp below. On a density of 2 these become 8, 36 and 20 px, since
			// applyDimension's float result is truncated by the cast.
			final RelativeLayout.LayoutParams rlp =
					(RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			RelativeLayout.LayoutParams newRlp = rlp != null ? rlp
					: new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			if (adEnabled) {
				newRlp.topMargin = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);

				newRlp.bottomMargin = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
			} else if (useCircleStyle) {
				newRlp.bottomMargin = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
			}
			viewPager.setLayoutParams(newRlp);
		}
		// Both views are removed before being added back, because ViewGroup.addView throws for a
		// child that already has a parent. The order leaves the ad container above the bar at the
		// end of the body, and the bar's margins are cleared.
		if (adEnabled) {
			bodyContainer.removeView(adContainer);
			bodyContainer.removeView(downloadProgressBar);
			LinearLayout.LayoutParams llp =
					(LinearLayout.LayoutParams) downloadProgressBar.getLayoutParams();
			llp = llp != null ? llp :
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.theme_download_progress_bar_height));
			llp.topMargin = 0;
			llp.bottomMargin = 0;
			llp.leftMargin = 0;
			llp.rightMargin = 0;
			bodyContainer.addView(adContainer);
			bodyContainer.addView(downloadProgressBar, llp);
		} else {
			// Without the ad layout, the bar keeps its original place and is drawn with rounded
			// ends.
			downloadProgressBar.setRounded(true);
		}
		// Runs after every view lookup, because handleIntent changes the visibility and status of
		// the delete button and the download controls. EventBus is registered only after that.
		handleIntent(getIntent());
		EventBus.getDefault().register(this);
		// A theme found from the intent is reported as viewed and starts the ad chain. With no
		// theme, only a positive map id leads to a load request.
		if (currentTheme != null) {
			StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra(
					"f000_view_zip",
					"",
					fromPage,
					"",
					currentTheme.description);
			AppsFlyerIntegrator.trackEventDaily("theme_preview");
			loadBottomAd();
		} else {
			if (themeMapId > 0) {
				loadMapTheme();
			}
		}
		// Sends the tracker's queued events once the page setup is done.
		EventTracker.getInstance().flush();
	}

	/**
	 * 应用主题
	 */
	private void applyTheme() {
		// There are three paths. With ads off, the theme is applied at once. With a cached module
		// 34 ad, the ad is shown and the theme applied in the same call. Otherwise a two-second
		// wait is scheduled, unless one is already pending, in which case a repeat tap does
		// nothing.
		if (!AbTestConfig.getInstance().isAdEnabled()) {
			LogUtils2.logInfo("themeApplyAd", "广告受限，不展示");
			finishApplyFlow();
		} else if (AdModuleManager.getInstance().hasCachedAd(34)) {
			LogUtils2.logInfo("themeApplyAd", "广告有缓存，直接展示缓存广告");
			// If onAdLoadFinish already marked this ad as interstitial, showApplySuccess stays
			// blocked until AdmobInterstitialShowEvent arrives.
			showApplyFullscreenAd();
			finishApplyFlow();
		} else if (adWaitRunnable == null) {
			LogUtils2.logInfo("themeApplyAd", "广告没缓存，尝试等待广告加载");
			adWaitRunnable = new Runnable() {
				@Override
				public void run() {
					// Clearing adWaitRunnable before anything else lets a later apply start a
					// fresh wait. When no ad arrived, isAdBlockingFinish is cleared so the
					// completion view is not held back.
					stopApplyingAnimation();
					adWaitRunnable = null;
					if (AdModuleManager.getInstance().hasCachedAd(34)) {
						showApplyFullscreenAd();
					} else {
						// 没有广告可展示，不阻断应用完成界面
						isAdBlockingFinish = false;
					}
					finishApplyFlow();
				}
			};
			startApplyingAnimation();
			DarlingAlarmApp.postToMainThreadDelayed(adWaitRunnable, 2 * 1000);
		}
	}

	/**
	 * 展示应用主题时的广告
	 */
	private void showApplyFullscreenAd() {
		// The ad is shown only if module 34 has data and either it is not interstitial or the
		// completion view has not appeared yet. Only full-screen ads record 5798 and call
		// showInterstitial; other types are just bound to the view.
		final AdModuleManager adModuleManager = AdModuleManager.getInstance();
		AdModuleInfoBean applyFullAdInfo = adModuleManager
				.getAdModule(34);
		// 有广告信息，且不是插屏广告或尚未显示过应用完成界面时展示
		if (applyFullAdInfo != null &&
				(!AppSettings.getInstance(DarlingAlarmApp.getInstance()).isInterstitialAd(applyFullAdInfo)
						|| !finishShown)) {
			adModuleManager.clearAdModule(34);
			ThemeApplyFullscreenAdView applyFullscreenAdView = (ThemeApplyFullscreenAdView)
					findViewById(R.id.ad_theme_apply_fullscreen);
			applyFullscreenAdView.bindAd(applyFullAdInfo, 34);
			if (applyFullscreenAdView.isFullScreenAd()) {
				AbTestConfig.getInstance().recordAdShown(5798);
				applyFullscreenAdView.showInterstitial();
			}
		}
	}

	/**
	 * 完成主题应用流程
	 */
	private void finishApplyFlow() {
		// Nothing after this runs when setTheme returns false, so a failed apply gives no
		// statistics, no completion view and no rate prompt.
		if (ThemeManager.getInstance().setTheme(this, currentTheme.description)) {
			AlarmShopManagerActivity.finishIfRunning();
			// 上传主题应用成功
			reportApplyStats();
			showApplySuccess();
			AppSettings settings = AppSettings.getInstance(this);
			// The rate-us entrance is written only while rating is not done. It becomes 1, or -1
			// when the stored value is -2. For example, a stored -2 becomes -1, and any other
			// stored value becomes 1.
			if (!settings.isRateUsDone()) {
				int entrance = 1;
				LogUtils2.logDebug("entrance: " + settings.getNeedShowRateUs());
				if (settings.getNeedShowRateUs() == -2) {
					entrance = -1;
					LogUtils2.logDebug("从新手引导进入主题商店，不展示评分引导");
				} else {
					LogUtils2.logDebug("展示评分引导");
				}
				settings.setNeedShowRateUs(entrance);
			}
		}
	}

	/**
	 * 插入结果数据
	 *
	 * @param key   关键字
	 * @param value 结果是否正确
	 */
	private void putResultExtra(String key, boolean value) {
		// The first call creates the Intent and sets RESULT_OK with it. Later calls add extras to
		// that same Intent object already handed to setResult.
		if (resultIntent == null) {
			resultIntent = new Intent();
			setResult(Activity.RESULT_OK, resultIntent);
		}
		resultIntent.putExtra(key, value);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 处理Intent中数据，更新页面内容
	 *
	 * @param intent 当前页面的intent
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			// The from-page is refreshed on every intent, including those arriving through
			// onNewIntent.
			fromPage = intent.getStringExtra("para_theme_from_page");
			if (fromPage == null) {
				fromPage = "30";
			}
			int position = intent.getIntExtra("para_theme_position", -1);
			boolean isNet = intent.getBooleanExtra(
					"para_theme_net_type", false);
			// Position -1 is the extra's default, so an intent without a position takes the map-id
			// branch that hides the controls.
			if (position != -1) {
				currentTheme = null;
				if (isNet) {
					//网络下载主题
					isNetTheme = true;
					List<ThemeInfo3> netList = ThemeShopManager.getInstance().getBanners();
					// The banner is taken only when the list has more entries than the position.
					// For example, position 2 with two banners leaves currentTheme null, so no
					// name is set.
					if (netList != null && netList.size() > position) {
						currentTheme = netList.get(position);
						pagerAdapter.notifyDataSetChanged();
					}
					deleteButton.setVisibility(View.GONE);
					if (useCircleStyle) {
						circleDownloadButton.setStatus(1);
					} else {
						downloadProgressBar.setStatus(1);
					}
				} else {
					//由主题管理器而来的本地主题，直接显示为已完成状态
					isNetTheme = false;
					// Local themes come straight from ThemeManager's list and start in status 3,
					// ready to apply without downloading.
					currentTheme = ThemeManager.getInstance().getThemeList().get(position);
					pagerAdapter.notifyDataSetChanged();
					if (currentTheme != null) {
						if (ThemeManager.getInstance().isBuiltIn(currentTheme.description)
								|| ThemeManager.getInstance().isSpecialTheme(currentTheme.description)) {
							deleteButton.setVisibility(View.GONE);
						}
					}
					// The delete button stays only for themes opened from page "30" that are
					// neither built-in nor special.
					if (!"30".equals(fromPage)) {
						deleteButton.setVisibility(View.GONE);
					}
					if (useCircleStyle) {
						circleDownloadButton.setFinishAnimationEnabled(false);
						circleDownloadButton.setStatus(3);
					} else {
						downloadProgressBar.setStatus(3);
					}
				}
				//设置页面内容
				if (currentTheme != null) {
					themeNameView.setText(currentTheme.title);
				}
				updateStartText();
			} else {
				// In the map-id case, the delete button and the download control are hidden and
				// the name is cleared. themeListener later shows the control again when banners
				// arrive.
				deleteButton.setVisibility(View.GONE);
				if (useCircleStyle) {
					circleDownloadButton.setVisibility(View.GONE);
				} else {
					downloadProgressBar.setVisibility(View.GONE);
				}
				themeNameView.setText("");
				themeMapId = intent.getLongExtra("para_theme_map_id", -1);
				isNetTheme = true;
				currentTheme = null;
			}
		} else {
			// A null intent leaves the current theme as is and marks the control complete.
			if (useCircleStyle) {
				circleDownloadButton.setFinishAnimationEnabled(false);
				circleDownloadButton.setStatus(3);
			} else {
				downloadProgressBar.setStatus(3);
			}
		}
	}

	/**
	 * 下载按钮起始文字设为免费下载
	 */
	private void updateStartText() {
		// Only the bar style shows start text; the circle style shows icons instead.
		if (currentTheme != null && !useCircleStyle) {
			downloadProgressBar.setStartTextRes(R.string.free_download);
		}
	}

	/**
	 * 上传主题应用成功
	 */
	private void reportApplyStats() {
		// The first event always reports page "30", while the second uses the actual fromPage.
		StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadCountEvent(
				"c000_theme_use",
				"",
				"30",
				"",
				currentTheme.title);
		StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra(
				"c000_apply_zip",
				"",
				fromPage,
				"",
				currentTheme.description);
	}

	/**
	 * 判读主题是否可以被应用
	 *
	 * @return true 用于显示主题应用成功界面
	 */
	private boolean isThemeApplicable() {
		// Passing any one check is enough: a built-in theme, an installed app whose package equals
		// the description, or a theme stored locally.
		return ThemeManager.getInstance().isBuiltIn(currentTheme.description)
				|| UrlOpener.isAppInstalled(this, currentTheme.description)
				|| ThemeConstants.isLocalTheme(currentTheme.description);
	}

	/**
	 * 请求网络主题数据
	 */
	private void loadMapTheme() {
	}

	/**
	 * 请求底部广告
	 */
	public void loadBottomAd() {
		// When bottom ads are under test, module 36 is requested, and onAdLoadFinish (with data)
		// or onAdLoadFail then calls requestFullAd. Otherwise the fullscreen preload starts
		// directly, so it always follows the banner attempt.
		if (AbTestConfig.getInstance().isAdTestEnabled()) {
			AdModuleManager.getInstance().loadAd(DarlingAlarmApp.getInstance(), 36);
		} else {
			// 没有底部banner则直接触发全屏预加载
			requestFullAd();
		}
	}

	/**
	 * 全屏预加载
	 */
	private void requestFullAd() {
		// The preload runs only while ads are enabled. The SdkAdContext subclass answers false to
		// needPassActivity2FbNativeAd.
		if (AbTestConfig.getInstance().isAdEnabled()) {
			AdModuleManager.getInstance().preloadAd(
					new SdkAdContext(DarlingAlarmApp.getInstance().getApplicationContext(), this) {
						@Override
						public boolean needPassActivity2FbNativeAd() {
							return false;
						}
					}, 34);
		}
	}

	/**
	 * 底部广告/应用主题全屏广告返回
	 *
	 * @param event 广告加载事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdLoadFinish(AdLoadEvent event) {
		// Module 36 data replaces the container's contents with a new banner view and widens the
		// pager margins, then starts the fullscreen preload. Module 34 only sets the blocking flag
		// and may end a pending apply wait.
		final int moduleID = event.getModuleId();
		AdModuleInfoBean adModuleBean = event.getAdModuleInfoBean();
		if (moduleID == 36) {
			if (adModuleBean != null) {
				bottomAdView = new ThemeDetailBottomAdView(this);
				adContainer.removeAllViews();
				adContainer.addView(bottomAdView);
				bottomAdView.bindAd(adModuleBean, 36);
				setPagerMargin(pagerMarginWithAd);
				View closeView = bottomAdView.findViewById(R.id.iv_close);
				if (closeView != null) {
					closeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							adContainer.removeAllViews();
							setPagerMargin(pagerMarginNoAd);
						}
					});
				}
				AbTestConfig.getInstance().recordAdShown(4384);
				requestFullAd();
			}
		} else if (moduleID == 34) {
			if (AppSettings.getInstance(this).isInterstitialAd(adModuleBean)) {
				isAdBlockingFinish = true;
			}
			// The posted copy is cancelled before the task runs here, so finishApplyFlow does not
			// run a second time when the two-second delay ends.
			if (adWaitRunnable != null) {
				// 广告已返回，提前结束等待
				DarlingAlarmApp.cancelMainThreadTask(adWaitRunnable);
				adWaitRunnable.run();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFbDilutionAdLoadFinish(FbDilutionAdLoadEvent event) {
		// Dilution ads are passed on only if a banner view was created by an earlier module 36
		// load.
		int moduletId = event.getModuleId();
		if (moduletId == 36) {
			LogUtils2.logDebug(AdModuleIdHelper.getModuleId(event.getModuleId()) + "", "预览页底部广告位fb稀释广告：加载成功了！！！");
			if (bottomAdView != null) {
				bottomAdView.setFbDilutionAds(event.getAds());
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdLoadFail(AdLoadFailEvent event) {
		// A failed banner still lets the fullscreen preload go ahead.
		if (event.getModuleId() == 36) {
			requestFullAd();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdClicked(AdClickEvent event) {
		// Clicking the banner tracks the click, then removes it and restores the no-ad margin.
		if (event.getModuleId() == 36) {
			AdModuleInfoBean bannerAdInfo = bottomAdView.getAdModuleInfoBean();
			// 点击之后关闭广告条
			if (bannerAdInfo != null) {
				AdClickTracker.track(bannerAdInfo);
				adContainer.removeAllViews();
				setPagerMargin(pagerMarginNoAd);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdmobInterstatialShowed(AdmobInterstitialShowEvent event) {
		// The shown interstitial lifts the block that isAdBlockingFinish put on the completion
		// view and shows it right away.
		if (event.getModuleId() == 34) {
			isAdBlockingFinish = false;
			showApplySuccess();
		}
	}

	/**
	 * 下载事件接收方法
	 *
	 * @param event 下载事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveDownloadEvent(final DownloadEvent event) {
		// 后台不再显示下载信息
		if (isResumed && currentTheme != null && currentTheme.path != null) {
			// Events for other download ids are ignored, so a download started from a different
			// theme page does not move this control.
			int themeId = currentTheme.type;
			if (event.getDownloadId() == themeId) {
				// The types match what ThemeDownloadCallback posts: 5 on completion, 3 on
				// progress, and 4 on error.
				switch (event.getType()) {
					case 5:
						LogUtils2.logInfo("UtilsDownloadService", "下载完成 === "
								+ "更新按钮为完成状态");
						if (useCircleStyle) {
							circleDownloadButton.setStatus(3);
							circleDownloadButton.setProgress(100);
						} else {
							downloadProgressBar.animateProgress(downloadProgressBar.getMaxProgress());
						}
						// 广播通知主题数据新增
						String currentPackageName = currentTheme.description;
						// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps
						// that are in the stopped state.
						Intent intent = new Intent(
								"com.evrotia.darlingclock.theme.ref_theme_data_add.action");
						intent.putExtra("current_package", currentPackageName);
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						sendBroadcast(intent);
						break;
					case 3:
						// 下载中，设置百分比
						if (useCircleStyle) {
							circleDownloadButton.setProgress(event.getProgress());
						} else {
							downloadProgressBar.animateProgress(event.getProgress());
						}
						break;
					// Only error 8 puts the control back to status 1 so the user can retry. Error
					// 1 shows a toast and leaves the status unchanged.
					case 4:
						// 下载出错
						if (event.getErrorCode() == 8) {
							// 空间不足
							Toast.makeText(this, R.string.theme_shop_no_enough_space,
									Toast.LENGTH_SHORT).show();
							if (useCircleStyle) {
								circleDownloadButton.setStatus(1);
							} else {
								downloadProgressBar.setStatus(1);
							}
						} else if (event.getErrorCode() == 1) {
							// 网络出错
							Toast.makeText(this, R.string.theme_shop_network_error,
									Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		}
	}


	/**
	 * Page count and contents are recomputed from currentTheme and detailAdInfo on each call, so
	 * notifyDataSetChanged is enough after either one changes.
	 */
	class ThemePagerAdapter extends PagerAdapter {

		/**
		 * Built on first use and reused, so moving back to the ad page does not bind the ad again.
		 */
		FrameLayout adFrame; // 原生广告View
		String adTag = "tag_ad"; // 用于在getItemPosition中识别广告页
		/**
		 * Kept on the adapter, so the display is reported at most once per page instance.
		 */
		boolean adShown; // 广告上报标记

		@Override
		public int getCount() {
			// For example, a net theme with 4 image URLs and an ad gives 5 pages, with the ad at
			// index 4. A local theme whose getImages is null gives 0 pages, and so does a null
			// theme.
			int count = 0;
			if (currentTheme != null) {
				if (isNetTheme && currentTheme.getImages2() != null) {
					count = currentTheme.getImages2().size() + (detailAdInfo == null ? 0 : 1);
				} else {
					// 本地主题，使用本地图片资源
					if (currentTheme.getImages() != null) {
						count = currentTheme.getImages().size() + (detailAdInfo == null ? 0 : 1);
					}
				}
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = null;
			View itemView = null;
			String imageUrl = null;
			// An image page is built unless an ad exists and this is the last index. Local images
			// are loaded only when the index is inside the list, so an out-of-range page stays
			// blank.
			if (detailAdInfo == null || position != getCount() - 1) {
				view = new ImageView(AlarmThemeDetailActivity.this);
				if (currentTheme != null) {
					if (isNetTheme) {
						imageUrl = currentTheme.getImages2().get(position);
						ImageLoader.getInstance().displayImage(imageUrl, view);
					} else {
						// 本地主题，使用本地图片资源
						if (currentTheme.getImages().size() > position) {
							String fileName = currentTheme.getImages().get(position);
							Drawable drawable =
									ThemeDrawableLoader.getInstance().loadDrawable(currentTheme.description, fileName);
							view.setImageDrawable(drawable);
						}
					}
				}
				itemView = view;
			} else {
				// The ad view reports its display through showAdView instead of on its own, and
				// its choice icon is visible only when the ad type is 1.
				if (adFrame == null) {
					adFrame = new FrameLayout(AlarmThemeDetailActivity.this);
					NetThemeDetailAdView adView2 = new NetThemeDetailAdView(AlarmThemeDetailActivity.this);
					adView2.setPadding(0, getResources()
							.getDimensionPixelSize(R.dimen.theme_detail_pager_ad_top_padding), 0, 0);
					adView2.setBackgroundResource(R.drawable.shape_white_round_rectangle);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					layoutParams.leftMargin = getResources().getDimensionPixelOffset(
							R.dimen.theme_detail_pager_ad_horizontal_margin);
					layoutParams.rightMargin = layoutParams.leftMargin;
					layoutParams.gravity = Gravity.CENTER;
					adFrame.addView(adView2, layoutParams);
					adView2.setUploadStatisticsAutomatically(false);
					adView2.bindAd(detailAdInfo, 29);
					View adClose = adView2.findViewById(R.id.ad_close);
					View adChoice = adView2.findViewById(R.id.ad_choice);
					if (adChoice != null) {
						if (adView2.getAdType() == 1) {
							adChoice.setVisibility(View.VISIBLE);
						} else {
							adChoice.setVisibility(View.GONE);
						}
					}
					if (adClose != null) {
						adClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDetailAd();
							}
						});
					}
				}
				itemView = adFrame;
				// The tag is what getItemPosition uses later to find this page once the ad is
				// removed.
				itemView.setTag(adTag);
				//设置tag之后在getItemPosition中去判断这里的View是否为ADView
			}
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Once detailAdInfo is null, the tagged page returns POSITION_NONE and is destroyed on
			// the next notifyDataSetChanged. Image pages keep PagerAdapter's default of unchanged.
			if (detailAdInfo == null &&
					adTag.equals(((View) object).getTag())) {
				// 广告已移除，让ViewPager移除该页
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * 清除原生广告页
		 */
		public void clearAdView() {
			// Dropping the cached frame means a later ad would need a new frame. The notify call
			// lets getItemPosition remove the old page.
			adFrame = null;
			notifyDataSetChanged();
		}

		/**
		 * 广告切换展示时上报
		 */
		public void showAdView() {
			// The frame's first child is the NetThemeDetailAdView added in instantiateItem.
			if (!adShown && adFrame != null) {
				AdBaseView adView = (AdBaseView) adFrame.getChildAt(0);
				if (adView != null) {
					adView.reportAdShow();
					adShown = true;
				}
			}
		}
	}

	/**
	 * 设置主题详情页面与左右边框的间距
	 *
	 * @param margin 左右间距
	 */
	private void setPagerMargin(int margin) {
		// The pager's LayoutParams must be margin params; setLayoutParams is called again so the
		// new margins take effect.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		viewPager.setLayoutParams(layoutParams);
	}

	/**
	 * The shop callbacks may arrive off the main thread, so each one wraps its view work in a
	 * Runnable stored in loadRunnable.
	 */
	private ThemeShopManager.ShopListener themeListener = new ThemeShopManager.ShopListener() {

		@Override
		public void onThemesLoaded(List<ThemeInfo2> themeList) {

		}

		@Override
		public void onBannersLoaded(List<ThemeInfo3> themes, List<ThemeInfo3> banners) {
			// The first theme of the list becomes the page's theme. The control goes to status 1
			// and the ad chain starts the same way it does in onCreate.
			loadRunnable = new Runnable() {
				@Override
				public void run() {
					loadRunnable = null;
					currentTheme = themes.get(0);
					themeNameView.setText(currentTheme.title);
					processLayout.setVisibility(View.GONE);
					if (useCircleStyle) {
						circleDownloadButton.setVisibility(View.VISIBLE);
						circleDownloadButton.setStatus(1);
					} else {
						updateStartText();
						downloadProgressBar.setVisibility(View.VISIBLE);
						downloadProgressBar.setStatus(1);
					}
					pagerAdapter.notifyDataSetChanged();
					loadBottomAd();
				}
			};
			DarlingAlarmApp.postToMainThread(loadRunnable);
		}

		@Override
		public void onRequestFailed() {
			// The error view works as a retry button that hides itself and calls loadMapTheme
			// again.
			loadRunnable = new Runnable() {
				@Override
				public void run() {
					loadRunnable = null;
					//网络请求失败
					networkErrorView.setVisibility(View.VISIBLE);
					processLayout.setVisibility(View.GONE);
					networkErrorView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							networkErrorView.setVisibility(View.GONE);
							loadMapTheme();
						}
					});
				}
			};
			// When already on the main looper, the task runs inline instead of being posted.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				DarlingAlarmApp.postToMainThread(loadRunnable);
			} else {
				loadRunnable.run();
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Takes the same decision as the toolbar back button, without its 150 ms delay.
		if (applyCompleteView.getVisibility() == View.VISIBLE) {
			exitPage(true);
		} else {
			exitPage(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown cancels the shop request, dismisses both dialogs, stops the applying animation,
		// cancels pending posted tasks and unregisters from EventBus.
		super.onDestroy();
		ThemeShopManager.getInstance().cancelRequest(requestTag);
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		if (loadRunnable != null) {
			DarlingAlarmApp.cancelMainThreadTask(loadRunnable);
		}
		EventBus.getDefault().unregister(this);
		if (applyProgressDialog != null && applyProgressDialog.isShowing()) {
			applyProgressDialog.dismiss();
		}
		stopApplyingAnimation();
		if (adWaitRunnable != null) {
			DarlingAlarmApp.cancelMainThreadTask(adWaitRunnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preload for 4028 is requested again on every resume.
		AdManager2.getInstance().loadNext(4028, false);
		// Only net themes with a download path and a positive type are checked, so local themes
		// keep the status set in handleIntent.
		if (isNetTheme && currentTheme != null && currentTheme.path != null && currentTheme.type > 0) {
			int themeId = currentTheme.type;
			if (DownloadServiceClient.isTaskExist(themeId)) {
				UtilsDownloadBean bean = DownloadServiceClient.getTask(themeId);
				if (bean != null) {
					if (useCircleStyle) {
						circleDownloadButton.setStatus(2);
						circleDownloadButton.setImageResource(R.drawable.ic_theme_pause);
						circleDownloadButton.setProgress(bean.getProgress());
					} else {
						downloadProgressBar.setProgress(bean.getProgress());
					}
				}
				// 线程未注册回调时需要注册
				if (!downloadRequested) {
					// Attaching a callback once per activity keeps a single callback even when
					// onResume runs many times.
					DownloadServiceClient.registerCallback(themeId,
							new ThemeDownloadCallback(themeId, currentTheme.description, fromPage));
					downloadRequested = true;
				}
				// 任务处于该状态时重新开始下载
				if (bean != null && bean.getDownloadState() == 7) {
					// A task in state 7 is submitted again with the same bean.
					DownloadServiceClient.download(bean,
							DarlingAlarmApp.getInstance().getApplicationContext());
				}
			} else if (ThemeManager.getInstance().containsTheme(currentTheme)) {
				// With no task, a theme that ThemeManager already holds is shown as complete.
				if (useCircleStyle) {
					circleDownloadButton.setProgress(100);
					circleDownloadButton.setStatus(3);
				} else {
					downloadProgressBar.setStatus(3);
				}
			}
		}
		// Set after the restore, so download events are handled only once the control shows the
		// current state.
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * 显示应用成功
	 */
	private void showApplySuccess() {
		// While an interstitial is blocking, nothing changes; onAdmobInterstatialShowed or the end
		// of the apply wait calls this again.
		if (!isAdBlockingFinish) {
			finishShown = true;
			StatisticsReporter.getInstance(AlarmThemeDetailActivity.this).uploadEvent(
					"f000_pr_theme_fin_sh", "", currentTheme.description);
			themeSetLayout.setVisibility(View.GONE);
			AnimationUtils2.fadeAlpha(applyCompleteView, 0f, 1f, 200);
			if (deleteButton.getVisibility() != View.GONE) {
				deleteButton.setVisibility(View.GONE);
			}
			adContainer.setVisibility(View.GONE);
			if (useCircleStyle) {
				circleDownloadButton.setVisibility(View.GONE);
				circleDownloadButton.setClickable(false);
			} else {
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBar.setClickable(false);
			}
			applyCompleteView.setVisibleToToolBar(false);
			// The root view's background is set to color 0, which is fully transparent.
			if (applyCompleteView.getRootView() != null) {
				applyCompleteView.getRootView().setBackgroundColor(0);
			}
			applyCompleteView.showTheme(currentTheme);
		}
	}

	/**
	 * 移除网络主题原生广告
	 */
	private void dismissDetailAd() {
		// Returns early when no ad exists, so repeated clicks or close taps do not notify the
		// adapter again.
		if (detailAdInfo != null) {
			detailAdInfo = null;
			((ThemePagerAdapter) pagerAdapter).clearAdView();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdClick(AdClickEvent event) {
		// This tracks clicks on the pager ad (module 29); banner clicks (module 36) are handled in
		// onAdClicked.
		if (event.getModuleId() == 29) {
			if (detailAdInfo != null) {
				AdClickTracker.track(detailAdInfo);
			}
			dismissDetailAd();
		}
	}

	/**
	 * 退出主题详情页
	 *
	 * @param backToMain true为退回到主界面，false为退回到主题管理
	 */
	private void exitPage(boolean backToMain) {
		// Returning to the main screen opens its shop tab. Otherwise the shop manager is
		// relaunched only when the page came from DOWNLOAD_COMPLETE_PAGE.
		if (backToMain) {
			startActivity(AlarmMainActivity.createDefaultIntent(this, "shop"));
		} else {
			if (DOWNLOAD_COMPLETE_PAGE.equals(fromPage)) {
				AlarmShopManagerActivity.launch(this, DOWNLOAD_COMPLETE_PAGE);
			}
		}
		finish();
	}

	private void startDownload(ThemeInfo3 theme) {
		// The theme's type is the task id, and it also names the file. For example, type 123 saves
		// to DOWNLOAD_DIR + "123.go".
		int taskId = theme.type;
		UtilsDownloadBean task =
				new UtilsDownloadBean(theme.path,
						ThemeConstants.DOWNLOAD_DIR + theme.type + ".go", new ThemeDownloadCallback(taskId,
						theme.description, fromPage));
		LogUtils2.logDebug("theme_shop", "start download theme: " + theme.path);
		task.taskId = taskId;
		downloadRequested = true;
		// downloadRequested was set above, so onResume will not attach a second callback. A task
		// already present is not submitted again.
		if (!DownloadServiceClient.isTaskExist(task.taskId)) {
			DownloadServiceClient.download(task,
					DarlingAlarmApp.getInstance().getApplicationContext());
		}
	}

	/**
	 * 删除主题
	 *
	 * @param packageName 主题packagename
	 */
	private void deleteTheme(final String packageName) {
		// When the deleted theme is the current one and other themes exist, the first theme in the
		// list is set before removal.
		if (packageName.equals(ThemeManager.getInstance().currentTheme)
				&& ThemeManager.getInstance().getThemeList().size() > 1) {
			ThemeManager.getInstance().setTheme(AlarmThemeDetailActivity.this,
					ThemeManager.getInstance().getThemeList().get(0).description);
		}
		// A theme installed as an app is removed through the system uninstall screen. Other themes
		// need confirmation before their files are deleted.
		if (UrlOpener.isAppInstalled(AlarmThemeDetailActivity.this, packageName)) {
			Intent intent = new Intent();
			Uri packageURI = Uri.parse("package:" + packageName);
			intent.setAction(Intent.ACTION_DELETE);
			intent.setData(packageURI);
			startActivity(intent);
			exitPage(false);
		} else {
			// On confirm, the files are deleted, the theme is dropped from ThemeManager, a removal
			// broadcast carries the package, and the page exits.
			deleteDialog = createDeleteDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String themePackage = currentTheme.description;
					ThemeConstants.deleteThemeFiles(themePackage);
					deleteButton.setVisibility(View.GONE);
					// 删除该主题之后刷新用户主题
					ThemeManager.getInstance().removeTheme(getApplicationContext(), themePackage);
					Intent intent = new Intent("com.evrotia.darlingclock.theme.ref_theme_data_remove.action");
					intent.putExtra("current_package", themePackage);
					AlarmThemeDetailActivity.this.sendBroadcast(intent);
					dialog.dismiss();
					exitPage(false);
				}
			});
			deleteDialog.show();
		}
	}

	/**
	 * 获取删除主题dialog
	 *
	 * @param context  上下文
	 * @param listener 确认删除的回调
	 * @return Dialog
	 */
	public Dialog createDeleteDialog(Context context, DialogInterface.OnClickListener listener) {
		// Cancel only dismisses the dialog; the caller's listener runs only for the confirm
		// button.
		WarningDialog.Builder builder = new WarningDialog.Builder(context);
		builder.setContent(context.getResources().getString(R.string.sure_to_delete));
		builder.setTitle(context.getString(R.string.dialog_delete_title));
		builder.setOkButton(context.getString(R.string.dialog_delete_sure), listener);
		builder.setCancelButton(context.getString(R.string.dialog_delete_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 16 reports c000_wallp_apply only when the wallpaper held by
		// ShopApplyCompleteView is now the current one.
		if (requestCode == 16) {
			if (ShopApplyCompleteView.wallpaperInfo != null) {
				// 上传统计
				if (LiveWallpaperFragment.isCurrentWallpaper(this, ShopApplyCompleteView.wallpaperInfo)) {
					StatisticsReporter.getInstance(this).uploadEventWithExtra(
							"c000_wallp_apply",
							"",
							"",
							"",
							ShopApplyCompleteView.wallpaperInfo.serviceInfo.name);
				}
			}
		}
	}

	/**
	 * 接收下载消息回调
	 *
	 */
	private static class ThemeDownloadCallback implements IUtilsDownloadCallback {
		/**
		 * As a static nested class it holds no reference to the activity. It reaches the page only
		 * through EventBus posts keyed by themeId.
		 */
		private long themeId;
		private String themePackage;
		private String statsFromPage;

		public ThemeDownloadCallback(long downloadId,
									 String packageName, String fromPage) {
			themeId = downloadId;
			themePackage = packageName;
			statsFromPage = fromPage;
		}

		@Override
		public void onDownloadStart(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载开始");
			DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
				@Override
				public void run() {
					// do nothing
				}
			});
		}

		@Override
		public void onDownloadCanceled(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载取消");
			// Cancelling deletes four files named by the bean, including the partial download at
			// its path.
			String url = task.getPathBak();
			String filename = task.getPathCfg();
			String path = task.path;
			String temp = task.getPathTotle();
			FileUtils.deleteFile(url);
			FileUtils.deleteFile(filename);
			FileUtils.deleteFile(path);
			FileUtils.deleteFile(temp);
		}

		@Override
		public void onStateChanged(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载等待");
		}

		@Override
		public void onProgress(UtilsDownloadBean task) throws RemoteException {
			// Progress is forwarded as a type-3 event with the task's own percentage.
			int progress = task.getProgress();
			DownloadEvent event = new DownloadEvent(themeId, 3);
			event.setProgress(progress);
			EventBus.getDefault().post(event);
			LogUtils2.logInfo("UtilsDownloadService", "下载更新=" + task.getProgress());
		}


		@Override
		public void onDownloadComplete(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载完成 === " + task.path);
			// The theme is loaded into ThemeManager before the type-5 event is posted; completion
			// is then reported with the from-page captured when the callback was built.
			ThemeManager.getInstance().loadTheme(DarlingAlarmApp.getInstance()
							.getApplicationContext(),
					themePackage, true);
			DownloadEvent event = new DownloadEvent(themeId, 5);
			event.setProgress(100);
			EventBus.getDefault().post(event);
			StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()
					.getApplicationContext()).uploadEventWithExtra(
					"c000_fin_zip", "",
					statsFromPage, "", themePackage);
			//统计主题下载完成
			AppsFlyerIntegrator.trackEventDaily("theme_finish");
		}

		@Override
		public void onDownloadFailed(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载失败 onFail()");
		}

		@Override
		public void onError(UtilsDownloadBean task, int errorCode, UtilsErrorDispatchResult dispatchResult)
				throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载失败 onException: " + errorCode);
			// Error 8 also deletes the task, so the next tap starts a fresh download. Error 1
			// keeps the task. Other codes are only logged.
			if (errorCode == 8) {
				DownloadServiceClient.deleteTask(themeId);
				DownloadEvent event = new DownloadEvent(themeId, 4);
				event.setErrorCode(8);
				EventBus.getDefault().post(event);
			} else if (errorCode == 1) {
				DownloadEvent event = new DownloadEvent(themeId, 4);
				event.setErrorCode(1);
				EventBus.getDefault().post(event);
			}
		}

		@Override
		public void onDeleted(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载重置");
		}

		@Override
		public void onDownloadPaused(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载停止");

		}

		@Override
		public void onRemoved(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "下载销毁");

		}

		@Override
		public void onInstalled(UtilsDownloadBean task) throws RemoteException {
			LogUtils2.logInfo("UtilsDownloadService", "连接成功");
		}

		@Override
		public long getSessionId() throws RemoteException {
			// The session id is the theme id given at construction.
			return themeId;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	/**
	 * 启动应用中的ProgressBar动画
	 *
	 */
	private void startApplyingAnimation() {
		// The animator steps through 0 to 4 over 1500 ms and repeats until cancelled, adding 0 to
		// 3 dots to the applying text on the bar's end text.
		final String applyingText = getString(R.string.applying);
		loadingAnimator = ValueAnimator.ofInt(0, 1, 2, 3, 4);
		loadingAnimator.setDuration(1500);
		loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Values 3 and 4 both fall to the default case, so three dots stay for the last
				// two steps of each cycle.
				int index = (int) animation.getAnimatedValue();
				String currentText;
				switch (index) {
					case 0:
						currentText = applyingText;
						break;
					case 1:
						currentText = applyingText + ".";
						break;
					case 2:
						currentText = applyingText + "..";
						break;
					default:
						currentText = applyingText + "...";
						break;
				}
				downloadProgressBar.setEndText(currentText);
			}
		});
		loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
		loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
		loadingAnimator.start();
	}

	/**
	 * 停止应用中的ProgressBar动画
	 *
	 */
	private void stopApplyingAnimation() {
		// Does nothing when no animator is running, so both onDestroy and the apply wait can call
		// it.
		if (loadingAnimator != null) {
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
	}

}
