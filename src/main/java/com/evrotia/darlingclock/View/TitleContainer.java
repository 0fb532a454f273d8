/*
 * Lays out title tabs in a row and paints an indicator bar beneath them, positioned by a
 * fractional tab index, plus optional white dividers. setPercent and the other line setters store
 * a value, then rebuild the bar rectangle in updateBounds from the current size and child count;
 * onSizeChanged does the same. dispatchDraw paints over the children from that cached rectangle.
 * The rectangle is rebuilt only in those places, so adding or removing children does not move the
 * bar until one of them runs.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.goclockex.R;

public class TitleContainer extends LinearLayout {
    private Paint linePaint, dividerPaint;

    /**
     * Cached indicator rectangle, rebuilt by updateBounds and drawn as-is by dispatchDraw.
     */
    private Rect bounds;

    /**
     * Fractional tab index of the bar: 0 puts it under the first child, 1.5 halfway between the
     * second and third.
     */
    private float percent = 0;

    private int lineHeight = DrawUtils.dip2px(2);

    /**
     * Share of one tab's width the bar covers, centred in that tab; 1 fills it.
     */
    private float linePercent = 1f;

    private boolean showDivider = false;
    private int dividerHeight = DrawUtils.dip2px(18);
    private int dividerWidth = 1;
    private int lineBottomPadding = 0;

    public TitleContainer(Context context) {
        super(context);
        init();
    }

    public TitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.alarm_title_base_line_color));

        bounds = new Rect();

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.WHITE);

        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the line and dividers on top of the children.
        super.dispatchDraw(canvas);
        if (showDivider) {
            canvas.drawLine(0.0f, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
        canvas.drawRect(bounds, linePaint);
        int tagCount = getChildCount();
        // Layouts with fewer than two children get the bar but no separators.
        if (tagCount < 2) {
            return;
        }

        if (showDivider) {
            // Separators assume equal-width children: with width 300 and three children they fall
            // at x 100 and 200, each dividerHeight tall and centred vertically.
            int space = getWidth() / tagCount;
            int top = (getHeight() - dividerHeight) / 2;
            int bottom = getHeight() - top;
            for (int j = 1; j < tagCount; j++) {
                canvas.drawLine(space * j, top, space * j + dividerWidth, bottom, dividerPaint);
            }
        }
    }

    /**
     * 设置线段的位置百分比
     * 
     * @param percent 百分比
     */
    public void setPercent(float percent) {
        this.percent = percent;
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    /**
     * 设置高度
     * 
     * @param mLineHeight
     */
    public void setLineHeight(int mLineHeight) {
        // Equal values skip the rebuild and redraw.
        if (this.lineHeight != mLineHeight) {
            this.lineHeight = mLineHeight;
            updateBounds(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * 线段离底部的边距
     * 
     * @param mLineBottomPadding 底部边距
     */
    public void setLineBottomPadding(int mLineBottomPadding) {
        if (this.lineBottomPadding != mLineBottomPadding) {
            this.lineBottomPadding = mLineBottomPadding;
            updateBounds(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * 设置线宽
     * 
     * @param mLinePercent linePercent
     */
    public void setLinePercent(float mLinePercent) {
        if (this.linePercent != mLinePercent) {
            this.linePercent = mLinePercent;
            updateBounds(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * 设置线段颜色
     * 
     * @param color 颜色
     */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();

    }

    private void updateBounds(int w, int h) {
        int tagCount = 1;
        // Zero or one child counts as one tab, so the division below never divides by zero.
        if (getChildCount() > 1) {
            tagCount = getChildCount();
        }
        float tempPercent = percent;
        // Only the upper end is clamped; a negative percent moves the bar left of the first tab.
        if (percent > tagCount - 1) {
            // 越界
            tempPercent = tagCount - 1;
        }
        // w / tagCount is integer division before the result becomes a float.
        float spaceR = w / tagCount;
        int rightBounds = (int) (spaceR * (1 - linePercent) / 2);

        // Example: width 300, three children, percent 1.5, linePercent 0.5 give spaceR 100 and an
        // inset of 25, so the bar spans x 175 to 225, lineHeight tall, lineBottomPadding above the
        // bottom edge.
        bounds.set((int) (spaceR * tempPercent) + rightBounds, h - lineHeight - lineBottomPadding,
                (int) (spaceR + spaceR * tempPercent - rightBounds), h - lineBottomPadding);

    }

    /**
     * Doesn't invalidate; the change shows on the next draw.
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
