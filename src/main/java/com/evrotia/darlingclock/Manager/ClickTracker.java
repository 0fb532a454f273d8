package com.evrotia.darlingclock.Manager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad clicks made while the keyguard is up: the click is kept, one per key, and performed once the
 * user has unlocked (ScreenLockManager reports the unlock). Also builds the ad view of the alarm
 * reminder screens.
 */
public class ClickTracker {

    /**
     * Guarded by its own monitor. Insertion order is kept, so clicks run in the order their keys
     * were first kept; replacing a key's view does not move it.
     */
    private static final Map<String, View> pendingClicks = new LinkedHashMap<String, View>();

    /**
     * Keeps the click on view until the user unlocks; a later click under the same key replaces it.
     */
    public static void setPendingClick(View view, String key) {
        // A null view keeps nothing and leaves an earlier click under the key in place.
        if (view == null) {
            return;
        }
        synchronized (pendingClicks) {
            pendingClicks.put(key, view);
        }
    }

    /**
     * Drops every kept click.
     */
    public static void reset() {
        synchronized (pendingClicks) {
            pendingClicks.clear();
        }
    }

    /**
     * Performs the kept clicks, on the main thread, and forgets them.
     */
    static void performPendingClicks() {
        final List<View> views;
        // Copied and cleared under the lock, then clicked outside it. A click kept meanwhile
        // either lands before the copy and runs now, or lands after the clear and waits for the
        // next unlock. None is lost or run twice.
        synchronized (pendingClicks) {
            views = new ArrayList<View>(pendingClicks.values());
            pendingClicks.clear();
        }
        if (views.isEmpty()) {
            return;
        }
        // Views may only be touched on the main thread.
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    view.performClick();
                }
            }
        });
    }

    /**
     * Asks the system to take the keyguard away for the activity in front, so a kept click runs
     * right after. A secure keyguard still asks for the user's credentials.
     */
    public static void dismissKeyguard() {
        Activity activity = DarlingAlarmApp.getForegroundActivity();
        // With no activity in front nothing is asked; the kept clicks wait until the user unlocks
        // by hand.
        if (activity == null) {
            return;
        }
        // requestDismissKeyguard exists from Android 8; older systems use the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) activity
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(activity, null);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * The ad view of the reminder screens.
     *
     * @param textColor   colour of the ad's texts and close icons
     * @param style       1 shows the ad's banner image; any other value only its icon
     * @param accentColor background of the call-to-action button (the alarm type's colour)
     * @return null when there is no ad
     */
    public static View createAdView(Context context, final AdCacheItem item,
                                    final OnCloseListener listener, int textColor, int style,
                                    int accentColor) {
        if (item == null || item.getAdModuleInfo() == null) {
            return null;
        }
        // The click listeners live as long as the view, so they hold the application context, not
        // the one given.
        final Context appContext = context.getApplicationContext();
        View root = LayoutInflater.from(context).inflate(R.layout.reminder_ad_view, null);
        FrameLayout sdkContainer = (FrameLayout) root.findViewById(R.id.reminder_ad_sdk_container);
        View nativeLayout = root.findViewById(R.id.reminder_ad_native);
        ImageView closeView = (ImageView) root.findViewById(R.id.reminder_ad_close);
        closeView.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) root.findViewById(R.id.ad_close_inner)).setColorFilter(textColor,
                PorterDuff.Mode.SRC_ATOP);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        Object adObject = item.getSdkAdObject(item.getAdModuleInfo());
        if (adObject instanceof View) {
            // Banner ads of the SDKs draw themselves.
            View adView = (View) adObject;
            // A view can have only one parent. An SDK view still in an earlier reminder's
            // container would make addView throw, so it is taken out first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            nativeLayout.setVisibility(View.GONE);
            sdkContainer.setVisibility(View.VISIBLE);
            sdkContainer.addView(adView);
        } else {
            sdkContainer.setVisibility(View.GONE);
            TextView titleView = (TextView) root.findViewById(R.id.reminder_ad_title);
            TextView contentView = (TextView) root.findViewById(R.id.reminder_ad_content);
            TextView enterView = (TextView) root.findViewById(R.id.reminder_ad_enter);
            ImageView iconView = (ImageView) root.findViewById(R.id.reminder_ad_icon);
            ImageView bannerView = (ImageView) root.findViewById(R.id.reminder_ad_banner);
            // offlineAd stays null for native ads, and that picks the click handling below: by
            // hand for an offline ad, by the SDK for a native one.
            final AdInfoBean offlineAd = item.isNativeAd() ? null : item.getOfflineAdInfo();
            // An offline ad shows its banner title; the others show their plain title.
            String title = offlineAd != null ? item.getBannerTitle() : item.getTitle();
            titleView.setText(title);
            titleView.setTextColor(textColor);
            contentView.setText(item.getDescription());
            contentView.setTextColor(textColor);
            contentView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
            enterView.setBackgroundColor(accentColor);
            // Without an icon bitmap the layout's own icon stays.
            if (item.getIconBitmap() != null) {
                iconView.setImageBitmap(item.getIconBitmap());
            }
            // Style 1 falls back to the icon-only look when the banner bitmap is missing.
            if (style == 1 && item.getBannerBitmap() != null) {
                bannerView.setImageBitmap(item.getBannerBitmap());
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
            if (offlineAd != null) {
                nativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdSdkApi.clickAdvertWithToast(appContext, offlineAd, "", null, true);
                        item.recordClick(item.getAdPosition(), appContext);
                    }
                });
            } else {
                // Native SDK ads take their clicks through the registered view.
                item.registerView(nativeLayout);
            }
        }
        // Every call counts a show, whichever branch built the view, so build the view only when
        // it will be shown.
        item.recordShow(item.getAdPosition(), appContext);
        return root;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
