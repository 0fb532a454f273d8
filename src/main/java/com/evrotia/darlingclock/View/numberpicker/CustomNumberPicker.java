package com.evrotia.darlingclock.View.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 数字滚轮选择器
 * <p>
 * A wheel of the numbers from the min to the max value, the selected one in the middle row. It is
 * dragged or flung and comes to rest on a row; a tap on another row turns the wheel to it. When
 * there are more numbers than visible rows the wheel goes round, and a value set outside the range
 * wraps into it (e.g. 12 on a 0..11 wheel gives 0); otherwise it stops at the ends and values are
 * clamped. Each change made by the user is passed to the {@link ValueChangeListener}; values set
 * in code are not.
 */
public class CustomNumberPicker extends View {

    public interface ValueChangeListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    /** Thin lines above and below the middle row. */
    public static final int STYLE_DIVIDER = 0;
    /** No lines; the rows fade out completely towards the edges. */
    public static final int STYLE_PLAIN = 3;

    /** Numbers with at least two digits, e.g. "05". */
    public static final int FORMAT_TWO_DIGITS = 0;
    /** Numbers as they are, e.g. "5". */
    public static final int FORMAT_PLAIN = 3;

    private static final int SNAP_DURATION = 200;
    private static final int TAP_DURATION = 300;

    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private int visibleItemCount = 5;
    private int pickerStyle = STYLE_DIVIDER;
    private int formatType = FORMAT_TWO_DIGITS;
    private boolean scaleFontSize = true;
    private float fontSize;
    private ValueChangeListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fontColor = 0xFF333333;

    /** How far the wheel is turned down from the rest position of the current value, in px. */
    private float offset;
    private final Scroller scroller;
    private int lastScrollerY;
    private boolean snapping;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    private boolean dragging;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public CustomNumberPicker(Context context) {
        this(context, null);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Flings are capped at a quarter of the system maximum, which keeps them short.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
        // Default text size of 20 sp in px.
        fontSize = 20 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(fontSize);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnValueChangedListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising min above max pulls max along so the range never becomes inverted; setMaxValue
        // does the same the other way.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        // The current value is refitted to the new range without notifying the listener.
        value = fitValue(value);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = fitValue(value);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        int fitted = fitValue(value);
        // Setting the shown value again, e.g. from a change listener, leaves a turning wheel alone.
        if (fitted == this.value) {
            return;
        }
        // Stops any fling or snap and drops the partial turn so the new value sits at rest.
        scroller.forceFinished(true);
        offset = 0;
        this.value = fitted;
        invalidate();
    }

