/*
 * Shows installed live wallpapers as square tiles, three per row, in a RecyclerView with a
 * StaggeredGridLayoutManager. bind chooses a bundled preview for the app's own wallpaper services
 * and loads a theme drawable for the rest. A click passes that entry's ResolveInfo to the
 * registered listener. Tile size, column padding and extra footer space for the last three
 * positions are applied each time a view is attached to the window, not when it is bound.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.goclockex.R;

import java.util.List;

public class LiveWallpaperAdapter extends ThemeBaseFragment.ThemeBaseAdapter {

    /**
     * Fully qualified service class names, compared against serviceInfo.name in bind; index 0, 1
     * and 2 each select a specific bundled preview.
     */
    public static final String[] LIVE_WALLPAPER_SERVICES = {
            "com.evrotia.darlingclock.service.LiveWallpaperDefaultService",
            "com.evrotia.darlingclock.service.LiveWallpaperService",
            "com.evrotia.darlingclock.service.LiveWallpaperLuxuryService"
    };

    public interface OnWallpaperSelectedListener {

        void onWallpaperSelected(ResolveInfo live_wallpaper);
    }

    /**
     * May be null; clicks are then ignored.
     */
    private OnWallpaperSelectedListener listener;

    public void setListener(OnWallpaperSelectedListener listener) {
        this.listener = listener;
    }

    private Context context;

    /**
     * Must be non-null, since getItemCount and onBindViewHolder use it without a check.
     */
    private List<ResolveInfo> resolveInfos;

    public LiveWallpaperAdapter(Context context, List<ResolveInfo> liveWallpaper) {
        this.context = context;
        this.resolveInfos = liveWallpaper;
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private RippleImageView previewImage;
        /**
         * Set by bind and read by applyLayoutSize to decide which column the tile is in.
         */
        private int position = 0;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            previewImage = (RippleImageView) rootView.findViewById(R.id.iv_live_wallpaper_preview);
        }

        public void applyLayoutSize() {
            // Screen width minus 8dp on each side of the grid.
            int availableWidth = ScreenUtils2.getScreenWidth(DarlingAlarmApp.getInstance())
                    - DrawUtils.dip2px(8) * 2;
            // For example, if dip2px(8) gives 24px on a 1080px screen, the available width is
            // 1032px and each square tile is 344px.
            int widthPx = availableWidth / 3;
            rootView.getLayoutParams().width = widthPx;
            rootView.getLayoutParams().height = widthPx;
            // Column comes from position % 3: the left column (0, 3, 6…) gets 1dp left and 5dp
            // right padding, the right column (2, 5, 8…) gets the mirror image, and the middle
            // gets 3dp each side. Each tile has 6dp of horizontal padding in total, so the gaps
            // between tiles are even.
            if (position == 0 || position % 3 == 0) {
                rootView.setPadding(DrawUtils.dip2px(1),
                        DrawUtils.dip2px(0),
                        DrawUtils.dip2px(5),
                        DrawUtils.dip2px(0));
            } else if ((position + 1) % 3 == 0) {
                rootView.setPadding(DrawUtils.dip2px(5),
                        DrawUtils.dip2px(0),
                        DrawUtils.dip2px(1),
                        DrawUtils.dip2px(0));
            } else {
                rootView.setPadding(DrawUtils.dip2px(3),
                        DrawUtils.dip2px(0),
                        DrawUtils.dip2px(3),
                        DrawUtils.dip2px(0));
            }
            ((StaggeredGridLayoutManager.LayoutParams) rootView.getLayoutParams())
                    .setMargins(DrawUtils.dip2px(0),
                            DrawUtils.dip2px(8),
                            DrawUtils.dip2px(0),
                            DrawUtils.dip2px(0));
        }

        // Adds extra bottom space to items of the last row
        void expandForFooter() {
            // Adds 56dp to the height and sets a 56dp bottom margin. applyLayoutSize resets the
            // height to the tile width on every attach before this runs, so the extra space does
            // not build up across reattachments.
            rootView.getLayoutParams().height = rootView.getLayoutParams().height
                    + DrawUtils.dip2px(56);
            ((StaggeredGridLayoutManager.LayoutParams) rootView.getLayoutParams())
                    .setMargins(0, DrawUtils.dip2px(8), 0, DrawUtils.dip2px(56));
        }

        public void bind(final ResolveInfo info, int position) {
            this.position = position;
            String packageName = info.serviceInfo.packageName;
            String serviceLabel = info.serviceInfo.name;

            // When the service name matches none of the three bundled services, the preview comes
            // from the package's "live_wallpaper" drawable; if that is null, the image view is
            // left unchanged.
            if (LIVE_WALLPAPER_SERVICES[0].equals(serviceLabel)) {
                previewImage.setImageResource(R.drawable.live_wallpaper_sunrise);
            } else if (LIVE_WALLPAPER_SERVICES[1].equals(serviceLabel)) {
                previewImage.setImageResource(R.drawable.live_wallpaper_rolax);
            } else if (LIVE_WALLPAPER_SERVICES[2].equals(serviceLabel)) {
                previewImage.setImageResource(R.drawable.live_wallpaper_luxury);
            } else {
                Drawable drawable = ThemeDrawableLoader.getInstance().loadDrawable(packageName, "live_wallpaper");
                if (drawable != null) {
                    previewImage.setImageDrawable(drawable);
                }
            }
            // A new listener is set on each bind so that a click reports the ResolveInfo currently
            // bound to this row.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWallpaperSelected(info);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is ignored; every item uses the same layout.
        return createWallpaperViewHolder(parent, viewType);
    }

    public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_wallpaper, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int pos = position;
        final ResolveInfo info = resolveInfos.get(pos);
        WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
        wallpaperViewHolder.bind(info, pos);
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((WallpaperViewHolder) holder).applyLayoutSize();
        int position = holder.getAdapterPosition();
        // Targets the last three adapter positions; with 7 items, for example, positions 4, 5 and
        // 6 get the footer space.
        if (position >= resolveInfos.size() - 3 && position <= resolveInfos.size() - 1) {
            if (holder instanceof WallpaperViewHolder) {
                ((WallpaperViewHolder) holder).expandForFooter();
            }
        }
    }

}
