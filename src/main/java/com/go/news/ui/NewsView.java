/*
 * Embeddable news panel whose layout is picked from a stored style preference the first time
 * getNewsData is called. The styles are a single headline card, a translucent card, or a scrolling
 * list with or without gaps between items. In list modes the view fetches news over the network
 * and collects articles that carry images until a stored count is met, retrying with growing
 * delays. It then fills the adapter, reports impressions and requests the list ad, whose result
 * comes back through EventBus handlers. The card modes fetch through the inner SingleNewsView,
 * which shares the outer retry counter, callbacks and entry location.
 */
package com.go.news.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.adapter.NewsListAdapter;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.image.ImageLoader;
import com.go.news.engine.network.ConfigRequest;
import com.go.news.engine.network.RequestManager;
import com.go.news.engine.network.UrlBuilder;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.cache.AdActionManager;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.callback.NewsClickCallback;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.entity.SessionInfo;
import com.go.news.entity.event.AdClickedEvent;
import com.go.news.entity.event.AdFailedEvent;
import com.go.news.entity.event.AdFinishedEvent;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsImage;
import com.go.news.entity.model.NewsListResponse;
import com.go.news.ui.intervalrecyclerview.IntervalItemDecoration;
import com.go.news.ui.intervalrecyclerview.XRecyclerView;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.DensityUtils;
import com.go.news.utils.HandlerUtils;
import com.go.news.utils.Logger;
import com.go.news.utils.StringUtils;
import com.go.news.utils.ViewUtils2;
import com.google.gson.Gson;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsView extends FrameLayout {
    /**
     * Limits the extra fetches after a response without enough usable news; the delay passed to
     * HandlerUtils.postDelayed is the retry count times RETRY_TIMEOUT_MULTIPLIER, so 100, then
     * 200, then 300.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_TIMEOUT_MULTIPLIER = 100;
    /**
     * Alphas for the translucent card: round(25.5) = 26 of 255 normally and round(38.25) = 38 when
     * pressed, while the RGB comes from the content colour.
     */
    private static final int DEFAULT_ALPHA = Math.round(255 * 0.1f);
    private static final int PRESSED_ALPHA = Math.round(255 * 0.15f);
    /**
     * Style codes read from the PRE_NEWSSTYLE preference; 2 and 4 build the list, 1 and 3 build a
     * single card, and any other value builds no child at all.
     */
    private static final int NEWS_LIST = 2;
    private static final int NEWS_INTERVAL_LIST = 4;
    private static final int SINGLE_NEWS = 1;
    private static final int TRANSLUCENT_SINGLE_NEWS = 3;

    /**
     * Entry-location codes set through setIntegrationLocation; they are put into detail-screen
     * intents and passed to StatisticsReporter.getLocation for every report.
     */
    public static final int UNDEFINED = -1;
    public static final int RESULT_PAGE = 2;
    public static final int LOCK_SCREEN = 1;
    public static final int INSIDE_APP = 3;
    public static final int OUTSIDE_APP = 4;
    public static final int NOTIFICATION_BAR = 5;
    public static final int RECOMMENDATION_PAGE = 6;

    /**
     * Accumulates usable news across the first fetch, its retries and load-more pages; this class
     * never clears it, so each page is added after the earlier ones.
     */
    private List<NewsBean> mResultNews = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private NewsListAdapter mAdapter;

    /**
     * Color.WHITE is -1 as an int, and initViews treats -1 as "not set", so a white background
     * falls back to the style's resource.
     */
    private int mContentBackgroundColor = Color.WHITE;
    /**
     * Stays UNDEFINED until initViews reads the style, which lets setContentBackgroundColor tell
     * whether a child exists yet to restyle.
     */
    private int mNewsViewType = UNDEFINED;
    /**
     * Background given to the single card; built during initViews from the content colour or a
     * resource, and replaced by later colour changes.
     */
    private Drawable mSingleNewsBgDrawable;
    private ColorStateList mTextColor;
    private float mSingleNewsCornerRadius;

    private int mIntegrationLocation = UNDEFINED;// 入口位置

    private static final String TAG_NEWS_REQUEST = "com.go.news.getNews";

    private boolean mIsInitialized = false;
    private int mCurrentRetryCount; // Current retry count of news request
    /**
     * Set by the load-more listener so the next successful parse appends a page instead of
     * replacing the list; cleared when the page is appended or the request fails.
     */
    boolean getMoreData = false;    // Get more data when recyclerView loads more data

    private NewsClickCallback mNewsClickCallback;
    private NewsDataCallback mNewsDataCallback;

    /**
     * Opens the detail screen for a tapped list item, reports the click and forwards it to the
     * host callback; ClickUtils.isFastClick drops repeated taps.
     */
    private NewsListAdapter.ItemClickListener mOnItemClickListener = new NewsListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(NewsBean news, List<NewsBean> newsBeens) {
            if (!ClickUtils.isFastClick()) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("NEWS", news);
                intent.putExtra("FROM_TYPE", 2);// 进入新闻详情的类型
                intent.putExtra("integration_location", mIntegrationLocation);
                getContext().startActivity(intent);
                mAdapter.notifyDataSetChanged();

                String packageName = getContext().getPackageName();
                // The news subtype goes in the slot where impression reports send "-1".
                StatisticsReporter.getInstance().reportNews("c000_news", news,
                        packageName, StatisticsReporter.getLocation(mIntegrationLocation), String.valueOf(news.getSubType()), packageName);

                if (mNewsClickCallback != null) {
                    mNewsClickCallback.onNewsClicked(news);
                }
            }
        }
    };

    public NewsView(Context context) {
        this(context, null);
    }

    public NewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once here because the translucent selector drawables are built with this radius,
        // which can happen before any child exists.
        mSingleNewsCornerRadius = getResources().getDimension(AppResources.DimenRes.news_sdk_single_news_corner_radius);
    }

    /**
     * Trigger to get news data
     */
    public void getNewsData() {
        // Only the first call builds the child view and starts loading; later calls do nothing.
        if (!mIsInitialized) {
            initViews();
            mIsInitialized = true;
        }
    }

    public void setIntegrationLocation(int location) {
        mIntegrationLocation = location;
    }

    public void setContentBackgroundColor(String colorString) {
        setContentBackgroundColor(parseColor(colorString));
    }

    /**
     * Reads the first six characters as RRGGBB hex pairs, e.g. "FF8800" gives red 255, green 136
     * and blue 0, always opaque. Extra characters are ignored, and a shorter or non-hex string
     * fails in substring or parseInt and is rethrown as IllegalArgumentException.
     */
    private int parseColor(String colorString) {
        if (StringUtils.isEmpty(colorString)) {
            throw new IllegalArgumentException("The length of colorString must be 6");
        }
        int red;
        int green;
        int blue;
        try {
            red = Integer.parseInt(colorString.substring(0, 2), 16);
            green = Integer.parseInt(colorString.substring(2, 4), 16);
            blue = Integer.parseInt(colorString.substring(4, 6), 16);
        } catch (Throwable t) {
            throw new IllegalArgumentException("Invalid colorString: " + colorString);
        }
        return Color.rgb(red, green, blue);
    }

    /**
     * Before initViews the colour is only stored for initViews to use; afterwards it rebuilds the
     * single card's background, while list modes show no change.
     */
    public void setContentBackgroundColor(int color) {
        mContentBackgroundColor = color;
        final View view = getChildAt(0);
        if (mNewsViewType != UNDEFINED) {
            if (view != null) {
                switch (mNewsViewType) {
                    case SINGLE_NEWS:
                        setSingleNewsBackground(color);
                        break;
                    case TRANSLUCENT_SINGLE_NEWS:
                        // Only the colour's RGB is kept here; its alpha is replaced by the 10% and
                        // 15% values.
                        setTranslucentSingleNewsBgColor(color);
                        break;
                    case NEWS_LIST:
                    case NEWS_INTERVAL_LIST:
                    default:
                        break;
                }
            }
        }
    }

    public void setTextColor(String hexColorString) {
        // RRGGBB, read like the background colour, so the text is opaque.
        setTextColor(parseColor(hexColorString));
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Stored for initSingleNewsView and applied at once only when the first child is already a
     * single card, so list modes ignore it.
     */
    public void setTextColor(ColorStateList colors) {
        mTextColor = colors;
        final View view = getChildAt(0);
        if (view != null) {
            if (view instanceof SingleNewsView) {
                ((SingleNewsView) view).setTitleColor(colors);
            }
        }
    }

    private void initViews() {
        // Registers before any fetch so that the ad events following loadAd after the first list
        // load reach this view; onDetachedFromWindow undoes it.
        EventBus.getDefault().register(NewsView.this);
        SharedPrefs prefs = SharedPrefs.getInstance().getPrefs("sp_go_config");
        // Falls back to the single card when no style has been stored.
        mNewsViewType = prefs.getInt("PRE_NEWSSTYLE", SINGLE_NEWS);
        switch (mNewsViewType) {
            case NEWS_LIST:
                // Both list styles share one builder; initNewsListView adds the gap decoration
                // only for NEWS_INTERVAL_LIST.
                initNewsListView();
                getNews();
                Logger.log("init news list");
                break;
            case NEWS_INTERVAL_LIST:
                initNewsListView();
                getNews();
                Logger.log("init news interval list");
                break;
            case SINGLE_NEWS:
                // No child exists yet, so this and the text colour call below only fill the fields
                // that initSingleNewsView copies onto the new card.
                if (mSingleNewsBgDrawable == null) {
                    Drawable background;
                    // The default white (-1) counts as unset and gets the pressed-state selector
                    // resource; any other colour becomes a flat ColorDrawable with no pressed
                    // state.
                    if (mContentBackgroundColor != -1) { // 未主动设置则使用默认背景
                        background = new ColorDrawable(mContentBackgroundColor);
                    } else {
                        background = ViewUtils2.getDrawable(getContext(), AppResources.DrawableRes.single_news_bg_selector);
                    }
                    setSingleNewsBackground(background);
                }
                if (mTextColor == null) {
                    setTextColor(ViewUtils2.getColor(getContext(), AppResources.ColorRes.news_sdk_single_news_text));
                }
                // Creating the card starts its own network load at once, from the SingleNewsView
                // constructor.
                initSingleNewsView();
                Logger.log("init single news");
                break;
            case TRANSLUCENT_SINGLE_NEWS:
                if (mSingleNewsBgDrawable == null) {
                    int color;
                    // Same -1 test as above; the chosen colour is then cut down to its RGB and
                    // given the translucent alphas.
                    if (mContentBackgroundColor != -1) {
                        color = mContentBackgroundColor; // 未主动设置则使用默认背景
                    } else {
                        color = ViewUtils2.getColor(getContext(), AppResources.ColorRes.news_sdk_translucent_single_news_bg);
                    }
                    setTranslucentSingleNewsBgColor(color);
                }
                if (mTextColor == null) {
                    setTextColor(ViewUtils2.getColor(getContext(), AppResources.ColorRes.news_sdk_translucent_single_news_text));
                }
                initSingleNewsView();
                Logger.log("init translucent single news");
                break;
            default:
                break;
        }
    }

    private void initSingleNewsView() {
        SingleNewsView singleNewsView = new SingleNewsView(getContext());
        singleNewsView.setItemBackground(mSingleNewsBgDrawable);
        singleNewsView.setTitleColor(mTextColor);
        addView(singleNewsView);
    }

    /**
     * Wraps the recycler in a CardView with 10dp margins on all sides and the single-news corner
     * radius, so the list gets rounded corners; corner overlap prevention is turned off.
     */
    private void initNewsListView() {
        mRecyclerView = new XRecyclerView(getContext());
        mAdapter = new NewsListAdapter(getContext());
        if (mNewsViewType == NEWS_INTERVAL_LIST) {
            // 8dp gap between items in the interval style.
            IntervalItemDecoration intervalDecoration = new IntervalItemDecoration(DensityUtils.dpToPx(getContext(), 8));
            mRecyclerView.addItemDecoration(intervalDecoration);

        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10));
        CardView cardView = new CardView(getContext());
        cardView.setRadius(getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.news_sdk_single_news_corner_radius));
        cardView.setPreventCornerOverlap(false);
        cardView.setLayoutParams(params);
        cardView.addView(mRecyclerView);
        addView(cardView);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the end of the list flags a load-more fetch, and parseNews then appends only
        // the news added after the current size.
        mRecyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMoreData = true;
                getNews();
                Logger.log("onLoadMore");
            }
        });
    }

    /**
     * 设置单个新闻默认背景色
     */
    private void setSingleNewsBackground(int color) {
        setSingleNewsBackground(new ColorDrawable(color));
    }

    /**
     * Stores the drawable for cards built later and pushes it to the current card if there is one.
     */
    private void setSingleNewsBackground(Drawable background) {
        mSingleNewsBgDrawable = background;
        final View view = getChildAt(0);
        if (view != null) {
            if (view instanceof SingleNewsView) {
                ((SingleNewsView) view).setItemBackground(mSingleNewsBgDrawable);
            }
        }
    }

    private void setTranslucentSingleNewsBgColor(int color) {
        setTranslucentSingleNewsBgColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 设置单个新闻自定义半透背景
     */
    private void setTranslucentSingleNewsBgColor(int red, int green, int blue) {
        // Both fills share the RGB and differ only in alpha, e.g. white gives 0x1AFFFFFF normally
        // and 0x26FFFFFF when pressed.
        Drawable drawable = createBackgroundSelector(mSingleNewsCornerRadius,
                Color.argb(DEFAULT_ALPHA, red, green, blue),
                Color.argb(PRESSED_ALPHA, red, green, blue));
        setSingleNewsBackground(drawable);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the pressed entry must come
     * before the empty state set, which matches every state and acts as the fallback.
     */
    private StateListDrawable createBackgroundSelector(float cornerRadius, int normalColor, int pressedColor) {
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(cornerRadius);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Each call sends one GET for the stored channels (default "1") with 0 as the second buildUrl
     * argument, tagged so the request can be cancelled as a group.
     */
    private void getNews() {
        final SharedPrefs prefs = SharedPrefs.getInstance().getPrefs("sp_go_config");
        String channels = prefs.getString("PRE_NEWSCHANNELS", "1");
        ConfigRequest request = new ConfigRequest(Request.Method.GET,
                UrlBuilder.buildUrl(channels, 0),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseNews(response);
                    }

                    // Appends news that carry at least one image to mResultNews until it holds
                    // PRE_NEWSCOUNT items (default 3). With a count of 3 and five items where the
                    // second has no images, items 1, 3 and 4 are taken and the loop stops. If too
                    // few are collected, another fetch is scheduled; after the last retry whatever
                    // was gathered is shown, or a failure is reported if nothing was.
                    public void parseNews(String response) {
                        NewsListResponse newsListResponse = new Gson().fromJson(response, NewsListResponse.class);
                        List<NewsBean> newsBeens = newsListResponse.getNewsList();
                        final int NEWS_COUNT = prefs.getInt("PRE_NEWSCOUNT", 3);
                        if (newsBeens != null) {
                            boolean enough = false;
                            // Marks where this response's items begin so a load-more page can
                            // append only those.
                            final int previousSize = mResultNews.size();
                            Iterator<NewsBean> iterator = newsBeens.iterator();
                            while (iterator.hasNext()) {
                                NewsBean n = iterator.next();
                                // 去除含有无效图片的新闻
                                if (n.getImages() != null && n.getImages().size() != 0) {
                                    mResultNews.add(n);
                                }
                                // When the list already holds NEWS_COUNT or more, as after a full
                                // first page, the loop stops right after the first news with
                                // images is added.
                                if (mResultNews.size() >= NEWS_COUNT) {
                                    enough = true;
                                    break;
                                }
                            }
                            // Show the news only once enough of them have been collected
                            if (enough) {
                                if (getMoreData) {
                                    mAdapter.appendNews(new ArrayList<>(mResultNews.subList(previousSize, mResultNews.size())));
                                    getMoreData = false;
                                    mRecyclerView.loadMoreComplete();
                                } else {
                                    // First full page: the adapter gets the whole accumulated
                                    // list, impressions are reported for all of it and the list ad
                                    // is requested.
                                    mAdapter.setNews(mResultNews);
                                    uploadNewsShowStatistic();
                                    loadAd();
                                }
                                if (mNewsDataCallback != null) {
                                    mNewsDataCallback.onLoadNewsDataFinished(mResultNews);
                                }
                            }
                        }
                        // Checked even after a display; a short list schedules another getNews,
                        // whose items are added to the same mResultNews.
                        if (mResultNews.size() < NEWS_COUNT) { // Not enough news. Retry getting news list
                            if (mCurrentRetryCount < MAX_RETRY_COUNT) {
                                Logger.debug("news count is not enough, get news again");
                                mCurrentRetryCount++;
                                HandlerUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNews();
                                    }
                                }, mCurrentRetryCount * RETRY_TIMEOUT_MULTIPLIER);
                            } else {
                                // After MAX_RETRY_COUNT retries a partial list is shown and
                                // reported as finished, while an empty one is reported as a
                                // failure through a new VolleyError.
                                if (mResultNews.size() > 0) { // Get news once at least
                                    Logger.e("retry count reach maximum");
                                    mAdapter.setNews(mResultNews);
                                    uploadNewsShowStatistic();
                                    loadAd();
                                    if (mNewsDataCallback != null) {
                                        mNewsDataCallback.onLoadNewsDataFinished(mResultNews);
                                    }
                                } else {
                                    if (mNewsDataCallback != null) {
                                        mNewsDataCallback.onLoadNewsDataFiled(new VolleyError("no enough news"));
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.e("load news error : " + volleyError.getMessage());
                        // Clears the flag and tells the recycler that this load-more attempt has
                        // ended, so a later scroll can start another.
                        if (getMoreData) {
                            getMoreData = false;
                            mRecyclerView.loadMoreComplete();
                        }
                        if (mNewsDataCallback != null) {
                            mNewsDataCallback.onLoadNewsDataFiled(volleyError);
                        }
                    }
                }
        );
        RequestManager.getInstance().add(request, TAG_NEWS_REQUEST);
    }

    /**
     * Upload news show statistics
     */
    private void uploadNewsShowStatistic() {
        // One module impression event, then one f000_news event for each accumulated item, with
        // "-1" in the slots not used here.
        StatisticsReporter.getInstance().reportEvent("c000_news_module", "-1",
                getContext().getPackageName(), "-1", SessionInfo.getSessionId(), "-1", "-1");
        final String packageName = getContext().getPackageName();
        for (NewsBean newsBean : mResultNews) {
            StatisticsReporter.getInstance().
                    reportNews("f000_news",
                            newsBean, packageName, StatisticsReporter.getLocation(mIntegrationLocation), "-1", packageName);
        }
    }

    /**
     * The outcome is handled by the EventBus handlers below, which act only on module 4099.
     */
    private void loadAd() {
        Logger.log("load new list ad");
        AdManager.getInstance().loadAd();
        AdManager.getInstance().cacheAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        AdActionManager.getInstance().cancelAd(4099);
        // 清除联网请求
        BasisConfigApi.getInstance().cancelRequest(TAG_NEWS_REQUEST);
    }

    /**
     * Kept so an ad click can be reported with its module info; null until a finish event for
     * module 4099 arrives.
     */
    private AdModuleInfoBean mAdModuleInfoBean;

    // 4099 identifies the news list ad
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFinished(AdFinishedEvent event) {
        if (event.getAdModuleId() == 4099) {
            Logger.log("load news list ad finished");
            mAdModuleInfoBean = event.getAdModuleInfoBean();
            // In single-news modes mAdapter is null, so the result is only kept in the field.
            if (mAdapter != null) {
                mAdapter.setAdModuleInfo(mAdModuleInfoBean);
            }
        }

    }

    @Subscribe
    public void onAdFailed(AdFailedEvent event) {
        if (event.getAdModuleId() == 4099) {
            Logger.e("load news list ad failed");
        }
    }

    @Subscribe
    public void onAdClicked(AdClickedEvent event) {
        if (event.getAdModuleId() == 4099) {
            // Reports with whatever module info the last finish event stored, which is null if
            // none has arrived.
            StatisticsReporter.reportAdClick(mAdModuleInfoBean);
        }
    }

    public void setNewsDataCallback(NewsDataCallback callback) {
        mNewsDataCallback = callback;
    }

    public void setNewsClickCallback(NewsClickCallback callback) {
        mNewsClickCallback = callback;
    }

    /**
     * 单个整合的新闻布局
     */
    class SingleNewsView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Views from the single_news layout, looked up once in initViews2; mNews is the chosen
         * article and stays null until a response contains one with images.
         */
        private android.widget.ImageView mImage;
        private android.widget.TextView mTitle;
        private View mRoot;
        private NewsBean mNews;

        public SingleNewsView(Context context) {
            this(context, null);
        }

        public SingleNewsView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SingleNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // The views must exist before loadNews runs, since its response handler binds into
            // mImage, mTitle and mRoot.
            initViews2();
            // 加载新闻并绑定
            loadNews();
        }

        void setItemBackground(Drawable drawable) {
            // Applied to the inflated root rather than to this FrameLayout, because the root is
            // also the view that receives clicks and pressed state.
            ViewUtils2.setBackground(mRoot, drawable);
        }

        void setTitleColor(ColorStateList colors) {
            mTitle.setTextColor(colors);
        }

        /**
         * Same launch, report and forward sequence as the list click, without FROM_TYPE and for
         * the one bound article.
         */
        private OnClickListener mClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    intent.putExtra("NEWS", mNews);
                    intent.putExtra("integration_location", mIntegrationLocation);
                    getContext().startActivity(intent);
                    final String packageName = getContext().getPackageName();
                    StatisticsReporter.getInstance().reportNews("c000_news", mNews,
                            packageName, StatisticsReporter.getLocation(mIntegrationLocation), String.valueOf(mNews.getSubType()), packageName);

                    if (mNewsClickCallback != null) {
                        mNewsClickCallback.onNewsClicked(mNews);
                    }
                }
            }
        };

        private void initViews2() {
            // 加载布局
            inflate(getContext(), AppResources.LayoutRes.single_news, this);
            mImage = (ImageView) findViewById(AppResources.IdRes.news_image);
            mTitle = (TextView) findViewById(AppResources.IdRes.news_title);
            mRoot = findViewById(AppResources.IdRes.news_root);
            //为TextView添加onPreDraw监听事件，以保证在onPreDraw时可以获取到TextView的层高信息
            mTitle.getViewTreeObserver().addOnPreDrawListener(this);
        }

        @Override
        public boolean onPreDraw() {
            final ViewTreeObserver observer = mTitle.getViewTreeObserver();
            // Calling methods on a dead ViewTreeObserver throws IllegalStateException, so removal
            // is only tried on a live one.
            if (observer.isAlive()) {
                //获取到布局参数，在以下动态调整图片大小
                ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();
                int lines = mTitle.getLineCount();
                // Before the title is set and laid out there are no lines, so the listener stays
                // for the next frame.
                if (lines > 0) {
                    if (null != layoutParams) {
                        Resources resources = getResources();
                        int height, width;
                        //设置新图片的宽与高，以下根据信息层的新闻标题所占行数进行了一些区分
                        width = lines >= 3 ? resources.getDimensionPixelSize(AppResources.DimenRes.news_sdk_single_news_big_image_width)
                                : resources.getDimensionPixelSize(AppResources.DimenRes.news_sdk_single_news_small_image_width);
                        height = lines >= 3 ? resources.getDimensionPixelSize(AppResources.DimenRes.news_sdk_single_news_big_image_height)
                                : resources.getDimensionPixelSize(AppResources.DimenRes.news_sdk_single_news_small_image_height);

                        if (width != layoutParams.width || height != layoutParams.height) {
                            layoutParams.width = width;
                            layoutParams.height = height;
                            //重新设置布局参数
                            mImage.setLayoutParams(layoutParams);
                        }
                    }
                    //移除监听
                    observer.removeOnPreDrawListener(this);
                }
            }
            return true;
        }

        /**
         * Load news data and fill view
         */
        private void loadNews() {
            // Same request as getNews, but the handler keeps only the first news with images and
            // binds it.
            SharedPrefs prefs = SharedPrefs.getInstance().getPrefs("sp_go_config");
            String channels = prefs.getString("PRE_NEWSCHANNELS", "1");
            ConfigRequest request = new ConfigRequest(Request.Method.GET,
                    UrlBuilder.buildUrl(channels, 0),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseNews(response);
                        }

                        public void parseNews(String response) {
                            NewsListResponse newsListResponse = new Gson().fromJson(response, NewsListResponse.class);
                            List<NewsBean> newsBeens = newsListResponse.getNewsList();
                            if (newsBeens != null && newsBeens.size() > 0) {
                                for (NewsBean n : newsBeens) {
                                    if (n.getImages() != null && n.getImages().size() > 0) {
                                        mNews = n;
                                        // 绑定数据
                                        bindNews();
                                        if (mNewsDataCallback != null) {
                                            // The host callback gets the whole response list, not
                                            // only the bound article.
                                            mNewsDataCallback.onLoadNewsDataFinished(newsBeens);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                Logger.debug("news list size is 0");
                            }
                            // mNews stays null when the list was empty or nothing had an image;
                            // retries share the outer mCurrentRetryCount, with delays of 100, 200
                            // and 300.
                            if (mNews == null) { // News data is null. Retry getting news list
                                if (mCurrentRetryCount < MAX_RETRY_COUNT) {
                                    Logger.debug("news count is not enough, get news again");
                                    mCurrentRetryCount++;
                                    HandlerUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadNews();

                                        }
                                    }, mCurrentRetryCount * RETRY_TIMEOUT_MULTIPLIER);
                                } else {
                                    // The retry limit is reached
                                    if (mNewsDataCallback != null) {
                                        // The log and the failure callback both sit inside the
                                        // null check, so with no callback set the retry limit
                                        // passes silently.
                                        Logger.e("retry count reach maximum");
                                        mNewsDataCallback.onLoadNewsDataFiled(new VolleyError("retry count reach maximum"));
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.e("load news error : " + volleyError.getMessage());
                            if (mNewsDataCallback != null) {
                                mNewsDataCallback.onLoadNewsDataFiled(volleyError);
                            }
                        }
                    }
            );
            RequestManager.getInstance().add(request, TAG_NEWS_REQUEST);
        }

        /**
         * Bind data to view
         */
        private void bindNews() {
            // Loads the first image's URL; the response filter ensures the list has at least one
            // image.
            ImageLoader.with(getContext()).load(((NewsImage) mNews.getImages().get(0)).getUrl()).into(mImage);
            mTitle.setText(mNews.getTitle());
            mRoot.setVisibility(View.VISIBLE);
            // The click listener is attached only here, after mNews is set, so a tap cannot open
            // the detail screen with a null article.
            mRoot.setOnClickListener(mClickListener);

            final String packageName = getContext().getPackageName();
            // Impression reports for one article, matching uploadNewsShowStatistic.
            StatisticsReporter.getInstance().reportNews("f000_news",
                    mNews, packageName, StatisticsReporter.getLocation(mIntegrationLocation), "-1", packageName);
            StatisticsReporter.getInstance().reportEvent("c000_news_module", "-1",
                    getContext().getPackageName(), "-1", SessionInfo.getSessionId(), "-1", "-1");
        }

    }

}
