package com.go.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the news screens. A screen can be opened as a part of the display: the starter gives
 * width and height ratios, and applyWindowLayout sizes the screen's root view to them, centred.
 */
public class BaseActivity extends AppCompatActivity {

    protected float viewWidthRatio = 1f;
    protected float viewHeightRatio = 1f;

    /**
     * The ratios are read here, after super. Subclasses call applyWindowLayout after their own
     * setContentView, by which time both ratios are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 1, which fills the display.
        viewWidthRatio = getIntent().getFloatExtra("window_width_ratio", 1f);
        // Every starter writes the height ratio under this spelling.
        viewHeightRatio = getIntent().getFloatExtra("widow_height_ratio", 1f);
    }

    /**
     * Sizes the root view (a child of the content frame) to the ratios of the display; a ratio
     * that is not between 0 and 1 fills that direction.
     */
    protected void applyWindowLayout(View root) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The params are FrameLayout.LayoutParams, so the root must be a direct child of a
        // FrameLayout for the size and centring to apply.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getSize(metrics.widthPixels, viewWidthRatio), getSize(metrics.heightPixels, viewHeightRatio), Gravity.CENTER);
        root.setLayoutParams(params);
    }

    private static int getSize(int displaySize, float ratio) {
        // e.g. a display 1080 px wide at ratio 0.9 gives 972. A ratio of 0, 1, a negative number,
        // anything over 1 or NaN gives MATCH_PARENT.
        return ratio > 0 && ratio < 1 ? Math.round(displaySize * ratio) : ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