    /**
     * Labels to show instead of the numbers, the first one for the min value.
     */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        requestLayout();
        invalidate();
    }

    /**
     * Rows shown at once; an even count shows one more row.
     */
    public void setVisibleItemCount(int count) {
        // An odd count keeps a middle row: 4 gives 5, 5 stays 5, and 0 or negatives give 1.
        // Wrapping depends on the count, so the value is refitted.
        visibleItemCount = Math.max(1, count | 1);
        value = fitValue(value);
        requestLayout();
        invalidate();
    }

    public void setFontColor(int color) {
        fontColor = color;
        invalidate();
    }

    public void setFontTypeFace(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /**
     * Size of the middle row's text, in px.
     */
    public void setFontSize(int size) {
        fontSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * STYLE_DIVIDER or STYLE_PLAIN.
     */
    public void setPickerStyle(int style) {
        // Any value other than STYLE_PLAIN draws as STYLE_DIVIDER.
        pickerStyle = style;
        invalidate();
    }

    /**
     * FORMAT_TWO_DIGITS or FORMAT_PLAIN; displayed values take precedence.
     */
    public void setFormatType(int formatType) {
        // Any value other than FORMAT_PLAIN formats as two digits.
        this.formatType = formatType;
        requestLayout();
        invalidate();
    }

    /**
     * Whether rows away from the middle are drawn smaller.
     */
    public void setmScaleFontSize(boolean scale) {
        scaleFontSize = scale;
        invalidate();
    }

    private boolean isWrapping() {
        // E.g. 0..11 with 5 rows wraps (12 > 5); 0..3 with 5 rows does not.
        return maxValue - minValue + 1 > visibleItemCount;
    }

    private int fitValue(int v) {
        if (isWrapping()) {
            int count = maxValue - minValue + 1;
            // The second modulo handles values below min. E.g. -1 on 0..11: -1 % 12 = -1, plus 12
            // is 11, and 11 % 12 = 11.
            return minValue + (((v - minValue) % count) + count) % count;
        }
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private String getLabel(int v) {
        // Labels are indexed from min; values without a label fall back to the number.
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        // E.g. 5 gives "05", 123 gives "123", and -5 gives "-5".
        return formatType == FORMAT_PLAIN ? String.valueOf(v) : String.format("%02d", v);
    }

    private float getItemHeight() {
        // This is 0 before layout, which callers treat as nothing to draw or move.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) visibleItemCount;
    }

    /**
     * Turns the wheel by dy px; the value moves on each time a row passes the middle.
     *
     * @return false when an end of a wheel that does not go round stopped it
     */
    private boolean moveBy(float dy) {
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return false;
        }
        offset += dy;
        // A positive offset moves the previous value towards the middle. Each half row passed
        // steps the value and shifts the offset back a row. E.g. a 40 px row and an offset of 25
        // give value - 1 and an offset of -15.
        while (offset > itemHeight / 2 && (isWrapping() || value > minValue)) {
            stepValue(-1);
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && (isWrapping() || value < maxValue)) {
            stepValue(1);
            offset += itemHeight;
        }
        // At an end of a non-wrapping wheel the offset is pinned to 0. The false result makes
        // computeScroll stop the fling.
        if (!isWrapping() && ((value == minValue && offset > 0) || (value == maxValue && offset < 0))) {
            offset = 0;
            return false;
        }
        return true;
    }

    private void stepValue(int delta) {
        int old = value;
        value = fitValue(value + delta);
        // The listener is called once per row passed, so a fling over three rows gives three
        // calls.
        if (old != value && listener != null) {
            listener.onValueChange(this, old, value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue < minValue) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down stops a moving wheel where it is; the leftover offset is snapped on up or
                // cancel.
                scroller.forceFinished(true);
                snapping = false;
                downY = lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movement within the slop is a tap. Once dragging, the parent may no longer
                // intercept, e.g. to scroll.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // lastTouchY is kept during the slop, so the wheel moves only by the distance
                    // after the drag started.
                    moveBy(y - lastTouchY);
                    invalidate();
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        snapping = false;
                        lastScrollerY = 0;
                        // Scroller positions start at 0 and are passed on as differences. The wide
                        // limits leave stopping to the wheel ends in moveBy.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        invalidate();
                    } else {
                        snap();
                    }
                } else {
                    // A tap turns the wheel to the tapped row.
                    float centerY = getPaddingTop() + getItemHeight() * visibleItemCount / 2;
                    // E.g. a tap one row below the middle gives rows = 1. The wheel then turns up
                    // by one row less the current offset and rests on the next value.
                    int rows = Math.round((event.getY() - centerY) / getItemHeight());
                    if (rows != 0) {
                        snapping = true;
                        lastScrollerY = 0;
                        scroller.startScroll(0, 0, 0, (int) (-rows * getItemHeight() - offset), TAP_DURATION);
                        invalidate();
                    } else {
                        snap();
                    }
                    // Taps report a click so click listeners and accessibility services see them.
                    performClick();
                }
                // Called on up and cancel; the next down obtains a new tracker.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snap();
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    /**
     * Brings the wheel to rest on the nearest row.
     */
    private void snap() {
        // Scroller works in whole px. An offset of 0.4 gives a distance of 0 and is simply
        // cleared.
        int distance = -Math.round(offset);
        if (distance != 0) {
            snapping = true;
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
        } else {
            offset = 0;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        // The scroller gives absolute positions; only the change since the last frame turns the
        // wheel.
        if (!moveBy(y - lastScrollerY)) {
            scroller.forceFinished(true);
        }
        lastScrollerY = y;
        if (scroller.isFinished()) {
            if (snapping) {
                snapping = false;
                // Clears a leftover of under half a pixel from the whole-pixel snap.
                offset = Math.round(offset) == 0 ? 0 : offset;
            } else {
                // An ended fling snaps to the nearest row. The snapping flag keeps a finished snap
                // from starting another.
                snap();
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onDraw shrinks the text for outer rows, so the full size is restored before measuring.
        textPaint.setTextSize(fontSize);
        float widest = Math.max(textPaint.measureText(getLabel(minValue)), textPaint.measureText(getLabel(maxValue)));
        if (displayedValues != null) {
            for (String label : displayedValues) {
                widest = Math.max(widest, textPaint.measureText(label));
            }
        }
        int width = (int) (widest + fontSize) + getPaddingLeft() + getPaddingRight();
        // 1.8 × font size per row. E.g. 40 px text and 5 rows give 360 px plus padding.
        int height = (int) (fontSize * 1.8f * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        if (maxValue < minValue || itemHeight <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + itemHeight * visibleItemCount / 2;
        int half = visibleItemCount / 2;
        // Rows fade out completely at this distance. E.g. 5 rows of 40 px give half = 2 and reach
        // = 120 px.
        float reach = itemHeight * (half + 1);
        // One extra row beyond each end lets rows slide in while the wheel turns.
        for (int i = -half - 1; i <= half + 1; i++) {
            int v = value + i;
            // A wrapping wheel shows the other end next to an end value, e.g. 11 above 0 on 0..11.
            if (isWrapping()) {
                v = fitValue(v);
            } else if (v < minValue || v > maxValue) {
                continue;
            }
            float rowY = centerY + i * itemHeight + offset;
            float distance = Math.abs(rowY - centerY) / reach;
            if (distance >= 1f) {
                continue;
            }
            // At half the reach, plain rows keep 0.5 of their alpha and divider rows keep 0.65;
            // divider rows never drop below 0.3.
            float fade = pickerStyle == STYLE_PLAIN ? 1f - distance : 1f - 0.7f * distance;
            // Scaled rows shrink to 70% of the size at the reach.
            textPaint.setTextSize(scaleFontSize ? fontSize * (1f - 0.3f * distance) : fontSize);
            textPaint.setColor(fontColor);
            textPaint.setAlpha((int) (Color.alpha(fontColor) * fade));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Shifting the baseline by half of ascent + descent centres the glyphs on rowY.
            canvas.drawText(getLabel(v), centerX, rowY - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
        if (pickerStyle != STYLE_PLAIN) {
            dividerPaint.setColor(fontColor);
            // The dividers use a quarter of the font colour's alpha.
            dividerPaint.setAlpha(Color.alpha(fontColor) / 4);
            float top = centerY - itemHeight / 2;
            float bottom = centerY + itemHeight / 2;
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, dividerPaint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, dividerPaint);
        }
    }
}
