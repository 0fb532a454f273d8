/*
 * Touch strip that asks its listener to collapse once, when a drag moves upward at least 150
 * pixels from touch-down or when the finger lifts. The mCollapsed latch is set on the first call
 * and never cleared here, so later gestures do nothing.
 */
package com.go.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.commerce.c.b;

public class PullAreaController extends View {

    private float mDownY;
    private CollapseListener mCollapseListener;
    private boolean mCollapsed;

    public interface CollapseListener {
        void onCollapse();
    }

    public PullAreaController(Context context) {
        super(context);
    }

    public PullAreaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        b.a();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so MOVE and UP keep arriving after DOWN; e.g. down at y 400
        // and move to 240 gives 160, past the 150 threshold.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float moveY = event.getY();
                final float scrollY = mDownY - moveY;

                if (scrollY >= 150) {
                    if (mCollapseListener != null && !mCollapsed) {
                        mCollapseListener.onCollapse();
                        mCollapsed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting collapses even after a short drag or a plain tap.
                if (mCollapseListener != null && !mCollapsed) {
                    mCollapseListener.onCollapse();
                    mCollapsed = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnCollapseListener(CollapseListener listener) {
        mCollapseListener = listener;
    }
}
