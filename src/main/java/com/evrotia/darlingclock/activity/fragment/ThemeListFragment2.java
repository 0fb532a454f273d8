/*
 * Shows online themes in a three-column staggered grid. A theme shop request ends in
 * onBannersLoaded, which builds a position-keyed map of banner, two titles, themes and one ad slot
 * and posts it to the main thread to replace the adapter's items. The network ad arrives
 * separately as an EventBus event, and whichever of data or ad comes second moves the ad into its
 * slot through fillAdBean. Scroll callbacks track completely visible positions to report the ad
 * impression once and to record seen themes and scroll depth, which are uploaded in onStop and
 * onDestroy; holders size themselves through applyLayout when attached.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.buychannel.buyChannel.util.StringUtil;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ad.AbTestConfig;
import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.Manager.click.AdClickTracker;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.View.LoopPicViewer;
import com.evrotia.darlingclock.View.ad.AdBaseView;
import com.evrotia.darlingclock.View.ad.NetThemeListAdView;
import com.evrotia.darlingclock.activity.AlarmThemeDetailActivity;
import com.evrotia.darlingclock.event.ad.AdClickEvent;
import com.evrotia.darlingclock.event.ad.AdLoadEvent;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Online theme list: banner, section titles, themes and one ad slot.
 */
public class ThemeListFragment2 extends ThemeBaseFragment implements ThemeShopManager.ShopListener {

    /**
     * Status views, looked up lazily from rootView the first time a state is shown; processLayout
     * is also looked up by refreshThemes when it is still null.
     */
    ImageView abnormalImage = null;
    View processLayout = null;
    TextView retryButton = null;
    TextView noMoreText = null;
    ViewGroup emptyLayout = null;
    /**
     * Runnable posted by onBannersLoaded, held so onDestroy can cancel it and set back to null
     * once it has run.
     */
    Runnable pendingUpdate;
    /**
     * Created once by createLayoutManager and read by the scroll listener to find the completely
     * visible positions.
     */
    StaggeredGridLayoutManager gridLayoutManager = null;
    /**
     * Created with the fragment and reused for every view the fragment creates.
     */
    ThemeSpacingDecoration spacingDecoration = new ThemeSpacingDecoration(0);
    /**
     * Map position of the ad slot when enough themes arrive: with titles at 1 and 5, themes fill
     * 2-4 and 6-11, so position 12 comes after nine themes.
     */
    private int adInsertPosition = 12;
    /**
     * Position of the ad slot in the item map, or -1 before one is placed; slide counting and
     * spacing use it to skip the ad when turning positions into theme indexes.
     */
    private int adItemIndex = -1;
    /**
     * Set only after a non-empty item map reaches the adapter; it lets onAdLoadFinish fill the ad
     * slot at once instead of leaving the ad for the pending update.
     */
    private boolean dataReady;
    /**
     * One entry per grid span from the StaggeredGridLayoutManager; an entry is -1 when that span
     * has no completely visible item.
     */
    private int[] firstVisiblePositions;
    private int[] lastVisiblePositions;
    /**
     * Descriptions of themes seen on screen since the last stop; being a set, each one appears
     * once per upload.
     */
    private Set<String> shownThemeIds = new HashSet();
    /**
     * Each seen description followed by ';', sent as the extra of the theme-view event in onStop.
     */
    private String shownThemeIdsJoined = "";
    /**
     * Deepest theme row reached, counted from 1; it only grows until onDestroy uploads and resets
     * it.
     */
    private int slideDistance;
    private AdModuleInfoBean adModuleInfo;
    /**
     * Tag for the shop request, made distinct per instance by appending this object's toString, so
     * onDestroy cancels only this fragment's request.
     */
    private String themeTag = "com.evrotia.darlingclockex.theme." + this;


    public ThemeListFragment2() {
        super(themesTitle);
    }


