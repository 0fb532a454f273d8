/*
 * A RelativeLayout for the weather detail page. After inflateLayout installs the layout,
 * updateWeather looks up the child views, stretches the toolbar under the status bar, and fills
 * today's conditions and a row of daily forecasts from WeatherModel, or placeholder values when
 * data is missing and the caller asks for them. On animated refreshes it also shows one cached
 * native ad and slides the page sections in one after another. The two settings rows open a unit
 * picker, which saves the choice and redraws without animation, or the city screen.
 */
package com.evrotia.darlingclock.View;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.edit.EditRadioListView;
import com.evrotia.darlingclock.activity.AlarmWeatherActivity;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.weather.bean.DailyWeather;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.data.WeatherCityManager;
import com.evrotia.darlingclock.weather.data.WeatherModel;
import com.evrotia.darlingclock.weather.icon.WeatherIcons;
import com.evrotia.darlingclock.weather.utils.TemperatureFormatter;
import com.evrotia.goclockex.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherDetaiView extends RelativeLayout {
    static String logTag = "WeatherDetail";
    private ImageView weatherIconView = null;                       //当天天气ICON
    private TextView temperatureView = null;                        //当天温度
    private TextView weatherTextView = null;                        //当天天气文本
    private TextView cityView = null;                               //当前城市
    private TextView dateView = null;                               //当前日期
    private LinearLayout weeklyDetailLayout = null;                 //一周天气概览布局
    private RippleRelativeLayout tempUnitSettingLayout = null;      //温度单位设置布局
    private TextView unitSettingView = null;                        //单位设置显示文本
    private TextView settingCityView = null;                        //城市设置显示文本
    private RippleRelativeLayout locationSettingLayout = null;      //城市设置布局
    private Toolbar toolbar = null;

    /**
     * Held only weakly, so the listener lives only while its owner keeps a reference; once
     * collected, updateWeather stops attaching it.
     */
    private WeakReference<OnClickListener> navigationClickListener = null;

    /**
     * Found again in each updateWeather; showAd also uses its tag to remember which ad was last
     * counted as shown.
     */
    private FrameLayout adContainer = null;
    /**
     * -1 until the first updateWeather stores the toolbar's layout height; reusing that base keeps
     * repeated calls from adding the status bar height again.
     */
    private int toolbarBaseHeight = -1;
    private List<View> pendingViews = null;


    public WeatherDetaiView(Context context) {
        super(context);
    }

    public WeatherDetaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherDetaiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Existing children are removed first, so a second call replaces the page instead of stacking
     * another copy.
     */
    public void inflateLayout() {
        this.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent given, the root's layout attributes from XML are ignored and addView
        // gives it this layout's default parameters.
        View v = inflater.inflate(R.layout.layout_weather_detail, null);
        this.addView(v);
    }

    /**
     * @param animate        是否展示动画
     * @param showPlaceholer 是否展示占位界面。true代表如果没有数据，就显示占位界面。
     *                       false代表没有数据，什么都不显示
     */
    @SuppressWarnings("deprecation")
    public void updateWeather(boolean animate, boolean showPlaceholer) {
        // Every view is looked up again on each call, so inflateLayout has to have run first;
        // otherwise these return null and the first use throws.
        weatherIconView = (ImageView) this.findViewById(R.id.weather_today_icon);
        dateView = (TextView) this.findViewById(R.id.weather_current_date);
        cityView = (TextView) this.findViewById(R.id.weather_current_city);
        weatherTextView = (TextView) this.findViewById(R.id.weather_today_weather);
        temperatureView = (TextView) this.findViewById(R.id.weather_today_temp);
        unitSettingView = (TextView) this.findViewById(R.id.weather_unit_setting);
        settingCityView = (TextView) this.findViewById(R.id.weather_setting_city);
        // Set before the data check so the unit label follows the setting in every branch, even
        // when nothing else is updated.
        unitSettingView.setText(TemperatureFormatter.getCurrentUnit());
        locationSettingLayout = (RippleRelativeLayout) this.findViewById(R.id.weather_settings_location);
        tempUnitSettingLayout = (RippleRelativeLayout) this.findViewById(R.id.weather_settings_temp_unit);
        locationSettingLayout.setOnClickListener(settingsClickListener);
        tempUnitSettingLayout.setOnClickListener(settingsClickListener);
        locationSettingLayout.getmEffect().setColor(0xFF888888);
        tempUnitSettingLayout.getmEffect().setColor(0xFF888888);

        weeklyDetailLayout = (LinearLayout) this.findViewById(R.id.weather_weekly_detail_layout);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        adContainer = (FrameLayout) this.findViewById(R.id.adView);
        final LinearLayout adContainer2 = (LinearLayout) this.findViewById(R.id.detail_root_view);
        //首先设置Toolbar样式
        toolbar.setTitle(this.getContext().getString(R.string.title_weather));
        toolbar.setTitleTextColor(0xFFFFFFFF);
        int statusBarheight = ScreenUtils.getStatusBarHeight();
        // E.g. a base height of 168 px and a 63 px status bar give a 231 px toolbar whose 63 px
        // top padding keeps the title and icons below the status bar.
        if (toolbarBaseHeight == -1) {
            toolbarBaseHeight = toolbar.getLayoutParams().height;
        }
        toolbar.getLayoutParams().height = toolbarBaseHeight + statusBarheight;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarheight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        // The field is null until setNavigationClickListner is called, so that call has to come
        // before this method.
        if (navigationClickListener.get() != null) {
            toolbar.setNavigationOnClickListener(navigationClickListener.get());
        }

        //首先我们会设置天气的文本显示信息
        WeatherData todayWeather = WeatherModel.getInstance(getContext()).getCurrentWeather(getContext());

        // Three outcomes: placeholders when data is missing and allowed, real values when data
        // exists, and when data is missing with placeholders off, the texts and forecast row keep
        // whatever they showed before.
        if (showPlaceholer && todayWeather == null) {
            Calendar rightNow = Calendar.getInstance();
            // The date format follows the device locale and date settings.
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(this.getContext());
            String mDateString = dateFormat.format(new Date(rightNow.getTimeInMillis()));
            cityView.setText("NA");
            temperatureView.setText("--°");
            weatherIconView.setImageResource(R.drawable.ic_weather_na);
            dateView.setText(mDateString);
            WeatherCityManager cityManager = new WeatherCityManager(getContext());
            weatherTextView.setText("NA");
            settingCityView.setText((cityManager.loadCurrentCity() == null) ? "NA" : cityManager.loadCurrentCity().getCity());

            // The row is emptied before refilling, in both branches, so repeated updates never
            // duplicate forecast items.
            weeklyDetailLayout.removeAllViews();
            addPlaceholderForecast(weeklyDetailLayout);

        } else if (todayWeather != null) {
            weeklyDetailLayout.removeAllViews();

            LogUtils2.log(logTag, "更新天气详情页面");

            float mTemperature = todayWeather.getCurrentCondition().getTemperature();
            int mIconId = WeatherIcons.getWeatherIcon(todayWeather.getCurrentCondition().getWeatherType());
            String mCityName = todayWeather.getCityName();
            //设置日期
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(this.getContext());
            Calendar calendar = Calendar.getInstance();
            // Shows the date of the last weather update, which need not be today.
            calendar.setTimeInMillis(todayWeather.getUpdateTime());
            String mDateString = dateFormat.format(new Date(calendar.getTimeInMillis()));


            cityView.setText(mCityName);
            temperatureView.setText(TemperatureFormatter.formatTemperature(mTemperature));
            weatherIconView.setImageResource(mIconId);
            dateView.setText(mDateString);
            weatherTextView.setText(todayWeather.getCurrentCondition().getWeatherDescription());
            settingCityView.setText(mCityName);


            addDailyForecast(weeklyDetailLayout);
            // The ad loads only on animated refreshes that have data, and the container is emptied
            // first so at most one ad is present.
            if (animate) {
                adContainer.removeAllViews();
                LogUtils2.log("MyLog111", "刷新界面,是否展示动画=" + animate);
                showAd(adContainer, animate);
            }
        }
        // Every child of the root column except the first is hidden, then each slides in after 150
        // + 50 × index ms, e.g. index 1 at 200 ms and index 4 at 350 ms, giving a top-to-bottom
        // cascade; the first child stays visible throughout.
        if (animate) {
            for (int indexOfChild = 0; indexOfChild < adContainer2.getChildCount(); indexOfChild++) {
                if (indexOfChild != 0) {
                    View mChild = adContainer2.getChildAt(indexOfChild);
                    mChild.setAlpha(0);
                }
            }
            for (int indexOfChild = 0; indexOfChild < adContainer2.getChildCount(); indexOfChild++) {
                if (indexOfChild != 0) {
                    final int childIndex = indexOfChild;
                    // The runnable looks the child up by index when it runs, not when it is
                    // posted.
                    DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils2.slideIn(adContainer2.getChildAt(childIndex), DrawUtils.dip2px(50), 0);
                        }
                    }, 150 + 50 * indexOfChild);
                }
            }
        }

    }


    /**
     * 设置每日天气预览
     */
    private void addDailyForecast(LinearLayout weeklyDetailLayout) {

        // Index starts at -1 so the first entry becomes 0 and is skipped, today's values being in
        // the header views; the break at 7 keeps entries 1 to 6, so at most six days appear.
        int index = -1;
        // Only called after updateWeather found current weather non-null, which this second lookup
        // depends on.
        for (DailyWeather dailyWeather : WeatherModel.getInstance(getContext())
                .getCurrentWeather(getContext()).forecasts) {
            index++;
            if (index == 0) {
                continue;
            }
            if (index >= 7) {
                break;
            }
            String date = dailyWeather.getDate();
            // A ten-character date loses its first five characters before splitting on /, e.g. a
            // yyyy/MM/dd value leaves MM/dd; other lengths are used as they are.
            if (dailyWeather.getDate().length() == 10) {
                date = date.substring(5);
            }
            // parseInt drops leading zeros, so 05/06 is shown as 5/6; a part that is not a number
            // throws NumberFormatException.
            String[] split = date.split("/");
            View item = createForecastItem(String.format("%1$d/%2$d", Integer.parseInt(split[0]),
                    Integer.parseInt(split[1])), String.format("%s/%s",
                    TemperatureFormatter.formatTemperature(dailyWeather.getHighTemp()),
                    TemperatureFormatter.formatTemperature(dailyWeather.getLowTemp())),
                    WeatherIcons.getWeatherLittleIcon(dailyWeather.getWeatherType()));
            // addView creates the LinearLayout parameters, so the weight can only be set
            // afterwards; weight 1 shares the row width equally among the items.
            weeklyDetailLayout.addView(item);
            ((LinearLayout.LayoutParams)item.getLayoutParams()).weight = 1;
        }

    }


    /**
     * 没有数据时，展示一个占位界面
     */
    private void addPlaceholderForecast(LinearLayout weeklyDetailLayout2) {
        Calendar calendar = Calendar.getInstance();

        // The date is advanced before each item, so the seven placeholders run from tomorrow
        // onward.
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            // Calendar months count from 0, hence the +1; %2d pads to two characters with a space,
            // so March shows as " 3".
            View view = createForecastItem(String.format("%2d", calendar.get(Calendar.MONTH) + 1) + "/" + String.format("%2d", calendar.get(Calendar.DAY_OF_MONTH)),
                    String.format("%s/%s",
                            "--°",
                            "--°"),
                    WeatherIcons.getWeatherLittleIcon(99));
            weeklyDetailLayout2.addView(view);
            ((LinearLayout.LayoutParams)view.getLayoutParams()).weight = 1;
        }
    }


    /**
     * 构建单日天气预览项：日期、图标、温度
     */
    private View createForecastItem(String date, String tempText, int icon) {
        // Builds a vertical column of date, icon and temperature, each wrap-content and centred
        // horizontally.
        LinearLayout ret = new LinearLayout(getContext());

        ret.setOrientation(LinearLayout.VERTICAL);
        TextView dateTextView = new TextView(getContext());
        TextView tempTextView = new TextView(getContext());
        ImageView iconView = new ImageView(getContext());

        dateTextView.setText(date);
        dateTextView.setTextSize(11);
        dateTextView.setTextColor(0xFF8F8F8F);

        tempTextView.setText(tempText);
        tempTextView.setTextSize(10);
        tempTextView.setTextColor(0xFF8F8F8F);
        iconView.setImageResource(icon);

        ret.addView(dateTextView);
        ret.addView(iconView);
        ret.addView(tempTextView);
        // Layout parameters exist only after addView, which is why sizes, gravity and margins are
        // set after the views are added; the 12 dp margins separate the icon from both texts.
        dateTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dateTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tempTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tempTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iconView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        iconView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) dateTextView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) tempTextView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) dateTextView.getLayoutParams()).setMargins(0, 0, 0, DrawUtils.dip2px(12));
        ((LinearLayout.LayoutParams) tempTextView.getLayoutParams()).setMargins(0, DrawUtils.dip2px(12), 0, 0);
        return ret;
    }

    /**
     * Serves both settings rows, telling them apart by identity with the stored layouts; the
     * action runs 150 ms after the click, on the main thread.
     */
    private OnClickListener settingsClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (v == tempUnitSettingLayout) {
                        WarningDialog.Builder builder = new WarningDialog.Builder(getContext());
                        EditRadioListView listView = new EditRadioListView(getContext());
                        // The list offers every unit from TemperatureFormatter with the current
                        // one preselected.
                        listView.setItems(TemperatureFormatter.getUnits(), TemperatureFormatter.getCurrentUnit());
                        builder.setCustomView(listView);
                        final WarningDialog dialog = builder.create();
                        listView.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
                            @Override
                            public void onSelected(String mTextContent, int mTextColor) {
                                // The int second argument of onSelected is what gets saved as the
                                // weather unit.
                                AppSettings.getInstance(getContext()).setWeatherUnit(mTextColor);
                                // Redraws with no animation and no placeholders, so no ad is
                                // reloaded and, without data, the old texts stay.
                                updateWeather(false, false);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (v == locationSettingLayout) {
                        getContext().startActivity(AlarmWeatherActivity.createIntent(getContext(), 10 + ""));
                    }
                }
            }, 150);

        }
    };


    /**
     * Must be called before updateWeather; only a weak reference to the listener is kept.
     */
    public void setNavigationClickListner(OnClickListener l) {
        navigationClickListener = new WeakReference<OnClickListener>(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    //加载广告
    private void showAd(final FrameLayout adLayout, boolean animation) {
        // Returns at once without animation; updateWeather already calls it only when animating.
        if (!animation) {
            return;
        }
        View parent = null;
        // The same key 2466 is passed to every AdManager2 call and every show or click record in
        // this method.
        AdCacheItem cacheItem = AdManager2.getInstance().getAd(2466);
        boolean canShowAd = false;
        String bodyDesc = "";
        // Nothing is shown when no ad is cached or the cached item is not native.
        if (cacheItem != null && cacheItem.isNativeAd()) {
            final AdCacheItem finalCacheItem = cacheItem;
            boolean isAdMob = true;
            boolean isContentAdMod = false;
            boolean isInstallAdMod = false;
            // Until its pictures are complete no ad is shown; the cached item is dropped only when
            // its banner or icon URL is empty, otherwise it stays cached for a later refresh.
            if (!cacheItem.isPicComplete()) {
                if (cacheItem.getBannerUrl().isEmpty() || cacheItem.getIconUrl().isEmpty()) {
                    AdManager2.getInstance().clearAd(2466);
                }
            } else {
                // A Facebook ad is preferred, then an AdMob content ad, then an AdMob install ad;
                // the first non-null one picks the layout and the body text.
                final NativeAd fbNativeAd = cacheItem.getFbNativeAd();
                if (fbNativeAd != null) {
                    isAdMob = false;
                    if (cacheItem.isPicComplete()) {
                        canShowAd = true;
                        parent = ((Activity) getContext()).getLayoutInflater().
                                inflate(R.layout.dl_lite_fb_ad_item_layout, null);
                        bodyDesc = fbNativeAd.getAdBody();
                    }

                } else {
                    NativeContentAd nativeContentAd = cacheItem.getAdMobContentAd();
                    if (nativeContentAd != null) {
                        canShowAd = true;
                        isAdMob = true;
                        isContentAdMod = true;
                        parent = ((Activity) getContext()).getLayoutInflater().
                                inflate(R.layout.dl_lite_admob_content_ad_item_layout, null);
                        bodyDesc = nativeContentAd.getBody() != null ? (String) nativeContentAd.getBody() : bodyDesc;
                        ((NativeContentAdView) parent).setNativeAd(nativeContentAd);
                    } else {
                        NativeAppInstallAd nativeAppInstallAd = cacheItem.getAdMobInstallAd();
                        if (nativeAppInstallAd != null) {
                            canShowAd = true;
                            isAdMob = true;
                            isInstallAdMod = true;
                            parent = ((Activity) getContext()).getLayoutInflater().
                                    inflate(R.layout.dl_lite_admob_app_item_layout, null);
                            ((NativeAppInstallAdView) parent).setNativeAd(nativeAppInstallAd);
                            bodyDesc = nativeAppInstallAd.getBody() != null ? (String) nativeAppInstallAd.getBody() : bodyDesc;
                        } else {
                            // With none of the three present, nothing is added and the cached item
                            // stays.
                            canShowAd = false;
                        }
                    }
                }
                if (canShowAd) {
                    //canShowAd使用的条件是isPicComplete为true，此时设置广告的数据
                    TextView title = (TextView) parent.findViewById(R.id.title);
                    TextView body = (TextView) parent.findViewById(R.id.body);
                    ImageView icon = (ImageView) parent.findViewById(R.id.icon);
                    ImageView entr1 = (ImageView) parent.findViewById(R.id.enter);
                    ImageView entr2 = (ImageView) parent.findViewById(R.id.enter2);
                    entr1.setVisibility(View.GONE);
                    entr2.setVisibility(View.VISIBLE);

                    // Reserves 180 dp of the screen width for the rest of the row, e.g. 1080 px at
                    // density 3 gives 1080 − 540 = 540 px, beyond which title and body end in an
                    // ellipsis.
                    int needMax = DrawUtils.sWidthPixels - DrawUtils.dip2px(100 + 80);
                    title.setMaxWidth(needMax);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    body.setMaxWidth(needMax);
                    body.setEllipsize(TextUtils.TruncateAt.END);
                    final View createView = parent.findViewById(R.id.click_view);
                    final ImageView mClost = (ImageView) parent.findViewById(R.id.close);
                    // Every AdMob asset view is mapped to the one click view, so a tap there
                    // counts for whichever asset the SDK checks.
                    if (isAdMob) {
                        if (isContentAdMod) {
                            ((NativeContentAdView) parent).setAdvertiserView(createView);
                            ((NativeContentAdView) parent).setBodyView(createView);
                            ((NativeContentAdView) parent).setHeadlineView(createView);
                            ((NativeContentAdView) parent).setLogoView(createView);
                            ((NativeContentAdView) parent).setImageView(createView);
                        } else if (isInstallAdMod) {
                            ((NativeAppInstallAdView) parent).setBodyView(createView);
                            ((NativeAppInstallAdView) parent).setHeadlineView(createView);
                            ((NativeAppInstallAdView) parent).setImageView(createView);
                            ((NativeAppInstallAdView) parent).setIconView(createView);

                        }
                    }
                    icon.setImageBitmap(cacheItem.getIconBitmap());
                    title.setText(cacheItem.getTitle());
                    body.setText(bodyDesc);
                    final View finalParent2 = parent;
                    // The close button only removes the ad view; no click is recorded.
                    mClost.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adLayout.removeView(finalParent2);
                        }

                    });
                    final AdCacheItem finalCacheItem1 = cacheItem;
                    final View finalParent1 = parent;
                    // The click view is handed to the cache item before any click on the ad can
                    // occur.
                    cacheItem.registerView(createView);
                    // A tap anywhere on the ad records a click, forwards it to the click view,
                    // then removes the ad.
                    parent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalCacheItem1.recordClick(2466, getContext());
                            createView.performClick();
                            adLayout.removeView(finalParent1);
                        }
                    });
                }
            }
            if (canShowAd) {
                // Once shown, the item is cleared from the manager, so the next animated refresh
                // asks for a different ad.
                AdManager2.getInstance().clearAd(2466);
                // The tag holds the last item counted on this container, so adding the same item
                // again does not record a second impression.
                if (adContainer.getTag() == null || adContainer.getTag() != finalCacheItem) {
                    adContainer.setTag(finalCacheItem);
                    finalCacheItem.recordShow(2466, getContext());
                }
                // Margins go on after addView, since that is when the FrameLayout parameters
                // exist: 16 dp at the sides and 8 dp on top.
                adLayout.addView(parent);
                ((FrameLayout.LayoutParams) parent.getLayoutParams()).setMargins(DrawUtils.dip2px(16), DrawUtils.dip2px(8), DrawUtils.dip2px(16), 0);
            }
        }
    }


}
