/*
 * Shows the installed themes as a three-column grid of thumbnails. refreshThemes shows a progress
 * view, reloads the theme list on a task thread and wraps each ThemeInfo3 in a view-type-1
 * ItemData. It then, on the main thread, refills the adapter's position-keyed item map and swaps
 * the progress view for the list. ThemeAdapter binds each entry to a ThemeViewHolder, which marks
 * the current theme and paid themes, shows an update icon when the shop list holds a higher
 * versionCode, and opens the detail screen on tap. Scaled thumbnails are shared by every holder
 * through a static cache keyed by theme description, which onStop empties.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.activity.AlarmThemeDetailActivity;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2.BaseThemeHolder;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2.ThemeHolder;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeListLoader;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmFragment extends ThemeBaseFragment {
    View processView;
    /**
     * Static, so it is shared by every instance of this fragment; applyLayout fills it with
     * thumbnails already scaled to cell width, and onStop clears it so they are rebuilt on the
     * next attach.
     */
    static Map<String, Bitmap> imageCache = new HashMap<>();
    public AlarmFragment() {
        super(ThemeBaseFragment.themesLabel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Removing before adding keeps the same decoration instance from being registered twice if
        // onCreateView runs again on the same RecyclerView, which would double every offset.
        recyclerView.removeItemDecoration(decoration);
        recyclerView.addItemDecoration(decoration);
        ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, DrawUtils.dip2px(8), 0, 0);
        // Called after super.onCreateView so that rootView and recyclerView are already set when
        // refreshThemes looks them up.
        refreshThemes();
        return root;

    }

    GridLayoutManager layoutManager = null;
    ThemeSpacingDecoration decoration = new ThemeSpacingDecoration(0);

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Created once and reused on later calls. The column count of 3 must match the index % 3
        // arithmetic in ThemeSpacingDecoration and onViewAttachedToWindow.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    public void notifyAdapterChanged() {
        if (adapter == null) {
            return;
        }
        // RecyclerView adapters must be notified on the main thread, so a call from any other
        // thread posts the notification instead of running it directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pending work from the last refreshThemes call; applyRunnable is kept so onDestroy can cancel
     * it before it touches views.
     */
    private Runnable loadRunnable;
    private Runnable applyRunnable;

    @Override
    public void refreshThemes() {
        // The progress view is looked up only once and stays null if rootView is not yet
        // available, in which case the list is never hidden.
        if (processView == null && rootView != null) {
            processView = rootView.findViewById(R.id.process_layout);
        }
        if (processView != null) {
            processView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadRunnable = null;
                // Runs on the task thread, so the reload stays off the main thread.
                final List<ThemeInfo3> list = ThemeManager.getInstance().reloadThemes(getContext());
                final List<ItemData> items = new ArrayList<>(list.size());
                for (ThemeInfo3 info : list) {
                    ItemData itemData = new ItemData();
                    // View type 1 is the only type onCreateViewHolder and onBindViewHolder handle.
                    itemData.setViewType(1);
                    itemData.setPayload(info);
                    items.add(itemData);
                }
                applyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        applyRunnable = null;
                        // The map is keyed by adapter position, and getItemCount returns its size,
                        // so keys must run contiguously from 0. Clearing first drops stale
                        // entries: going from 5 themes to 3 would otherwise leave keys 3 and 4 in
                        // place.
                        adapter.getItemMap().clear();
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            adapter.getItemMap().put(i, items.get(i));
                        }
                        if (processView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                            processView.setVisibility(View.GONE);
                        }
                        notifyAdapterChanged();

                    }
                };
                // Hands the rebuilt items back to the main thread, because the adapter map and
                // view visibility may only be changed there.
                DarlingAlarmApp.postToMainThread(applyRunnable);
            }
        };
        DarlingAlarmApp.postToTaskThread(loadRunnable);
    }

    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        return new ThemeAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending apply step so it cannot update the adapter or views after the fragment
        // is destroyed.
        if (applyRunnable != null) {
            DarlingAlarmApp.cancelMainThreadTask(applyRunnable);
        }
        // unregisterReceiver throws if the receiver is not currently registered; the exception is
        // swallowed so onDestroy always completes.
        try {
            getContext().unregisterReceiver(themeChangeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        imageCache.clear();
    }

    /**
     * Finds entries with the same description, either in ThemeListLoader's list (showUpdateState
     * true) or in ThemeManager's list (false), and compares versionCode parsed as int. With true
     * it reports a shop version above the installed one, for example shop "12" against mine "10".
     * With false it reports mine above the listed one. A match that is not newer lets the loop
     * continue. A null list gives false, and a non-numeric versionCode returns false at once, even
     * if a later entry would match.
     */
    private static boolean isNewerVersion(ThemeInfo3 mineTheme,
                                          boolean showUpdateState) {
        List<ThemeInfo3> shopThemes;
        if (showUpdateState) {
            shopThemes = ThemeListLoader.getInstance().getThemes();
        } else {
            shopThemes = ThemeManager.getInstance().getThemeList();
        }
        if (shopThemes != null) {
            for (ThemeInfo3 theme : shopThemes) {
                if (theme.description.equals(mineTheme.description)) {
                    if (showUpdateState) {
                        try {
                            if (Integer.parseInt(theme.versionCode) > Integer
                                    .parseInt(mineTheme.versionCode)) {
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }

                    } else {
                        try {
                            if (Integer.parseInt(mineTheme.versionCode) > Integer
                                    .parseInt(theme.versionCode)) {
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Equality is by description, so two entries with the same description both count as current.
     */
    private static boolean isCurrentTheme(ThemeInfo3 themeInfo) {
        String currentTheme = ThemeManager.getInstance().currentTheme;
        return themeInfo.description.equals(currentTheme);
    }

    public class ThemeSpacingDecoration extends RecyclerView.ItemDecoration {
        public ThemeSpacingDecoration(int unused) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only theme cells get offsets. The column is position % 3, so position 7 lands in the
            // middle column. Outer edges get 8dp and inner edges 4dp, so two neighbours are
            // separated by 4+4 = 8dp, the same as the screen edges.
            if (parent.getChildViewHolder(view) instanceof ThemeViewHolder) {
                int index = parent.getChildAdapterPosition(view);
                int col;
                if (index % 3 == 0) {
                    col = 0;
                } else if (index % 3 == 1) {
                    col = 1;
                } else {
                    col = 2;
                }
                if (col == 0) {
                    outRect.left = DrawUtils.dip2px(8);
                    outRect.right = DrawUtils.dip2px(4);
                    outRect.bottom = DrawUtils.dip2px(0);
                    outRect.top = DrawUtils.dip2px(0);
                } else if (col == 1) {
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

    /**
     * Grid cell that holds one theme thumbnail, plus overlays for update, current-theme and paid
     * status.
     */
    class ThemeViewHolder extends ThemeHolder {
        private View updateIcon = null;
        private View checkedIcon = null;
        private View checkedBadge = null;
        private ImageView vipImage = null;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            updateIcon = getContentView().findViewById(R.id.icon_update);
            checkedIcon = getContentView().findViewById(R.id.viewhodler_image_checked_icon);
            checkedBadge = getContentView().findViewById(R.id.viewhodler_image_checked_icon);
            updateIcon = getContentView().findViewById(R.id.icon_update);
            vipImage = (ImageView) getContentView().findViewById(R.id.viewholder_img_vip);
        }

        /**
         * Hiding also makes the icon non-clickable, so a recycled holder cannot fire an old update
         * listener while invisible.
         */
        public void setUpdateVisible(boolean visible, View.OnClickListener listener) {
            if (visible) {
                updateIcon.setVisibility(View.VISIBLE);
                updateIcon.setOnClickListener(listener);
            } else {
                updateIcon.setVisibility(View.GONE);
                updateIcon.setClickable(false);
            }
        }

        public void bindTheme(String label, final ThemeInfo3 info) {
            // setTheme must come first because applyLayout later reads getTheme() for the cache
            // key and image path.
            setTheme(info);

            // Sets the update click only for newer versions; onBindViewHolder then calls
            // setUpdateVisible, which decides visibility and replaces this listener.
            if (isNewerVersion(info, true)) {
                updateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatisticsReporter.getInstance(
                                DarlingAlarmApp.getInstance().getApplicationContext()).uploadCountEvent("c000_theme_up", "", "1", "", info.title);
                        AlarmUtils.openMarketPage(DarlingAlarmApp.getInstance(), info.description);
                    }
                });
            }

            if (isCurrentTheme(info)) {
                checkedIcon.setVisibility(View.VISIBLE);
                checkedBadge.setVisibility(View.VISIBLE);
            } else {
                checkedIcon.setVisibility(View.GONE);
                checkedBadge.setVisibility(View.GONE);
            }
            if (!info.needPaid) {
                vipImage.setVisibility(View.GONE);
            } else {
                vipImage.setVisibility(View.VISIBLE);
            }

            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickGuard throttles repeated taps. The detail screen receives the theme's
                    // position in ThemeManager's current list, so a theme no longer in that list
                    // (index -1) opens nothing.
                    if (ClickGuard.getInstance().canClick()) {
                        int index = ThemeManager.getInstance().getThemeList().indexOf(info);
                        if (index != -1) {
                            AlarmThemeDetailActivity.launch(getActivity(), index, false, "30");
                        }
                    }

                }
            });
        }

        @Override
        public void applyLayout() {
            // screenWidth is not read again below.
            int screenWidth = ScreenUtils2.getScreenWidth(DarlingAlarmApp.getInstance()) / 3;
            //设置高度
            int width = (ScreenUtils2.getScreenWidth(DarlingAlarmApp.getInstance()) - DrawUtils.dip2px(8) * 4) / 3;
            // Cell width leaves room for 4 × 8dp, which equals the decoration's 8+4+4+4+4+8
            // offsets. On a 1080px screen at 3× density this gives (1080 − 96) / 3 = 328px, and
            // height = (int)(328 × 1.5777777) = 517px.
            int height = (int) ((float) (width) * 1.5777777F);
            getContentView().getLayoutParams().height = height;
            // On a cache miss the thumbnail is scaled by target width over source width; for
            // example, a 656px source at 328px cell width gives 0.5. Only BitmapDrawable results
            // are cached, so any other drawable leaves the ImageView unchanged.
            if (imageCache.get(getTheme().description) == null) {
                Drawable drawableThumb = ThemeDrawableLoader.getInstance().loadDrawable(getTheme().description, getTheme().getFirstImage());
                Bitmap bitmap = null;
                if (drawableThumb instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawableThumb).getBitmap();
                    int orgWidth = bitmap.getWidth();
                    bitmap.getHeight();
                    float scaleWidth = ((float) width) / orgWidth;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, scaleWidth, false);
                    imageCache.put(getTheme().description, bitmap);
                }
            }
            if (imageCache.get(getTheme().description) != null) {
                Bitmap bitmap = imageCache.get(getTheme().description);
                getImageView().setImageBitmap(bitmap);
            }
            //设置边距
            GridLayoutManager.LayoutParams params3Now = (GridLayoutManager.LayoutParams) getContentView().getLayoutParams();
            // Resets the bottom margin to 8dp on every attach, so a recycled holder that was
            // enlarged for the last row shrinks back unless onViewAttachedToWindow enlarges it
            // again.
            params3Now.setMargins(0, 0, 0, DrawUtils.dip2px(8));
        }

        @Override
        void enlargeItem() {
            GridLayoutManager.LayoutParams params3Now = (GridLayoutManager.LayoutParams) getContentView().getLayoutParams();
            // 56dp of bottom space under last-row cells so they can scroll clear of the bottom
            // edge.
            params3Now.setMargins(0, 0, 0, DrawUtils.dip2px(56));
        }
    }

    private BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only theme add or remove broadcasts trigger a redraw. The data itself is not
            // reloaded here, only rebound from the current item map.
            if (action.equals("com.evrotia.darlingclock.theme.ref_theme_data_remove.action")
                    || action.equals("com.evrotia.darlingclock.theme.ref_theme_data_add.action")) {
                notifyAdapterChanged();
            }
        }
    };

    public class ThemeAdapter extends ThemeBaseFragment.ThemeBaseAdapter {
        public ThemeAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View v2 = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.viewholder_theme, null);
                    viewHolder = new ThemeViewHolder(v2);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = getItemViewType(position);
            ItemData itemData = adapter.getItemMap().get(position);
            switch (type) {
                case 1:
                    final ThemeInfo3 theme = (ThemeInfo3) itemData.getPayload();
                    ((ThemeViewHolder) holder).bindTheme(theme.title, theme);
                    // Visibility is set on every bind, both true and false, so a recycled holder
                    // never keeps a stale update icon.
                    if (isNewerVersion(theme, true)) {
                        ((ThemeViewHolder) holder).setUpdateVisible(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsReporter.getInstance(
                                        DarlingAlarmApp.getInstance().getApplicationContext()).uploadCountEvent("c000_theme_up", "", "1", "", theme.title);
                                AlarmUtils.openMarketPage(DarlingAlarmApp.getInstance(), theme.description);
                            }
                        });
                    } else {
                        ((ThemeViewHolder) holder).setUpdateVisible(false, null);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return adapter.getItemMap().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes an entry exists at every position from 0 to getItemCount() − 1, which
            // refreshThemes guarantees.
            int result = adapter.getItemMap().get(position).getViewType();
            return result;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ((BaseThemeHolder) holder).applyLayout();
            int index = recyclerView.getChildAdapterPosition(((ThemeViewHolder) holder).itemView);
            // Counts the items in the last row. With 10 items, 10 % 3 = 1, so only index 9 is
            // enlarged; with 9 items the 0 becomes 3, so indices 6, 7 and 8 are enlarged.
            int lastLineCount = getItemCount() % 3;
            lastLineCount = lastLineCount == 0 ? 3 : lastLineCount;
            if (index >= (adapter.getItemCount() - lastLineCount) && index <= (adapter.getItemCount() - 1)) {
                if (holder instanceof ThemeViewHolder) {
                    ((ThemeViewHolder) holder).enlargeItem();
                }
            }
        }
    }


}
