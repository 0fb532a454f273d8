/*
 * Shows an SMS inbox as a full-screen FrameLayout. It inflates the inbox layout, stretches the
 * title bar under the status bar, and lists rows from smsList in a one-column RecyclerView. A null
 * entry in smsList becomes an ad row and any other entry becomes an SMS row. SMS rows open a reply
 * to the sender, and the back button reports to an OnGoBackListener set by the host. Ad rows
 * render whatever AdCacheItem AdManager2 holds for position 4040, and ad clicks go to
 * handleAdClick, which records the click, notifies the hosting lock activity, clears the cached ad
 * and may request the next one, throttled by the static isRefreshing flag that every instance
 * shares.
 */
package com.evrotia.darlingclock.View;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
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
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.SmsUtils;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.activity.AlarmLockActivity;
import com.evrotia.darlingclock.activity.AlarmLockThemeActivity;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the inbox UI. Both constructors end in initView, so the child views and the adapter
 * exist as soon as the object is built.
 */
public class SmsInboxView extends FrameLayout {
    public static String TAG = "SmsInboxActivity";

    private View contentView = null;

    private LayoutInflater inflater = null;

    private RecyclerView recyclerView = null;

    private RecyclerView.Adapter adapter = null;

    private RippleImageView goBackButton = null;

    private View softNavigationMask = null;

    private TextView titleView = null;

    private RippleRelativeLayout titleLayout = null;

    private View titleBottomLine = null;

    /**
     * Set to true by bindAd after it places a cached ad; nothing in this class sets it back to
     * false.
     */
    private boolean hasAd = false;

    private boolean adRendered = false;

    private RippleImageView newButton = null;

    private View emptyLayout = null;

    private TextView emptyText = null;

    private boolean isListVisible = false;

    private View statusBarMask = null;

    private RelativeLayout blurBackground = null;

    /**
     * Static, so its value is shared by every instance of the view.
     */
    private static long lastShowTime = 0;
    /**
     * Delay in milliseconds before isRefreshing is cleared. 180000 ms is 3 minutes, so initView
     * and handleAdClick together request at most one preload every 3 minutes in the process.
     */
    private static long AD_REFRESH_INTERVAL = 180000;
    /**
     * Static throttle shared by all instances. It is set when a preload window starts and cleared
     * by a delayed task posted to the app's task thread.
     */
    private static boolean isRefreshing = false;

    StaggeredGridLayoutManager layoutManager = null;

    private List<Object> items = new ArrayList();

    /**
     * Backing data for SmsAdapter. Its size is the item count, and each adapter position is used
     * directly as an index into it, with null elements standing for ad rows.
     */
    List<SmsUtils.SmsMessage> smsList = new ArrayList<>();

    /**
     * Stays null until setSmsClickListener is called; until then the back button does nothing.
     */
    private OnGoBackListener clickListener;

    /**
     * Set by bindAd when the cached item is a MoPub banner; that banner view is moved into a new
     * centered wrapper on each bind.
     */
    private MoPubView moPubView;

    /**
     * Set by bindAd when the cached item is an AdMob banner AdView, and placed the same way as the
     * MoPub banner.
     */
    private AdView gmsAdView;

    /**
     * Registers the callback that the back button fires; passing null turns the button into a
     * no-op.
     */
    public void setSmsClickListener(OnGoBackListener clickListener) {
        this.clickListener = clickListener;
    }

