/*
 * Shows a paged, scaled preview of each theme above a horizontally scrolling row of thumbnails,
 * and both end with an extra "More Theme" item at index themes.size(). setThemes must be called
 * before onCreateView, because buildThumbnails reads the list there and builds nothing when it is
 * null or empty. selectItem keeps the two rows in sync: a page change highlights and scrolls to
 * the matching thumbnail, and a thumbnail tap moves the pager. Every thumbnail and page carries
 * its index as its view tag, which selectItem and the pager's tap handling read to map views back
 * to positions.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.View.TouchEventDetectableViewPager;
import com.evrotia.darlingclock.activity.ThemeRecommendedActivity;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.BitmapCropDisplayer;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * A preview pager container with theme thumbnails in a row, so that user could click a
 * thumbnail to view it with a bigger size.
 */
public class ThemePreviewFragment extends Fragment {

    public interface OnThemeSelectedListener {
        /**
         * Called when a thumbnail view is selected.
         * 
         * @param thumbIndex Position of the selected thumbnail view.
         * @param thumbUrl Url of the selected thumbnail view, note that the valid index is from 0
         *            to size of recommended theme list - 1. If the param index is size of
         *            recommended theme list, it means the selected view is "More Theme", so param
         *            thumbUrl will be null.
         */
        void onThemeSelected(int thumbIndex, String thumbUrl);
    }

    public interface OnThemeClickListener {
        /**
         * @param index The position of item that has been clicked.
         * @param themeInfo The theme info of item that has been clicked, if item index is
         *            out of size of recommended theme list, which means the item is "More Theme"
         *            item, themeInfo will be null.
         */
        void onThemeClick(int index, ThemeInfo3 themeInfo);
    }

    /**
     * Row of thumbnail views in index order, with the More Theme item last.
     */
    private LinearLayout previewContainer;
    private TouchEventDetectableViewPager bigPreviewPager;
    /**
     * Hint shown under the pager on every page except the last thumbnail position.
     */
    private TextView applyTips;
    private HorizontalScrollView galleryScroll;
    /**
     * Frame around the pager; all of its touches are forwarded to the pager.
     */
    private View pagerContainer;

    private List<ThemeInfo3> themes;
    /**
     * Stroke currently shown as the selection highlight, or null before the first selectItem.
     */
    private View selectedStroke;
    /**
     * Highlight view of each thumbnail, indexed like the row, so its length is themes.size() + 1;
     * stays null if buildThumbnails returned early.
     */
    private View[] strokeViews;
    /**
     * Gap in pixels placed beside thumbnails, also used as padding when a thumbnail is scrolled
     * into view.
     */
    private int itemMargin;
    /**
     * Largest finger movement in pixels that still counts as a tap in the pager's touch handling.
     */
    private float touchSlop;
    /**
     * Scale of a page one full page or more from the centre; the centred page is drawn at 1.
     */
    private final float minScale = 0.8f;

