/*
 * Shows one cached native ad for a fixed placement in a full-screen activity, or closes at once
 * when no ad is usable. `showAd` runs on create and on each new intent and fetches the item for
 * `adPosition` from `AdManager2`. A Facebook ad is bound into the layout's own icon, banner,
 * title, body and button views. A MoPub ad renders its own view, which replaces everything inside
 * `main_layout`. In both branches the item is recorded as shown and cleared from the manager, and
 * an ad click records a click and finishes; the back key and the `ad_back` view both lead to
 * `close`.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftFakeAdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GiftFakeAdActivity.class.getName();
    private ImageView adChoiceIcon;
    private View enterButton;
    private AdCacheItem currentAd;
    /**
     * Placement key used to fetch and clear the ad and sent as the extra of the ad-choices
     * statistics event.
     */
    private int adPosition = 4044;

    public static void start(Context context) {
        // Because the start uses the application context rather than an activity,
        // `FLAG_ACTIVITY_NEW_TASK` is required for `startActivity` to be accepted.
        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, GiftFakeAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit_app_fake_ad);
        adChoiceIcon = (ImageView) findViewById(R.id.ad_choice);
        showAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showAd();
    }

    private void showAd() {
        AdCacheItem adCacheItem = AdManager2.getInstance().getAd(adPosition);
        // If the manager hands back the item already on screen, nothing is redone, so a repeated
        // intent neither records a second show nor re-binds listeners.
        if (currentAd == adCacheItem && currentAd != null) {
            return;
        } else if (adCacheItem != null && adCacheItem.getFbNativeAd() != null) {
            currentAd = adCacheItem;
            // The show is recorded before the slot is cleared, using the item's own position
            // rather than `adPosition`.
            currentAd.recordShow(currentAd.getAdPosition(), GiftFakeAdActivity.this);
            AdManager2.getInstance().clearAd(adPosition);
        } else if (adCacheItem != null && adCacheItem.getMoPubNativeAd() != null) {
            currentAd = adCacheItem;
            currentAd.recordShow(currentAd.getAdPosition(), GiftFakeAdActivity.this);
            AdManager2.getInstance().clearAd(adPosition);

            com.mopub.nativeads.NativeAd moPubNativeAd = currentAd.getMoPubNativeAd();
            // The view is created without a parent and is attached to `main_layout` further down.
            View adView = moPubNativeAd.createAdView(GiftFakeAdActivity.this, null);
            moPubNativeAd.renderAdView(adView);
            // The listener is set before `prepare`, so a click on the prepared view reaches it.
            moPubNativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {

                @Override
                public void onImpression(View view) {
                    LogUtils2.i("Ad_SDK", "MoPubNativeAd onImpression");
                }

                @Override
                public void onClick(View view) {
                    LogUtils2.d("Ad_SDK", "MoPubNativeAd onClick");
                    if (currentAd != null) {
                        currentAd.recordClick(currentAd.getAdPosition(), GiftFakeAdActivity.this);
                    }
                    finish();
                }
            });
            moPubNativeAd.prepare(adView);
            // The MoPub-rendered layout may have no `ad_back` view, hence the null check before
            // wiring the close handler.
            View button = adView.findViewById(R.id.ad_back);
            if (button != null) {
                button.setOnClickListener(GiftFakeAdActivity.this);
            }
            ViewGroup container = (ViewGroup) findViewById(R.id.main_layout);
            // Removing the existing children drops the Facebook-style views, so `enterButton` and
            // `adChoiceIcon` are never bound on this path.
            container.removeAllViews();
            container.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Returns so the Facebook binding below is skipped.
            return;
        } else {
            // With no item, or an item holding neither ad type, there is nothing to show and the
            // activity closes.
            finish();
            return;
        }
        // Only reached from the Facebook branch, so `currentAd` is set and holds a Facebook ad
        // here.
        final NativeAd nativeAd = currentAd.getFbNativeAd();

        ((ImageView) findViewById(R.id.ad_icon)).setImageBitmap(currentAd.getIconBitmap());
        ((ImageView) findViewById(R.id.banner)).setImageBitmap(currentAd.getBannerBitmap());
        ((TextView) findViewById(R.id.ad_title)).setText(nativeAd.getAdTitle());
        ((TextView) findViewById(R.id.ad_detail)).setText(nativeAd.getAdBody());

        findViewById(R.id.ad_back).setOnClickListener(this);
        enterButton = findViewById(R.id.enter_btn);

        ImageView mImageView = (ImageView) findViewById(R.id.ad_icon);
        ImageView mIVBanner = (ImageView) findViewById(R.id.banner);
        TextView mTVTitle = (TextView) findViewById(R.id.ad_title);
        TextView mTVDesc = (TextView) findViewById(R.id.ad_detail);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        List<View> viewList = new ArrayList<>();
        // Only the call-to-action button is registered as clickable; the rest of `main_layout` is
        // just the container.
        viewList.add(enterButton);

        nativeAd.registerViewForInteraction(mainLayout, viewList);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (currentAd != null) {
                    currentAd.recordClick(currentAd.getAdPosition(), GiftFakeAdActivity.this);
                }
                finish();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        TextView enter = (TextView) findViewById(R.id.enter_btn);
        enter.setText(nativeAd.getAdCallToAction());

        // The AdChoices icon is fetched asynchronously by `ImageLoader`. Tapping it opens the
        // AdChoices link in the application context and reports the placement.
        ImageLoader.getInstance().displayImage(nativeAd.getAdChoicesIcon().getUrl(), adChoiceIcon);
        adChoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openUrl(GiftFakeAdActivity.this.getApplicationContext(),
                        nativeAd.getAdChoicesLinkUrl());
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra(
                        "c000_adchice", "", "", "", String.valueOf(adPosition));
            }
        });
    }

    private void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back handling and `close` both end in `finish`.
        super.onBackPressed();
        close();
    }

    @Override
    public void onClick(View v) {
        // Only `ad_back` is routed here; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.ad_back:
                close();
                break;
            default:
                break;
        }
    }
}
