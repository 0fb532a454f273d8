/*
 * Hosts a store screen with three tabs in a fragment tab host, and with several ad surfaces
 * layered over it. A separate row of custom tab buttons, each tagged with its index, switches the
 * host tab, recolors the buttons, sets the title and reports a statistic. On creation it fills an
 * inline entrance ad from a cached item and registers with EventBus. It also requests module ads,
 * whose load and click events show or dismiss a full ad layer inflated from a ViewStub with
 * scale-fade animations. A request-256 result can reuse that layer for a second ad, and finish()
 * may start an exit ad activity. A static instance, set while started, lets other code close the
 * store.
 */
package com.evrotia.darlingclock.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppCleaner;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ad.AbTestConfig;
import com.evrotia.darlingclock.Manager.ad.AdModuleIdHelper;
import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.Manager.click.AdClickTracker;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.View.BaseFragmentTabHost;
import com.evrotia.darlingclock.View.RippleFrameLayout;
import com.evrotia.darlingclock.View.ad.EnterOrExitThemeShopAdView;
import com.evrotia.darlingclock.activity.fragment.RingtoneListFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2;
import com.evrotia.darlingclock.activity.fragment.ThemePagerFragment;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.ad.AdObjectHelper;
import com.evrotia.darlingclock.bean.NativeAdBean;
import com.evrotia.darlingclock.event.ad.AdClickEvent;
import com.evrotia.darlingclock.event.ad.AdLoadEvent;
import com.evrotia.darlingclock.event.ad.FbDilutionAdLoadEvent;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.statistics.appsflyer.AppsFlyerIntegrator;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnTabChangeListener only to satisfy setOnTabChangedListener; all tab reactions happen
 * in tabClickListener, which fires from the custom buttons.
 */
public class AlarmShopManagerActivity extends FragmentActivity implements TabHost.OnTabChangeListener{

    private View softNavigationMask = null;
    private View toolBarLayout = null;
    private ImageView backButton = null;
    private View iconAnimateView = null;
    private ValueAnimator tabAnimator = null;
    /**
     * Never read or written in the shown code; tab state is tracked through tabHost and the button
     * colors.
     */
    private boolean tabsLoaded = false;
    private BaseFragmentTabHost tabHost = null;
    private LinearLayout fakeTabButtonLayout = null;
    private TextView titleView = null;
    private RelativeLayout entranceAdLayout;
    /**
     * Not read or written in the shown code; whether the shop ad layer is visible is derived from
     * adContainerView instead.
     */
    private boolean shopAdShown = false;

    /**
     * The ViewStub is inflated at most once in showShopAd, because a ViewStub cannot be inflated
     * twice; after that, adContainerView holds the result.
     */
    private ViewStub adStub;
    private View adContainerView;
    private EnterOrExitThemeShopAdView shopAdView;
    private View adCloseView;
    /**
     * True from the start of either animation until its end callback; onBackPressed ignores back
     * presses while it is set, so an animation is not restarted mid-way.
     */
    private boolean adAnimating;


    /**
     * Tab titles in tab order; each title is the tab's id and so its fragment tag, which
     * onBackPressed and the mine-fragment helpers use with findFragmentByTag. Index i here must
     * match index i in tabIcons and the addTab order in onCreate.
     */
    private List<String> tabTitles = Arrays.asList(
            DarlingAlarmApp.getInstance().getResources().getString(R.string.store),
            DarlingAlarmApp.getInstance().getResources().getString(R.string.net_ringtone_title),
            DarlingAlarmApp.getInstance().getResources().getString(R.string.ringtone_mine)
    );
    /**
     * Icon resources in the same order as tabTitles; tabClickListener picks its branch by
     * comparing these resource ids, not by index.
     */
    private List<Integer> tabIcons = Arrays.asList(
            R.drawable.ic_themestore_themes,
            R.drawable.ic_themestore_ringtons,
            R.drawable.ic_themestore_mine
    );

    private BroadcastReceiver themeDataReceiver = null;

    /**
     * Set in onCreate and onStart and cleared in onStop, onBackPressed and closeShop, so
     * finishIfRunning only acts while the activity is started and has not begun closing.
     */
    private static AlarmShopManagerActivity instance = null;