    public SmsInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SmsInboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView already runs from the constructor, so it runs here only if the content layout
        // has not been added yet.
        if (contentView == null) {
            initView();
        }
    }

    /**
     * Inflates activity_sms_inbox_layout without a parent, so the root takes the layout params
     * that addView supplies, and both dimensions are then forced to MATCH_PARENT. The findViewById
     * calls below search this frame, which by then contains the inflated tree, so they must run
     * after addView.
     */
    private void initView() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_sms_inbox_layout, null);
        addView(contentView);
        contentView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        contentView.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        recyclerView = (RecyclerView) findViewById(R.id.sms_recycle_view);
        adapter = new SmsAdapter();
        recyclerView.setAdapter(adapter);
        // A one-span vertical staggered grid acts as a plain list. onViewAttachedToWindow casts
        // item layout params to StaggeredGridLayoutManager.LayoutParams, so it depends on this
        // manager.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        goBackButton = (RippleImageView) findViewById(R.id.sms_goback_button);
        newButton = (RippleImageView) findViewById(R.id.sms_new_button);

        softNavigationMask = (View) findViewById(R.id.soft_navigation_mask);

        titleView = (TextView) findViewById(R.id.sms_view_title);
        titleBottomLine = (View) findViewById(R.id.sms_title_layout_bottom_line);
        titleLayout = (RippleRelativeLayout) findViewById(R.id.title_layout);
        emptyLayout = (View) findViewById(R.id.sms_empty_layout);

        emptyText = (TextView) findViewById(R.id.sms_empty_text);

        blurBackground = (RelativeLayout) findViewById(R.id.bg_blur);

        // Grows the bar by the status-bar height and pads its top by the same amount. For example,
        // a 56 px bar under a 24 px status bar becomes 80 px tall, with its content still in the
        // lower 56 px.
        titleLayout.getLayoutParams().height = titleLayout.getLayoutParams().height
                + ScreenUtils.getStatusBarHeight();
        titleLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);

        // Back clicks only notify the listener; this view does not hide itself.
        goBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGoBack();
                }
            }
        });

        newButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the view's context to be a ContextThemeWrapper, such as an
                // Activity; any other context makes this click throw ClassCastException.
                SmsUtils.composeNewSms((ContextThemeWrapper) getContext());
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent(
                        "c000_new_cli", "", "");
            }
        });

        applyIcons();
        // Preload the next ad at most once per refresh interval
        if (!isRefreshing) {
            isRefreshing = true;
            // A load is requested only when the position is enabled and nothing is cached yet, so
            // an ad that is already cached is kept.
            if (AdManager2.getInstance().isAdEnabled(4040, false)
                    && AdManager2.getInstance().getAD(4040, false) == null) {
                AdManager2.getInstance().loadNext(4040, false);
            }
            // The flag clears after the interval whether or not the requested load succeeded.
            DarlingAlarmApp.getInstance().postToTaskThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    isRefreshing = false;
                }

            }, AD_REFRESH_INTERVAL);
        }

    }

    /**
     * Sends the drawable to the bg_blur child instead of this frame, so a background set by the
     * host sits inside the inflated layout.
     */
    @Override
    public void setBackground(Drawable background) {
        blurBackground.setBackgroundDrawable(background);
    }

    /**
     * Tints the back and add icons white and gives the title bar and both buttons a gray ripple
     * color.
     */
    private void applyIcons() {
        Drawable icon = getResources().getDrawable(R.drawable.ic_activity_back);
        Drawable tintedIcon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(Color.WHITE));
        goBackButton.setImageDrawable(tintedIcon);
        titleLayout.getmEffect().setColor(Color.GRAY);

        icon = getResources().getDrawable(R.drawable.dl_main_add);
        tintedIcon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(Color.WHITE));
        newButton.setImageDrawable(tintedIcon);

        goBackButton.getEffect().setColor(Color.GRAY);
        newButton.getEffect().setColor(Color.GRAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnGoBackListener {
        void onGoBack();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Holder for an ad row. Its root, from admob_temp_layout, is refilled on every bind. The
     * visible content is a separately inflated sms_ad_layout kept in adContainer, which bindAd
     * either adds to the root or wraps in an SDK ad view.
     */
    class AdViewHolder extends ViewHolder {

        private View rootView;

        private View adContainer;

        private TextView adTitleView;

        private TextView adBodyView;

        private ImageView adImageView;

        private ImageView adIconView;

        private ImageView adChoiceView;

        private View adOfflineView;

        /**
         * Non-null only while a MoPub native ad view has replaced the children of sms_main. It
         * holds those original children so the next bind can put them back.
         */
        private List<View> mainChildren = null;

        public AdViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            adContainer = LayoutInflater.from(rootView.getContext()).inflate(
                    R.layout.sms_ad_layout, null);

            adTitleView = (TextView) adContainer.findViewById(R.id.ad_title);
            adBodyView = (TextView) adContainer.findViewById(R.id.ad_content);

            adIconView = (ImageView) adContainer.findViewById(R.id.ad_icon);
            adImageView = (ImageView) adContainer.findViewById(R.id.ad_image);
            adChoiceView = (ImageView) adContainer.findViewById(R.id.sms_ad_chice);
            adOfflineView = adContainer.findViewById(R.id.sms_ad_offline);
        }

        /**
         * Puts the saved sms_main children back and clears the list, so the template views are in
         * place before another kind of ad is bound. It does nothing when no MoPub native ad
         * replaced them.
         */
        private void restoreMainChildren() {
            if (mainChildren == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) adContainer.findViewById(R.id.sms_main);
            parent.removeAllViews();
            for (View child : mainChildren) {
                parent.addView(child);
            }
            mainChildren = null;
        }

        /**
         * Rebuilds the row from scratch on each call. It empties the root, detaches adContainer
         * from any earlier parent, restores sms_main, and then fills the row from the item cached
         * for position 4040. If no item is cached, or its pictures are incomplete, the root stays
         * empty and no show is recorded.
         */
        public void bindAd() {
            ThemeStyle2 theme = ThemeManager.getInstance().getResourceBundle();
            if (theme != null) {
                int color = theme.getStyle().colorRipple;
                ((RippleLinearLayout) adContainer).getmEffect().setColor(color);
                // Gives the container a faint white fill: alpha 0x19 is 25 of 255, about 10%
                // opacity.
                adContainer.setBackgroundColor(0x19FFFFFF);
            }
            ((ViewGroup) rootView).removeAllViews();
            // A view can have only one parent, and on a rebind adContainer may still sit in the
            // root or inside an SDK ad view. Without this step, the later addView would throw
            // IllegalStateException.
            if (adContainer.getParent() != null) {
                ((ViewGroup) (adContainer.getParent())).removeView(adContainer);
            }
            restoreMainChildren();
            AdCacheItem item = AdManager2.getInstance().getAD(4040, false);
            if (item != null && item.isPicComplete()) {
                // The ad kinds are tried in a fixed order: Facebook native, offline, MoPub native,
                // AdMob content, AdMob install, MoPub banner, AdMob banner. The first kind present
                // on the item wins, and an item with none of them still reaches recordShow with an
                // empty row.
                NativeAd fbNativeAd = item.getFbNativeAd();
                if (fbNativeAd != null) {
                    adBodyView.setText(fbNativeAd.getAdBody());
                    ImageLoader.getInstance().displayImage(fbNativeAd.getAdChoicesIcon().getUrl(), adChoiceView);
                    // Opens the AdChoices link in a browser and reports the tap; this does not go
                    // through handleAdClick and does not clear the cached ad.
                    adChoiceView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UrlOpener.openUrl(DarlingAlarmApp.getInstance(),
                                    fbNativeAd.getAdChoicesLinkUrl());
                            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
                                    .uploadEventWithExtra("c000_adchice", "", "", "",
                                            String.valueOf(4040));
                        }

                    });
                    adTitleView.setText(item.getTitle());
                    adIconView.setVisibility(View.VISIBLE);
                    adImageView.setImageBitmap(item.getIconBitmap());
                    item.registerView(adIconView);
                    ((ViewGroup) rootView).addView(adContainer);
                    // A tap anywhere on the container goes through AdItemClickListener, with
                    // adIconView as the anchor it reports.
                    adContainer.setOnClickListener(new AdItemClickListener(item, adIconView,
                            "key_sms_click"));
                } else if (item.getOfflineAdInfo() != null) {
                    final AdInfoBean adInfo = item.getOfflineAdInfo();
                    adTitleView.setText(item.getBannerTitle());
                    adBodyView.setText(item.getDescription());
                    adImageView.setImageBitmap(item.getIconBitmap());
                    // A tap on the offline view is handed straight to AdSdkApi and recorded on the
                    // item, without clearing the cache. A tap elsewhere on the container goes
                    // through AdItemClickListener and handleAdClick instead.
                    adOfflineView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AdSdkApi.clickAdvertWithToast(DarlingAlarmApp.getInstance()
                                    .getApplicationContext(), adInfo, "", null, true);
                            item.recordClick(item.getAdPosition(), getContext());
                        }
                    });
                    ((ViewGroup) rootView).addView(adContainer);
                    adContainer.setOnClickListener(new AdItemClickListener(item, adOfflineView,
                            "key_ad_offline_click"));
                } else if (item.getMoPubNativeAd() != null) {
                    com.mopub.nativeads.NativeAd nativeAd = item.getMoPubNativeAd();
                    if (nativeAd != null) {
                        // The SDK creates and renders its own view. Its click callback below
                        // routes to handleAdClick, which is why adContainer gets no click listener
                        // in this branch.
                        View adView = nativeAd.createAdView(getContext(), null);
                        nativeAd.renderAdView(adView);
                        nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {

                            @Override
                            public void onImpression(View view) {
                                LogUtils2.log("Ad_SDK", "MoPubNativeAd onImpression");
                            }

                            @Override
                            public void onClick(View view) {
                                LogUtils2.log("Ad_SDK", "MoPubNativeAd onClick");
                                handleAdClick(item);
                            }

                        });
                        nativeAd.prepare(adView);
                        ViewGroup parent = (ViewGroup) adContainer.findViewById(R.id.sms_main);
                        // Saves the original sms_main children before replacing them with the SDK
                        // view, so restoreMainChildren can return them on the next bind.
                        mainChildren = new ArrayList<>();
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            mainChildren.add(parent.getChildAt(i));
                        }
                        parent.removeAllViews();
                        parent.addView(adView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        ((ViewGroup) rootView).addView(adContainer);
                    }
                } else if (item.getAdMobContentAd() != null) {
                    // The shared adContainer is wrapped inside a NativeContentAdView, which
                    // becomes the root's child. Every asset role on the wrapper is mapped to the
                    // same adIconView.
                    NativeContentAdView adView = new NativeContentAdView(rootView.getContext());
                    NativeContentAd nativeAd = item.getAdMobContentAd();
                    adTitleView.setText(nativeAd.getHeadline().toString());
                    adBodyView.setText(nativeAd.getBody().toString());
                    adImageView.setImageDrawable(nativeAd.getLogo() != null
                            ? nativeAd.getLogo().getDrawable() : null);
                    adIconView.setVisibility(View.VISIBLE);
                    adView.setNativeAd(nativeAd);
                    adView.setCallToActionView(adIconView);
                    adView.setImageView(adIconView);
                    adView.setAdvertiserView(adIconView);
                    adView.setBodyView(adIconView);
                    adView.setHeadlineView(adIconView);
                    adView.setLogoView(adIconView);
                    adView.addView(adContainer);
                    ((ViewGroup) rootView).addView(adView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The click listener goes on the wrapper rather than on adContainer, so taps
                    // are routed through handleAdClick.
                    adView.setOnClickListener(new AdItemClickListener(item, adIconView,
                            "key_sms_click"));
                } else if (item.getAdMobInstallAd() != null) {
                    // Mirrors the content-ad branch for app-install ads, using the ad's icon in
                    // place of its logo for adImageView.
                    NativeAppInstallAdView adView = new NativeAppInstallAdView(rootView.getContext());
                    NativeAppInstallAd nativeAd = item.getAdMobInstallAd();
                    adBodyView.setText(nativeAd.getBody().toString());
                    adTitleView.setText(nativeAd.getHeadline().toString());
                    adImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                    adIconView.setVisibility(View.VISIBLE);
                    adView.setNativeAd(nativeAd);
                    
                    adView.setHeadlineView(adIconView);
                    adView.setBodyView(adIconView);
                    adView.setIconView(adIconView);
                    adView.setImageView(adIconView);

                    adView.addView(adContainer);
                    ((ViewGroup) rootView).addView(adView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    adView.setOnClickListener(new AdItemClickListener(item, adIconView,
                            "key_sms_click"));
                } else if (item.isMoPubViewAd()) {
                    // The banner object comes from the cached item itself, so the same view may be
                    // reused across binds. Autorefresh is turned off so it keeps showing the
                    // cached creative.
                    moPubView = (MoPubView) item.getSdkAdObject(item
                            .getAdModuleInfo());
                    moPubView.setAutorefreshEnabled(false);
                    // The fixed 320 by 50 dp banner slot becomes, for example, 640 by 100 px at
                    // density 2.0. It is centered in a new RelativeLayout that spans the row
                    // width.
                    int width = DrawUtils.dip2px(320);
                    int height = DrawUtils.dip2px(50);

                    RelativeLayout layout = new RelativeLayout(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            width, height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // removeAllViews clears every child of the banner's current parent, which
                    // frees the banner to be added to the new wrapper.
                    if (moPubView.getParent() != null) {
                        ((ViewGroup) moPubView.getParent()).removeAllViews();
                    }
                    moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                        }

                        @Override
                        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        }

                        @Override
                        public void onBannerClicked(MoPubView banner) {
                            // A banner click runs handleAdClick, which records the click.
                            handleAdClick(item);
                            LogUtils2.log("Ad_SDK", "LockerNotificationView:onBannerClicked");
                        }

                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                        }

                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                        }
                    });
                    layout.addView(moPubView, layoutParams);

                    ((ViewGroup) rootView).addView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (item.isAdViewAd()) {
                    // The AdMob banner is sized from its own AdSize in pixels. Only onAdOpened
                    // counts as a click; the other callbacks just call the default
                    // implementations.
                    gmsAdView = (AdView) item.getSdkAdObject(item.getAdModuleInfo());
                    gmsAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            handleAdClick(item);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });
                    int height = gmsAdView.getAdSize().getHeightInPixels(
                            DarlingAlarmApp.getInstance().getApplicationContext());
                    int width = gmsAdView.getAdSize().getWidthInPixels(
                            DarlingAlarmApp.getInstance().getApplicationContext());
                    RelativeLayout layout = new RelativeLayout(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            width, height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    if (gmsAdView.getParent() != null) {
                        ((ViewGroup) gmsAdView.getParent()).removeAllViews();
                    }
                    layout.addView(gmsAdView, layoutParams);
                    ((ViewGroup) rootView).addView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Each bindAd call that finds a usable item records one show, so a holder that is
                // bound again records another.
                hasAd = true;
                item.recordShow(item.getAdPosition(), getContext());
            }
        }

    }

    /**
     * Holder for an SMS row. The click listener reads currentItem at click time, so after a rebind
     * it acts on the newly bound message.
     */
    class SmsViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        private TextView dateView;

        private TextView contentView;

        private View topLine;

        private View rootView;

        private SmsUtils.SmsMessage currentItem = null;

        public SmsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            addressView = (TextView) rootView.findViewById(R.id.sms_address);
            dateView = (TextView) rootView.findViewById(R.id.sms_date);
            contentView = (TextView) rootView.findViewById(R.id.sms_content);
            topLine = (View) rootView.findViewById(R.id.sms_item_top_line);
        }

        public void bind(SmsUtils.SmsMessage item) {
            currentItem = item;
            // Uses the title when it is present, otherwise the raw number.
            if (item.getTitle() != null) {
                addressView.setText(item.getTitle());
            } else {
                addressView.setText(item.getNumber());
            }
            dateView.setText(SmsUtils.formatAlarmTime(item.getTime()));
            // The body text is shown for a text message. A multimedia message, which has no text
            // body, shows the mms_descr string.
            if (item.getBody() != null) {
                contentView.setText(item.getBody());
            } else {
                contentView.setText(getResources().getString(R.string.mms_descr));
            }
            ThemeStyle2 theme = ThemeManager.getInstance().getResourceBundle();
            if (theme != null) {
                int color = theme.getStyle().colorRipple;
                ((RippleLinearLayout) rootView).getmEffect().setColor(color);
            }


            // A new listener replaces the old one on each bind. Because it reads currentItem, a
            // recycled holder never replies to the message it showed before.
            rootView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentItem != null) {
                        // Marks the message's index with ignoreIndex, then opens the SMS composer
                        // addressed to its number. The context must be a ContextThemeWrapper for
                        // this cast.
                        SmsUtils.ignoreIndex(currentItem.getIndex());
                        SmsUtils.sendSms((ContextThemeWrapper) getContext(), currentItem.getNumber());

                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
                                .uploadEventWithExtra("c000_mes_main", "", "0", "", "");
                    }
                }
            });
        }
    }

    /**
     * Maps view type 0 to ad rows and 1 to SMS rows, with getItemViewType deciding from whether
     * the smsList entry is null. Any other type would return a null holder, but getItemViewType
     * only produces 0 or 1.
     */
    class SmsAdapter extends RecyclerView.Adapter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    // Inflated with no parent; the RecyclerView assigns layout params when the row
                    // is added.
                    View adView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.admob_temp_layout, null);
                    viewHolder = new AdViewHolder(adView);
                    break;
                case 1:
                    View smsView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.sms_item_layout, null);
                    viewHolder = new SmsViewHolder(smsView);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        /**
         * Sets the row height to 72 dp each time a row is attached, for example 216 px at density
         * 3.0. SMS rows also get 16 dp left and right margins, with no top or bottom margin.
         */
        @Override
        public void onViewAttachedToWindow(
                final ViewHolder holder) {
            if (holder != null) {
                StaggeredGridLayoutManager.LayoutParams lp;

                holder.itemView.getLayoutParams().height = com.gau.go.gostaticsdk.utiltool.DrawUtils
                        .dip2px(72);

                if (holder instanceof SmsViewHolder) {
                    // This cast succeeds only while the list uses the StaggeredGridLayoutManager
                    // set in initView.
                    lp = (StaggeredGridLayoutManager.LayoutParams) (((SmsViewHolder) holder).rootView
                            .getLayoutParams());
                    lp.setMargins(com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(16),
                            com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(0),
                            com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(16),
                            com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(0));
                }

            }
        }

        /**
         * The position indexes smsList directly, matching getItemViewType and getItemCount.
         */
        @Override
        public void onBindViewHolder(
                ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    ((AdViewHolder) holder).bindAd();
                    break;

                case 1:
                    ((SmsViewHolder) holder).bind(smsList.get(position));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return smsList.size();
        }

        /**
         * A null entry marks where an ad row goes, so one ad can appear at any index the list
         * holds null.
         */
        @Override
        public int getItemViewType(int position) {
            if (smsList.get(position) == null) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Click handler for ad rows. It carries the cached item, the view to report as the click
     * anchor, and a key naming the click's source.
     */
    class AdItemClickListener implements OnClickListener {
        AdCacheItem adItem;
        View anchorView;
        String clickKey;

        public AdItemClickListener(AdCacheItem adItem, View anchorView, String clickKey) {
            this.adItem = adItem;
            this.anchorView = anchorView;
            this.clickKey = clickKey;
        }

        @Override
        public void onClick(View v) {
            // Registers the pending click with ClickTracker before the keyguard is dismissed and
            // the click is handled.
            ClickTracker.setPendingClick(anchorView, clickKey);
            // isKeyguardSecure exists from API 16 (JELLY_BEAN), so older devices skip dismissal.
            // On newer devices the keyguard is dismissed only when it is not secure.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                KeyguardManager keyguardMgr = (KeyguardManager) getContext().getSystemService(
                        Context.KEYGUARD_SERVICE);
                if (!keyguardMgr.isKeyguardSecure()) {
                    ClickTracker.dismissKeyguard();
                }
            }
            handleAdClick(adItem);
        }
    }

    /**
     * Handles every ad click path that counts as a click. It records the click while the item is
     * still available, notifies the hosting activity, then clears the cached ad. The getAD null
     * check below comes after clearAd, so a replacement load is requested when the position is
     * enabled and isRefreshing is false.
     */
    private void handleAdClick(AdCacheItem adItem) {
        adItem.recordClick(adItem.getAdPosition(), getContext());
        // Only AlarmLockThemeActivity and AlarmLockActivity hosts are notified, and the theme
        // activity is checked first; any other host gets no callback.
        if (getContext() instanceof AlarmLockThemeActivity) {
            ((AlarmLockThemeActivity) getContext()).onAdClicked(false);
        } else if (getContext() instanceof AlarmLockActivity) {
            ((AlarmLockActivity) getContext()).onAdClicked(false);
        }
        AdManager2.getInstance().clearAd(4040);
        // Shares the same static throttle as initView, so a click within 3 minutes of an earlier
        // preload only clears the cache and requests nothing.
        if (!isRefreshing) {
            if (AdManager2.getInstance().isAdEnabled(4040, false)
                    && AdManager2.getInstance().getAD(4040, false) == null) {
                AdManager2.getInstance().loadNext(4040, false);
            }
            isRefreshing = true;
            DarlingAlarmApp.getInstance().postToTaskThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    isRefreshing = false;
                }
            }, AD_REFRESH_INTERVAL);
        }
    }
}
