/*
 * Groups news from BasisConfigApi's cached list into pager pages and shows them with one dot per
 * page. Subclasses set a layout containing the dot container and pager, then call
 * loadRecommendPages. That call registers with EventBus, fills recommendPages, fetches the
 * recommend ad module, wires the pager and dots, and reports a view event. Ad clicks arrive as
 * EventBus events. bindAdView fills an ad layout from the module's first SDK native ad or its
 * first plain ad info.
 */
package com.go.news.activity.recommend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.go.news.AppResources;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.image.ImageLoader;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.event.AdClickedEvent;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsImage;
import com.go.news.utils.StringUtils;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class RecommendBaseActivity extends AppCompatActivity {

    protected AdModuleInfoBean adModuleInfo;
    /**
     * Each inner list holds one or two news items, and its index is the pager position.
     */
    protected List<List<NewsBean>> recommendPages = new ArrayList<>();

    protected void loadRecommendPages() {
        // Registration is paired with the unregister in onDestroy, which still runs if the
        // activity finishes early below.
        EventBus.getDefault().register(this);
        int recommendCount = SharedPrefs.getInstance().getPrefs("sp_go_config").getInt("PRE_RECOMMENDCOUNT", 0);
        NewsBean pendingNews = null;
        int currentCount = 0;
        int pageCount = 0;
        // A page holds one news with three or more images, or two news with one or two images each
        for (NewsBean newsBean : BasisConfigApi.getInstance().getNewsList()) {
            // currentCount counts news items rather than pages and is checked before each item, so
            // a pair can overshoot the limit: with a limit of 2, one 3-image item (count 1)
            // followed by a pair ends at 3.
            if (currentCount >= recommendCount)
                break;
            List<NewsImage> images = newsBean.getImages();
            // Items with no image list are skipped, and an empty list matches neither branch
            // below, so it is skipped as well.
            if (images == null)
                continue;
            int size = images.size();
            if (size >= 3) {
                List<NewsBean> page = new ArrayList<>();
                page.add(newsBean);
                recommendPages.add(page);
                currentCount++;
                pageCount++;
            } else if (size > 0 && size < 3) {
                if (pendingNews != null) {
                    List<NewsBean> page = new ArrayList<>();
                    page.add(pendingNews);
                    page.add(newsBean);
                    recommendPages.add(page);
                    currentCount += 2;
                    pageCount++;
                    pendingNews = null;
                } else {
                    // A single small item waits for the next small one, even across larger items
                    // placed in between; if no partner comes, it is dropped.
                    pendingNews = newsBean;
                }
            }
        }
        // The module may be null, in which case bindAdView hides the ad layout.
        adModuleInfo = AdManager.getInstance().getRecommendAdModule();
        LinearLayout dotIndicator = (LinearLayout) findViewById(AppResources.IdRes.layout_dot_indicator);
        for (int i = 0; i < pageCount; i++) {
            // Inflating with the container as root attaches each dot, so the child index matches
            // the page index.
            View.inflate(this, getIndicatorResId(), dotIndicator);
        }
        // With no page built (no count set, or no news with images) there is nothing to show.
        if (pageCount == 0) {
            finish();
            return;
        }
        // The first dot is marked to match the pager's initial page 0.
        dotIndicator.getChildAt(0).setSelected(true);
        ViewPager pager = (ViewPager) findViewById(AppResources.IdRes.vp);
        pager.setAdapter(new RecommendPagerAdapter(getSupportFragmentManager(), pageCount));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are cleared before the selected one is marked, so only one dot shows as
                // selected.
                for (int i = 0; i < dotIndicator.getChildCount(); i++) {
                    dotIndicator.getChildAt(i).setSelected(false);
                }
                dotIndicator.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        StatisticsReporter.getInstance().reportEvent("f000_newreconmmend", "-1", getPackageName(), "-1",
                "-1", "-1", "-1");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public List<NewsBean> getPage(int position) {
        // Valid positions run from 0 to the number of built pages minus one; any other index
        // throws.
        return recommendPages.get(position);
    }

    @Subscribe
    public void onAdClick(AdClickedEvent event) {
        // Only events whose module id is 4097 are reported, using the module loaded in
        // loadRecommendPages.
        if (event.getAdModuleId() == 4097) {
            StatisticsReporter.reportAdClick(adModuleInfo);
        }
    }

    /**
     * A null module hides the layout; type 2 binds the first SDK wrapper only when it wraps a
     * NativeAd; type 0 shows the first ad info; any other type, or an empty list, leaves the
     * layout untouched.
     */
    public void bindAdView(AdModuleInfoBean adModuleInfo, View adLayout) {
        if (adModuleInfo == null) {
            adLayout.setVisibility(View.GONE);
        } else if (adModuleInfo.getAdType() == 2) {
            List<SdkAdSourceAdWrapper> sdkAdWrapperList = adModuleInfo.getSdkAdSourceAdInfoBean().getAdViewList();
            if (sdkAdWrapperList != null && sdkAdWrapperList.size() > 0) {
                Object adObject = sdkAdWrapperList.get(0).getAdObject();
                if (adObject instanceof NativeAd) {
                    NativeAd nativeAd = (NativeAd) adObject;
                    TextView tvTitle = (TextView) adLayout.findViewById(AppResources.IdRes.ad_title);
                    tvTitle.setText(StringUtils.cleanText(nativeAd.getAdTitle()));
                    TextView tvContent = (TextView) adLayout.findViewById(AppResources.IdRes.ad_content);
                    tvContent.setText(nativeAd.getAdBody());
                    String adImgUrl = nativeAd.getAdCoverImage().getUrl();
                    ImageView adBanner = (ImageView) adLayout.findViewById(AppResources.IdRes.ad_banner);
                    ImageLoader.with(this).load(adImgUrl).into(adBanner);
                    ImageLoader.with(this).load(nativeAd.getAdIcon().getUrl())
                            .into((ImageView) adLayout.findViewById(AppResources.IdRes.ad_icon));
                    // Registering the card view lets the native ad SDK track clicks and
                    // impressions on it.
                    nativeAd.registerViewForInteraction(adLayout.findViewById(AppResources.IdRes.card));
                }
            }
        } else if (adModuleInfo.getAdType() == 0) {
            List<AdInfoBean> adInfoBeen = adModuleInfo.getAdInfoList();
            if (adInfoBeen != null && adInfoBeen.size() > 0) {
                AdInfoBean adInfoBean = adInfoBeen.get(0);
                AdManager.showAdInfo(adInfoBean, adLayout, null);
            }
        }
    }

    abstract int getIndicatorResId();

    /**
     * Static and given only a position, so each fragment must fetch its news from the activity
     * through getPage.
     */
    protected static class RecommendPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        public RecommendPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return RecommendFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