    /**
     * Does nothing when no instance is registered; otherwise it clears the reference and finishes,
     * which also runs the exit-ad check in finish().
     */
    public static void finishIfRunning() {
        if (instance != null) {
            instance.closeShop();
        }
    }

    /**
     * 通过启动页打开主题商店，entranceString 用于统计入口来源
     *
     * @param context
     * @param entranceString
     */
    public static void launch(Context context, String entranceString) {
        // Starts AlarmStartActivity rather than this class, tagging the intent with this class
        // name under "intent_from"; the "entrance" key is the one trackEntrance reads back from
        // this activity's intent.
        Intent intent = new Intent(context, AlarmStartActivity.class);
        AppCleaner.putStringExtra(intent, "intent_from", AlarmShopManagerActivity.class.getName());

        intent.putExtra("entrance", entranceString);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_layout);
        // Sets the tracker source to "21" before starting a session; getTodayVisitCount in
        // onActivityResult reads from the same tracker.
        EventTracker.getInstance().setSource("21");
        EventTracker.getInstance().startSession();

        ScreenUtils.applyImmersive(this.getWindow());

        toolBarLayout = findViewById(R.id.theme_tool_bar_layout);
        // Under the immersive window, the toolbar would sit beneath the status bar. Top padding
        // plus an equal height increase keep its content area the same size while pushing it below
        // the status bar.
        toolBarLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        toolBarLayout.getLayoutParams().height += ScreenUtils.getStatusBarHeight();

        softNavigationMask = findViewById(R.id.soft_navigation_mask);
        iconAnimateView = findViewById(R.id.icon_animate);
        titleView = (TextView) findViewById(R.id.activity_title);
        fakeTabButtonLayout = (LinearLayout) findViewById(R.id.fake_tab_button_layout);
        adStub = (ViewStub) findViewById(R.id.enter_theme_shop_ad_stub);

