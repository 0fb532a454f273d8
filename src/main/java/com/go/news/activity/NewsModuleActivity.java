/*
 * Shows one news module as a scrolling list, seeded from the Module in the launching intent, with
 * pull-to-refresh for the newest items and load-more paging driven by a behot-time cursor. Both
 * kinds of load go through BasisConfigApi.loadNews and then ask AdManager for a news list ad. That
 * ad arrives later as an EventBus event, and the slot recorded by the load callback decides where
 * the adapter inserts it. Tapping an item opens NewsDetailActivity with up to three recommended
 * items of the same article type and reports click statistics. EventBus registration spans
 * onCreate to onDestroy.
 */
package com.go.news.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.R;
import com.go.news.adapter.NewsAdapter;
import com.go.news.adapter.NewsListAdapter;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.event.AdClickedEvent;
import com.go.news.entity.event.AdFailedEvent;
import com.go.news.entity.event.AdFinishedEvent;
import com.go.news.entity.model.Module;
import com.go.news.entity.model.NewsBean;
import com.go.news.ui.intervalrecyclerview.XRecyclerView;
import com.go.news.ui.refreshlayout.RefreshHeaderDrawable;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.AppUtils;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.DensityUtils;
import com.go.news.utils.Logger;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsModuleActivity extends BaseActivity {

    /**
     * Integration location from the intent, -1 when absent; it is forwarded to the detail screen
     * and to click statistics.
     */
    private int integrationLocation;
    private Module module;
    public RefreshLayout refreshLayout;
    public NewsListAdapter adapter;
    private long lastBehotTime;
    private XRecyclerView recyclerView;
    private TextView refreshPrompt;
    /**
     * Set once a load-more returns an empty batch; after that, load-more only shows the no-more
     * footer.
     */
    public boolean noMoreData = false;
    private ValueAnimator promptAnimator;

    /**
     * Most recent news list ad delivered by onAdFinished; ad click reports use it.
     */
    private AdModuleInfoBean adModuleInfoBean;
    private boolean isLockerCovered;
    /**
     * Adapter index where the next delivered ad goes; -1 means no insertion is pending. A load
     * sets it and onAdFinished consumes it.
     */
    private int addNewsPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locker flag is read and applied to the window before super.onCreate and
        // setContentView run.
        isLockerCovered = getIntent().getBooleanExtra("com.go.news_sdk.module_is_locker_covered", false);
        AppUtils.setupLockerWindow(this, isLockerCovered);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_module);
        // Must precede initViews, which dereferences module straight away for the title and seed
        // lists.
        readIntentExtras();
        initViews();
        // Registered after the adapter exists, so an ad event handled here always has an adapter
        // to insert into.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        integrationLocation = intent.getIntExtra("com.go.news_sdk.module_integration_location", -1);
        module = intent.getParcelableExtra("MODULE");
    }

    private void initViews() {
        // applyWindowLayout and the viewWidthRatio and viewHeightRatio fields used later are
        // inherited from BaseActivity.
        applyWindowLayout(findViewById(R.id.root));
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(module.getName());
        findViewById(R.id.back).setOnClickListener(backClickListener);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
        refreshPrompt = (TextView) findViewById(R.id.refresh_prompt);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        List<NewsBean> newsList = new ArrayList<>();
        newsList.addAll(module.getHotNewsList());
        newsList.addAll(module.getNewsList());
        // The paging cursor is the behot time of the last item, hot news first and then regular
        // news. With both lists empty it is 0, which asks for the newest.
        lastBehotTime = newsList.isEmpty() ? 0 : newsList.get(newsList.size() - 1).getBehotTime();
        adapter = new NewsAdapter(this, newsList);
        // init runs before the adapter is attached to the RecyclerView.
        adapter.init();
        recyclerView.setAdapter(adapter);

        refreshLayout.setRefreshDrawable(new RefreshHeaderDrawable(refreshLayout));
        refreshLayout.setCanRefresh(true);
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    adapter.showNoMore();
                    recyclerView.loadMoreComplete();
                } else {
                    // Loads the next page for this module's id, older than lastBehotTime, tagged
                    // with the "module" source.
                    BasisConfigApi.getInstance().loadNews(String.valueOf(module.getId()), lastBehotTime, "module", new NewsDataCallback() {
                        @Override
                        public void onLoadNewsDataFinished(List<NewsBean> data) {
                            // Computed before appendNews, so it counts from the old end of the
                            // list. With 20 items and the default AD_POSITION of 2, the slot is 20
                            // + 2 - 1 = 21, the second item of the new batch.
                            addNewsPosition = adapter.getItemCount() + SharedPrefs.getInstance().getPrefs("sp_go_config").getInt("AD_POSITION", 2) - 1;
                            adapter.appendNews(data);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // The cursor moves to the last item of the new batch, so the next load
                            // continues after it. An empty batch means there is nothing older.
                            if (data.isEmpty()) {
                                noMoreData = true;
                            } else {
                                lastBehotTime = data.get(data.size() - 1).getBehotTime();
                            }
                            // Only requests the ad; insertion happens when onAdFinished receives
                            // it.
                            refreshNewsState();
                        }

                        @Override
                        public void onLoadNewsDataFiled(VolleyError error) {
                            // The cursor and noMoreData are left unchanged, so the next scroll to
                            // the bottom requests the same page again.
                            recyclerView.loadMoreComplete();
                            showRefreshPrompt(getString(R.string.network_error_please_try_again));
                        }
                    });
                    Logger.debug("onLoadMore");
                }
            }
        });

        adapter.setOnItemClickListener(new NewsListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NewsBean bean, List<NewsBean> relativeNews) {
                // Rapid repeat taps are dropped by the ClickUtils fast-click check.
                if (!ClickUtils.isFastClick()) {
                    Logger.log("NewsView", "click news id: " + bean.getNewsId());
                    // Works on a copy, so removing the tapped item does not touch the adapter's
                    // list; remove drops the first element equal to bean.
                    List<NewsBean> recommendNews = new ArrayList<>();
                    recommendNews.addAll(relativeNews);
                    recommendNews.remove(bean);
                    openNewsDetail(bean, selectRecommendedNews(recommendNews, bean.getArticleType()));
                    adapter.notifyDataSetChanged();
                    // Statistics are reported only for article types 10 or lower; the detail
                    // screen opens for every type.
                    if (bean.getArticleType() <= 10) {
                        String packageName = getPackageName();
                        StatisticsReporter.getInstance().reportNews("c000_news", bean, packageName,
                                StatisticsReporter.getLocation(integrationLocation), String.valueOf(bean.getSubType()), packageName);
                        if (bean.getHotLabel() != null) {
                            StatisticsReporter.getInstance().reportEvent("c000_hot_news", "-1",
                                    packageName, "3", "-1", "-1", bean.getNewsId(), "-1");
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks up to three random items of the given article type, preferring unread ones. If fewer
     * than three same-type items are unread, read ones join the pool. For example, 2 unread and 5
     * read of the type give a pool of 7, from which 3 are drawn. A null list gives an empty
     * result.
     */
    private List<NewsBean> selectRecommendedNews(List<NewsBean> newsList, int articleType) {
        List<NewsBean> availableNewsList = new ArrayList<>();
        List<NewsBean> unreadList = new ArrayList<>();
        List<NewsBean> resultList = new ArrayList<>();

        if (newsList != null) {
            // get unread news of the same article type
            for (NewsBean newsBean : newsList) {
                if (!newsBean.isRead() && newsBean.getArticleType() == articleType) {
                    unreadList.add(newsBean);
                }
            }
            if (unreadList.size() < 3) {
                // not enough unread news, take all news of this article type
                for (NewsBean newsBean : newsList) {
                    if (newsBean.getArticleType() == articleType) {
                        availableNewsList.add(newsBean);
                    }
                }
            } else {
                availableNewsList.addAll(unreadList);
            }

            Collections.shuffle(availableNewsList);
            // subList is a view over the shuffled pool, so its items are copied into resultList
            // instead of returning the view.
            List<NewsBean> subList = availableNewsList.subList(0, Math.min(availableNewsList.size(), 3));
            resultList.addAll(subList);
        }

        return resultList;
    }

    /**
     * Passes the tapped item, the window ratios, the integration location, the locker flag and the
     * recommendations; FROM_TYPE 2 is the value this screen sends.
     */
    protected void openNewsDetail(NewsBean bean, List<NewsBean> relativeNews) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("NEWS", bean);
        intent.putExtra("window_width_ratio", viewWidthRatio);
        intent.putExtra("widow_height_ratio", viewHeightRatio);
        intent.putExtra("integration_location", integrationLocation);
        intent.putExtra("FROM_TYPE", 2);
        intent.putExtra("intent_extra_key_is_show_in_locker", isLockerCovered);
        // The cast holds for lists built by selectRecommendedNews, which always returns an
        // ArrayList.
        intent.putParcelableArrayListExtra("relative", (ArrayList<? extends Parcelable>) relativeNews);
        startActivity(intent);
    }

    /**
     * Only asks AdManager to load a news list ad; the result comes back through onAdFinished.
     */
    private void refreshNewsState() {
        AdManager.getInstance().loadNewsListAd();
    }

    private RefreshLayout.OnRefreshListener refreshListener = new RefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(String cellName) {
            // Cursor 0 asks for the newest items; a refresh leaves lastBehotTime and noMoreData as
            // they were.
            BasisConfigApi.getInstance().loadNews(String.valueOf(module.getId()), 0L, "module", new NewsDataCallback() {
                @Override
                public void onLoadNewsDataFinished(List<NewsBean> data) {
                    adapter.addRefreshedNews(data);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    showRefreshPrompt(data.size() + " news updated");

                    // After a refresh the slot counts from the top. With the default of 3 it is
                    // index 2. Load-more uses a default of 2 for the same key.
                    addNewsPosition = SharedPrefs.getInstance().getPrefs("sp_go_config").getInt("AD_POSITION", 3) - 1;
                    refreshNewsState();
                }

                @Override
                public void onLoadNewsDataFiled(VolleyError error) {
                    refreshLayout.setRefreshing(false);
                    showRefreshPrompt(getString(R.string.network_error_please_try_again));
                }
            });
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is only attached to the back view, so this check only passes for taps
            // on it.
            if (v.getId() == R.id.back) {
                finish();
            }
        }
    };

    /**
     * Shows the prompt at top margin 0, then after a 1000 ms delay slides it up to -40 dp over 300
     * ms and hides it. Calling start again on the shared animator restarts it, so a new message
     * gets the full delay.
     */
    private void showRefreshPrompt(String promptString) {
        refreshPrompt.setText(promptString);
        refreshPrompt.setVisibility(View.VISIBLE);
        setPromptTopMargin(0);

        if (promptAnimator == null) {
            promptAnimator = ValueAnimator.ofInt(0, -40);
            promptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    setPromptTopMargin(topMargin);
                    // ValueAnimator delivers its end value on the final frame, so the prompt is
                    // hidden when the slide finishes.
                    if (topMargin == -40) {
                        refreshPrompt.setVisibility(View.GONE);
                    }
                }
            });
            promptAnimator.setStartDelay(1000);
            promptAnimator.setDuration(300);
        }
        promptAnimator.start();
    }

    private void setPromptTopMargin(int topMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshPrompt.getLayoutParams();
        // The animated value is in dp and is converted to pixels here.
        lp.setMargins(0, DensityUtils.dpToPx(this, topMargin), 0, 0);
        refreshPrompt.setLayoutParams(lp);
    }

    /**
     * Packs the extras that onCreate and readIntentExtras read; the two ratio extras are not read
     * in this class.
     */
    public static void start(Context context, float windowWidthRatio, float windowHeightRatio,
                             int integrationLocation, boolean isLockerCovered, Module module) {
        Intent intent = new Intent(context, NewsModuleActivity.class);
        intent.putExtra("window_width_ratio", windowWidthRatio);
        intent.putExtra("widow_height_ratio", windowHeightRatio);
        intent.putExtra("com.go.news_sdk.module_integration_location", integrationLocation);
        intent.putExtra("com.go.news_sdk.module_is_locker_covered", isLockerCovered);
        intent.putExtra("MODULE", module);
        context.startActivity(intent);
    }

    // 4101 identifies the news list ad
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFinished(AdFinishedEvent event) {
        // A delivered ad is always stored, but it is inserted only when a load left a slot
        // pending. The slot is then cleared, so each load inserts at most one ad.
        if (event.getAdModuleId() == 4101) {
            Logger.debug("load news list ad finished");
            this.adModuleInfoBean = event.getAdModuleInfoBean();
            if (addNewsPosition > -1) {
                adapter.insertAd(adModuleInfoBean, addNewsPosition);
                addNewsPosition = -1;
            }
        }
    }

    @Subscribe
    public void onAdFailed(AdFailedEvent event) {
        if (event.getAdModuleId() == 4101) {
            Logger.e("load news list ad failed");
        }
    }

    @Subscribe
    public void onAdClicked(AdClickedEvent event) {
        if (event.getAdModuleId() == 4101) {
            // Reports the ad last stored by onAdFinished.
            StatisticsReporter.reportAdClick(adModuleInfoBean);
        }
    }
}
