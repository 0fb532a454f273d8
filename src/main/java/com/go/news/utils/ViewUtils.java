package com.go.news.utils;

import android.view.View;

public class ViewUtils {

    private static final long BRIEF_DURATION = 2000;

    /**
     * Shows the view and hides it again two seconds later.
     */
    public static void showBriefly(final View view) {
        view.setVisibility(View.VISIBLE);
        // Each call posts its own hide without cancelling an earlier one. A second call within two
        // seconds is hidden by the first call's timer.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // GONE, so the view also gives up its space in the layout.
                view.setVisibility(View.GONE);
            }
        }, BRIEF_DURATION);
    }
}