        tabHost = (BaseFragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments go into R.id.realtabcontent; the tab host's own indicators are views from
        // createTabView, separate from the clickable buttons that addTabButtons builds.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tabTitles.get(0)).setIndicator(createTabView(0));
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(tabTitles.get(1)).setIndicator(createTabView(1));
        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec(tabTitles.get(2)).setIndicator(createTabView(2));

        // The tabs must exist before addTabButtons runs, because clicking the first fake button
        // calls tabHost.setCurrentTab(0).
        tabHost.addTab(tabSpec1, ThemeListFragment2.class, null);
        tabHost.addTab(tabSpec2, RingtoneListFragment.class, null);
        tabHost.addTab(tabSpec3, ThemePagerFragment.class, null);

        // Builds the visible button row and clicks index 0, so the first tab's title, shadow
        // state, statistic and colors are applied on start.
        addTabButtons();

        if (null != softNavigationMask) {
            // Sizes the mask to the navigation bar height so content is not drawn under the soft
            // keys; the null check covers layouts without this view.
            softNavigationMask.getLayoutParams().height = ScreenUtils.getNavigationBarHeight(this);
        }
        backButton = (ImageView) findViewById(R.id.theme_manager_back);

        // Tints the back arrow once with the decorate color; tintDrawable is given a fresh
        // drawable from resources each time.
        Drawable drawable = AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_activity_back) ,
                ColorStateList.valueOf(getResources().getColor(R.color.new_decorate_color)));
        backButton.setImageDrawable(drawable);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action runs 150 ms later on the main thread through onBackPressed, so a
                // visible shop ad is dismissed first instead of the store closing.
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlarmShopManagerActivity.this.onBackPressed();
                    }
                }, 150);
            }
        });

        //广告
        entranceAdLayout = (RelativeLayout) findViewById(R.id.theme_entrance_ad);
        // Setting any click listener makes the layout clickable, so taps on it are consumed here
        // instead of reaching views underneath.
        entranceAdLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        // Registered before showEntranceAd so the static reference exists during the rest of
        // onCreate.
        instance = this;
        if(showEntranceAd()){
            entranceAdLayout.setVisibility(View.VISIBLE);
        }else{
            entranceAdLayout.setVisibility(View.GONE);
        }

        //注册广告加载和点击事件
        EventBus.getDefault().register(this);

        //开启主题商店默认广告的加载
        if(AbTestConfig.getInstance().isEnterShopAdEnabled()){
            LogUtils2.info("ABConfig", "虚拟模块ID：" + AbTestConfig.getInstance().getEnterShopModuleId() + "，开始加载进入主题商店广告");
            // Module 30 is loaded and shown as soon as onAdLoadFinish receives its event. Module
            // 31 below is only preloaded, and finish() later checks hasCachedAd(31).
            AdModuleManager.getInstance().loadAd(this, 30);
        }

        if(AbTestConfig.getInstance().isExitShopAdEnabled()) {
            LogUtils2.info("ABConfig", "虚拟模块ID：5138,开始预加载退出主题商店广告");
            AdModuleManager.getInstance().preloadAd(this, 31);
        }

        // Reports the entrance source once per creation, and the daily AppsFlyer event tracks
        // entry to the store.
        trackEntrance();
        AppsFlyerIntegrator.trackEventDaily("theme_enter");
    }

    /**
     * 统计主题商店的入口来源
     */
    private void trackEntrance() {
        // Nothing is reported when the intent has no "entrance" extra, e.g. when the activity is
        // opened without going through launch.
        if (getIntent() != null) {
            String entrance = getIntent().getStringExtra("entrance");
            if (entrance != null) {
                LogUtils2.debug("entrance_value", entrance);
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()
                        .getApplicationContext()).uploadEvent("f000_theme_impre", "", entrance);
            }
        }
    }

    private void addTabButtons() {
        // Calls createTabView again, so these buttons are separate view instances from the tab
        // host indicators built in onCreate.
        for (int i = 0; i < tabTitles.size(); i++) {
            View tabButton = createTabView(i);
            fakeTabButtonLayout.addView(tabButton);
            ((LinearLayout.LayoutParams) tabButton.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) tabButton.getLayoutParams()).height = DrawUtils.dip2px(56);
            // performClick on the first button runs tabClickListener with tag 0 so the initial
            // selection goes through the same path as a user tap.
            if (i == 0) {
                tabButton.performClick();
            }
        }
    }

    /**
     * 根据缓存的广告判断是否需要展示入口广告，并填充广告视图
     *
     * @return 是否需要展示
     */
    private boolean showEntranceAd() {

        // Reads cached item 3284; with no cached item the entrance layout stays hidden.
        AdCacheItem entrance_no_deal_theme_store_cache_item = AdManager2.getInstance().getAd(3284);
        if(entrance_no_deal_theme_store_cache_item == null){
            return false;
        }

        // A non-SDK ad needs both an icon and a banner URL; if either is empty the item is dropped
        // from the cache. Facebook, AdMob and MoPub items pass even with empty URLs because their
        // SDK objects supply content.
        if((TextUtils.isEmpty(entrance_no_deal_theme_store_cache_item.getIconUrl()) || TextUtils.isEmpty(entrance_no_deal_theme_store_cache_item.getBannerUrl())) && !(entrance_no_deal_theme_store_cache_item.isFaceBookAd() || entrance_no_deal_theme_store_cache_item.isAdMobAd() || entrance_no_deal_theme_store_cache_item.isMoPubAd())){
            AdManager2.getInstance().clearAd(3284);
            return false;
        }

        // An incomplete item is kept in the cache, unlike the case above, so it can still be shown
        // on a later creation once its pictures are done.
        if(!entrance_no_deal_theme_store_cache_item.isPicComplete()){
            return false;
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        final AdCacheItem cacheItem = entrance_no_deal_theme_store_cache_item;
        // Clearing before the views are built means this cached item is displayed at most once,
        // even if building the views fails later.
        AdManager2.getInstance().clearAd(3284);

        AdModuleInfoBean adInfoBean = cacheItem.getAdModuleInfo();

        // The SDK object decides the branch below; a plain item whose object matches none of the
        // four types gets no view added, but is still counted as shown.
        final Object o = cacheItem.getSdkAdObject(adInfoBean);

        final View adView = inflater.inflate(R.layout.alarm_ad_layout_theme, null);

        ImageView bannerImageView = (ImageView) adView.findViewById(R.id.ad_content_banner);
        ImageView iconImageView = (ImageView) adView.findViewById(R.id.ad_icon);

        final ImageView choicesImageView = (ImageView) adView.findViewById(R.id.ad_choice);

        TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
        TextView contentView = (TextView) adView.findViewById(R.id.ad_detail);
        final ImageView actionView = (ImageView) adView.findViewById(R.id.ad_rank);
        View adDownload = adView.findViewById(R.id.ad_click);
        // Both the download area and the content area record the click, forward it to actionView
        // so the SDK-registered view handles it, then hide the entrance ad.
        adDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheItem.recordClick(cacheItem.getAdPosition(), AlarmShopManagerActivity.this);
                actionView.performClick();
                entranceAdLayout.setVisibility(View.GONE);
            }
        });
        View adContent = adView.findViewById(R.id.ad_content);
        adContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheItem.recordClick(cacheItem.getAdPosition(), AlarmShopManagerActivity.this);
                actionView.performClick();
                entranceAdLayout.setVisibility(View.GONE);
            }
        });

        // Closing only hides the layout; the item was already cleared from the cache, so it is not
        // shown again.
        View adClose = adView.findViewById(R.id.ad_close);
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entranceAdLayout.setVisibility(View.GONE);
            }
        });

        // For a Facebook ad, the title and body come from the ad. Interaction is registered on
        // actionView, which the click handlers above trigger, and the AdChoices icon opens its
        // link and reports a click with id 3284.
        if (o instanceof NativeAd) {
            // The object is fetched again through AdObjectHelper rather than cast from o, so this
            // branch assumes both refer to the same ad.
            final NativeAd ad = (NativeAd) AdObjectHelper.getAdObject(adInfoBean);
            titleView.setText(ad.getAdTitle());
            contentView.setText(ad.getAdBody());
            ad.registerViewForInteraction(actionView);
            choicesImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ad.getAdChoicesIcon().getUrl(), choicesImageView);
            choicesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.openUrl(DarlingAlarmApp.getInstance(), ad.getAdChoicesLinkUrl());
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra("c000_adchice", "", "", "", String.valueOf(3284));
                }
            });
            entranceAdLayout.addView(adView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (o instanceof com.google.android.gms.ads.formats.NativeContentAd) {
            // AdMob content ads need their assets inside a NativeContentAdView, so the inflated
            // template is wrapped in one. Every asset role is mapped to actionView so a tap on it
            // counts as an ad click.
            NativeContentAdView googleAdView = new NativeContentAdView(this);
            googleAdView.addView(adView,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final com.google.android.gms.ads.formats.NativeContentAd ad = (com.google.android.gms.ads.formats.NativeContentAd) o;
            googleAdView.setNativeAd(ad);
            titleView.setText(ad.getHeadline());
            contentView.setText(ad.getBody());
            googleAdView.setImageView(actionView);
            googleAdView.setAdvertiserView(actionView);
            googleAdView.setBodyView(actionView);
            googleAdView.setHeadlineView(actionView);
            googleAdView.setLogoView(actionView);
            entranceAdLayout.addView(googleAdView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (o instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
            // Same wrapping for AdMob app-install ads, using NativeAppInstallAdView and its icon
            // role instead of logo and advertiser.
            NativeAppInstallAdView googleInstallAdView = new NativeAppInstallAdView(this);
            googleInstallAdView.addView(adView,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            final NativeAppInstallAd ad = (NativeAppInstallAd) o;
            googleInstallAdView.setNativeAd(ad);
            titleView.setText(ad.getHeadline());
            contentView.setText(ad.getBody());
            googleInstallAdView.setImageView(actionView);
            googleInstallAdView.setBodyView(actionView);
            googleInstallAdView.setHeadlineView(actionView);
            googleInstallAdView.setIconView(actionView);
            entranceAdLayout.addView(googleInstallAdView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (o instanceof com.mopub.nativeads.NativeAd) {
            final com.mopub.nativeads.NativeAd ad = (com.mopub.nativeads.NativeAd) o;
            // MoPub builds its own view instead of the inflated template. Its click callback
            // records the click and hides the layout, because the template's click listeners are
            // not part of this view.
            View view = ad.createAdView(this, null);

            ad.renderAdView(view);
            ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    LogUtils2.debug("Ad_SDK", "MoPubNativeAd onImpression");
                }

                @Override
                public void onClick(View view) {
                    LogUtils2.verbose("AlarmShopManagerActivity", "onClick");
                    cacheItem.recordClick(cacheItem.getAdPosition(), AlarmShopManagerActivity.this);
                    entranceAdLayout.setVisibility(View.GONE);
                }
            });

            // prepare registers impression and click tracking on the rendered view before it is
            // added to the layout.
            ad.prepare(view);
            entranceAdLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
            // Cached bitmaps, when present, replace the images in the inflated template after the
            // SDK branch; recordShow logs the impression at the item's own position.
            if (cacheItem.getIconBitmap() != null) {
                iconImageView.setImageBitmap(cacheItem.getIconBitmap());
            }
            if (cacheItem.getBannerBitmap() != null) {
                bannerImageView.setImageBitmap(cacheItem.getBannerBitmap());
            }

            cacheItem.recordShow(cacheItem.getAdPosition(), AlarmShopManagerActivity.this);
            return true;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFinish(AdLoadEvent adLoadEvent) {
        // Only module 30 is handled here. It is shown with the A/B module id from config, and a
        // null info bean means nothing is shown.
        if (30 == adLoadEvent.getModuleId()) { //进入主题商店广告加载完成
            AdModuleInfoBean moduleInfoBean = adLoadEvent.getAdModuleInfoBean();
            if (moduleInfoBean != null) {
                showShopAd(moduleInfoBean, null, 30, AbTestConfig.getInstance().getEnterShopModuleId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbDilutionAdLoadFinish(FbDilutionAdLoadEvent event) {
        // Dilution ads are attached only when the shop ad view already exists; if they arrive
        // before showShopAd has run, this event is ignored.
        if (30 == event.getModuleId()) {
            LogUtils2.debug(AdModuleIdHelper.getModuleId(event.getModuleId()) + "", "进入主题商店fb稀释广告：加载成功了！！！");
            if (shopAdView != null) {
                shopAdView.setFbDilutionAds(event.getAds());
            }
        }
    }

    /**
     * Shared by the entry ad (30) and the preview-exit ad (33). adModuleId is bound to the view
     * and abModuleId drives the country check and recordAdShown.
     */
    private void showShopAd(AdModuleInfoBean moduleInfoBean, NativeAdBean nativeAdBean, int adModuleId, int abModuleId){
        if (adContainerView == null) {
            adContainerView = adStub.inflate();
        }
        // The first call looks the view up inside the stub's layout; later calls reset it to 312
        // dp wide and wrap-content high, undoing any size change from a previous ad.
        if (shopAdView == null) {
            shopAdView = (EnterOrExitThemeShopAdView) adContainerView.findViewById(R.id.ad_enter_theme_shop);
        }else {
            ViewGroup.LayoutParams layoutParams = shopAdView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(312);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                shopAdView.setLayoutParams(layoutParams);
            }
        }

        // Old children are removed so bindAd starts from an empty view when the layer is reused.
        if (shopAdView.getChildCount() > 0) {
            shopAdView.removeAllViews();
        }
        shopAdView.bindAd(moduleInfoBean, adModuleId);

        if (nativeAdBean != null) {
            //存在fb稀释广告，设置稀释广告内容
            shopAdView.setFbDilutionAds(nativeAdBean.getNativeAds());
        }

        boolean fbDilutionAdExist = shopAdView.hasFbDilutionAds();//是否有fb稀释广告

        // With dilution ads, the container is hidden and the ad view shows them itself, with no
        // entrance animation and no close handler. Without them, a close control is wired and the
        // layer animates in.
        if (fbDilutionAdExist) {
            adContainerView.setVisibility(View.GONE);
            shopAdView.showFbDilutionAds();
        } else {
            //没有fb稀释广告，广告展示入场动画
            if (!AppSettings.getInstance(DarlingAlarmApp.getInstance()).isBulkUserCountryMatch(abModuleId)) {
                adCloseView = adContainerView.findViewById(R.id.ic_enter_or_exit_close);
                adCloseView.setVisibility(View.VISIBLE);
            } else {
                adCloseView = shopAdView.findViewById(R.id.ad_close);
            }
            if (adCloseView != null) {
                adCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateShopAdOut();
                    }
                });
            }
            animateShopAdIn();
        }

        // Recorded for every call, on both the dilution and the animated path.
        AbTestConfig.getInstance().recordAdShown(abModuleId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClicked(AdClickEvent event) {
        //关闭广告，展示真正主题商店
        int adModuleId = event.getModuleId();//当前点击的是哪个广告
        //将主题商店和退出预览页面的广告都收在这里
        if (adModuleId == 30 || adModuleId == 33) {
            AdModuleInfoBean adModuleInfoBean = shopAdView.getAdModuleInfoBean();
            if (!shopAdView.hasFbDilutionAds()) {//没有fb稀释广告，代表广告使用的是普通广告，需要打普通点击统计点
                if (null != adModuleInfoBean) {
                    AdClickTracker.track(adModuleInfoBean);
                }
                animateShopAdOut();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256) {
            // Stays true when no result data comes back, so a missing result still allows the ad.
            boolean canShowAd = true;

            if (data == null) {
                LogUtils2.info("ExitThemeDetailAd", "未点击下载，需要展示广告");
            } else {
                Bundle extras = data.getExtras();
                boolean isDownloadButtonClicked = extras.getBoolean("is_download_button_clicked");
                boolean isProgressDialogUp = extras.getBoolean("is_progress_dialog_showing");
                // The ad is blocked only when both flags are true: download clicked and progress
                // dialog showing gives false; either one false gives true. extras is read without
                // a null check, so data must carry extras.
                canShowAd = !isDownloadButtonClicked || !isProgressDialogUp;
                LogUtils2.info("ExitThemeDetailAd", "是否点击了下载：" + isDownloadButtonClicked +
                        " 是否展示了进度条广告：" + isProgressDialogUp + " 是否可以展示退出预览页广告：" + canShowAd);
            }

            int visitTime = EventTracker.getInstance().getTodayVisitCount();

            // At least two visits today are required: a count of 1 blocks the ad, and 2 or more
            // allows it.
            boolean visitTimeEnough = visitTime >= 2;
            if (visitTimeEnough) {
                LogUtils2.info("ExitThemeDetailAd", "今天进入浏览页次数：" + visitTime + "，大于等于2，可以展示广告");
            } else {
                LogUtils2.info("ExitThemeDetailAd", "今天进入浏览页次数：" + visitTime + "，小于2，不可以展示广告");
            }

            boolean shouldShowAd = canShowAd && visitTimeEnough;
            // Module 33 is preloaded in onStart; without a cached ad nothing is shown.
            boolean abModuleOpen = AdModuleManager.getInstance().hasCachedAd(33);
            if (abModuleOpen) {
                LogUtils2.info("ExitThemeDetailAd", "有预加载的广告数据，可以展示");
            } else {
                LogUtils2.info("ExitThemeDetailAd", "没有预加载的广告数据，不展示");
            }

            // Example: data null, 3 visits, cached ad present, no layer visible gives true and the
            // ad is shown. If the entry ad layer is still visible, this ad is skipped rather than
            // replacing it.
            if (shouldShowAd && abModuleOpen && !isShopAdShowing()) {//没在展示进入主题商店广告
                AdModuleInfoBean info = AdModuleManager.getInstance().getAdModule(33);
                NativeAdBean nativeAdBean = AdModuleManager.getInstance().getCachedDilutionAd(33);
                // The cache is cleared before showing so the same module 33 ad is not shown on a
                // later return.
                AdModuleManager.getInstance().clearAdModule(33);//展示了，删除缓存数据
                showShopAd(info, nativeAdBean, 33, 5496);
            }
        }
    }

    private void animateShopAdIn(){
        adAnimating = true;
        // The container is made visible before the animation starts, so isShopAdShowing becomes
        // true at once.
        adContainerView.setVisibility(View.VISIBLE);

        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_fade_in);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same Animation object runs on the ad view and on the close control, so both fade in
        // together; the end callback clears adAnimating.
        shopAdView.startAnimation(inAnimation);
        if(adCloseView != null){
            adCloseView.startAnimation(inAnimation);
        }
    }

    private void animateShopAdOut(){
        adAnimating = true;
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_fade_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only when the animation ends; until then isShopAdShowing
                // stays true and further back presses are ignored because adAnimating is set.
                adContainerView.setVisibility(View.GONE);
                adAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shopAdView.startAnimation(outAnimation);
        if(adCloseView != null){
            adCloseView.startAnimation(outAnimation);
        }
    }

    private boolean isShopAdShowing() {
        // False before the stub is first inflated, and false while dilution ads are shown because
        // the container is GONE on that path.
        return adContainerView != null && adContainerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // A visible ad layer takes the back press: it animates out unless an animation is already
        // running, and the store itself stays open.
        if (isShopAdShowing()) {
            if (!adAnimating) {
                animateShopAdOut();
            }
        } else {
            instance = null;
            // The current fragment is found by its tab title tag and closes the activity through
            // finishActivity; if it is not found, the back press has no effect.
            ThemeBaseFragment fragment = (ThemeBaseFragment) getSupportFragmentManager().findFragmentByTag(tabTitles.get(tabHost.getCurrentTab()));
            if (fragment != null) {
                fragment.finishActivity();
            }
        }
    }

    /**
     * Clears the static reference before finishing so finishIfRunning cannot call it again.
     */
    private void closeShop() {
        instance = null;
        finish();
    }

    @Override
    public void finish() {
        // When a module 31 ad was cached by the preload in onCreate, the exit ad activity is
        // started just before this one finishes; every finish path goes through here.
        boolean canShowFb = AdModuleManager.getInstance().hasCachedAd(31);
        if (canShowFb) {
            ExitThemeShopAdActivity.start(this);
        }

        super.finish();
    }

    /**
     * Called from onStart and undone in onStop, so the receiver is registered only while the
     * activity is started; a new receiver object is created each time.
     */
    private void registerThemeReceiver() {
        themeDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DarlingAlarmApp.getInstance();
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrotia.darlingclock.theme.ref_theme_data_add.action");
        filter.addAction("com.evrotia.darlingclock.theme.ref_theme_data_remove.action");
        registerReceiver(themeDataReceiver, filter);
    }

    private void unregisterThemeReceiver() {
        try {
            // Any exception, such as unregistering a receiver that is not registered, is swallowed
            // so onStop cannot fail here.
            unregisterReceiver(themeDataReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    public void showTabBar() {
        if (fakeTabButtonLayout != null) {
            // Slides the button row from 56 dp below to 0, the same height set in addTabButtons;
            // hideTabBar does the reverse.
            AnimationUtils2.slideIn(fakeTabButtonLayout, DrawUtils.dip2px(56), 0);
        }
    }

    public void hideTabBar() {
        if (fakeTabButtonLayout != null) {
            AnimationUtils2.slideOut(fakeTabButtonLayout, 0, DrawUtils.dip2px(56));
        }
    }

    public void refreshMineFragment() {
        //update mine fragment
        Fragment mineFragment = getSupportFragmentManager().findFragmentByTag(DarlingAlarmApp.getInstance().getResources().getString(R.string.ringtone_mine));
        if (mineFragment != null) {
            ((ThemePagerFragment) mineFragment).showHeader();
        }
    }

    public void pauseMineFragment() {
        // Same lookup as refreshMineFragment; hides the header instead of showing it.
        Fragment mineFragment = getSupportFragmentManager().findFragmentByTag(DarlingAlarmApp.getInstance().getResources().getString(R.string.ringtone_mine));
        if (mineFragment != null) {
            ((ThemePagerFragment) mineFragment).hideHeader();
        }
    }

    public void setTitleText(String title) {
        // Lets fragments replace the title that tabClickListener sets from tabTitles; titleView is
        // only assigned in onCreate.
        titleView.setText(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again here because onStop clears it, so returning to the activity re-enables
        // finishIfRunning.
        instance = this;
        registerThemeReceiver();
        // Loads the next item for 4028 on each start, and preloads modules 29 and 33 when their
        // config switches are on; module 33 is consumed in onActivityResult.
        AdManager2.getInstance().loadNext(4028, false);
        if (AbTestConfig.getInstance().isExitShopFbAdEnabled()) {
            AdModuleManager.getInstance().preloadAd(this, 29);
        }

        if (AbTestConfig.getInstance().isExitPreviewAdEnabled()) {
            AdModuleManager.getInstance().preloadAd(this, 33);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterThemeReceiver();
        // Cleared here, so finishIfRunning does nothing while the activity is in the background.
        instance = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered only here, so ad events can still reach this activity while it
        // is stopped.
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in createTabView; any view clicked here must carry
            // such a tag or the unboxing cast fails.
            int index = (int) v.getTag();
            tabHost.setCurrentTab(index);

            // Branches on the icon resource: the third tab hides the toolbar shadow, while the
            // others show it; each branch reports its own statistic.
            if (tabIcons.get(index) == R.drawable.ic_themestore_mine) {
                //统计点击“我的”
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_pr_theme_enter", "", "");
                findViewById(R.id.toollayout_shadow).setVisibility(View.GONE);
            } else if (tabIcons.get(index) == R.drawable.ic_themestore_ringtons) {
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_ring_enter", "", "");
                findViewById(R.id.toollayout_shadow).setVisibility(View.VISIBLE);
            } else {
                //统计进入主题按钮首页
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_theme_enter", "", "");
                findViewById(R.id.toollayout_shadow).setVisibility(View.VISIBLE);
            }

            // Recoloring comes after setCurrentTab so the button colors match the tab the host now
            // shows.
            updateTabSelection(index);

            titleView.setText(tabTitles.get(index));
        }
    };

    private View createTabView(int i) {
        // Used both for the tab host indicators and for the fake buttons; each call inflates a new
        // ripple button, tagged with its index, with a gray ripple.
        RippleFrameLayout resultTabButton = (RippleFrameLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tabhost_button_layout, null);
        resultTabButton.setTag(i);
        resultTabButton.getmEffect().setColor(Color.GRAY);

        ImageView icon = (ImageView) resultTabButton.findViewById(R.id.tab_imageview);
        icon.setImageDrawable(this.getResources().getDrawable(tabIcons.get(i)));
        TextView textView = (TextView) resultTabButton.findViewById(R.id.tab_textview);
        textView.setText(tabTitles.get(i));

        int drawableRes = tabIcons.get(i);
        // Starts every button in the unselected secondary color; updateTabSelection later gives
        // the chosen one the highlight color.
        icon.setImageDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(drawableRes),
                ColorStateList.valueOf(getResources().getColor(R.color.textColorSecondary))));

        textView.setTextColor(getResources().getColor(R.color.textColorSecondary));

        resultTabButton.setOnClickListener(tabClickListener);

        return resultTabButton;
    }

    private void updateTabSelection(int which) {
        // Only the fake button row is recolored; the tab host indicators keep their initial
        // colors. A null child, e.g. before the row is built, is skipped.
        for (int i = 0; i < tabTitles.size(); i++) {
            View child = fakeTabButtonLayout.getChildAt(i);
            if (child != null) {
                ImageView icon = (ImageView) child.findViewById(R.id.tab_imageview);
                TextView textView = (TextView) child.findViewById(R.id.tab_textview);
                // The selected index gets new_decorate_text_color on both icon and label, and the
                // others get textColorSecondary; each icon is re-tinted from a freshly loaded
                // drawable.
                if (i == which) {

                    int drawableRes = tabIcons.get(i);
                    icon.setImageDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(drawableRes),
                            ColorStateList.valueOf(getResources().getColor(R.color.new_decorate_text_color))));

                    textView.setTextColor(getResources().getColor(R.color.new_decorate_text_color));
                } else {
                    int drawableRes = tabIcons.get(i);
                    icon.setImageDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(drawableRes),
                            ColorStateList.valueOf(getResources().getColor(R.color.textColorSecondary))));

                    textView.setTextColor(getResources().getColor(R.color.textColorSecondary));
                }
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

}
