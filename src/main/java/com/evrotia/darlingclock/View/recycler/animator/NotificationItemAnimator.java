/*
 * Gives list rows a slide-and-fade remove animation and leaves adds, moves and changes to
 * DefaultItemAnimator. animateRemove queues removals, and runPendingAnimations starts them all
 * together. Two lists track them, so endAnimation, endAnimations and isRunning count them
 * alongside the parent's own work. Each removal reports its start and finish to RecyclerView, and
 * whichever animation ends last also reports that all animations are done.
 */
package com.evrotia.darlingclock.View.recycler.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification list animation: a removed row slides out towards the start while fading, the way
 * a swiped row leaves, so rows cleared together leave like swiped ones. A row already swiped off
 * just stays gone. Adds, moves and changes animate as in {@link DefaultItemAnimator}.
 */
public class NotificationItemAnimator extends DefaultItemAnimator {

    /**
     * Holders queued by animateRemove but not yet started. This list is emptied at the end of each
     * runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders whose slide is in progress. Each one leaves this list in its end listener.
     */
    private final List<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Anything still animating on this holder is ended first, so its view starts from a
        // settled state.
        endAnimation(holder);
        pendingRemoves.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingRemoves) {
            final View view = holder.itemView;
            runningRemoves.add(holder);
            // Slide target example: a row swiped to translationX -300 on a 400-wide row goes on to
            // -400 in its own direction. A row that has not moved goes off by its full width, to
            // the left, or to the right in a right-to-left layout.
            float end = view.getTranslationX() != 0 ? Math.signum(view.getTranslationX()) * view.getWidth()
                    : view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? view.getWidth() : -view.getWidth();
            view.animate().translationX(end).alpha(0).setDuration(getRemoveDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchRemoveStarting(holder);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Also runs after a cancel. The view may be reused, so it is put back.
                            view.animate().setListener(null);
                            view.setAlpha(1);
                            view.setTranslationX(0);
                            runningRemoves.remove(holder);
                            dispatchRemoveFinished(holder);
                            // Only the last animation to end reports that all are done. isRunning
                            // checks the pending list, the running list and the parent.
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        pendingRemoves.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A removal that never started is still reported as finished, so RecyclerView does not
        // wait on it.
        if (pendingRemoves.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (runningRemoves.contains(holder)) {
            // The cancel leads to onAnimationEnd, which resets the view and reports the finish.
            holder.itemView.animate().cancel();
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            dispatchRemoveFinished(holder);
        }
        pendingRemoves.clear();
        // Loops over a copy because each cancel takes its holder out of runningRemoves through the
        // end listener.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemoves)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingRemoves.isEmpty() || !runningRemoves.isEmpty() || super.isRunning();
    }
}
