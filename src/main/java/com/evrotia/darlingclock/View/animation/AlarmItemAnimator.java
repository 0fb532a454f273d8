/*
 * animateAdd hides a new row and queues it, and runPendingAnimations starts all queued rows
 * together. A row moves from pendingAdds to runningAdds when its animation starts. It leaves
 * runningAdds when that animation ends or is cancelled. endAnimation, endAnimations and isRunning
 * take both lists into account beside the parent's own animations.
 */
package com.evrotia.darlingclock.View.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟列表动画
 * <p>
 * New rows rise from half their height below their place while fading in; removals, moves and
 * changes animate as in {@link DefaultItemAnimator}.
 */
public class AlarmItemAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    /**
     * Emptied only by each row's onAnimationEnd.
     */
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Settles any earlier animation of this holder first, so it cannot overwrite the start
        // values set below.
        endAnimation(holder);
        View view = holder.itemView;
        view.setAlpha(0);
        // Half the height: a 120px row starts 60px down. A row not yet laid out has height 0 and
        // only fades.
        view.setTranslationY(view.getHeight() / 2f);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            final View view = holder.itemView;
            // Tracked before start, so isRunning already counts the row.
            runningAdds.add(holder);
            view.animate().alpha(1).translationY(0).setDuration(getAddDuration())
                    .setInterpolator(InterpolatorFactory.getInterpolator(InterpolatorFactory.CUBIC,
                            InterpolatorFactory.EASE_OUT))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            view.setAlpha(1);
                            view.setTranslationY(0);
                        }

                        // The listener is cleared because the view's property animator is reused
                        // for that view's later animations, which would otherwise call these
                        // callbacks again.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Also runs after a cancel, so an ended row is always reported.
                            view.animate().setListener(null);
                            runningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        pendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A row that never started has no listener to report it, so it is snapped to its end
        // values and reported here.
        if (pendingAdds.remove(holder)) {
            holder.itemView.setAlpha(1);
            holder.itemView.setTranslationY(0);
            dispatchAddFinished(holder);
        }
        if (runningAdds.contains(holder)) {
            // Cancelling calls onAnimationCancel and then onAnimationEnd, which removes the row
            // and reports it.
            holder.itemView.animate().cancel();
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            holder.itemView.setAlpha(1);
            holder.itemView.setTranslationY(0);
            dispatchAddFinished(holder);
        }
        pendingAdds.clear();
        // Iterates a copy, since each cancel removes its row from runningAdds.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning() {
        // Counts both lists, so RecyclerView waits for the add animations too.
        return !pendingAdds.isEmpty() || !runningAdds.isEmpty() || super.isRunning();
    }
}
