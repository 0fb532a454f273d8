/*
 * Full-screen recommendation pager that turns off the open and close animations, sets its layout
 * before the base class builds the pages, closes on the close button, and uses the dark dot
 * layout.
 */
package com.go.news.activity.recommend;

import android.os.Bundle;
import android.view.View;

import com.go.news.AppResources;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class RecommendActivity extends RecommendBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_recommend);
        // The layout must be set first, because this call looks up the dot container and pager by
        // id; it may also finish the activity when no page can be built.
        loadRecommendPages();
        findViewById(AppResources.IdRes.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }

    @Override
    int getIndicatorResId() {
        return AppResources.LayoutRes.iv_dot_indicator_dark;
    }
}
