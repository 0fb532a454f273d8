/*
 * Shows news images in a swipeable pager, built either from an image list passed in the intent or,
 * if that list is absent, from a gallery fetched by URL through BasisConfigApi. When a news item
 * is present, it adds up whole seconds between onResume and onPause into readTime, keeps that
 * value across recreation through the saved state, and notes whether the last page was selected.
 * onDestroy sends both values to StatisticsReporter and cancels any pending gallery request. Going
 * back either relaunches the news list with the list, location and news id passed in, or just
 * finishes with a slide-out animation.
 */
package com.go.news.activity.photoview;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.activity.newslist.NewsListActivity;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.ImagesCallback;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsImage;
import com.go.news.ui.PhotoViewPager;
import com.go.news.utils.AppUtils;
import com.go.news.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends FragmentActivity {

    private TextView titleView;

    private PhotoViewPager viewPager;

    private List<NewsImage> images;

    private NewsBean newsBean;

    private boolean fromNewsList;

    private int location = -1;

    private long resumeTime;

    private double readTime;

    private int pageCount;

    private String currentUrl;

    private boolean reachedLastPage;

    private ArrayList<NewsBean> newsList;

    private boolean showInLocker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locker flag is kept so that returning to the news list can pass it on.
        showInLocker = getIntent().getBooleanExtra("intent_extra_key_is_show_in_locker", false);
        AppUtils.setupLockerWindow(this, showInLocker);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_photo_view);
        // Restoring readTime lets reading time from before a recreation count toward the reported
        // total.
        if (savedInstanceState != null) {
            readTime = savedInstanceState.getDouble("com.go.news.read_time");
        }
        titleView = (TextView) findViewById(AppResources.IdRes.mTextView);
        images = getIntent().getParcelableArrayListExtra("detail_images");
        currentUrl = getIntent().getStringExtra("detail_current_url");
        newsBean = getIntent().getParcelableExtra("gallery");
        // 来自于新闻列表页
        fromNewsList = getIntent().getBooleanExtra("isNewsListEntrance", false);
        newsList = getIntent().getParcelableArrayListExtra("com.go.news_sdk.news_list");
        // The intent list is used as is; location is read only on the gallery path below, so on
        // this path it stays -1 for reporting and for the news-list relaunch.
        if (images != null) {
            initViewPager();
            // The pager opens on the first image whose URL equals currentUrl; if none matches, it
            // stays on page 0.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getUrl().equals(currentUrl)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } else {
            // This path needs the "gallery" extra to be present, because newsBean is dereferenced
            // without a check; a null origin URL closes the screen at once.
            String galleryUrl = newsBean.getGallery().getOrigin();
            location = getIntent().getIntExtra("integration_location", -1);
            if (galleryUrl == null) {
                finish();
                return;
            }
            // The callback holds the activity weakly so that a pending request does not keep it
            // alive; onDestroy cancels the request under the same tag.
            PhotoLoadCallback photoLoadCallback = new PhotoLoadCallback(this);
            BasisConfigApi.getInstance().requestImages(galleryUrl, "com.go.news.getImages", photoLoadCallback);
        }
        findViewById(AppResources.IdRes.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });
    }

    @Override
    public void onBackPressed() {
        returnToPrevious();
    }

    private void returnToPrevious() {
        if (fromNewsList) {
            // The news list is relaunched with the news id so it can locate the item being read;
            // finish() then applies its own transition.
            NewsListActivity.launchNewsList(this, newsList, location, showInLocker, newsBean.getNewsId());
            finish();
        } else {
            finish();
            // This call comes after the overridden finish(), so this slide-out pair replaces the
            // entry/exist pair that finish() just set.
            overridePendingTransition(AppResources.AnimRes.keep_original_state, AppResources.AnimRes.out_to_right);
        }
    }

    /**
     * Bridges the async image request back to the activity; on success it swaps in the fetched
     * list and builds the pager, which then starts on page 0 because no current URL is matched on
     * this path.
     */
    private static class PhotoLoadCallback implements ImagesCallback {

        private WeakReference<PhotoViewActivity> activityRef;

        public PhotoViewActivity getActivity() {
            return activityRef.get();
        }

        public PhotoLoadCallback(PhotoViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(List<NewsImage> imageList) {
            getActivity().images = imageList;
            getActivity().initViewPager();
        }

        @Override
        public void onError(VolleyError error) {
            // A failed load is only logged, so the pager is never built and the screen stays
            // empty.
            Logger.e("gallery data load error : " + error.getMessage());
        }
    }

    /**
     * pageCount is taken once from images, so the adapter's count is fixed to the list size at
     * build time.
     */
    private void initViewPager() {
        pageCount = images.size();
        viewPager = (PhotoViewPager) findViewById(AppResources.IdRes.mViewPager);
        viewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), pageCount));
        if (newsBean != null) {
            // The last-page listener is added only for a news item, since reachedLastPage only
            // feeds the read report in onDestroy.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == pageCount - 1) {
                        reachedLastPage = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * This is an inner (non-static) class so getItem can read the activity's current images list;
     * each fragment gets its image, its index and the total page count.
     */
    class PhotoPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        public PhotoPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoFragment.newInstance(images.get(position), position, pageCount);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early exit on a missing gallery URL, uses the entry/exist
        // transition unless a later call replaces it.
        overridePendingTransition(AppResources.AnimRes.entry, AppResources.AnimRes.exist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newsBean != null) {
            // The elapsedRealtime clock is monotonic, so the difference taken in onPause is not
            // affected by wall-clock changes.
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newsBean != null) {
            // Each visible span is truncated to whole seconds before it is added, for example
            // 12,700 ms adds 12.0, so spans shorter than a second add nothing.
            readTime += (int) ((SystemClock.elapsedRealtime() - resumeTime) * 0.001);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BasisConfigApi.getInstance().cancelRequest("com.go.news.getImages");
        if (newsBean != null) {
            // 2 when the last page was reached and at least ten seconds were spent reading
            int readStatus = 1;
            if (reachedLastPage && readTime >= 10)
                readStatus = 2;
            String locker = getPackageName();
            String locationName = StatisticsReporter.getLocation(location);
            // The second field is "1" when the news has a hot label and "0" otherwise; readTime is
            // sent as a whole number of seconds.
            StatisticsReporter.getInstance().reportEvent("t000_user_news", newsBean.getHotLabel() == null ? "0" : "1", locker,
                    locationName, readStatus + "", newsBean.getSubType() + "", newsBean.getNewsId(), (int) readTime + "");
            StatisticsReporter.getInstance().reportReadTime(newsBean.getNewsId(), newsBean.getSubType(),
                    locationName, readStatus, (int) readTime, System.currentTimeMillis(), System.currentTimeMillis(), locker);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onCreate, so time accumulates across configuration changes.
        outState.putDouble("com.go.news.read_time", readTime);
    }
}
