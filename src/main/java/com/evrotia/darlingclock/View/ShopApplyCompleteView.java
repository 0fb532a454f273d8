/*
 * Shows the completion screen after a theme is applied. When inflated from XML it builds its own
 * content layout; showTheme then fills in a widget preview, decides whether to offer the
 * live-wallpaper and widget buttons, and animates the panel in. The button handlers and both
 * availability checks read currentTheme, which only showTheme sets, so showTheme must run before
 * any of them. The wallpaper button resolves an installed live wallpaper service and hands it to
 * setLiveWallpaper, which opens the system live-wallpaper screen from the host Activity. Two click
 * listeners record an ad click through adHelper and then finish the host Activity.
 */
package com.evrotia.darlingclock.View;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.activity.AlarmWidgetHelpTwoActivity;
import com.evrotia.darlingclock.activity.fragment.LiveWallpaperFragment;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.adapter.LiveWallpaperAdapter;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * 商店（包括动力铃声、动力皮肤、动力壁纸）的安装成功界面
 */
public class ShopApplyCompleteView extends FrameLayout {


    /**
     * Index 0 and index 1 are matched against currentTheme.description and the current theme
     * package to pick previews and wallpaper services, so reordering this array changes those
     * mappings.
     */
    public final static String[] themePackages = new String[]{
            "com.evrotia.darlingclock.theme.niello", "com.evrotia.darlingclock.theme.submariner"
    };

    /**
     * Set by the wallpaper button to the matched live wallpaper service just before
     * setLiveWallpaper launches it. It is static, so every instance shares it and it outlives this
     * view.
     */
    public static ResolveInfo wallpaperInfo = null;

    private View rootLayout = null;

    private View toolBarLayout = null;

    private View anchorView = null;

    private View topOkLayout = null;
    private View applyButton = null;

    private ImageView applyWidgetImage = null;
    private AdCacheItem adHelper = null;

    private View setWallpaperButton = null;

    private View setWidgetButton = null;

    private View applyImageLayout = null;

    private ThemeInfo3 currentTheme = null;

    private FrameLayout adContentLayout = null;
    private ImageView themeImageOne = null;
    private ImageView themeImageTwo = null;

    private ImageView themeImageThree = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    private View themeSetLayout = null;