    /**
     * Thumbnail options: cached in memory and on disk, and drawn through BitmapCropDisplayer.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(
                    new BitmapCropDisplayer(0.11f, 0.45f, 200))
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Clears the placeholder background once an image arrives, so the gray backing set on pages
     * stops showing around the picture.
     */
    private ImageLoadingListener fadeListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ViewCompat.setBackground(view, null);
        }
    };

    private OnThemeSelectedListener selectedListener;
    private OnThemeClickListener clickListener;
    /**
     * Runs the delayed impression reports; onDestroy removes any still pending.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Resources res = getResources();
        itemMargin = res.getDimensionPixelSize(R.dimen.preview_item_margin);
        // getScaledTouchSlop comes from the device configuration, so the slop scales with screen
        // density.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        final View view = inflater.inflate(
                R.layout.frag_gallery_style_theme_preview, container, false);

        pagerContainer = view.findViewById(R.id.fl_pager_container);
        bigPreviewPager = (TouchEventDetectableViewPager) view
                .findViewById(R.id.vp_big_theme_preview);
        applyTips = (TextView) view.findViewById(R.id.tv_apply_tips);
        galleryScroll = (HorizontalScrollView) view.findViewById(R.id.hsl_gallery);
        previewContainer = (LinearLayout) view.findViewById(R.id.ll_preview_view_container);

        bigPreviewPager.setAdapter(new PreviewPagerAdapter());
        // Keeps two pages on each side of the current one alive, so neighbouring previews stay
        // loaded while swiping.
        bigPreviewPager.setOffscreenPageLimit(2);
        bigPreviewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int childCount = previewContainer.getChildCount();
                // Guards against a page with no thumbnail, as when buildThumbnails built nothing;
                // setPage is false because the pager is already on this page.
                if (position < childCount) {
                    selectItem(previewContainer.getChildAt(position), false, true);
                }
                // When thumbnails exist, childCount - 1 is the More Theme page, the only one where
                // the hint is hidden.
                if (position != childCount - 1) {
                    applyTips.setVisibility(View.VISIBLE);
                } else {
                    applyTips.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
                // Redraws the thumbnail row on every scroll step of the pager.
                previewContainer.invalidate();
            }
        });
        bigPreviewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Clamps position to [-1, 1], then scales linearly by distance from the centre: 0
                // gives 1.0, ±0.5 gives 0.5 × 0.2 + 0.8 = 0.9, and ±1 or further gives 0.8.
                if (position < -1) {  // [-Infinity,-1)
                    position = -1;
                } else if (position > 1) { // (1,+Infinity]
                    position = 1;
                }
                float factor = position <= 0 ? 1 + position : 1 - position;
                final float scale = factor * (1 - minScale) + minScale;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        // Tapping a side page moves to it, tapping the current page reports a click
        bigPreviewPager.setTouchListener(new TouchEventDetectableViewPager.TouchEventListener() {
            private float downX, downY;
            private boolean touching;
            private View touchedView;

            @Override
            public void onTouch(final MotionEvent event) {
                float currentX = event.getX();
                float currentY = event.getY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers which page the finger went down on; a touch outside every page
                        // is never treated as a tap.
                        touchedView = findTouchedChild(event);
                        touching = touchedView != null;
                        downX = currentX;
                        downY = currentY;

                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is acted on only if the finger never moved past touchSlop and the
                        // page has an index tag.
                        if (!touching || touchedView == null || touchedView.getTag() == null) {
                            return;
                        }

                        int position = (int) touchedView.getTag();
                        // The index is checked against the adapter count, which includes the More
                        // Theme page.
                        if (position < 0
                                || position >= bigPreviewPager.getAdapter().getCount()) {
                            return;
                        }

                        int currentItem = bigPreviewPager.getCurrentItem();
                        // Tapping a side page brings it to the centre; tapping the centred page
                        // reports a click, with a null theme for the More Theme index equal to
                        // themes.size().
                        if (position != currentItem) {
                            bigPreviewPager.setCurrentItem(position);
                        } else if (clickListener != null) {
                            ThemeInfo3 selectedTheme = null;
                            if (themes != null && position < themes.size()) {
                                selectedTheme = themes.get(position);
                            }
                            clickListener.onThemeClick(position, selectedTheme);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger has moved farther than touchSlop from where it went
                        // down, the gesture is no longer a tap: with a slop of 16, a move of 10
                        // and 13 pixels gives √269 ≈ 16.4 and cancels it.
                        if (touching) {
                            double dis = distance(downX, downY, currentX, currentY);
                            if (dis > touchSlop) {
                                touching = false;
                            }
                        }
                        break;
                }
            }

            private double distance(float x1, float y1, float x2, float y2) {
                return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            }

            // Event coordinates are treated as relative to pagerContainer, matching events
            // forwarded from its touch listener, so each page's screen position is converted to an
            // offset from the container. Sizes are multiplied by the scale set by the page
            // transformer. Left and top edges are exclusive, right and bottom inclusive. Returns
            // the first page in child order containing the point, or null.
            private View findTouchedChild(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                int childCount = bigPreviewPager.getChildCount();
                int[] location0 = new int[2];
                pagerContainer.getLocationOnScreen(location0);
                int x0 = location0[0];
                int y0 = location0[1];
                int[] location = new int[2];

                for (int i = 0; i < childCount; i++) {
                    View child = bigPreviewPager.getChildAt(i);
                    child.getLocationOnScreen(location);
                    int childX = location[0] - x0;
                    int childY = location[1] - y0;
                    float childWidth = child.getWidth() * child.getScaleX();
                    float childHeight = child.getHeight() * child.getScaleY();
                    if (childX < x && x <= childX + childWidth && childY < y && y <= childY
                            + childHeight) {
                        return child;
                    }
                }
                return null;
            }
        });

        // Let the pager handle touches on the whole container
        pagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events are passed on unchanged, so the pager sees touches anywhere in the
                // container, including outside its own bounds, in container coordinates.
                return bigPreviewPager.dispatchTouchEvent(event);
            }
        });

        buildThumbnails();
        return view;
    }

    private void buildThumbnails() {
        // Without themes, neither thumbnails nor strokeViews are built.
        if (themes == null || themes.isEmpty()) {
            return;
        }

        // Create view for each thumbnail, as well as a "More Theme" view.
        int size = themes.size();
        // One slot beyond the theme count holds the More Theme item.
        strokeViews = new View[size + 1];

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        for (int i = 0; i < strokeViews.length; i++) {
            if (i < size) {
                view = inflater.inflate(R.layout.layout_preview_item_theme, previewContainer,
                        false);
                List<String> urls = themes.get(i).getImages2();
                // A theme without images gets a thumbnail with no picture loaded.
                if (urls != null && !urls.isEmpty()) {
                    final int index = i;
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_theme_preview);
                    ImageLoader.getInstance().displayImage(urls.get(0),
                            new ImageViewAware(imageView),
                            displayOptions, ThemeRecommendedActivity.THUMBNAIL_SIZE,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                    ViewCompat.setBackground(view, null);
                                    // The impression report carries this thumbnail's index and
                                    // theme title, and is dropped if onDestroy runs first.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DarlingAlarmApp application = DarlingAlarmApp
                                                    .getInstance();
                                            StatisticsReporter.getInstance(application
                                                    .getApplicationContext()).uploadEventDetailed(
                                                    "f000_guide_theme_impre",
                                                    "", "",
                                                    String.valueOf(index), "",
                                                    themes.get(index).title
                                            );
                                        }
                                    }, 500); // 延后500ms上报统计
                                }
                            }, null);
                }

                // The first two theme thumbnails show the hot badge.
                if (i < 2) {
                    view.findViewById(R.id.iv_hot).setVisibility(View.VISIBLE);
                }
            } else {
                view = inflater.inflate(R.layout.layout_preview_item_more_theme, previewContainer,
                        false);
            }
            strokeViews[i] = view.findViewById(R.id.select_stroke_rect);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Only the first item gets a left margin while every item gets a right one, so
            // neighbours sit itemMargin apart and both ends of the row have the same gap.
            if (lp != null) {
                if (i == 0) {
                    lp.leftMargin = itemMargin;
                }
                lp.rightMargin = itemMargin;
            }
            // This index tag is what selectItem and onPageSelected rely on.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(v, true, true);
                }
            });
            previewContainer.addView(view);
        }

        // Highlights the first thumbnail without moving the pager or scrolling; it also notifies
        // selectedListener if one is already set.
        selectItem(previewContainer.getChildAt(0), false, false);
    }

    /**
     * setPage moves the pager to this item, and scroll brings the item fully into view.
     */
    private void selectItem(View itemView, boolean setPage,boolean scroll) {
        int position = (int) itemView.getTag();

        View newStroke = null;
        if (position < strokeViews.length) {
            newStroke = strokeViews[position];
        }
        // Returning on a repeated selection also skips scrolling and the listener call.
        if (newStroke == selectedStroke) {
            return;
        }

        if (selectedStroke != null) {
            selectedStroke.setVisibility(View.GONE);
        }
        selectedStroke = newStroke;
        if (selectedStroke != null) {
            selectedStroke.setVisibility(View.VISIBLE);
            // The pager moves only when a stroke exists for this position.
            if (setPage) {
                bigPreviewPager.setCurrentItem(position);
            }
        }

        if (scroll) {
            // left is how far the item's margin-padded left edge lies right of the visible start,
            // and right is how far its padded right edge lies past the visible end. Clipped on the
            // left (both negative), the row scrolls by left. Clipped on the right (both positive),
            // it scrolls by right. Wider than the view, it scrolls by left + right to centre it.
            // Example: scrollX 200, width 300, margin 10 and an item from 150 to 250 give left −60
            // and right −240, so it scrolls 60 pixels back.
            int sx = galleryScroll.getScrollX();
            int width = galleryScroll.getWidth();
            int left = itemView.getLeft() - itemMargin - sx;
            int right = itemView.getRight() + itemMargin - sx - width;
            if (left < 0 && right < 0) {
                galleryScroll.smoothScrollBy(left, 0);
            } else if (left > 0 && right > 0) {
                galleryScroll.smoothScrollBy(right, 0);
            } else if (left < 0 && right > 0 && -left != right) {
                galleryScroll.smoothScrollBy(left + right, 0);
            }
        }

        // The last child is More Theme and is reported with a null URL. Other themes are reported
        // with their first image URL, or not at all when they have no images.
        if (selectedListener != null && themes != null && position < previewContainer
                .getChildCount()) {
            if (position == previewContainer.getChildCount() - 1) {
                selectedListener.onThemeSelected(position, null);
            } else {
                List<String> images = themes.get(position).getImages2();
                if (images != null && !images.isEmpty()) {
                    selectedListener.onThemeSelected(position, images.get(0));
                }
            }
        }
    }

    public ViewPager getViewPager() {
        return bigPreviewPager;
    }

    public void setThemes(List<ThemeInfo3> themes) {
        // Must be called before onCreateView; the list reference is kept and read whenever
        // thumbnails and pages are built.
        this.themes = themes;
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No impression report runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private class PreviewPagerAdapter extends PagerAdapter {
        /**
         * Pages load the full image with no crop displayer, fitted inside the page.
         */
        DisplayImageOptions pageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .build();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // The last page is always More Theme; with themes null it is the only page.
            if (position == getCount() - 1) {
                view = LayoutInflater.from(getContext()).inflate(R.layout
                        .layout_preview_page_more_theme, container, false);
            } else {
                List<String> images = themes.get(position).getImages2();
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The gray backing shows until fadeListener clears it when the image loads.
                imageView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                        R.color.gray, getContext().getTheme()));

                if (images != null && !images.isEmpty()) {
                    ImageLoader.getInstance().displayImage(
                            images.get(0),
                            new ImageViewAware(imageView), pageOptions,
                            ThemeRecommendedActivity.THUMBNAIL_SIZE,
                            fadeListener, null);
                }
                view = imageView;
            }
            // The index tag lets the pager's tap handling map a touched page back to its position.
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // One page per theme plus the More Theme page.
            return themes != null ? themes.size() + 1 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
