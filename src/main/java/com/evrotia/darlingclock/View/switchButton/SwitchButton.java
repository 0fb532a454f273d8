package com.evrotia.darlingclock.View.switchButton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.evrotia.goclockex.R;

/**
 * 开关按钮
 * <p>
 * An on/off switch: a rounded track with a round thumb that slides to the right and takes the on
 * colour when checked. A tap toggles it with a short slide; the Immediately setters jump to the
 * state, and the NoEvent one also keeps the change listener silent.
 */
public class SwitchButton extends CompoundButton {

    private static final int SLIDE_DURATION = 200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int onColor;
    private int offColor;
    /** Thumb position, 0 at the left (off) to 1 at the right (on). */
    private float thumbPosition;
    private ValueAnimator slideAnimator;
    private OnCheckedChangeListener checkedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The whole switch is drawn in onDraw, so the stock button and background are removed.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        onColor = getResources().getColor(R.color.switch_button_on_color);
        offColor = getResources().getColor(R.color.switch_button_off_color);
        thumbPaint.setColor(Color.WHITE);
        // Matches any state set by the super constructor; that state never slides (see
        // setChecked).
        thumbPosition = isChecked() ? 1f : 0f;
        setClickable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        // The listener is kept so setCheckedImmediatelyNoEvent can put it back after muting it.
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state with the thumb sliding to it.
     */
    @Override
    public void setChecked(boolean checked) {
        // Compared before super changes the state, so repeating the same state starts no slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The super constructor sets the state before this class is set up.
        if (changed && trackPaint != null) {
            slideTo(checked ? 1f : 0f);
        }
    }

    /**
     * Sets the state with the thumb already there.
     */
    public void setCheckedImmediately(boolean checked) {
        // The listener is still told here when the state changes.
        super.setChecked(checked);
        if (slideAnimator != null) {
            // A running slide is stopped, or it would pull the thumb away again.
            slideAnimator.cancel();
        }
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    /**
     * Sets the state with the thumb already there, without telling the change listener.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // Only the super class loses the listener; checkedChangeListener keeps it for the next
        // line.
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void slideTo(float position) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ValueAnimator.ofFloat(thumbPosition, position);
        // The time scales with the distance: a slide from 0.25 to 1 takes 150 ms, a full one 200
        // ms.
        slideAnimator.setDuration((long) (SLIDE_DURATION * Math.abs(position - thumbPosition)));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slideAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp plus padding; a parent's exact or at-most size wins
        // through resolveSize. At density 2 this asks for 96 x 56 px.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room; then nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track is a little thinner than the thumb, which is as tall as the view.
        float trackHeight = height * 0.6f;
        // Thumb radius, capped at half the width so the thumb still fits a narrow view.
        float radius = Math.min(height / 2, width / 2);
        trackRect.set(left, top + (height - trackHeight) / 2, left + width, top + (height + trackHeight) / 2);
        // The colour blends from off to on as the thumb moves; at 0.5 it is halfway between them.
        int color = (Integer) argbEvaluator.evaluate(thumbPosition, offColor, onColor);
        trackPaint.setColor(color);
        // This replaces the colour's own alpha: half when enabled, a quarter when disabled.
        trackPaint.setAlpha(isEnabled() ? 0x80 : 0x40);
        canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint);

        // The thumb centre runs from left + radius to left + width - radius. With width 96 and
        // radius 28 it runs from 28 to 68.
        float cx = left + radius + (width - 2 * radius) * thumbPosition;
        float cy = top + height / 2;
        // The thumb turns white once it is back past the middle.
        thumbPaint.setColor(thumbPosition > 0.5f ? color : Color.WHITE);
        thumbPaint.setAlpha(isEnabled() ? 0xFF : 0x80);
        thumbPaint.setShadowLayer(radius * 0.15f, 0, radius * 0.05f, 0x40000000);
        // The thumb is drawn at 0.9 of the radius, leaving room for its shadow inside the view.
        canvas.drawCircle(cx, cy, radius * 0.9f, thumbPaint);
    }
}