    /**
     * RecyclerView adapters must be notified on the UI thread, so a call from another thread is
     * posted to the main thread first; nothing happens before an adapter exists.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void refreshThemes() {
        // Cleared so an ad that arrives during the reload is kept in adModuleInfo and applied by
        // the pending update rather than written into the map about to be replaced.
        dataReady = false;
        // Shows the progress layout while waiting; the lookup here covers calls made before
        // updateStateView has cached the view.
        if (processLayout == null && rootView != null) {
            processLayout = rootView.findViewById(R.id.process_layout);
        }
        if (processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }
        // 请求主题商店展示
        long requestId
                = ThemeShopManager.getInstance().requestModule(333, this, themeTag);
        // A nonzero id from requestModule switches to state 0, the no-network view with the list
        // hidden, until onBannersLoaded or onRequestFailed sets the state again.
        if (requestId != 0) {
            showState(0);
        }
    }


    @Override
    public ThemeBaseAdapter createAdapter() {
        return new ThemeAdapter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the unregister in onDestroy and lets onAdLoadFinish and onAdClick receive events
        // on the main thread.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Removing first keeps the same decoration instance from being added twice when the view
        // is recreated for this fragment.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.addItemDecoration(spacingDecoration);
        // Each scroll refreshes the completely visible positions before both helpers run, since
        // they read only these arrays.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                firstVisiblePositions = gridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                lastVisiblePositions = gridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                showAdIfVisible();
                updateSlideDistance();
            }
        });
        // Theme loading starts as soon as the view exists; the ad request below runs in parallel
        // and only when the A/B config enables ads.
        this.refreshThemes();
        //加载网络广告
        if (AbTestConfig.getInstance().isAdEnabled()) {
            loadNetAd();
        }
        return rootView;
    }


    /**
     * Records the themes whose holders lie between the first span's first completely visible
     * position and the largest last one, then turns the farthest theme position into a row number.
     * Non-theme positions are subtracted: banner and first title past 1, the second title past 5,
     * and the ad past adItemIndex. With the ad at 12, a farthest theme at 14 gives 14-2-1-1 = 10
     * and 10/3+1 = row 4; a farthest theme at 10 gives 7, so row 3.
     */
    private void updateSlideDistance() {
        if (adapter == null
                || firstVisiblePositions == null || lastVisiblePositions == null
                || firstVisiblePositions.length <= 0 || lastVisiblePositions.length <= 0) {
            return;
        }
        // 获取屏幕可视范围
        int firstVisiblePosition = firstVisiblePositions[0];
        int lastVisiblePosition = -1;
        // Spans can end at different positions, so the maximum over all of them marks the bottom
        // of the visible range.
        for (int lastVisible : lastVisiblePositions) {
            lastVisiblePosition = Math.max(lastVisible, lastVisiblePosition);
        }
        if (lastVisiblePosition >= 0) {
            // 记录可视范围内的主题
            int fartherPosition = -1;
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                // Only theme holders count; banner, title and ad holders are skipped, and a
                // position with no laid-out holder gives null, which fails the check.
                if (vh instanceof ThemeHolder) {
                    if (shownThemeIds != null) {
                        shownThemeIds.add(((ThemeHolder) vh).getTheme().description);
                    }
                    fartherPosition = Math.max(fartherPosition, i);
                }
            }
            // 计算滑动值
            int themeIndex = fartherPosition;
            if (fartherPosition > 1) {  // banner和第一个标题
                themeIndex -= 2;
            }
            if (fartherPosition > 5) { // 第二个标题
                themeIndex--;
            }
            if (adItemIndex != -1 && fartherPosition > adItemIndex) { // 广告条目
                themeIndex--;
            }
            // 更新滑动值计算结果
            if (themeIndex >= 0) {
                // Math.max keeps the deepest row reached, so scrolling back up never lowers the
                // reported distance.
                slideDistance = Math.max(slideDistance, themeIndex / 3 + 1);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets all four margins of the list to zero on each resume; the cast requires the list
        // to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMargins(DrawUtils.dip2px(0), DrawUtils.dip2px(0), DrawUtils.dip2px(0), 0);

    }


    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Created once and reused so the scroll listener and the RecyclerView work with the same
        // three-span vertical manager.
        if (gridLayoutManager == null) {
            gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        }
        return gridLayoutManager;
    }


    @Override
    public void finishActivity() {
        super.finishActivity();
    }


