package com.evrotia.darlingclock.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 * <p>
 * Banner of images loaded from their urls. With more than one image it loops round and moves on
 * to the next one every few seconds, except while the user touches it. A tapped image is passed
 * to the image click listener with its index in the url list as its tag.
 */
public class LoopPicViewer extends ViewPager {

    /**
     * Milliseconds between automatic moves.
     */
    private static final int SWITCH_INTERVAL = 4000;
    /** Times the list repeats in the pager, so it can be swiped round in both directions. */
    private static final int LOOPS = 1000;

    private final List<String> imageUrls = new ArrayList<>();
    private OnClickListener imageClickListener;
    private boolean attached;

    private final OnClickListener clickForwarder = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageClickListener != null) {
                imageClickListener.onClick(v);
            }
        }
    };

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            // Reposts itself, so only removeCallbacks stops it.
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public LoopPicViewer(Context context) {
        super(context);
        setAdapter(new LoopAdapter());
    }

    public void setImageUrls(List<String> urls) {
        imageUrls.clear();
        if (urls != null) {
            imageUrls.addAll(urls);
        }
        getAdapter().notifyDataSetChanged();
        // Starts in the middle of the repeats, on the first image.
        setCurrentItem(imageUrls.size() > 1 ? imageUrls.size() * (LOOPS / 2) : 0, false);
        restartSwitching();
    }

    public int getImageSize() {
        return imageUrls.size();
    }

    public void setOnImageClickListener(OnClickListener listener) {
        imageClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Switching is posted only while attached, so it neither starts before attach nor survives
        // detach.
        attached = true;
        restartSwitching();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(switchTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Sees every touch, including those for the image views, so touching any image
                // pauses switching.
                removeCallbacks(switchTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each release waits a full interval before the next move.
                restartSwitching();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void restartSwitching() {
        removeCallbacks(switchTask);
        if (attached && imageUrls.size() > 1) {
            postDelayed(switchTask, SWITCH_INTERVAL);
        }
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With 3 images there are 3000 pages. A single image is not repeated, so it cannot be
            // swiped round.
            return imageUrls.size() > 1 ? imageUrls.size() * LOOPS : imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The count is 0 for an empty list, so the pager asks for no page and the modulo has
            // no zero to divide by.
            int index = position % imageUrls.size();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag is the index in the url list, not the pager position.
            imageView.setTag(index);
            imageView.setOnClickListener(clickForwarder);
            ImageLoader.getInstance().displayImage(imageUrls.get(index), imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // New urls replace every page.
            return POSITION_NONE;
        }
    }
}
