/*
 * A custom View draws a rounded track, a thumb covering one half, and both labels centred in their
 * halves. state holds the logical side and only changes the text colours, while thumbPosition runs
 * from 0 to 1 and is moved by a short ValueAnimator that redraws on every frame. A tap goes
 * through performClick, which flips state, animates the thumb and only then calls the listener
 * with the new state. setState runs the same animation without a callback.
 */
package com.go.news.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.go.news.AppResources;

/**
 * Two-way switch of the detail screen between the H5 page (state 1) and the source view (state 2).
 * A tap moves the thumb to the other side and tells the listener; setState only moves it.
 */
public class WebToggleBtn extends View {

    private static final int STATE_H5 = 1;
    private static final int STATE_SOURCE = 2;
    /**
     * Colours are ARGB, with the leading FF making them fully opaque.
     */
    private static final int TRACK_COLOR = 0xFFEEEEEE;
    private static final int THUMB_COLOR = 0xFFE53935;
    private static final int TEXT_COLOR = 0xFF757575;
    private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String h5Text;
    private final String sourceText;

    /**
     * Starts on the H5 side, which matches the initial thumbPosition of 0.
     */
    private int state = STATE_H5;
    /**
     * Thumb position: 0 on the H5 side, 1 on the source side.
     */
    private float thumbPosition;
    private ValueAnimator thumbAnimator;
    private OnToggleListener toggleListener;

    public interface OnToggleListener {
        void onStateChanged(int state);
    }

    public WebToggleBtn(Context context) {
        this(context, null);
    }

    public WebToggleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(TRACK_COLOR);
        thumbPaint.setColor(THUMB_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 12sp to pixels: with a scaledDensity of 3 the text is 36 px high, and it
        // follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        h5Text = context.getString(AppResources.StringRes.news_sdk_h5);
        sourceText = context.getString(AppResources.StringRes.news_sdk_source);
        // Clickable so that a tap reaches performClick.
        setClickable(true);
    }

    public void setOnToggleBtnChangedListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * Only values 1 and 2 draw as intended: any other value puts the thumb on the H5 side and
     * leaves both labels in the plain colour.
     */
    public void setState(int state) {
        this.state = state;
        moveThumb();
    }

    @Override
    public boolean performClick() {
        // The super call plays the click sound, sends the accessibility event and runs any
        // OnClickListener before the toggle happens.
        super.performClick();
        state = state == STATE_H5 ? STATE_SOURCE : STATE_H5;
        moveThumb();
        if (toggleListener != null) {
            toggleListener.onStateChanged(state);
        }
        // Returning true reports that the click was handled.
        return true;
    }

    private void moveThumb() {
        // Cancelling first stops two animators writing thumbPosition; the new one starts from
        // wherever the thumb is, so a second tap mid-move reverses smoothly.
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        // Targets 1 for the source side and 0 otherwise, over 150 ms.
        thumbAnimator = ValueAnimator.ofFloat(thumbPosition, state == STATE_SOURCE ? 1f : 0f);
        thumbAnimator.setDuration(150);
        thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                // Each frame asks for a redraw, so onDraw reads the new thumbPosition.
                invalidate();
            }
        });
        thumbAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height as corner radius gives fully round ends to both the track and the thumb.
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        float half = width / 2;
        // For a width of 200, half is 100; at thumbPosition 0.5 the thumb spans 50 to 150, and at
        // 1 it covers the right half.
        float thumbLeft = half * thumbPosition;
        rect.set(thumbLeft, 0, thumbLeft + half, height);
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);

        // ascent is negative, so this centres the text on the middle line: for a height of 60,
        // ascent -30 and descent 8, the baseline is 30 + 11 = 41.
        float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Label colours follow state, not thumbPosition, so they switch at once while the thumb is
        // still moving.
        textPaint.setColor(state == STATE_H5 ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        canvas.drawText(h5Text, half / 2, baseline, textPaint);
        textPaint.setColor(state == STATE_SOURCE ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        canvas.drawText(sourceText, half + half / 2, baseline, textPaint);
    }
}
