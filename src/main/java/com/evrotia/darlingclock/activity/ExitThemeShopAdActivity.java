package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.View.ad.EnterOrExitThemeShopAdView;
import com.evrotia.darlingclock.bean.NativeAdBean;
import com.evrotia.goclockex.R;

/**
 * The ad shown when the theme store is left: the ad preloaded for module 31 over the screen the
 * user returns to. It closes by its close button or back, and at once when no ad is cached.
 */
public class ExitThemeShopAdActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExitThemeShopAdActivity.class);
        // NEW_TASK is added only when the caller is not an Activity, since starting from any other
        // context requires it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdModuleManager manager = AdModuleManager.getInstance();
        AdModuleInfoBean adInfo = manager.getAdModule(31);
        // With no ad cached the screen closes before any layout is set, so nothing is drawn.
        if (adInfo == null) {
            finish();
            return;
        }
        // Must be read before the clear below.
        NativeAdBean dilutionAds = manager.getCachedDilutionAd(31);
        // Shown once: the cache is cleared as soon as the ad is taken.
        manager.clearAdModule(31);

        setContentView(R.layout.layout_enter_theme_shop_ad);
        EnterOrExitThemeShopAdView adView = (EnterOrExitThemeShopAdView) findViewById(R.id.ad_enter_theme_shop);
        adView.bindAd(adInfo, 31);
        if (dilutionAds != null) {
            adView.setFbDilutionAds(dilutionAds.getNativeAds());
        }
        // Checked after the dilution ads are set, so they show only when the view actually holds
        // some.
        if (adView.hasFbDilutionAds()) {
            adView.showFbDilutionAds();
        }
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View closeView = findViewById(R.id.ic_enter_or_exit_close);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(closeListener);
        // The ad layout may have no close button of its own; when it does, it closes the screen
        // too.
        View innerClose = adView.findViewById(R.id.ad_close);
        if (innerClose != null) {
            innerClose.setOnClickListener(closeListener);
        }
    }
}
