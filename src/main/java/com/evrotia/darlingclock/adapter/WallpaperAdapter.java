/*
 * Lists wallpaper choices: position 0 is a "my photo" entry drawn from a resource id, and every
 * later row shows either a theme drawable or an image loaded from a URI. A selection mark follows
 * selectedPosition, and a payload bind refreshes only that mark without reloading images. Taps go
 * to an optional listener along with the holder's current layout position.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.activity.WallPaperSettingActivity;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 壁纸设置页的 Adapter
 */
public class WallpaperAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's list; it is not copied, so changes to it need an adapter notification.
     */
    private List<WallPaperSettingActivity.WallPaperItem> wallpapers;

    public WallpaperAdapter(Context context, List<WallPaperSettingActivity.WallPaperItem> wallpapers)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.wallpapers = wallpapers;
    }

    /**
     * Click handlers are attached only during binding, so rows bound before this is set receive no
     * handler.
     */
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Only position 0 uses the "my photo" layout, matching getItemViewType.
        if (viewType == 0)
        {

            View view = inflater.inflate(R.layout.item_setting_wallpaper_myphoto, parent, false);
            holder = new MyPhotoViewHolder(view);


        } else
        {
            View view = inflater.inflate(R.layout.item_setting_wallpaper, parent, false);
            holder = new WallpaperViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof MyPhotoViewHolder)
        {
            ((MyPhotoViewHolder) holder).photo.setImageResource(wallpapers.get(position).resourceId);


        } else if (holder instanceof WallpaperViewHolder)
        {

            // With no URI, a pending image load is cancelled first so a recycled view does not
            // later receive the previous row's image over the theme drawable.
            if (TextUtils.isEmpty(wallpapers.get(position).imageUri))
            {
                ImageLoader.getInstance().cancelDisplayTask(((WallpaperViewHolder) holder).icon);
                ((WallpaperViewHolder) holder).icon.setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(wallpapers.get(position).themeName, wallpapers.get(position).themeId));
            } else
            {
                ((WallpaperViewHolder) holder).icon.setImageDrawable(null);
                ((WallpaperViewHolder) holder).icon.setBackgroundColor(context.getResources().getColor(R.color.photo_background));
                // Memory and disk caching are off, so each bind reloads the image from its URI;
                // the old drawable is cleared and a background colour shows meanwhile.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(false)
                        .build();
                ImageLoader.getInstance().displayImage(wallpapers.get(position).imageUri, ((WallpaperViewHolder) holder).icon, options);
            }
            // -1 means nothing is selected.
            if (selectedPosition == position && selectedPosition != -1) {
                ((WallpaperViewHolder) holder).chooseMark.setVisibility(View.VISIBLE);
            } else {
                ((WallpaperViewHolder) holder).chooseMark.setVisibility(View.GONE);
            }
        }

        //如果设置了回调，则设置点击事件
        if (listener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after items move.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {
        // An empty payload list means a full bind; a non-empty one only toggles the selection
        // mark.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (selectedPosition == position && selectedPosition != -1) {
                ((WallpaperViewHolder) holder).chooseMark.setVisibility(View.VISIBLE);
            } else {
                ((WallpaperViewHolder) holder).chooseMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 and every other position is type 1.
        return position == 0 ? 0 : 1;
    }



    class WallpaperViewHolder extends RecyclerView.ViewHolder
    {

        private View view;

        private ImageView icon;

        private ImageView chooseMark;

        public WallpaperViewHolder(View itemView)
        {
            super(itemView);

            view = itemView;
            icon = (ImageView) itemView.findViewById(R.id.wallpaper_icon);
            chooseMark = (ImageView) itemView.findViewById(R.id.wallpaper_choose);
        }

    }

    class MyPhotoViewHolder extends RecyclerView.ViewHolder
    {

        private View view;
        private ImageView photo;

        public MyPhotoViewHolder(View view)
        {
            super(view);
            this.view = view;
            photo = (ImageView) view.findViewById(R.id.my_photos);

        }
    }


    /**
     * -1 means no selection; the setter does not notify, so the caller must refresh the affected
     * rows.
     */
    private int selectedPosition = -1;
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }


    public interface OnItemClickListener
    {

        void onItemClick(View  view, int position);

    }


}
