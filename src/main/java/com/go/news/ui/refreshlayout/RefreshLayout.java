/*
 * Pull-to-refresh works in three stages. onInterceptTouchEvent watches each gesture and takes it
 * over once the finger has moved down past the touch slop while the first child cannot scroll up.
 * onTouchEvent turns the drag into an offset, and setOffset moves the child down by it and
 * redraws. On release, either a refresh starts and the child is held at headerHeight, or the child
 * animates back to 0. dispatchDraw paints the refresh drawable in the strip of height offset above
 * the child, and the drawable reads getPullPercent and isRefreshing to size and spin its arc.
 */
package com.go.news.ui.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container of one scrolling child. Pulling the child down while it is at its top
 * moves it down and shows the refresh drawable in the gap; letting go past the header height
 * starts a refresh, which lasts until setRefreshing(false).
 */
public class RefreshLayout extends FrameLayout {

    /**
     * Name given to the listener for a refresh started by pulling.
     */
    private static final String CELL_PULL = "pull";
    /**
     * The child moves half as far as the finger: a 100 px drag gives an offset of 50 px.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * How far the finger must move down before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * Pixels for 64 dp (128 at density 2). It is the offset that starts a refresh and the offset
     * the child rests at while refreshing. A drag is capped at twice this.
     */
    private final int headerHeight;

    /**
     * Drawn in the gap above the child; this layout is its callback, so its invalidateSelf redraws
     * here.
     */
    private Drawable refreshDrawable;
    /**
     * False by default: both touch methods pass every event on until this is set.
     */
    private boolean canRefresh;
    private boolean refreshing;
    private OnRefreshListener refreshListener;

    /**
     * Start of the gesture. When the drag begins it is moved down by the slop, so the offset grows
     * from 0 instead of jumping.
     */
    private float downY;
    private boolean dragging;
    /**
     * Current downward translation of the child in px, which is also the height of the area the
     * drawable gets.
     */
    private int offset;
    /**
     * Kept so that a new animation can cancel the running one.
     */
    private ValueAnimator offsetAnimator;

    public interface OnRefreshListener {
        void onRefresh(String cellName);
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(64 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setRefreshDrawable(Drawable drawable) {
        refreshDrawable = drawable;
        // Lets the drawable's invalidateSelf, used for the spinning arc, invalidate this view;
        // verifyDrawable accepts it.
        drawable.setCallback(this);
        invalidate();
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // A call with the current state does nothing, so it neither restarts the animation nor
        // snaps the child.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        animateOffsetTo(refreshing ? headerHeight : 0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * @return how far the child is pulled, as a share of the distance that starts a refresh
     */
    public float getPullPercent() {
        // With headerHeight 128, an offset of 64 gives 0.5. A drag can reach 2.0 because of the
        // cap; the header drawable clamps this to 1.
        return (float) offset / headerHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canRefresh || refreshing || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) false means the child is at its top. Returning true from
                // here sends the rest of the gesture to onTouchEvent.
                if (!dragging && ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
                    dragging = true;
                    downY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canRefresh || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming DOWN keeps the gesture coming here when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Same slop test without the child-at-top check, for gestures that reach this
                // method directly.
                if (!dragging && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    downY += touchSlop;
                }
                if (dragging) {
                    // With headerHeight 128: the finger 300 px below downY gives 150; 600 px gives
                    // 300, capped to 256; above downY it clamps to 0.
                    setOffset((int) Math.min(Math.max(0, (ev.getY() - downY) * DRAG_RATE), headerHeight * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight) {
                        // Set before the listener runs, so isRefreshing is already true inside
                        // onRefresh.
                        refreshing = true;
                        animateOffsetTo(headerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(CELL_PULL);
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    private void animateOffsetTo(int target) {
        if (offsetAnimator != null) {
            // Cancelled so two animators never write offset at once.
            offsetAnimator.cancel();
        }
        // Starts from the current offset, so a release or a setRefreshing call mid-animation
        // continues from where the child is.
        offsetAnimator = ValueAnimator.ofInt(offset, target);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((int) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (getChildCount() > 0) {
            // Translation moves only the drawing of the child; its layout position is unchanged.
            getChildAt(0).setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, over the gap the translated child leaves at the top.
        super.dispatchDraw(canvas);
        if (refreshDrawable != null && offset > 0) {
            // RefreshHeaderDrawable centers its arc in these bounds, so the arc stays in the
            // middle of the gap as it grows.
            refreshDrawable.setBounds(0, 0, getWidth(), offset);
            refreshDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == refreshDrawable || super.verifyDrawable(who);
    }
}
