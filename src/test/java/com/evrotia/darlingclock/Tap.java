package com.evrotia.darlingclock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A person's tap in a job test: it fails, naming the view, unless the view is shown, neither it
 * nor a parent is fully transparent, it has room for its content inside its padding, and an image
 * control has an image or a background to draw; then it clicks. seen makes the same checks for a
 * view that a test reads, drag for a view that a person moves.
 */
public final class Tap {

    private Tap() {
    }

    public static void on(View view) {
        // Clicks directly after the checks, without any touch events.
        seen(view).performClick();
    }

    /**
     * A person's finger on the view, after the checks of a tap: pressed at its centre, moved dx
     * pixels sideways and lifted, through the window's own touch dispatch.
     */
    public static void drag(View view, float dx) {
        int[] at = new int[2];
        seen(view).getLocationInWindow(at);
        // The centre in window coordinates: at (100, 200) with a size of 80x40 it is (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Sent to the root so the window's dispatch routes it, and parents that intercept touches
        // see it as they would a finger.
        View root = view.getRootView();
        // Every event shares the down time t, and their event times are 100 ms apart.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, halfway and then the full distance, so a drag listener sees the motion in
        // steps.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The view, after the checks of a tap: what a test reads must be shown as well. */
    public static View seen(View view) {
        assertNotNull("no view", view);
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        // Walks up while the parent is a View and stops at the first parent that is not one.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(name + " is transparent: " + name(v) + " at alpha 0", v.getAlpha() > 0f);
        }
        // The content area is the size minus the padding; a view whose padding takes all of its
        // size shows nothing.
        assertTrue(name + " has no room for its content (" + view.getWidth() + "x" + view.getHeight() + ")",
                view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() > 0
                        && view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() > 0);
        // Only an ImageView is checked for something to draw.
        assertTrue(name + " draws nothing: no image and no background", !(view instanceof ImageView)
                || ((ImageView) view).getDrawable() != null || view.getBackground() != null);
        return view;
    }

    private static String name(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                // This throws for an id that is not a resource, so the code falls through to the
                // class name.
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        // Without a name, the class name and any text still identify the view in a failure
        // message.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + text;
    }
}
