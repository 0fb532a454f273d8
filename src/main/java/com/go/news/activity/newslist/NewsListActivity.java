/*
 * Shows news grouped by module: each module becomes a header item (type 25), its hot news, its
 * regular news and a footer item (type 26) that carries the module id. loadModules fetches cursor
 * 0 on create and again when the error prompt's base view is tapped, while the load-more listener
 * fetches from nextCursor until it is -1. Both paths append to the flat newsList that the adapter
 * wraps and record every Module for lookup by id. A news tap opens the detail screen with up to 3
 * random related items, a footer tap opens that module's screen, and the toolbar button opens
 * HotNewsActivity.
 */
package com.go.news.activity.newslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.adapter.NewsAdapter;
import com.go.news.adapter.NewsListAdapter;
import com.go.news.activity.BaseActivity;
import com.go.news.activity.NewsModuleActivity;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.activity.hotnews.HotNewsActivity;
import com.go.news.activity.newslist.view.NewsListView;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.NetworkCallback;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.model.Module;
import com.go.news.entity.model.ModuleList;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NextNewsCountResponse;
import com.go.news.ui.intervalrecyclerview.XRecyclerView;
import com.go.news.utils.AppUtils;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListActivity extends BaseActivity implements NewsListView {

    /**
     * Built over newsList itself, so list changes become visible once notifyDataSetChanged is
     * called.
     */
    public NewsListAdapter adapter;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton rightButton;
    private TextView refreshTipsView;
    private XRecyclerView recyclerView;
    private int integrationLocation;
    /**
     * Flat list of header, news and footer items; both loads only append to it, so a repeated
     * loadModules call adds its groups after those already shown.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<>();
    private boolean isLockerCovered;
    /**
     * When true, load-more just shows the no-more footer and finishes instead of fetching.
     */
    public boolean hasReachedEnd = false;
    /**
     * Main-looper handler used by refreshTask to repost itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int remindIntervalMillis;
    private int refreshIntervalMillis;
    private View loadingView;
    private NewsListHelper listHelper;
    /**
     * Every module received so far, searched by id when a module footer is tapped.
     */
    private List<Module> modules = new ArrayList<>();
    /**
     * Cursor for the next module page: 0 for the first, -1 once the server has no more.
     */
    private int nextCursor = 0;

    /**
     * Polls the count of newer news. A tip is shown only when there are at least 2 and hasNext is
     * set, after which polling stops; otherwise, or on failure, the task is reposted after
     * remindIntervalMillis. Example: a next size of 1 reposts it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            BasisConfigApi.getInstance().fetchNextNewsCount(0L, new NetworkCallback<NextNewsCountResponse>() {
                @Override
                public void onSuccess(NextNewsCountResponse nextNewsCountResponse) {
                    if (nextNewsCountResponse.getNextSize() > 1 && nextNewsCountResponse.isHasNext()) {
                        refreshTipsView.setText(nextNewsCountResponse.getNextSize() + " News Stories");
                        refreshTipsView.setVisibility(View.VISIBLE);
                    } else {
                        handler.postDelayed(refreshTask, remindIntervalMillis);
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    handler.postDelayed(refreshTask, remindIntervalMillis);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isLockerCovered = intent.getBooleanExtra("com.go.news_sdk.news_list_is_locker_covered", false);
        AppUtils.setupLockerWindow(this, isLockerCovered);

        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_news_list);

        listHelper = new NewsListHelper(this);

        initViews();
        loadConfig();
    }

    private void initViews() {
        applyWindowLayout(findViewById(AppResources.IdRes.root));

        loadingView = findViewById(AppResources.IdRes.loading);
        titleView = (TextView) findViewById(AppResources.IdRes.toolbar_title);

        // The title comes from the shared config with "News" as the default.
        String listName = SharedPrefs.getInstance()
                .getPrefs("sp_go_config")
                .getString("sdklist_name", "News");
        titleView.setText(listName);

        backButton = (ImageButton) findViewById(AppResources.IdRes.back);
        backButton.setOnClickListener(clickListener);

        rightButton = (ImageButton) findViewById(AppResources.IdRes.toolbar_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(AppResources.DrawableRes.selector_hot_news);
        rightButton.setOnClickListener(clickListener);

        recyclerView = (XRecyclerView) findViewById(AppResources.IdRes.recycler_view);
        adapter = new NewsAdapter(this, newsList);
        adapter.enableFooter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the end is known, no request is made and the load-more state is simply
                // finished.
                if (hasReachedEnd) {
                    adapter.showNoMore();
                    recyclerView.loadMoreComplete();
                } else {
                    // Paging keeps only the first 3 regular news of each module, and the module id
                    // 1 exception used by loadModules is not applied here.
                    BasisConfigApi.getInstance().fetchModules(nextCursor, new NetworkCallback<ModuleList>() {
                        @Override
                        public void onSuccess(ModuleList moduleList) {
                            nextCursor = moduleList.getNextCursor();

                            List<NewsBean> temp = new ArrayList<>();
                            for (Module module : moduleList.getModules()) {
                                modules.add(module);

                                NewsBean group = new NewsBean();
                                group.setTitle(module.getName());
                                group.setArticleType(25);
                                temp.add(group);
                                temp.addAll(module.getHotNewsList());
                                // Math.min protects short lists: a module with 2 regular news
                                // gives subList(0, 2).
                                temp.addAll(module.getNewsList().subList(0, Math.min(3, module.getNewsList().size())));

                                NewsBean footer = new NewsBean();
                                footer.setTitle(module.getName());
                                footer.setModuleId(module.getId());
                                footer.setArticleType(26);
                                temp.add(footer);
                            }
                            newsList.addAll(temp);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // The end check comes after the page has been appended, so the last
                            // page is still shown before paging stops.
                            if (nextCursor == -1) {
                                recyclerView.setLoadMoreEnabled(false);
                                adapter.showNoMore();
                            }

                        }

                        @Override
                        public void onFailure(VolleyError volleyError) {
                            Logger.log("ModuleList", volleyError.toString());
                            volleyError.printStackTrace();
                            // nextCursor is left unchanged, so the next scroll retries the same
                            // page.
                            recyclerView.loadMoreComplete();
                        }
                    });
                    Logger.debug("onLoadMore");
                }
            }
        });
        adapter.setOnItemClickListener(new NewsListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NewsBean item, List<NewsBean> items) {
                // Repeated fast taps are dropped before anything opens.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                Logger.log("NewsView", "click news id: " + item.getNewsId());

                List<NewsBean> temp = new ArrayList<>();
                temp.addAll(items);
                // The tapped item is removed from a copy so that it cannot appear among its own
                // related news and the adapter's list is not changed.
                temp.remove(item);
                List<NewsBean> extraList = pickRandomNews(temp, item.getArticleType());

                openNewsDetail(item, extraList);
                adapter.notifyDataSetChanged();

                // Statistic Report
                if (item.getArticleType() <= 10) {
                    String pkg = getPackageName();
                    StatisticsReporter.getInstance().reportNews("c000_news", item, pkg,
                            StatisticsReporter.getLocation(integrationLocation),
                            String.valueOf(item.getSubType()), pkg);
                    if (item.getHotLabel() != null) {
                        StatisticsReporter.getInstance().reportEvent("c000_hot_news", "-1", pkg,
                                "3", "-1", "-1", item.getNewsId(), "-1");
                    }
                }
            }
        });
        adapter.setOnModuleClickListener(new NewsListAdapter.ModuleClickListener() {
            @Override
            public void onModuleClick(int moduleId) {
                // The first module whose id matches opens; an id with no match does nothing.
                for (Module module : modules) {
                    if (module.getId() == moduleId) {
                        NewsModuleActivity.start(NewsListActivity.this, viewWidthRatio,
                                viewHeightRatio, integrationLocation, isLockerCovered, module);
                        break;
                    }
                }
            }
        });

        refreshTipsView = (TextView) findViewById(AppResources.IdRes.refresh_tips);
        refreshTipsView.setOnClickListener(clickListener);

        findViewById(AppResources.IdRes.base).setOnClickListener(clickListener);
    }

    /**
     * Pick 3 news items from provided list randomly.
     * Pick unread news priorly.
     *
     * @param all all news items.
     * @param type article type the picked items must have.
     * @return pick news Items.
     */
    private List<NewsBean> pickRandomNews(List<NewsBean> all, int type) {
        // Unread items of the given type are preferred only when there are at least 3; otherwise
        // all items of that type, read or not, form the pool. Example: 5 unread gives a pool of 5,
        // while 2 unread gives every item of the type. The pool is shuffled and at most 3 are
        // taken; a null list gives an empty result.
        List<NewsBean> dataSet = new ArrayList<>();
        List<NewsBean> unreadItems = new ArrayList<>();
        List<NewsBean> items = new ArrayList<>();

        if (all != null) {
            for (NewsBean item: all) {
                if (!item.isRead() && item.getArticleType() == type) {
                    unreadItems.add(item);
                }
            }
            if (unreadItems.size() < 3) {
                for (NewsBean item: all) {
                    if (item.getArticleType() == type) {
                        dataSet.add(item);
                    }
                }
            } else {
                dataSet.addAll(unreadItems);
            }
            Collections.shuffle(dataSet);
            items.addAll(dataSet.subList(0, Math.min(dataSet.size(), 3)));
        }

        return items;
    }

    protected void openNewsDetail(NewsBean item, List<NewsBean> extraData) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("NEWS", item);
        intent.putExtra("window_width_ratio", viewWidthRatio);
        intent.putExtra("widow_height_ratio", viewHeightRatio);
        intent.putExtra("integration_location", integrationLocation);
        intent.putExtra("FROM_TYPE", 2);
        intent.putExtra("intent_extra_key_is_show_in_locker", isLockerCovered);
        // The related list comes from pickRandomNews, which always builds an ArrayList, so this
        // cast holds for that caller.
        intent.putParcelableArrayListExtra("relative", (ArrayList<? extends
                Parcelable>) extraData);
        startActivity(intent);
    }

    private void loadConfig() {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance().getPrefs("sp_go_config");
        // Both settings are stored in minutes: the default 5 gives 300,000 ms and the default 60
        // gives 3,600,000 ms.
        remindIntervalMillis = sharedPrefs.getInt("remind_time_split", 5) * 60 * 1000;
        refreshIntervalMillis = sharedPrefs.getInt("refresh_time_split", 60) * 60 * 1000;
        loadModules();
    }

    private void loadModules() {
        BasisConfigApi.getInstance().fetchModules(0, new NetworkCallback<ModuleList>() {
            @Override
            public void onSuccess(ModuleList moduleList) {
                // Same grouping as the load-more path, but starting from cursor 0.
                nextCursor = moduleList.getNextCursor();

                List<NewsBean> temp = new ArrayList<>();
                for (Module module : moduleList.getModules()) {
                    modules.add(module);

                    NewsBean group = new NewsBean();
                    group.setTitle(module.getName());
                    group.setArticleType(25);
                    temp.add(group);
                    temp.addAll(module.getHotNewsList());
                    // Module id 1 shows all its news; the others show only the first 3.
                    if (module.getId() == 1) {
                        temp.addAll(module.getNewsList());
                    } else {
                        temp.addAll(module.getNewsList().subList(0, Math.min(3, module.getNewsList().size())));
                    }

                    NewsBean footer = new NewsBean();
                    footer.setTitle(module.getName());
                    footer.setModuleId(module.getId());
                    footer.setArticleType(26);
                    temp.add(footer);
                }
                newsList.addAll(temp);
                adapter.notifyDataSetChanged();
                // The loading view is hidden only on success; on failure it stays while the retry
                // prompt appears.
                loadingView.setVisibility(View.GONE);
                Intent intent = getIntent();
                // integrationLocation is read from the intent only here, so until the first
                // successful load it keeps its default of 0 in clicks and reports.
                integrationLocation = intent.getIntExtra("com.go.news_sdk.news_list_integration_location", -1);
                // Reports the whole list, including header and footer items, and after a retry it
                // reports the appended list again.
                BasisConfigApi.getInstance().reportNewsShow(getPackageName(), newsList, integrationLocation);
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The prompt stays until the base view is tapped, which hides it and calls
                // loadModules again.
                findViewById(AppResources.IdRes.refresh_prompt).setVisibility(View.VISIBLE);
            }
        });
    }

    public static void launchNewsList(Activity activity, ArrayList<NewsBean> newsList,
                                      int integrationLocation, boolean isLockerCovered, String notifyType) {
        Intent intent = new Intent(activity, NewsListActivity.class);
        intent.putParcelableArrayListExtra("com.go.news_sdk.news_list", newsList);
        intent.putExtra("com.go.news_sdk.news_list_integration_location", integrationLocation);
        intent.putExtra("com.go.news_sdk.news_list_is_locker_covered", isLockerCovered);
        // The enter-list event is sent after the activity has been started, tagged with the
        // caller's notify type.
        activity.startActivity(intent);

        StatisticsReporter.getInstance()
                .event("t000_enter_list")
                .setNotifyType(notifyType)
                .send();
    }

    public static void startNewsList(Context context, float viewWidthRatio, float viewHeightRatio) {
        Intent i = new Intent(context, NewsListActivity.class);
        i.putExtra("window_width_ratio", viewWidthRatio);
        i.putExtra("widow_height_ratio", viewHeightRatio);
        // NEW_TASK lets a context that is not an activity start this screen. No location or locker
        // extras are set, so they fall back to -1 and false.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * One listener shared by the back button, the hot news button, the refresh tip and the base
     * view, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources.IdRes.back) {
                finish();
            } else if (id == AppResources.IdRes.toolbar_right_btn) {
                HotNewsActivity.startHotNews(NewsListActivity.this,
                        viewWidthRatio, viewHeightRatio, integrationLocation, isLockerCovered);
                // The hot news screen receives this screen's window ratios, location and locker
                // flag.
                StatisticsReporter.getInstance().reportEvent("c000_hotnews_page", "-1", getPackageName(),
                        "-1", "-1", "-1", "-1");
            } else if (id == AppResources.IdRes.base) {
                findViewById(AppResources.IdRes.refresh_prompt).setVisibility(View.GONE);
                loadModules();
            }
        }
    };
}
