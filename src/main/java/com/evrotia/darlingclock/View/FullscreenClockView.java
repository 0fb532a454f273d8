package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.evrotia.goclockex.R;

/**
 * Root of the bedside clock screen. It turns the touches that its buttons do not take into
 * gestures: a tap on the clock digits, a tap elsewhere, a double tap, and a vertical drag that
 * sets the brightness.
 */
public class FullscreenClockView extends RelativeLayout {

    public interface FullscreenClockListener {

        /**
         * A single tap outside the clock digits.
         */
        void onBlankClick();

        void onDoubleClick();

        /**
         * A brightness drag has started.
         */
        void onDimming();

        /**
         * A single tap on the clock digits.
         */
        void onClockClick();

        /**
         * @param y pixels dragged since the last call, positive upwards
         */
        void onSlide(float y);
    }

    private FullscreenClockListener listener;
    private GestureDetector gestureDetector;
    /**
     * Vertical movement up to this distance still counts as a tap.
     */
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean sliding = false;
    private final Rect hitRect = new Rect();

    public FullscreenClockView(Context context) {
        this(context, null);
    }

    public FullscreenClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent return true, so this view gets the rest of
                // the touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    if (isOnClock(e)) {
                        listener.onClockClick();
                    } else {
                        listener.onBlankClick();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setFullscreenclockListener(FullscreenClockListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the touch from the children only once it has become a vertical drag, so their own
     * clicks still work.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down may go to a child, and onTouchEvent would not see it, so the start
                // point is taken here too.
                downY = ev.getY();
                lastY = downY;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts; horizontal motion is left to the children.
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    startSlide(ev.getY());
                    // Returning true takes the touch from the child, which gets a cancel; later
                    // moves come to onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, moves come here without passing the intercept, so a
                // slide can start here as well.
                if (!sliding && Math.abs(event.getY() - downY) > touchSlop) {
                    startSlide(event.getY());
                }
                if (sliding) {
                    float y = event.getY();
                    if (listener != null) {
                        // Screen y grows downwards, so moving the finger up gives a positive
                        // value.
                        listener.onSlide(lastY - y);
                    }
                    lastY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // A drag is no tap: the detector drops the touch it has seen begin.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void startSlide(float y) {
        // Keeps onDimming to one call per drag, whichever path starts it.
        if (!sliding) {
            sliding = true;
            // Reports start from where the drag began, so the slop distance is not added to the
            // first slide.
            lastY = y;
            if (listener != null) {
                listener.onDimming();
            }
        }
    }

    private boolean isOnClock(MotionEvent e) {
        // Looked up on each tap; a missing or hidden layout counts as a miss.
        return hits(findViewById(R.id.hour_layout), e) || hits(findViewById(R.id.minute_layout), e);
    }

    private boolean hits(View view, MotionEvent e) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        view.getHitRect(hitRect);
        View parent = (View) view.getParent();
        // Hit rects are in the parent's coordinates; move them up to this view's.
        while (parent != null && parent != this) {
            // E.g. a parent at left 100 scrolled 20 to the right moves the rect 80 to the right.
            hitRect.offset(parent.getLeft() - parent.getScrollX(), parent.getTop() - parent.getScrollY());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        // Touch coordinates are truncated to whole pixels.
        return hitRect.contains((int) e.getX(), (int) e.getY());
    }
}
