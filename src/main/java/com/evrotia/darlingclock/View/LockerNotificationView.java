/*
 * Shows the device's status-bar notifications as a swipeable list on the lock screen and can
 * insert one ad row into that list. Notifications arrive as EventBus events, are merged into the
 * shared notifications list by id and package, and the adapter then redraws on the main thread;
 * unread counts go back out as UnreadEvent posts. An ad slot is a null entry in the same list:
 * showAd inserts it, the adapter maps null to the ad view type, and fillAdView renders whichever
 * ad variant the cached item holds. Ad loading is gated by the static adLoading flag, which is
 * shared by every instance and reopens three minutes after a request. The view registers on
 * EventBus when it is constructed and unregisters when it is detached.
 */
package com.evrotia.darlingclock.View;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Manager.UnreadNotificationManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.NotificationStatsTracker;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.SmsUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.View.recycler.BaseRecyclerAdapter;
import com.evrotia.darlingclock.View.recycler.NotificationViewHolder;
import com.evrotia.darlingclock.View.recycler.animator.NotificationItemAnimator;
import com.evrotia.darlingclock.View.recycler.touch.SwipeCallback;
import com.evrotia.darlingclock.View.recycler.listener.ItemActionListener;
import com.evrotia.darlingclock.activity.AlarmLockActivity;
import com.evrotia.darlingclock.activity.AlarmLockThemeActivity;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.bean.LockerNotificationBean;
import com.evrotia.darlingclock.event.ClearNotificationEvent;
import com.evrotia.darlingclock.event.MessageEvent;
import com.evrotia.darlingclock.model.AdConfig;
import com.evrotia.darlingclock.service.NLService;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 锁屏通知控件，需要使用NotificationListenerService.
 */
public class LockerNotificationView extends FrameLayout {
    private static final String TAG = "LockerNotification";
    /**
     * Static, so one pending load blocks loadAd and onAdClicked in every instance until the
     * delayed reset runs.
     */
    private static boolean adLoading = false;
    /**
     * 3 * 60 * 1000 = 180000 ms, so the adLoading gate stays closed for three minutes after each
     * request.
     */
    private static long adReloadDelay = 3 * 60 * 1000;
    private NotificationAdapter adapter;
    private RippleImageView goBackButton;
    private RippleImageView clearAllButton;
    private RecyclerView recyclerView;
    private RippleRelativeLayout titleLayout;
    private View softNavigationMask;
    private SwipeCallback swipeCallback;
    private ItemTouchHelper itemTouchHelper;
    private TextView titleView;
    /**
     * Holds notification beans plus at most one null entry per showAd insertion; that null entry
     * is the ad row, and every loop over this list skips nulls for that reason.
     */
    private List<LockerNotificationBean> notifications;
    private PackageManager packageManager;
    private Context context;

    private LayoutInflater inflater;
    private View contentView;
    public RelativeLayout permissionLayout;
    private ImageView switchImage;
    private AdView adView;
    private LockNotificationListener listener;//返回按钮的回调
    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;
    /**
     * Set from onItemSelected; it is null when the selected row is the ad slot, and onItemSwiped
     * branches on that.
     */
    private LockerNotificationBean selectedNotification;
    private static long lastAdLoadTime = 0L;
    private MoPubView moPubView;

