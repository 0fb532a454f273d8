package com.evrotia.darlingclock.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Main page pager with its tab strip. The tabs come from the adapter's createTabView and go into a
 * TitleContainer, either one inside this layout (above the pager) or one placed elsewhere in the
 * screen (setOutsideTitle(true)). Pages that implement PageListener and tabs that implement
 * TitleItemCallback are told how far they are from the centre while the pager scrolls.
 */
public class ExpandedViewPagerLayout extends LinearLayout {

    /**
     * Implemented by page views.
     */
    public interface PageListener {

        /**
         * @param progress  0 when the page fills the pager, 1 when it is a whole page away
         * @param direction -1 when the page lies left of the centre, 1 when it lies right
         */
        void onPageScrolled(float progress, int direction);

        void setPageSelected(boolean selected);

        /**
         * The pager has come to rest after a drag or a settle.
         */
        void onPageReleased();
    }

    /**
     * Implemented by tab views.
     */
    public interface TitleItemCallback {

        /**
         * Index of this tab among the adapter's tabs; it is compared with pager positions to pick
         * the selected tab and its blend.
         */
        int getTagIndex();

        void setTitleSelected(boolean selected);

        /**
         * @param fraction 0 for the current tab, rising to 1 one tab away
         */
        void setBlendFraction(float fraction);
    }

    private ViewPager viewPager;
    private TitleContainer titleContainer;
    private boolean outsideTitle = false;
    private PagerAdapterBase adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last position sent to the tabs and pages; dispatchSelected ignores a repeat of it.
     */
    private int selectedPage = 0;
    /**
     * Set by setAdapter and cleared at the first layout where the pager has a width.
     */
    private boolean selectionPending = false;

    public ExpandedViewPagerLayout(Context context) {
        super(context);
        init();
    }

    public ExpandedViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager whatever height the tab strip leaves.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the centred page, -1 one page to the left, 1 one to the right.
                if (page instanceof PageListener) {
                    // Pages more than one page away also report 1.
                    float progress = Math.min(1f, Math.abs(position));
                    ((PageListener) page).onPageScrolled(progress, position < 0 ? -1 : 1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional position, e.g. page 1 scrolled halfway to page 2 gives 1.5.
                updateTitles(position + positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                dispatchSelected(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Only pages that are children of the pager are told; with the offscreen limit
                    // from setAdapter that is every page.
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        View page = viewPager.getChildAt(i);
                        if (page instanceof PageListener) {
                            ((PageListener) page).onPageReleased();
                        }
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Must be called before setTitleContainer.
     *
     * @param outside true when the tab strip stays where the screen layout put it
     */
    public void setOutsideTitle(boolean outside) {
        this.outsideTitle = outside;
    }

    public void setTitleContainer(TitleContainer container) {
        // Only a container this layout added is removed; an outside one stays in its own parent.
        if (titleContainer != null && titleContainer.getParent() == this) {
            removeView(titleContainer);
        }
        titleContainer = container;
        // Index 0 puts the strip above the pager. An outside container, or one that already has a
        // parent, is not added here.
        if (container != null && !outsideTitle && container.getParent() == null) {
            addView(container, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Called from both setters, so tabs are built whichever of adapter and container comes
        // last.
        fillTabs();
    }

    public void setAdapter(PagerAdapterBase adapter) {
        this.adapter = adapter;
        // Keeps every page alive, so their state survives switching tabs.
        viewPager.setOffscreenPageLimit(Math.max(1, adapter.getTabCount() - 1));
        viewPager.setAdapter(adapter);
        fillTabs();
        setCurItem(adapter.getDefaultPage());
        // setCurrentItem reports nothing for the page already current, so the first state is
        // sent once the pages are laid out.
        selectionPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Waits for a width because pagePosition needs it to match pages to positions.
        if (selectionPending && viewPager.getWidth() > 0) {
            selectionPending = false;
            // Forces the dispatch even when the current item equals the last one sent, e.g. the
            // initial 0.
            selectedPage = -1;
            dispatchSelected(viewPager.getCurrentItem());
            updateTitles(viewPager.getCurrentItem());
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * A circular adapter wraps an index past either end; otherwise it is clamped to the pages.
     */
    public void setCurItem(int item) {
        // Does nothing without an adapter or with no pages.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        if (adapter.isCircular()) {
            // Double modulo keeps negatives in range: with 5 pages, -1 becomes 4 and 7 becomes 2.
            item = ((item % count) + count) % count;
        } else {
            // With 5 pages, -1 becomes 0 and 7 becomes 4.
            item = Math.max(0, Math.min(item, count - 1));
        }
        viewPager.setCurrentItem(item);
    }

    private void fillTabs() {
        if (titleContainer == null || adapter == null || !adapter.usesTitleStrip()) {
            return;
        }
        titleContainer.removeAllViews();
        for (int i = 0; i < adapter.getTabCount(); i++) {
            View tab = adapter.createTabView(titleContainer, i);
            if (tab == null) {
                continue;
            }
            // A view that already has a parent cannot be added again, so it is detached first.
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurItem(index);
                }
            });
            titleContainer.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTitles(viewPager.getCurrentItem());
    }

    /**
     * @param position the scroll position in pages, e.g. 1.5 halfway between the second and third
     */
    private void updateTitles(float position) {
        if (titleContainer == null) {
            return;
        }
        titleContainer.setPercent(position);
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View tab = titleContainer.getChildAt(i);
            if (tab instanceof TitleItemCallback) {
                TitleItemCallback item = (TitleItemCallback) tab;
                // At position 1.5, tabs 1 and 2 get 0.5 and tab 0 gets 1 after clamping.
                item.setBlendFraction(Math.min(1f, Math.abs(position - item.getTagIndex())));
            }
        }
    }

    private void dispatchSelected(int position) {
        if (position == selectedPage) {
            return;
        }
        selectedPage = position;
        if (titleContainer != null) {
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View tab = titleContainer.getChildAt(i);
                if (tab instanceof TitleItemCallback) {
                    TitleItemCallback item = (TitleItemCallback) tab;
                    item.setTitleSelected(item.getTagIndex() == position);
                }
            }
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page instanceof PageListener) {
                ((PageListener) page).setPageSelected(pagePosition(page) == position);
            }
        }
    }

    /**
     * ViewPager lays page n out at n times the page width plus margin.
     */
    private int pagePosition(View page) {
        int step = viewPager.getWidth() + viewPager.getPageMargin();
        // Before layout no page matches; -1 is never a selected position.
        if (step <= 0) {
            return -1;
        }
        // With width 1080 and no margin, a page at left 2160 is position 2.
        return Math.round(page.getLeft() / (float) step);
    }
}
