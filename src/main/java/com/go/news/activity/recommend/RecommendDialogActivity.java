package com.go.news.activity.recommend;

import android.os.Bundle;

import com.go.news.AppResources;

/**
 * Dialog-style recommendation pager built the same way as the full-screen one; it also binds the
 * recommend ad into its ad layout and uses the light dot layout.
 */
public class RecommendDialogActivity extends RecommendBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_recommend_dialog);
        loadRecommendPages();
        // This must follow loadRecommendPages, which assigns adModuleInfo.
        bindAdView(adModuleInfo, findViewById(AppResources.IdRes.rl_ad));
    }

    @Override
    int getIndicatorResId() {
        return AppResources.LayoutRes.iv_dot_indicator_light;
    }
}