    /**
     * False until the first showAd call, so only that first call passes true as the second
     * argument to getAD.
     */
    private boolean adRequested = false;
    private boolean adShown = false;
    public LockerNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packageManager = this.context.getPackageManager();
        notifications = new ArrayList<>();
        //通知到达事件
        LogUtils2.debug(TAG, "LockerNotificationView: register");
        // Registration happens before initViews, so events posted during setup may already reach
        // this instance; it stays registered until onDetachedFromWindow.
        EventBus.getDefault().register(this);
        initViews();
    }

    public void setLockNotificationListener(LockNotificationListener listener) {
        this.listener = listener;
    }


    public LockerNotificationView(Context context, AttributeSet attrs) {
        // The two-argument form used for XML inflation delegates here with a default style of 0.
        this(context, attrs, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils2.debug(TAG, "LockerNotificationView: unregister");
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }


    /**
     * The order matters: findViews must bind the child views before setListeners attaches handlers
     * to them, and both must finish before showAd can refresh the adapter and move
     * permissionLayout.
     */
    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are dropped and the explicit
        // MATCH_PARENT params on the next line apply instead.
        contentView = inflater.inflate(R.layout.layout_lock_notification, null);
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViews();
        setListeners();

        loadAd();
        showAd();

    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.locker_notification_recyclerview);
        titleView = (TextView) findViewById(R.id.lock_notification_title);
        goBackButton = (RippleImageView) findViewById(R.id.lock_notification_goback);
        clearAllButton = (RippleImageView) findViewById(R.id.lock_notification_clear_all);
        softNavigationMask = findViewById(R.id.soft_navigation_mask);
        titleLayout = (RippleRelativeLayout) findViewById(R.id.notification_title_layout);
        permissionLayout = (RelativeLayout) findViewById(R.id.lock_notification_permission);
        switchImage = (ImageView) findViewById(R.id.notification_switch);

        // Grows the title bar by the status-bar height and pads its top by the same amount, so the
        // title stays below the status bar. This edits the existing params in place, so it relies
        // on the layout giving the bar a fixed height.
        titleLayout.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
        titleLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        Drawable drawable = AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_activity_back), ColorStateList.valueOf(0xffffffff));
        goBackButton.setImageDrawable(drawable);
        titleLayout.getmEffect().setColor(0xff888888);

        Drawable clearAll = AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_locker_clean_l), ColorStateList.valueOf(0xffffffff));
        clearAllButton.setImageDrawable(clearAll);

        goBackButton.getEffect().setColor(0xff888888);
        clearAllButton.getEffect().setColor(0xff888888);
        initTheme();

        setupRecyclerView();
        // Posting a zero count on creation clears any unread badge as soon as the list is built.
        resetUnreadCount();
    }

    /**
     * Subscribers to UnreadEvent treat count 0 as no unread notifications.
     */
    private void resetUnreadCount() {
        UnreadEvent event = new UnreadEvent();
        event.count = 0;
        EventBus.getDefault().post(event);
    }

    private void initTheme() {
        ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        ThemeStyle skin = resourceBundle.getStyle();
        // Both switch images come from the current theme's package; initially the "on" image is
        // shown, and the permission click flips it briefly.
        switchOffDrawable = ThemeDrawableLoader.getInstance().loadDrawable(resourceBundle.getPackageName(), skin.picAlarmOff);
        switchOnDrawable = ThemeDrawableLoader.getInstance().loadDrawable(resourceBundle.getPackageName(), skin.picAlarmOn);
        switchImage.setImageDrawable(switchOnDrawable);
    }

    private void setupRecyclerView() {
        ItemActionListener listener = new ItemActionListener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder, int position) {
                // A negative position is ignored. For the ad slot, get returns null, so
                // selectedNotification becomes null.
                if (position >= 0) {

                    selectedNotification = notifications.get(position);
                }
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position) {
                // Only position -1 is acted on. With a real notification selected, a
                // ClearNotificationEvent carries its status-bar notification so the service can
                // dismiss it. With the ad row selected, the permission layout's top margin drops
                // back from 82dp to 0.
                if (position == -1 && selectedNotification != null) {
                    ClearNotificationEvent cne = new ClearNotificationEvent();
                    cne.setStatusBarNotification(selectedNotification.getStatusBarNotification());
                    EventBus.getDefault().post(cne);
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_clear_each", "1", "");
                } else if (position == -1 && selectedNotification == null) {
                    setPermissionLayout(0);
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_clear_each", "0", "");
                }

            }

            @Override
            public void onItemMoved(RecyclerView.ViewHolder viewHolder, int position) {

            }

            @Override
            public void onItemDraw(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

            }
        };
        adapter = new NotificationAdapter(notifications);
        // The swipe callback drives the adapter directly; START-only flags on the next lines allow
        // swiping in one direction only.
        swipeCallback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        swipeCallback.setSwipeFlags(ItemTouchHelper.START);
        adapter.init();
        adapter.setItemActionListener(listener);
        recyclerView.setItemAnimator(new NotificationItemAnimator());
        // A 150 ms remove animation is used both for single swipes and for the backward loop in
        // clearAllNotifications.
        recyclerView.getItemAnimator().setRemoveDuration(150);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        goBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        clearAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //记录未读消息
                NotificationStatsTracker.getInstance().showClearedToast(notifications.size());

                // Without notification-listener access, the toast still shows but nothing is
                // cleared or reported.
                if (isNotificationListenerEnabled()) {
                    clearAllNotifications();
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_clear", "", "");
                }
            }
        });

        permissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the "off" image, runs the permission toggle after 100 ms, and restores the
                // "on" image at 200 ms, giving a short visual switch flick before settings open.
                switchImage.setImageDrawable(switchOffDrawable);

                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleNotificationListener();
                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_per", "", "");
                    }
                }, 100);

                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchImage.setImageDrawable(switchOnDrawable);
                    }
                }, 200);


            }
        });


    }

    // 加载广告，在拿出广告时，再次加载。
    public void loadAd() {
        // A second call within 180000 ms of the last one does nothing, even from a new instance. A
        // load is requested only when ad position 4040 is enabled and has no cached ad, so an
        // existing cached ad is never replaced here.
        if (!adLoading) {
            LogUtils2.info(TAG, "loadAD");
            adLoading = true;
            boolean canJump = false;
            if (AdManager2.getInstance().isAdEnabled(4040, false)) {
                if (AdManager2.getInstance().getAD(4040, false) == null) {
                    canJump = true;
                }
            }
            if (canJump) {
                AdManager2.getInstance().loadNext(4040, false);
            }
            // Reopens the static gate after adReloadDelay; this runs whether or not a load was
            // actually requested.
            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    adLoading = false;
                }
            }, adReloadDelay);
        }
    }

    /**
     * 展示广告
     */
    public void showAd() {
        // The second argument is true only on this instance's first call.
        AdCacheItem item = AdManager2.getInstance().getAD(4040, !adRequested);
        adRequested = true;
        if(item!=null && item.isValid()){
            AdConfig adConfig = ABTestManager.getInstance().getConfigById(4040);
            adConfig.recordShown();
            // An ad row is inserted only when the list is empty or the entry at placePosition - 1
            // is non-null. For example, with placement 1 and [n1, n2], get(0) is n1, so null goes
            // to index 0. A later call finds get(0) null and inserts nothing, so the same slot is
            // never filled twice.
            if (notifications.size() == 0 || notifications.get(adConfig.getPlacePosition() - 1) != null) {
                LogUtils2.info(TAG, "showAD");
                if (adConfig.getPlacePosition() == 1) {
                    notifications.add(0, null);
                } else if (adConfig.getPlacePosition() == 2) {
                    // Middle placement rounds up and caps at index 3. For example, size 5 gives
                    // 5/2 = 2, which is odd so it becomes 3. Size 2 gives index 1. Size 8 gives 4,
                    // which is capped to 3.
                    int middlePosition = notifications.size();
                    int position = middlePosition / 2;
                    if (middlePosition % 2 != 0) {
                        position += 1;
                    }
                    if (position >= 3) {
                        position = 3;
                    }
                    notifications.add(position, null);
                } else if (adConfig.getPlacePosition() == 3) {
                    int position = notifications.size();
                    notifications.add(position, null);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Pushes the permission banner down 82dp to make room for the ad row; the ad-row
                // swipe branch sets it back to 0.
                setPermissionLayout(82);

            }
        }
    }

    /**
     * The dp value is converted to pixels, so the margin scales with screen density.
     */
    private void setPermissionLayout(int dp) {
        RelativeLayout.LayoutParams permissionParams = (RelativeLayout.LayoutParams) permissionLayout.getLayoutParams();
        permissionParams.setMargins(0, DrawUtils.dip2px(dp), 0, 0);
        permissionLayout.setLayoutParams(permissionParams);
    }

    private void clearAllNotifications() {

        if (notifications.size() > 0) {
            LogUtils2.info(TAG, "mClearAll");
            // Posts the service-side clear-all event first, then empties the visible rows.
            NLService.ClearAllEvent event = new NLService.ClearAllEvent();
            EventBus.getDefault().post(event);
            // The loop runs backwards so each removal only shifts indices that have already been
            // visited. Null ad slots are skipped, so the ad row survives a clear-all.
            for (int i = notifications.size() - 1; i >= 0; i--) {
                if (notifications.get(i) != null) {
                    LogUtils2.info(TAG, "clearAllNotification:" + i);
                    adapter.removeItem(i);
                }
            }
        }
    }

    /**
     * Without listener access, it opens the system listener settings, records that settings were
     * opened, and shows the permission banner. With access already granted, it clears that flag
     * and hides the banner.
     */
    public void toggleNotificationListener() {
        if (!isNotificationListenerEnabled()) {
            DarlingAlarmApp.getInstance().setOpenedPermissionSettings(true);
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            context.startActivity(intent);
            findViewById(R.id.lock_notification_permission).setVisibility(View.VISIBLE);
        } else {
            DarlingAlarmApp.getInstance().setOpenedPermissionSettings(false);
            findViewById(R.id.lock_notification_permission).setVisibility(View.GONE);
        }
    }

    public boolean isNotificationListenerEnabled() {
        String pkgName = context.getPackageName();
        // The secure setting is a colon-separated list of flattened component names, such as
        // "a.b/.S:c.d/.T". Each is unflattened and compared by package only, so any listener
        // component from this app counts.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString returns null for malformed entries, and these are skipped
                // rather than failing the check.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFromMessToMainEvent(MessageEvent event) {
        // Marks everything shown as read; the unread count below is posted as zero.
        UnreadNotificationManager.getInstance().updateUnreadNotifications(notifications);

        // 重置未读消息数量为0
        resetUnreadCountAfterMessage();
    }

    /**
     * Posts the same zero-count UnreadEvent as resetUnreadCount, here after the manager has been
     * told about the current list.
     */
    private void resetUnreadCountAfterMessage() {

        UnreadEvent event = new UnreadEvent();
        event.count = 0;
        EventBus.getDefault().post(event);
    }

    /**
     * POSTING delivery runs this on the poster's thread. The list is changed there, while the
     * adapter refresh is sent to the main thread because views may only be touched there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceiverNotification(final LockerNotificationBean msg) {
        // A bean with the same id and package as an existing entry replaces it in place; otherwise
        // it goes to the end. An update to a posted notification therefore keeps its row instead
        // of duplicating it.
        if (!replaceSameNotification(msg)) {
            notifications.add(msg);
        }
        LogUtils2.debug(TAG, msg.toString());
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        UnreadEvent event = new UnreadEvent();
        // The unread count comes from the manager's view of the whole list, not from a simple
        // increment, so a replacement need not raise the badge.
        event.count = UnreadNotificationManager.getInstance().getNewNotificationCount(notifications);
                LogUtils2.info("onReceiverNotification","最终的未读消息："+event.count);
        EventBus.getDefault().post(event);
    }

    private boolean replaceSameNotification(LockerNotificationBean bean) {
        boolean replaced = false;
        // Null ad slots are skipped, and only the first match is replaced. A bean counts as a
        // match only when both the notification id and the package name are equal.
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i) != null && notifications.get(i).getNotificationId() == bean.getNotificationId()
                    && TextUtils.equals(notifications.get(i).getPackageName(), bean.getPackageName())) {
                notifications.remove(i);
                notifications.add(i, bean);
                replaced = true;
                break;
            }
        }
        return replaced;
    }

    /**
     * Rebuilds the ad row on every bind: it inflates a fresh ad layout, clears the recycled row,
     * and fills it from the ad cached for position 4040. Variants are checked in a fixed order
     * (Facebook native, offline, MoPub native, AdMob content, AdMob install, MoPub banner, AdMob
     * banner), and only the first non-null one is used. With no cached item, or an invalid one,
     * the row is left empty.
     */
    private void fillAdView(NotificationViewHolder holder, LockerNotificationBean lockerNotificationBean) {
        View convertView = holder.getItemView();
        View adLayout = LayoutInflater.from(context).inflate(R.layout.sms_ad_layout, null);
        TextView title = (TextView) adLayout.findViewById(R.id.ad_title);
        TextView content = (TextView) adLayout.findViewById(R.id.ad_content);
        ImageView choiceImg = (ImageView) adLayout.findViewById(R.id.ad_icon);
        ImageView imageView = (ImageView) adLayout.findViewById(R.id.ad_image);
        ImageView adChoice = (ImageView) adLayout.findViewById(R.id.sms_ad_chice);
        View adDownload = adLayout.findViewById(R.id.sms_ad_offline);

        ThemeStyle2 skin = ThemeManager.getInstance().getResourceBundle();
        if (skin != null) {
            // The theme's ripple color applies only when a theme bundle is present.
            int adColor = skin.getStyle().lockerView.cleanAdColor;
            ((RippleLinearLayout) adLayout).getmEffect().setColor(adColor);
            adLayout.setBackgroundColor(0x19ffffff);
        }
        ((ViewGroup) convertView).removeAllViews();
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        final AdCacheItem item = AdManager2.getInstance().getAD(4040, false);
        if(item!=null){
            if(item.isValid()){
            if (item.getFbNativeAd() != null) {
                final NativeAd fbAd = item.getFbNativeAd();
                //说明是facebook的ad
                content.setText(fbAd.getAdBody());
                // Tapping the AdChoices icon opens its link and reports that tap separately from
                // an ad click.
                ImageLoader.getInstance().displayImage(fbAd.getAdChoicesIcon().getUrl(), adChoice);
                adChoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.openUrl(DarlingAlarmApp.getInstance(), fbAd.getAdChoicesLinkUrl());
                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra("c000_adchice", "", "", "", String.valueOf(4040));

                    }
                });
                title.setText(item.getTitle());
                choiceImg.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(item.getBannerBitmap());
                //交互相关
                item.registerView(choiceImg);
                ((ViewGroup) convertView).addView(adLayout);

                adLayout.setOnClickListener(new AdClickListener(item, choiceImg, "key_sms_click"));
            } else if (item.getOfflineAdInfo() != null) {
                final AdInfoBean bean = item.getOfflineAdInfo();
                title.setText(item.getBannerTitle());
                content.setText(item.getDescription());
                imageView.setImageBitmap(item.getBannerBitmap());
                adDownload.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking the download view hands the offline ad bean to the ad SDK and
                        // records the click against the item's position.
                        AdSdkApi.clickAdvertWithToast(DarlingAlarmApp.getInstance().getApplicationContext(), bean, "", null, true);
                        item.recordClick(item.getAdPosition(), getContext());
                    }
                });

                ((ViewGroup) convertView).addView(adLayout);

                adLayout.setOnClickListener(new AdClickListener(item, adDownload, "key_ad_offline_click"));

            } else if (item.getMoPubNativeAd() != null) {

                final com.mopub.nativeads.NativeAd mopubAd = item.getMoPubNativeAd();
                if (mopubAd != null) {
                    View mopubView = mopubAd.createAdView(getContext(), null);
                    mopubAd.renderAdView(mopubView);

                    // Only a native click is counted, through onAdClicked; impressions are only
                    // logged.
                    mopubAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            LogUtils2.info("Ad_SDK", "MoPubNativeAd onImpression");
                        }

                        @Override
                        public void onClick(View view) {
                            LogUtils2.info("Ad_SDK", "MoPubNativeAd onClick");
                            onAdClicked(item);
                        }
                    });

                    // prepare is called after the listener is set and after render, then the MoPub
                    // view replaces the contents of the sms_main container.
                    mopubAd.prepare(mopubView);
                    ViewGroup mopubMain = (ViewGroup) adLayout.findViewById(R.id.sms_main);
                    mopubMain.removeAllViews();
                    mopubMain.addView(mopubView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((ViewGroup) convertView).addView(adLayout);
                }

            } else if (item.getAdMobContentAd() != null) {
                NativeContentAdView nativeContentAdView = new NativeContentAdView(convertView.getContext());

                NativeContentAd nca = item.getAdMobContentAd();
                title.setText(nca.getHeadline().toString());
                content.setText(nca.getBody().toString());
                imageView.setImageDrawable(nca.getLogo() != null ? nca.getLogo().getDrawable() : null);
                choiceImg.setVisibility(View.VISIBLE);
                nativeContentAdView.setNativeAd(nca);

                // Every asset view is registered to choiceImg, so the AdMob wrapper treats that
                // single image as headline, body, logo and call to action.
                nativeContentAdView.setCallToActionView(choiceImg);
                nativeContentAdView.setImageView(choiceImg);
                nativeContentAdView.setAdvertiserView(choiceImg);
                nativeContentAdView.setBodyView(choiceImg);
                nativeContentAdView.setHeadlineView(choiceImg);
                nativeContentAdView.setLogoView(choiceImg);

                // The inflated ad layout is wrapped inside the AdMob view, and the wrapper, not
                // the raw layout, is added to the row.
                nativeContentAdView.addView(adLayout);
                ((ViewGroup) convertView).addView(nativeContentAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                nativeContentAdView.setOnClickListener(new AdClickListener(item, choiceImg, "key_sms_click"));

            } else if (item.getAdMobInstallAd() != null) {
                NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(convertView.getContext());

                NativeAppInstallAd nai = item.getAdMobInstallAd();
                content.setText(nai.getBody().toString());
                title.setText(nai.getHeadline().toString());

                imageView.setImageDrawable(nai.getIcon().getDrawable());
                choiceImg.setVisibility(View.VISIBLE);

                nativeAppInstallAdView.setNativeAd(nai);
                nativeAppInstallAdView.setHeadlineView(choiceImg);
                nativeAppInstallAdView.setBodyView(choiceImg);

                nativeAppInstallAdView.setIconView(choiceImg);
                nativeAppInstallAdView.setImageView(choiceImg);

                nativeAppInstallAdView.addView(adLayout);
                ((ViewGroup) convertView).addView(nativeAppInstallAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                nativeAppInstallAdView.setOnClickListener(new AdClickListener(item, choiceImg, "key_sms_click"));
            } else if (item.isMoPubViewAd()) {//MoPub banner广告
                moPubView = (MoPubView) item.getSdkAdObject(item.getAdModuleInfo());
                // Auto-refresh is turned off so the banner keeps the creative already loaded into
                // the cached item.
                moPubView.setAutorefreshEnabled(false);
                // A fixed 320 x 50 dp banner is centered in a new container.
                int with = DrawUtils.dip2px(320.0F);
                int height = DrawUtils.dip2px(50.0F);
                RelativeLayout adContainer = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(with, height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // A view can have only one parent, so a banner still attached to an old row is
                // detached before being re-added.
                if (moPubView.getParent() != null) {
                    ((ViewGroup) moPubView.getParent()).removeAllViews();
                }
                final AdCacheItem tmpCache = item;
                moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                        onAdClicked(tmpCache);
                        LogUtils2.info("Ad_SDK", "LockerNotificationView:onBannerClicked");

                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                    }
                });
                adContainer.addView(moPubView, layoutParams);
                ((ViewGroup) convertView).addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


            } else if (item.isAdViewAd()) {
                adView = (AdView) item.getSdkAdObject(item.getAdModuleInfo());
                AddListener(item);
                //获取到这个广告的长宽
                int height = adView.getAdSize().getHeightInPixels(context);
                int with = adView.getAdSize().getWidthInPixels(context);
                RelativeLayout adContainer = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams layoutParams
                        = new RelativeLayout.LayoutParams(with, height);
                //广告居中
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adContainer.addView(adView, layoutParams);

                ((ViewGroup) convertView).addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Reached for any valid item, so a show is recorded on each bind, even when no branch
            // above matched.
            adShown = true;
            item.recordShow(item.getAdPosition(), getContext());

            }
        }
    }

    private void bindNotificationView(NotificationViewHolder holder, final LockerNotificationBean notification) {
        try {
            // Uses the posting app's launcher icon. If the package is no longer installed, the
            // exception is logged and the recycled row keeps its previous icon.
            holder.setImageDrawable(R.id.locker_notification_icon, packageManager.getApplicationInfo(notification.getPackageName(), 0).loadIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.setText(R.id.locker_notification_title, notification.getTitle());
        // An empty body hides the content line, so a recycled row does not show text from an
        // earlier notification.
        if (TextUtils.isEmpty(notification.getContent())) {
            holder.setVisible(R.id.locker_notification_content, false);
        } else {
            holder.setText(R.id.locker_notification_content, notification.getContent());
            holder.setVisible(R.id.locker_notification_content, true);
        }
        holder.setText(R.id.locker_notification_time, SmsUtils.formatAlarmTime(notification.getTime()));

        RippleRelativeLayout title = (RippleRelativeLayout) holder.getItemView();
        title.getmEffect().setColor(0xff888888);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The 150 ms delay lets the ripple play before the notification's PendingIntent
                // fires. After the send, it reports the tap, posts a ClearNotificationEvent to
                // dismiss the notification, and marks the hosting lock activity as launched
                // external (true). A cancelled intent is only logged, and a null intent does
                // nothing.
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PendingIntent pendingIntent = notification.getPendingIntent();
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra("c000_mes_main", "", "1", "", notification.getPackageName());
                                ClearNotificationEvent cne = new ClearNotificationEvent();
                                cne.setStatusBarNotification(notification.getStatusBarNotification());
                                EventBus.getDefault().post(cne);
                                if (context instanceof AlarmLockThemeActivity) {
                                    ((AlarmLockThemeActivity) context).setLaunchedExternal(true);
                                } else if (context instanceof AlarmLockActivity) {
                                    ((AlarmLockActivity) context).setLaunchedExternal(true);
                                }

                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 150);
            }
        });
    }

    /**
     * Only onAdOpened counts as a click for the AdMob banner; the other callbacks just defer to
     * the base AdListener.
     */
    private void AddListener(final AdCacheItem item) {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onAdClicked(item);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    class NotificationAdapter extends BaseRecyclerAdapter<LockerNotificationBean, NotificationViewHolder> {

        public NotificationAdapter(List<LockerNotificationBean> list) {
            super(list);
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are ad slots (type 0), and any bean is a notification (type 1);
            // bindItem switches on the same two values.
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        protected int getLayoutResId(int viewType) {
            switch (viewType) {
                case 1:
                    return R.layout.item_locker_notification;
                case 0:
                    return R.layout.admob_temp_layout;
            }
            // Any view type other than 1 falls back to the ad layout.
            return R.layout.admob_temp_layout;
        }

        @Override
        protected void bindItem(NotificationViewHolder holder, LockerNotificationBean item, int viewType) {
            switch (viewType) {
                case 0://广告
                    fillAdView(holder, item);
                    break;
                case 1:
                    bindNotificationView(holder, item);
            }
        }

        @Override
        public void removeItem(int position) {
            // Removes by index and sends a single-item remove notice, which runs the 150 ms item
            // animation instead of a full rebind.
            getData().remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Shared click handler for native ad rows; the eventKey tells ClickTracker which kind of ad
     * view was pressed.
     */
    class AdClickListener implements OnClickListener {
        AdCacheItem ad;
        View view;
        String eventKey;

        public AdClickListener(AdCacheItem item, View view, String eventKey) {
            this.ad = item;
            this.view = view;
            this.eventKey = eventKey;
        }

        @Override
        public void onClick(View v) {
            ClickTracker.setPendingClick(view, eventKey);
            // isKeyguardSecure needs API 16. On those versions, the keyguard is dismissed only
            // when it is not secured by a PIN, pattern or password.
            if (Build.VERSION.SDK_INT >= 16) {
                KeyguardManager management = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (!management.isKeyguardSecure()) {
                    ClickTracker.dismissKeyguard();
                }
            }
            onAdClicked(ad);
        }
    }

    /**
     * Unlike a notification tap, this marks the hosting activity as launched external (false). It
     * then drops the cached ad for 4040, so the next bind finds nothing, and requests a
     * replacement if the static gate is open, closing the gate for 180000 ms.
     */
    private void onAdClicked(AdCacheItem adCacheItem) {
        adCacheItem.recordClick(adCacheItem.getAdPosition(), getContext());

        if (getContext() instanceof AlarmLockThemeActivity) {
            ((AlarmLockThemeActivity) getContext()).setLaunchedExternal(false);
        } else if (getContext() instanceof AlarmLockActivity) {
            ((AlarmLockActivity) getContext()).setLaunchedExternal(false);
        }
        AdManager2.getInstance().clearAd(4040);
        if (!adLoading) {
            boolean canJump = false;
            if (AdManager2.getInstance().isAdEnabled(4040, false)) {
                if (AdManager2.getInstance().getAD(4040, false) == null) {
                    canJump = true;
                }
            }
            if (canJump) {
                AdManager2.getInstance().loadNext(4040, false);
            }
            adLoading = true;

            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    adLoading = false;
                }
            }, adReloadDelay);
        }
    }

    /**
     * Carries the unread badge count; 0 means every shown notification has been read.
     */
    public static class UnreadEvent {
        public int count;
    }

    /**
     * The host implements this to leave the notification panel when the back button in the title
     * bar is pressed.
     */
    public interface LockNotificationListener {
        void onBackClicked();
    }
}