    /**
     * Runs updateStateView on the main thread, posting it when called from another thread such as
     * a shop callback.
     */
    private void showState(final int state) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateStateView(state);
                }
            });
        } else {
            updateStateView(state);
        }
    }


    /**
     * Returns when the fragment has no activity, since the resource lookups below need one. State
     * 0 shows the no-network picture and text, state 1 shows the list and hides the empty layout,
     * state 2 shows the empty-theme picture with the no-more text; any other value only hides the
     * progress layout.
     */
    private void updateStateView(int state) {
        if (getActivity() == null) {
            return;
        }
        LogUtils2.log("ThemeData", "网络界面的状态刷新=" + state);
        // Keyed on abnormalImage, so the status views are found and retry is wired to
        // refreshThemes once per view.
        if (abnormalImage == null && rootView != null) {
            abnormalImage = (ImageView) rootView.findViewById(R.id.theme_abnormal_Imageview);
            retryButton = (TextView) rootView.findViewById(R.id.theme_retry);
            emptyLayout = (ViewGroup) rootView.findViewById(R.id.theme_empty_layout);
            noMoreText = (TextView) rootView.findViewById(R.id.theme_no_more_resources);
            processLayout = rootView.findViewById(R.id.process_layout);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshThemes();
                }
            });
        }
        if (processLayout != null) {
            processLayout.setVisibility(View.GONE);
        }
        switch (state) { //message : 0 no network  1 有数据  2 无更多网络资源
            case 0:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    abnormalImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_nonetwork));
                    retryButton.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                    noMoreText.setText(getResources().getString(R.string.theme_no_netowork));
                }
                break;
            case 1:
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                    noMoreText.setText(getResources().getString(R.string.theme_no_more));
                    abnormalImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_empty_theme));
                    recyclerView.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Appends each seen description plus ';' to shownThemeIdsJoined, so a and b add "a;b;" in
        // set order, uploads it as the theme-view extra and clears the set so the next visible
        // period starts empty.
        if (shownThemeIds != null) {
            for (String id : shownThemeIds) {
                shownThemeIdsJoined += (id + ";");
            }
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .uploadEventWithExtra("f000_theme_view", "", "", "", shownThemeIdsJoined);
            shownThemeIds.clear();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending item-map update is cancelled so it never touches the adapter after destroy;
        // then the shop request for this instance's tag is cancelled, the onCreate registration is
        // undone and the slide depth is uploaded once if any row was reached.
        if (pendingUpdate != null) {
            DarlingAlarmApp.cancelMainThreadTask(pendingUpdate);
        }
        //取消请求
        ThemeShopManager.getInstance().cancelRequest(themeTag);
        EventBus.getDefault().unregister(this);
        if (slideDistance > 0) {
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .uploadEventWithExtra("j000_theme_slide_distance", "", "", "", String.valueOf(slideDistance));
            slideDistance = 0;
        }
    }


    /**
     * Builds the item map away from the adapter and applies it in a posted runnable, so this
     * method changes the adapter's map only from the main thread. Both lists are walked from the
     * end, so the last theme gets position 2. Layout: banner at 0, title at 1, three themes at
     * 2-4, title at 5, themes from 6 with the ad at 12 after nine themes. With four themes, they
     * take 2, 3, 4 and 6 and the ad lands at 7. Returns without building anything while the
     * fragment is hidden.
     */
    @Override
    public void onBannersLoaded(final List<ThemeInfo3> themes, final List<ThemeInfo3> banners) {
        if (isHidden()) {
            return;
        }
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.scanThemes(DarlingAlarmApp.getInstance());
        final SparseArray<ItemData> itemMap = new SparseArray<ItemData>();
        //先插入banner
        ItemData itemData = new ItemData();
        // View type 3 is the banner; this one item holds every banner in its children, in reverse
        // list order.
        itemData.setViewType(3);
        int size = banners.size();
        for (int i = size - 1; i >= 0; i--) {
            itemData.getChildren().add(banners.get(i));
        }
        itemMap.put(0, itemData);
        //-------插入标题和theme数据-----------
        int themeSize = themes.size();
        int index = 1;
        for (int i = themeSize - 1; i >= 0; i--) {
            ThemeInfo3 theme = themes.get(i);

            // 在banner后插入标题
            if (index == 1) {
                itemData = new ItemData();
                itemData.setViewType(1);
                index++;
                itemMap.put(1, itemData);
            }

            // 在第5个位置插入标题
            if (index == 5) {
                itemData = new ItemData();
                itemData.setViewType(1);
                itemMap.put(5, itemData);
                index++;
            }

            // 插入的广告
            if (index == adInsertPosition) {
                itemData = new ItemData();
                itemData.setViewType(4);
                itemMap.put(adInsertPosition, itemData);
                adItemIndex = adInsertPosition;
                index++;
            }

            itemData = new ItemData();
            itemData.setPayload(theme);
            itemData.setViewType(2);
            itemMap.put(index, itemData);
            index++;
        }

        // With fewer than nine themes the loop never reaches position 12, so when no slot was
        // placed the ad goes at the next free index; with no themes at all that is position 1,
        // right after the banner.
        if (adItemIndex == -1) { // 新解析的theme数量太少或者没有，强插广告
            itemData = new ItemData();
            itemData.setViewType(4);
            itemMap.put(index, itemData);
            adItemIndex = index;
        }

        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                pendingUpdate = null;
                // Clears and refills the adapter's map from itemMap; each key is put once, so the
                // reverse walk gives the same map as a forward one.
                adapter.getItemMap().clear();
                int mapSize = itemMap.size();
                for (int i = mapSize - 1; i >= 0; i--) {
                    Integer index = itemMap.keyAt(i);
                    ItemData item = itemMap.get(index);
                    adapter.getItemMap().put(index, item);
                }
                // With both lists empty the map would still hold an empty banner item and the ad
                // slot, so it is cleared to reach state 2 instead.
                if (themes.isEmpty() && banners.isEmpty()) {
                    adapter.getItemMap().clear();
                }
                if (adapter.getItemMap().size() != 0) {
                    // An ad that loaded before the data waits in adModuleInfo and is placed into
                    // its slot here.
                    if (adModuleInfo != null) {
                        LogUtils2.log("netThemeAd", "ad data have finished loading");
                        fillAdBean();
                    }
                    showState(1);
                    refreshAdapter();
                    // Marking ready only after the refresh lets later ad events fill the slot and
                    // notify just that item.
                    dataReady = true;
                } else {
                    showState(2);
                }
            }
        };
        DarlingAlarmApp.postToMainThread(pendingUpdate);
    }


    /**
     * Left empty; this list gets its items from onBannersLoaded.
     */
    @Override
    public void onThemesLoaded(List<ThemeInfo2> themes) {
    }


    @Override
    public void onRequestFailed() {
        // Failed shop requests show state 0, the no-network view.
        showState(0);
    }


    private void loadNetAd() {
        // Requests ad module 28; the result comes back as an AdLoadEvent handled by
        // onAdLoadFinish.
        LogUtils2.print("loadAd net theme list ad");
        AdModuleManager.getInstance().loadAd(DarlingAlarmApp.getInstance().getApplicationContext(), 28);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFinish(AdLoadEvent e) {
        LogUtils2.log("lxk", "<lockerThemeActivity> onAdLoadFinish");
        switch (e.getModuleId()) {
            case 28:
                adModuleInfo = e.getAdModuleInfoBean();
                if (adModuleInfo != null && dataReady && adItemIndex != -1) {
                    LogUtils2.log("netThemeAd", "theme data have finished loading");
                    fillAdBean();
                    adapter.notifyItemChanged(adItemIndex);
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClick(AdClickEvent e) {
        // The clicked bean is read from the bound ad view and passed to AdClickTracker before
        // removeAdView detaches that view.
        if (e.getModuleId() == 28) {
            // 移除广告
            if (adapter != null) {
                AdModuleInfoBean adBean = ((ThemeAdapter) adapter).getAdBean();
                if (adBean != null) {
                    AdClickTracker.track(adBean);
                }
            }

            removeAdView();
        }
    }


    private void removeAdView() {
        if (adapter != null) {
            ((ThemeAdapter) adapter).closeAd();
        }
    }


    /**
     * Moves adModuleInfo into the ad item's payload and clears the field so a given ad is placed
     * once; nothing happens when the slot is missing or holds another view type.
     */
    private void fillAdBean() {
        ItemData item = adapter.getItemMap().get(adItemIndex);
        if (item != null && item.getViewType() == 4) {
            item.setPayload(adModuleInfo);
            adModuleInfo = null;
        }
    }


    /**
     * 滚动到广告插入条目时显示广告
     */
    public void showAdIfVisible() {
        // Scans from the first span's first completely visible position to the last span's last
        // one and calls showAd when the ad position falls inside; -1 entries mean a span has no
        // completely visible item and are skipped. showAd itself reports only once.
        if (adapter == null
                || firstVisiblePositions == null || lastVisiblePositions == null
                || firstVisiblePositions.length <= 0 || lastVisiblePositions.length <= 0) {
            return;
        }
        int firstVisiblePosition = firstVisiblePositions[0];
        int lastVisiblePosition = lastVisiblePositions[lastVisiblePositions.length - 1];
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (i == -1) {
                continue;
            }
            if (i == adItemIndex) {
                ((ThemeAdapter) adapter).showAd();
                return;
            }
        }
    }


    public void openThemeDetail(ThemeInfo3 themeInfo) {
        // Throttled by ClickGuard. The theme is looked up by description in the reloaded local
        // list and opened at that index; failing that, in the shop banners, opened with the flag
        // true and the current time stored under its description in the theme_sp_name preferences.
        // A theme in neither list opens nothing.
        if (!ClickGuard.getInstance().canClick()) {
            return;
        }

        List<ThemeInfo3> themeList = ThemeManager.getInstance().reloadThemes(getContext());
        int size = themeList.size();
        for (int i = 0; i < size; i++) {
            if (themeList.get(i).description.equals(themeInfo.description)) {
                AlarmThemeDetailActivity.launch(getActivity(), i, false, "33");
                return;
            }
        }

        //本地没有，再看横幅里面有没有 若没有 不处理
        themeList = ThemeShopManager.getInstance().getBanners();
        size = themeList.size();
        for (int i = 0; i < size; i++) {
            if (themeList.get(i).description.equals(themeInfo.description)) {
                AlarmThemeDetailActivity.launch(getActivity(), i, true, "33");
                // 记录打开时间
                SharedPreferences sp = DarlingAlarmApp.getInstance().getSharedPreferences("theme_sp_name",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(themeInfo.description, Calendar.getInstance().getTimeInMillis()).apply();
                return;
            }
        }
    }


    /**
     * Turns the fragment's item map into holders by view type: 1 title, 2 theme, 3 banner, 4 ad.
     * It keeps the most recently created ad holder so showAd, getAdBean and closeAd can reach the
     * ad view, and adShown so the impression is reported at most once per adapter.
     */
    public class ThemeAdapter extends ThemeBaseAdapter {
        private AdHolder adHolder;
        private boolean adShown;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types return null.
            BaseThemeHolder retHolder = null;
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewType) {
                case 1://标题
                    // Inflated without a parent; the RecyclerView supplies the grid layout params
                    // that applyLayout adjusts once the view is attached.
                    View commentView = inflater.inflate(R.layout.item_shop_title_type, null);
                    retHolder = new TitleHolder(commentView);
                    break;
                case 3://轮播图
                    LoopPicViewer banner = new LoopPicViewer(getContext());
                    retHolder = new BannerHolder(banner);
                    break;
                case 2://正常item
                    View v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.viewholder_theme, null);
                    retHolder = new ThemeHolder(v);
                    break;
                case 4: // 网络广告
                    // The ad view sits as child 0 of this FrameLayout, which is where getAdBean,
                    // showAd, closeAd and AdHolder.bindAd look for it.
                    FrameLayout child = new FrameLayout(parent.getContext());
                    NetThemeListAdView adView = new NetThemeListAdView(getContext());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    child.addView(adView, lp);
                    adHolder = new AdHolder(child);
                    retHolder = adHolder;
                    break;
                default:
                    break;
            }
            return retHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type and item for a position both come from the fragment's item map.
            int viewType = getItemViewType(position);
            ItemData itemData = adapter.getItemMap().get(position);
            switch (viewType) {
                case 1://标题
                    // The title at position 1 gets the newest caption and the one at 5 the
                    // featured caption; 3 is just a cut between them.
                    if (position <= 3) {
                        ((TitleHolder) holder).bindTitle(getResources().getString(R.string.sms_newest),
                                getResources().getDrawable(R.drawable.ic_theme_new));
                    } else {
                        ((TitleHolder) holder).bindTitle(getResources().getString(R.string.shop_commnet),
                                getResources().getDrawable(R.drawable.ic_theme_featured));
                    }
                    break;
                case 2://正常item
                    // A theme item's payload is its ThemeInfo3, whose mainViewPath is the preview
                    // image url.
                    final ThemeInfo3 themeInfo = (ThemeInfo3) itemData.getPayload();
                    ((ThemeHolder) holder).bindTheme(themeInfo.mainViewPath, themeInfo, ThemeListFragment2.this);
                    break;
                case 3://banner

                    final List<Object> banners = itemData.getChildren();
                    ((BannerHolder) holder).bindBanner(banners);
                    break;
                case 4: // 网络广告
                    AdHolder adItemHolder = (AdHolder) holder;
                    final AdModuleInfoBean bean = (AdModuleInfoBean) itemData.getPayload();
                    // An ad slot without payload stays blank until fillAdBean sets one and the
                    // item is rebound.
                    if (bean != null) {
                        adItemHolder.bindAd(bean);
                        View adCloseView = adItemHolder.getCloseView();
                        // The impression check also runs here because the ad may be bound while
                        // already on screen, with no scroll to follow.
                        showAdIfVisible();
                        if (adCloseView != null) {
                            adCloseView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeAd();
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Reads the bean from the ad view inside the last created ad holder, or null before any ad
         * holder exists.
         */
        public AdModuleInfoBean getAdBean() {
            return adHolder != null ? ((AdBaseView) ((ViewGroup) adHolder.itemView).getChildAt(0)).getAdModuleInfoBean() : null;
        }


        /**
         * Reports the impression through the ad view at most once and only after a bean is bound;
         * until then a later scroll or bind retries.
         */
        public void showAd() {
            if (!adShown && adHolder != null) {
                AdBaseView adView = (AdBaseView) ((ViewGroup) adHolder.itemView).getChildAt(0);
                if (adView.getAdModuleInfoBean() != null) {
                    adView.reportAdShow();
                    adShown = true;
                }
            }
        }


        /**
         * Turns off the holder's bottom-margin flag, reapplies its layout and removes the ad view,
         * leaving an empty full-width container in the slot.
         */
        public void closeAd() {
            if (adHolder != null) {
                ViewGroup adContainer = (ViewGroup) adHolder.itemView;
                adHolder.setBottomPadding(false);
                adHolder.applyLayout();
                adContainer.removeView(adContainer.getChildAt(0));
            }
        }


        @Override
        public int getItemCount() {
            // The count is the number of map entries, so positions must run 0..size-1 without
            // gaps, which the map built in onBannersLoaded keeps.
            return adapter.getItemMap().size();
        }


        @Override
        public int getItemViewType(int position) {
            return adapter.getItemMap().get(position).getViewType();
        }


        /**
         * applyLayout runs on every attach and resets each holder's size and margins, which for
         * themes also undoes an earlier enlargeItem. The last three positions are then enlarged,
         * e.g. with 20 items positions 17-19, giving the final row room at the bottom.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ((BaseThemeHolder) holder).applyLayout();
            int position = recyclerView.getChildAdapterPosition(((BaseThemeHolder) holder).itemView);
            if (position >= (adapter.getItemCount() - 3) && position <= adapter.getItemCount() - 1) {
                if (holder instanceof ThemeHolder) {
                    ((ThemeHolder) holder).enlargeItem();
                }
            }
        }
    }


    /**
     * Every holder in this list implements applyLayout, called on attach to set its grid params;
     * contentView starts as the item view.
     */
    public static abstract class BaseThemeHolder extends RecyclerView.ViewHolder {

        private View contentView = null;


        public BaseThemeHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }


        public abstract void applyLayout();


        public View getContentView() {
            return contentView;
        }


        public void setContentView(View contentView) {
            this.contentView = contentView;
        }
    }


    /**
     * Binds the ad view once per holder, with initialized preventing rebinding on later binds,
     * while the ad-choice visibility is refreshed on each call; hasAd decides whether applyLayout
     * adds a bottom margin.
     */
    private static class AdHolder extends BaseThemeHolder {
        private boolean initialized;
        private boolean hasAd;
        private View adCloseView, adChoiceView;


        public AdHolder(View itemView) {
            super(itemView);
        }


        public void bindAd(AdModuleInfoBean infoBean) {
            AdBaseView adView = (AdBaseView) ((ViewGroup) itemView).getChildAt(0);
            if (adView != null) {
                // With automatic statistics off, the impression is reported only through showAd
                // once the slot is visible.
                if (!initialized) {
                    // 将自动统计调为非自动
                    adView.setUploadStatisticsAutomatically(false);
                    adView.bindAd(infoBean, 28);
                    adChoiceView = adView.findViewById(R.id.ad_choice);
                    adCloseView = adView.findViewById(R.id.ad_close);
                    TextView contentView = null;
                    // For ad type 8 the text comes from the mopub_text view and the enter view's
                    // text is blanked; other types use ad_content.
                    if (adView.getAdType() == 8) {
                        contentView = (TextView) adView.findViewById(R.id.mopub_text);
                        View mopubEnterView = adView.findViewById(R.id.mopub_enter);
                        if (mopubEnterView instanceof TextView)
                            ((TextView) mopubEnterView).setText("");
                    } else {
                        contentView = (TextView) adView.findViewById(R.id.ad_content);
                    }
                    // 判空
                    if (contentView != null) {
                        // A content view whose trimmed text is empty is hidden so no blank line
                        // takes space.
                        String contentText = contentView.getText().toString().trim();
                        if (StringUtil.isEmpty(contentText)) {
                            contentView.setVisibility(View.GONE);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                    initialized = true;
                    hasAd = true;
                }
                // adchoice
                if (adChoiceView != null) {
                    // The ad choice view is shown only for ad type 1.
                    if (adView.getAdType() == 1) {
                        adChoiceView.setVisibility(View.VISIBLE);
                    } else {
                        adChoiceView.setVisibility(View.GONE);
                    }
                }
            }
        }


        public void setBottomPadding(boolean fullSpan) {
            // hasAd decides whether applyLayout adds an 8dp bottom margin.
            this.hasAd = fullSpan;
        }


        public View getCloseView() {
            return adCloseView;
        }


        /**
         * The ad slot spans all three columns with 8dp side margins.
         */
        @Override
        public void applyLayout() {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(DrawUtils.dip2px(
                            8f), 0,
                    DrawUtils.dip2px(8f), hasAd ? DrawUtils.dip2px(8f) : 0);
        }
    }

    /**
     * One grid cell with a theme preview; it remembers its theme so the scroll code can record it
     * as seen.
     */
    public static class ThemeHolder extends BaseThemeHolder {

        private ImageView imageView = null;
        private ImageView vipBadge = null;
        private View itemRoot = null;
        private int position = 0;
        private ThemeInfo3 theme = null;

        /**
         * Previews are cached in memory and on disk, decoded as RGB_565 and faded in over 200 ms
         * only when loaded from the network.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false))
                .build();


        public ThemeHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            imageView = (ImageView) itemRoot.findViewById(R.id.viewhodler_image_view);
            vipBadge = (ImageView) itemRoot.findViewById(R.id.viewholder_img_vip);
        }


        @Override
        public void applyLayout() {
            // Width is a third of the screen; height is a third of the screen less 16dp, times
            // 1.5777777. Integer division comes first: with a 1080px screen and 16dp equal to
            // 48px, (1080-48)/3 = 344, and 344 × 1.5777777 = 542.75, cast to 542px.
            int w = ScreenUtils2.getScreenWidth(
                    DarlingAlarmApp.getInstance()) / 3;
            int h = 0;
            // 高度按固定宽高比计算
            h = (int) ((ScreenUtils2.getScreenWidth(DarlingAlarmApp
                    .getInstance()) - DrawUtils.dip2px(8f) * 2) / 3 * 1.5777777f);
            itemRoot.getLayoutParams().height = h;
            itemRoot.getLayoutParams().width = w;
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams())
                    .setMargins(0, 0, 0, DrawUtils.dip2px(8f));
        }


        void enlargeItem() {
            // Adds 56dp of height and a 64dp bottom margin; it is called only right after
            // applyLayout, so the growth never stacks.
            itemRoot.getLayoutParams().height += DrawUtils.dip2px(56f);
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams())
                    .setMargins(0, 0, 0, DrawUtils.dip2px(64f));
        }


        public void bindTheme(final String url, final ThemeInfo3 info, final ThemeListFragment2 fragment) {
            // The placeholder goes in first so a recycled cell never shows the previous theme's
            // image while loading.
            imageView.setImageResource(R.drawable.bg_loading_image);
            int w = imageView.getWidth();
            int h = imageView.getHeight();
            // The loader is given the view's size so it decodes at that size; before the first
            // layout the size is 0, so the load waits for the pre-draw pass and the listener
            // removes itself to run once.
            if (w > 0 && h > 0) {
                ImageLoader.getInstance().displayImage(url,
                        new ImageViewAware(imageView),
                        displayOptions,
                        new ImageSize(w, h), null, null);
            } else {
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ImageLoader.getInstance().displayImage(url,
                                new ImageViewAware(imageView),
                                displayOptions,
                                new ImageSize(imageView.getWidth(), imageView.getHeight()), null, null);
                        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) viewTreeObserver.removeOnPreDrawListener(this);
                        return true;

                    }
                });
            }
            theme = info;
            // The badge is shown or hidden on every bind, so a recycled holder does not keep an
            // earlier bind's state.
            if (!theme.needPaid) {
                vipBadge.setVisibility(View.GONE);
            } else {
                vipBadge.setVisibility(View.VISIBLE);
            }
            // The click passes the bound info to the fragment, which resolves it against the local
            // themes and the banners.
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    fragment.openThemeDetail(info);
                }
            });
        }


        public ImageView getImageView() {
            return imageView;
        }


        @Override
        public View getContentView() {
            return itemRoot;
        }


        public ThemeInfo3 getTheme() {
            return theme;
        }


        public void setTheme(ThemeInfo3 theme) {
            this.theme = theme;
        }
    }

    /**
     * Holds the banner carousel as a full-width item at position 0.
     */
    class BannerHolder extends BaseThemeHolder {
        private LoopPicViewer banner = null;


        public BannerHolder(View itemView) {
            super(itemView);
            banner = (LoopPicViewer) itemView;
        }


        @Override
        public void applyLayout() {
            ((StaggeredGridLayoutManager.LayoutParams) banner.getLayoutParams())
                    .setFullSpan(true);
            // Full width with height width/2.048, so 1080px gives 527; height 0 when the viewer
            // has no images, so an empty banner takes no space.
            int w = DrawUtils.sWidthPixels;
            int h = banner.getImageSize() == 0 ? 0 : (int) (w / 2.048f);
            banner.getLayoutParams().height = h;
            banner.getLayoutParams().width = w;
            ((StaggeredGridLayoutManager.LayoutParams) banner.getLayoutParams())
                    .setMargins(DrawUtils.dip2px(0),
                            DrawUtils.dip2px(0),
                            DrawUtils.dip2px(0),
                            DrawUtils.dip2px(8f));
        }


        /**
         * Image urls come from each theme's description2; the click handler reads the clicked
         * view's tag as an Integer index into the same list, so image order must match items
         * order.
         */
        public void bindBanner(final List<Object> items) {

            List<String> urls = new ArrayList<String>();
            for (Object object : items) {
                ThemeInfo3 tobj = (ThemeInfo3) object;
                urls.add(tobj.description2);
            }
            banner.setImageUrls(urls);
            banner.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    openThemeDetail((ThemeInfo3) items.get(index));
                }
            });

        }
    }


    class TitleHolder extends BaseThemeHolder {

        private View itemRoot = null;
        private TextView titleText = null;
        private ImageView titleImage = null;


        public TitleHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            titleText = (TextView) itemRoot.findViewById(R.id.title_text);
            titleImage = (ImageView) itemRoot.findViewById(R.id.title_img);
        }


        /**
         * Titles span all three columns, 32dp high with 8dp side margins.
         */
        @Override
        public void applyLayout() {
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams())
                    .setFullSpan(true);
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams()).width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams()).height = DrawUtils.dip2px(32f);
            ((StaggeredGridLayoutManager.LayoutParams) itemRoot.getLayoutParams()).setMargins(DrawUtils.dip2px(
                            8f),
                    DrawUtils.dip2px(0), DrawUtils.dip2px(
                            8f), 0);
        }


        public void bindTitle(String title, Drawable drawable) {
            titleText.setText(title);
            titleImage.setImageDrawable(drawable);
        }
    }


    /**
     * Gives theme cells 8dp at the outer edge and 4dp toward neighbours, so gaps between columns
     * are also 8dp. The column comes from the position after removing non-theme items: positions
     * 2-4 lose 2 for banner and first title, positions past 5 lose 3, or 4 past the ad. With the
     * ad at 12, position 6 gives 3 and column 0, 11 gives 8 and column 2, 13 gives 9 and column 0.
     */
    public class ThemeSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * The argument is ignored.
         */
        public ThemeSpacingDecoration(int ignored) {
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Banner, title and ad holders keep zero offsets.
            if (parent.getChildViewHolder(view) instanceof ThemeHolder) {
                int position = parent.getChildAdapterPosition(view);
                if (position > 1 && position < 5) {
                    position -= 2;
                } else if (position > 5) {
                    position -= adItemIndex != -1 && position > adItemIndex ? 4 : 3;
                }

                int column;
                if (position % 3 == 0) {
                    column = 0;
                } else if (position % 3 == 1) {
                    column = 1;
                } else {
                    column = 2;
                }

                // Top and bottom stay zero; vertical spacing comes from the 8dp bottom margin that
                // ThemeHolder.applyLayout sets.
                if (column == 0) {
                    outRect.left = DrawUtils.dip2px(8);
                    outRect.right = DrawUtils.dip2px(4);
                    outRect.bottom = DrawUtils.dip2px(0);
                    outRect.top = DrawUtils.dip2px(0);
                } else if (column == 1) {
                    outRect.left = DrawUtils.dip2px(4);
                    outRect.right = DrawUtils.dip2px(4);
                    outRect.bottom = DrawUtils.dip2px(0);
                    outRect.top = DrawUtils.dip2px(0);
                } else {
                    outRect.left = DrawUtils.dip2px(4);
                    outRect.right = DrawUtils.dip2px(8);
                    outRect.bottom = DrawUtils.dip2px(0);
                    outRect.top = DrawUtils.dip2px(0);
                }
            }
        }
    }

}
