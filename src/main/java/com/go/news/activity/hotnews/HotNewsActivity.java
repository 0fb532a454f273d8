/*
 * Shows a scrolling list of hot news, taken from a local store when the last network refresh is
 * still within a stored interval and from the network otherwise. onCreate reads the intent,
 * initViews wires the adapter and restores the paging offset, and loadHotNews picks the source.
 * RefreshCallback shows at most 10 news of the first page and holds the rest behind a "more" item,
 * which onLoadEnd later swaps in. LoadMoreCallback appends further pages from offset, where -1
 * marks the end. The offset is saved in onDestroy and read back in initViews.
 */
package com.go.news.activity.hotnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.adapter.NewsAdapter;
import com.go.news.adapter.NewsListAdapter;
import com.go.news.adapter.listener.ItemListener;
import com.go.news.activity.BaseActivity;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.storage.CommentDraftManager;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.ResponseCallback;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsListResponse;
import com.go.news.ui.intervalrecyclerview.XRecyclerView;
import com.go.news.utils.AppUtils;
import com.go.news.utils.HandlerUtils;
import com.go.news.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HotNewsActivity extends BaseActivity {

    private View loadingView;
    private TextView titleView;
    private ImageButton backButton;
    private XRecyclerView recyclerView;
    private NewsAdapter adapter;
    /**
     * Read from the intent with -1 when absent, then passed to the detail screen and to every
     * statistics and show report.
     */
    private int integrationLocation;
    /**
     * Also forwarded to the detail screen so it opens in the same locker mode.
     */
    private boolean isLockerCovered;
    /**
     * News past the first 10 of a network page, held until the "more" item is tapped;
     * RefreshCallback clears and refills it on each response.
     */
    private List<NewsBean> extraNews = new ArrayList<>();

    //Keep track of Hot News load status
    private boolean isLoaded;
    /**
     * The adapter's error view; tapping it shows the loading state and requests the first page
     * again without clearing the store or the offset.
     */
    private View errorView;
    /**
     * Server paging cursor passed to fetchHotNews; -1 means the server has no more pages. Set by
     * both callbacks, saved in onDestroy and restored in initViews.
     */
    private int offset;
    /**
     * One preference file shared by the activity and both callbacks, holding the offset, the last
     * refresh time and the refresh interval.
     */
    private SharedPrefs preferences = SharedPrefs.getInstance().getPrefs("com.go.news_sdk.hot_news_preferences");

    /**
     * Listener for the load more event
     */
    private XRecyclerView.OnLoadMoreListener loadMoreListener = new XRecyclerView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            Logger.log("hot_news", "begin to load more");

            // isLoaded turns true either just before the first network request or once the first
            // local read posts back, so only a scroll before that read finishes goes to the local
            // store again; after that, pages come from the network at offset.
            if (isLoaded) {
                loadMoreHotNews();
            } else {
                loadLocalHotNews(true);
            }
        }
    };

    private ItemListener<NewsBean> itemClickListener = new ItemListener<NewsBean>() {

        @Override
        public void onItemClick(int position, NewsBean item, List<NewsBean> items) {
            // An item is marked read and saved only on its first tap, and the list is redrawn so
            // its read state shows.
            if (!item.isRead()) {
                item.setRead();
                BasisConfigApi.getInstance().updateNews(item);
                adapter.notifyDataSetChanged();
            }

            Intent intent = new Intent(HotNewsActivity.this, NewsDetailActivity.class);
            // The detail screen receives the window ratios inherited from BaseActivity together
            // with the item, location and locker flag, under the same keys that
            // NewsListActivity.openNewsDetail uses.
            intent.putExtra("window_width_ratio", HotNewsActivity.this.viewWidthRatio);
            intent.putExtra("widow_height_ratio", HotNewsActivity.this.viewHeightRatio);
            intent.putExtra("NEWS", item);
            intent.putExtra("integration_location", integrationLocation);
            intent.putExtra("FROM_TYPE", 2);
            intent.putExtra("intent_extra_key_is_show_in_locker", isLockerCovered);
            startActivity(intent);

            String pkg = getPackageName();
            StatisticsReporter.getInstance().reportNews("c000_news", item, pkg,
                    StatisticsReporter.getLocation(integrationLocation),
                    String.valueOf(item.getSubType()), pkg);
            // Items with a hot label send an extra event carrying their news id on top of the
            // regular news click report.
            if (item.getHotLabel() != null) {
                StatisticsReporter.getInstance().reportEvent("c000_hot_news", "-1",
                        pkg, "3", "-1", "-1", item.getNewsId(), "-1");
            }

        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == AppResources.IdRes.back) {
                finish();
            }
        }
    };

    /**
     * The location and locker keys are read back in onCreate; the ratio keys are the same ones
     * this activity passes on to the detail screen.
     */
    public static void startHotNews(Context context, float viewWidthRatio, float viewHeightRatio,
                                    int integrationLocation, boolean isLockerCovered) {
        Intent i = new Intent(context, HotNewsActivity.class);
        i.putExtra("window_width_ratio", viewWidthRatio);
        i.putExtra("widow_height_ratio", viewHeightRatio);
        i.putExtra("com.go.news_sdk.hot_news_integration_location", integrationLocation);
        i.putExtra("com.go.news_sdk.hot_news_is_locker_covered", isLockerCovered);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isLockerCovered = intent.getBooleanExtra("com.go.news_sdk.hot_news_is_locker_covered", false);
        // The locker flag is read and applied to the window before super.onCreate runs.
        AppUtils.setupLockerWindow(this, isLockerCovered);

        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_hot_news);

        integrationLocation = intent.getIntExtra("com.go.news_sdk.hot_news_integration_location", -1);
        // initViews must run before loadHotNews, which needs loadingView, recyclerView and the
        // adapter to exist.
        initViews();
        loadHotNews();
    }

    private void initViews() {
        applyWindowLayout(findViewById(AppResources.IdRes.root));

        titleView = (TextView) findViewById(AppResources.IdRes.toolbar_title);
        titleView.setText(AppResources.StringRes.news_sdk_hot_news_title);

        backButton = (ImageButton) findViewById(AppResources.IdRes.back);
        backButton.setOnClickListener(backClickListener);

        loadingView = findViewById(AppResources.IdRes.loading);

        recyclerView = (XRecyclerView) findViewById(AppResources.IdRes.rv_hot_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        adapter = new NewsAdapter(this);
        // The footer is where showNoMore displays the end state.
        adapter.enableFooter();
        adapter.setShowHeader(false);

        //Add custom network error view and set the retry callback method
        errorView = getLayoutInflater().inflate(AppResources.LayoutRes.layout_network_error, null);
        errorView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat
                .LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState(true);
                requestHotNews();
            }
        });
        adapter.setErrorView(errorView);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        adapter.setOnItemClickListener(itemClickListener);

        // Runs when the "more" item is tapped. Index 10 is that item, placed right after the
        // first 10 news by RefreshCallback, and it is swapped for the held-back extraNews. Paging
        // comes back on unless the server has already reported the end (-1).
        adapter.setOnLoadEndListener(new NewsListAdapter.LoadEndListener() {
            @Override
            public void onLoadEnd() {
                // The "more" item is removed first so that the held-back news take its place
                // directly after the first 10.
                adapter.getData().remove(10);
                adapter.addData(extraNews);
                adapter.notifyDataSetChanged();
                recyclerView.setLoadMoreEnabled(offset != -1);

                StatisticsReporter.getInstance().reportEvent("c000_HNP_more", "-1",
                        getPackageName(), "-1", "-1", "-1", "-1");
                BasisConfigApi.getInstance().reportNewsShow(getPackageName(), extraNews, integrationLocation);
            }
        });

        // Defaults to 0 on first use. A saved -1 means an earlier visit reached the end, so paging
        // is switched off and the no-more footer shown before anything loads.
        offset = preferences.getInt("sp_key_hot_news_offset", 0);
        Logger.log("hot_news", "read local offset value: " + offset);

        if (offset == -1) {
            recyclerView.setLoadMoreEnabled(false);
            adapter.showNoMore();
        }
    }

    private void loadHotNews() {
        showLoadingState(true);
        // The interval is in minutes with a default of 60, i.e. 3,600,000 ms. Example: a refresh
        // 30 minutes ago gives 1,800,000 ms, not above the limit, so the store is used; a stored
        // time of 0 always sends the first visit to the network.
        int cacheDuration = preferences.getInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL", 60);
        long lastTime = preferences.getLong("SP_KEY_HOT_NEWS_REFRESH_TIME", 0L);
        if (System.currentTimeMillis() - lastTime > cacheDuration * 60 * 1000) {
            // request from network
            Logger.log("hot_news", "load hot news from network");
            // The stored list is cleared on a worker before the fresh page arrives. The refresh
            // time is recorded only when the request succeeds, so a failed request lets the next
            // visit try the network again.
            clearCache();
            // Set before the request so that a load-more during the first fetch goes to the
            // network rather than the local store.
            isLoaded = true;
            requestHotNews();
        } else {
            // load from db
            loadLocalHotNews(false);
            Logger.log("hot_news", "load hot news from local");
        }
    }

    /**
     * The loading view and the list are never visible together.
     */
    private void showLoadingState(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void requestHotNews() {
        // Always asks for the first page (offset 0) under the tag that onDestroy uses to cancel
        // pending requests.
        BasisConfigApi.getInstance().fetchHotNews(0, "com.go.news_sdk.hot_news", new RefreshCallback(this));
    }

    /**
     * Loads the locally stored hot news on a background thread and shows them.
     *
     * @param isLoadMore : Marking whether the current request is "load more", true means yes.
     */
    private void loadLocalHotNews(final boolean isLoadMore) {
        HandlerUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The store is read on a worker thread; the adapter is only touched back on the
                // main thread.
                final List<NewsBean> newsItems = CommentDraftManager.getInstance().getHotNewsList();
                HandlerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingState(false);
                        isLoaded = true;
                        // An empty store still hides the loading view and sets isLoaded, but adds
                        // nothing and, for a load-more call, does not call loadMoreComplete.
                        if (newsItems.size() != 0) {
                            BasisConfigApi.getInstance().reportNewsShow(getPackageName(), newsItems, integrationLocation);
                            adapter.addData(newsItems);
                            adapter.notifyDataSetChanged();

                            if (isLoadMore) {
                                recyclerView.loadMoreComplete();
                            }
                        }
                    }
                });
            }
        });
    }

    private void loadMoreHotNews() {
        // Uses the current offset and the same request tag as the first page.
        BasisConfigApi.getInstance().fetchHotNews(offset, "com.go.news_sdk.hot_news", new LoadMoreCallback(this));
    }

    private void clearCache() {
        HandlerUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                CommentDraftManager.getInstance().clearHotNews();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The offset is saved synchronously with commit, so the next visit can restore it,
        // including a -1 end marker.
        preferences.putInt("sp_key_hot_news_offset", offset);
        preferences.commit();
        // Cancels any request still pending under the shared tag; the callbacks also return early
        // once the activity has been collected.
        BasisConfigApi.getInstance().cancelRequest("com.go.news_sdk.hot_news");
    }

    /**
     * Callback for the first page of hot news loaded from the network.
     */
    private static class RefreshCallback implements ResponseCallback {

        /**
         * Held weakly so that a request still pending does not keep a closed activity in memory.
         */
        private WeakReference<HotNewsActivity> activityRef;

        public RefreshCallback(HotNewsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(NewsListResponse response) {
            HotNewsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.showLoadingState(false);
            // Written only on success, so this time is what loadHotNews compares against the
            // refresh interval.
            activity.preferences.putLong("SP_KEY_HOT_NEWS_REFRESH_TIME", System.currentTimeMillis());
            activity.preferences.commit();

            Logger.log("hot_news", "finish loading hot news from network offset: "
                    + response.getOffset() + " count: " + response.getHotNewsList().size());

            activity.offset = response.getOffset();
            if (response.getOffset() == -1) {
                // This means no more news, so disable the auto load feature.
                activity.recyclerView.setLoadMoreEnabled(false);
                activity.adapter.showNoMore();
            }

            // Show only the first 10 news and keep the rest behind a "more" item
            List<NewsBean> newsItems = response.getHotNewsList();
            // A page of more than 10 shows 10 news plus one "more" item (type 24). Paging stays
            // off until onLoadEnd runs. With 15 news, items 10 to 14 go to extraNews.
            if (newsItems.size() > 10) {
                activity.extraNews.clear();
                activity.extraNews.addAll(newsItems.subList(10, newsItems.size()));
                // Example: with 15 news, items 10 to 14 go to extraNews and the view list keeps
                // items 0 to 9 before the "more" item is added.
                newsItems = newsItems.subList(0, 10);

                NewsBean moreNewsItem = new NewsBean();
                moreNewsItem.setArticleType(24);
                newsItems.add(moreNewsItem);

                // Paging stays off while the "more" item is shown; onLoadEnd turns it back on
                // unless offset is -1.
                activity.recyclerView.setLoadMoreEnabled(false);
                activity.adapter.showNoMore();
            } else {
                // When the offset is -1, paging was already switched off above, so nothing is
                // enabled here.
                if (response.getOffset() != -1) {
                    // more news available, keep load more enabled.
                    activity.recyclerView.setLoadMoreEnabled(true);
                }
            }

            // Only the news that are actually shown are reported here; extraNews is reported in
            // onLoadEnd when it appears.
            BasisConfigApi.getInstance().reportNewsShow(activity.getPackageName(), newsItems,
                    activity.integrationLocation);
            activity.adapter.addData(newsItems);
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(VolleyError error) {
            HotNewsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A failure only hides the loading view; offset and the refresh time stay as they
            // were.
            activity.showLoadingState(false);
        }
    }

    /**
     * Callback for "loading more" from network
     */
    private static class LoadMoreCallback implements ResponseCallback {

        private WeakReference<HotNewsActivity> activityRef;

        public LoadMoreCallback(HotNewsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(NewsListResponse response) {
            HotNewsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Unlike RefreshCallback, reaching -1 here only stops paging and does not call
            // showNoMore.
            activity.offset = response.getOffset();
            Logger.log("hot_news", "finish loading more hot news from net offset: " +
                    activity.offset + " count: " + response.getHotNewsList().size());

            if (response.getOffset() == -1) {
                activity.recyclerView.setLoadMoreEnabled(false);
            }
            List<NewsBean> news = response.getHotNewsList();
            BasisConfigApi.getInstance().reportNewsShow(activity.getPackageName(), news, activity.integrationLocation);
            activity.adapter.addData(news);
            activity.adapter.notifyDataSetChanged();
            // Ends the load-more state so the list can trigger the next page.
            activity.recyclerView.loadMoreComplete();
        }

        @Override
        public void onError(VolleyError error) {
            HotNewsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The offset is unchanged, so the next scroll asks the server for the same page again.
            activity.recyclerView.loadMoreComplete();
        }
    }

}