    private boolean applied = false;
    /**
     * If applyButton is set, this records a click on adHelper's ad position when an ad helper
     * exists. It then fires applyButton's own click handler and finishes the host if it is an
     * Activity. With applyButton null the click does nothing.
     */
    private View.OnClickListener finishClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (applyButton != null) {
                if (adHelper != null) {
                    adHelper.recordClick(adHelper.getAdPosition(), getContext());
                }
                applyButton.performClick();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        }

    };
    /**
     * When adHelper is set, records the ad click and opens the offline ad through AdSdkApi. It
     * then finishes the host Activity whether or not an ad was present.
     */
    private View.OnClickListener adClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (adHelper != null) {
                adHelper.recordClick(adHelper.getAdPosition(), getContext());
                // The ad is opened with the application context rather than with the Activity that
                // is finished a few lines below.
                AdSdkApi.clickAdvertWithToast(
                        DarlingAlarmApp.getInstance().getApplicationContext(),
                        adHelper.getOfflineAdInfo(), "", null, true);
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    };

    /**
     * The constructors only call super. The children are built in onFinishInflate, which Android
     * calls only after XML inflation, so an instance made with new has no content and null view
     * fields.
     */
    public ShopApplyCompleteView(Context context) {
        super(context);
    }

    public ShopApplyCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopApplyCompleteView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShopApplyCompleteView(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Inflates the content layout, caches its views and wires the two action buttons. All later
     * methods rely on these fields being non-null.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and then added, so the layout_ attributes on the XML root
        // are dropped and FrameLayout's default match_parent params apply.
        rootLayout = inflater.inflate(R.layout.shop_apply_complete_layout, null);
        addView(rootLayout);
        toolBarLayout = rootLayout.findViewById(R.id.apply_ok_tool_bar_layout);
        topOkLayout = rootLayout.findViewById(R.id.top_ok_view_layout);
        setWallpaperButton = rootLayout.findViewById(R.id.set_wallpaper_button);
        setWidgetButton = rootLayout.findViewById(R.id.set_widget_button);
        applyImageLayout = rootLayout.findViewById(R.id.apply_image_view_layout);
        applyWidgetImage = (ImageView) rootLayout.findViewById(R.id.apply_widget_img);
        // Grows the toolbar by the status bar height and pads its top by the same amount, so its
        // content keeps its size below the status bar. This assumes the XML gives the toolbar a
        // fixed height: adding to the negative wrap_content or match_parent constants would not
        // extend it.
        toolBarLayout.getLayoutParams().height = toolBarLayout.getLayoutParams().height + ScreenUtils.getStatusBarHeight();
        toolBarLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);//toolbar上移到状态栏的位置
        adContentLayout = (FrameLayout) rootLayout.findViewById(R.id.ad_content_layout);
        themeSetLayout = rootLayout.findViewById(R.id.theme_set_layout);

        // Reports the widget event and opens AlarmWidgetHelpTwoActivity from this view's context.
        setWidgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).
                        uploadEvent("c000_finish_widget", "", "");
                Context context = getContext();
                Intent intent = new Intent(context, AlarmWidgetHelpTwoActivity.class);


                context.startActivity(intent);

            }
        });
        // Picks the live wallpaper service for currentTheme, so showTheme must have run first or
        // currentTheme is null here.
        setWallpaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).
                        uploadEvent("c000_finish_wallp", "", "");
                List<ResolveInfo> wallpapers = LiveWallpaperFragment.queryWallpapers();
                String temp = "";
                // Each of the two bundled theme packages, and the Normal current theme, maps to a
                // fixed entry of LIVE_WALLPAPER_SERVICES and is matched by service class name. Any
                // other theme leaves temp empty and is matched by the package named in
                // description.
                if (currentTheme.description.equals(themePackages[1])) {
                    temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[1];
                } else if (currentTheme.description.equals(themePackages[0])) {
                    temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[2];
                } else if (ThemeManager.getInstance().getCurrentThemePackage()
                        .equals("Normal")) {
                    temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[0];
                }
                // Only the first matching service is stored and launched. If none matches, the
                // click has no effect beyond the statistics event.
                for (ResolveInfo wallpaper : wallpapers) {
                    boolean match = false;
                    if (!temp.equals("")) {
                        match = wallpaper.serviceInfo.name.equals(temp);
                    } else {
                        match = wallpaper.serviceInfo.packageName.equals(currentTheme.description);
                    }
                    if (match) {
                        wallpaperInfo = wallpaper;
                        setLiveWallpaper(wallpaper);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns the inflated content instead of the top of the window's view tree that
     * View.getRootView normally returns.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    /**
     * Returns true at once for the two bundled theme packages. For every other theme, Normal
     * included because isDefualt stays true there, it returns true only if an installed receiver
     * for action_update_darling_widget belongs to the package in currentTheme.description. The
     * host context must be an Activity for the cast.
     */
    private boolean isWidgetAvailable() {
        boolean isDefualt = true;
        if (currentTheme.description.equals(themePackages[0])) {
            isDefualt = false;
        } else if (currentTheme.description.equals(themePackages[1])) {
            isDefualt = false;
        } else if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals("Normal")) {
            isDefualt = true;
        }
        if (isDefualt) {
            PackageManager pm = ((Activity) getContext()).getPackageManager();
            Intent wi = new Intent();
            wi.setAction("action_update_darling_widget");
            List<ResolveInfo> widgetReceivers = pm.queryBroadcastReceivers(wi,
                    0);
            for (ResolveInfo widget : widgetReceivers) {
                if (widget.activityInfo.packageName
                        .equals(currentTheme.description)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true without checking installed services whenever a fixed LIVE_WALLPAPER_SERVICES
     * entry is chosen: for the two bundled packages, or when the current theme package is Normal.
     * Otherwise it scans installed live wallpapers for one in the package named by
     * currentTheme.description.
     */
    private boolean isWallpaperAvailable() {
        String temp = "";
        if (currentTheme.description.equals(themePackages[0])) {
            temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[1];
        } else if (currentTheme.description.equals(themePackages[1])) {
            temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[2];
        } else if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals("Normal")) {
            temp = LiveWallpaperAdapter.LIVE_WALLPAPER_SERVICES[0];
        }
        if (temp.equals("")) {
            List<ResolveInfo> wallpapers = LiveWallpaperFragment.queryWallpapers();
            for (ResolveInfo wallpaper : wallpapers) {
                if (wallpaper.serviceInfo.packageName
                        .equals(currentTheme.description)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void reset() {
        if (anchorView != null) {
        }
    }

    /**
     * Fills the panel for a theme just applied and animates it in. This is what sets currentTheme,
     * which the availability checks and the wallpaper button depend on. Each call also increments
     * the stored theme apply count.
     */
    public void showTheme(ThemeInfo3 currentTheme) {
        StatisticsReporter.getInstance(getContext()).
                uploadEvent("f000_pr_theme_fin_sh", "", currentTheme.description);
        Drawable drawable = null;
        // The preview is chosen by ThemeManager's current package, not by the argument. Any
        // package other than the three known ones loads the drawable named preview_widget_rolax
        // from the theme package in description.
        if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals("Normal")) {
            drawable = getResources().getDrawable(
                    R.drawable.preview_widget_simple);
        } else if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals(themePackages[0])) {
            drawable = getResources().getDrawable(
                    R.drawable.preview_widget_luxury);
        } else if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals(themePackages[1])) {
            drawable = getResources().getDrawable(
                    R.drawable.preview_widget_rolax);
        } else {
            ThemeDrawableLoader loader = ThemeDrawableLoader.getInstance();
            drawable = loader.loadDrawable(currentTheme.description,
                    "preview_widget_rolax");
        }
        applyWidgetImage.setImageDrawable(drawable);
        // Must be stored before isWallpaperAvailable and isWidgetAvailable run below, since both
        // read currentTheme.
        this.currentTheme = currentTheme;

        ((View) findViewById(R.id.ad_parent_layout)).setVisibility(View.GONE);
        themeSetLayout.setVisibility(View.VISIBLE);
        // Starts fully transparent, ahead of the AnimationUtils2.showWithTranslation call at the
        // end of this method.
        themeSetLayout.setAlpha(0);

        boolean enableWallpaper = isWallpaperAvailable();
        boolean enableWidget = isWidgetAvailable();
        setWallpaperButton.setVisibility(enableWallpaper ? View.VISIBLE
                : View.GONE);
        setWidgetButton
                .setVisibility(enableWidget ? View.VISIBLE : View.GONE);


        // With neither button shown, the text switches to the ringtone_apply_done string and the
        // top block is pushed down by half the screen height less 150dp. For a 1920 px tall screen
        // where 150dp is 450 px, that is 960 - 450 = 510 px. The cast requires topOkLayout's
        // parent to be a LinearLayout.
        if (!enableWallpaper && !enableWidget) {
            ((TextView) this.findViewById(R.id.shop_set_descr)).setText(getResources().getString(R.string.ringtone_apply_done));
            ((LinearLayout.LayoutParams) topOkLayout.getLayoutParams())
                    .setMargins(0, (DrawUtils.sHeightPixels / 2)
                            - DrawUtils.dip2px(150), 0, 0);
        }
        com.evrotia.darlingclock.Utils.AnimationUtils2.showWithTranslation(themeSetLayout, DrawUtils.dip2px(115), 0.0F, 500);

        AppSettings appSettings = AppSettings.getInstance(DarlingAlarmApp.getInstance());
        appSettings.incrementThemeApplyTimes();
    }

    /**
     * Hiding uses INVISIBLE so the toolbar keeps its space, and also turns off clicks. Showing it
     * again does not restore clickability.
     */
    public void setVisibleToToolBar(boolean visible) {
        if (visible) {
            toolBarLayout.setVisibility(View.VISIBLE);
        } else {
            toolBarLayout.setVisibility(View.INVISIBLE);
            toolBarLayout.setClickable(false);
        }
    }

    /**
     * Opens the system screen for the given live wallpaper service; the context must be an
     * Activity.
     */
    public void setLiveWallpaper(ResolveInfo info) {
        ComponentName cn = new ComponentName(
                info.serviceInfo.packageName,
                info.serviceInfo.name);
        Intent it;
        // ACTION_CHANGE_LIVE_WALLPAPER and its component extra exist only from API 16. Older
        // devices get the generic live wallpaper chooser with no preselected service.
        if (Build.VERSION.SDK_INT < 16) {
            it = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            it = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            it.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
        }
        // When the service is not already the current wallpaper, the screen is started for a
        // result with request code 16, so the host Activity's onActivityResult can see the
        // outcome. Otherwise it is started plainly.
        if (!LiveWallpaperFragment.isCurrentWallpaper(getContext(),
                info)) {
            ((Activity) getContext()).startActivityForResult(it,
                    16);
        } else {
            ((Activity) getContext()).startActivity(it);
        }
    }
}
