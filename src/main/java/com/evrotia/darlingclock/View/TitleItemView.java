/*
 * A title tab whose text colour blends channel by channel between a start and an end colour as
 * setBlendFraction is called, and which can paint a small highlight dot just right of its text.
 * The one-argument constructor takes both colours either from resources or, when the theme manager
 * reports no support, from the theme's primary text colour, then applies them. setColors replaces
 * them. getTagIndex reports the index stored by setTagIndex to ExpandedViewPagerLayout's callback.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

public class TitleItemView extends RippleTextView implements ExpandedViewPagerLayout.TitleItemCallback {
    private float blendFraction;
    private int startColor;
    private int endColor;
    private int tagIndex = 0;
    private boolean highlighted = false;

    /**
     * Only the one-argument constructor sets colours, gravity and text size; this one leaves both
     * colours at 0 until setColors runs.
     */
    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleItemView(Context context) {
        super(context);
        ThemeManager themeManager = ThemeManager.getInstance();
        boolean isSupportedTheme = themeManager.isSupported();
        this.endColor = isSupportedTheme ? getResources().getColor(
                R.color.alarm_title_text_color)
                : (themeManager.getColor("textColorPrimary") & 0X73000000);
        this.startColor = isSupportedTheme ? getResources().getColor(
                R.color.alarm_title_text_foreground_color)
                : themeManager.getColor("textColorPrimary");
        setGravity(Gravity.CENTER);
        setTextSize(15);
        blendFraction = 0;
        applyColor();
        setMaxLines(1);

        // The ripple colour is replaced only in the theme-colour branch.
        if (!isSupportedTheme) {
            getEffect().setColor(getResources().getColor(R.color.lite_ripple_color));
        }
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

    @Override
    public int getTagIndex() {
        return tagIndex;
    }

    @Override
    public void setTitleSelected(boolean selected) {

    }

    @Override
    public void setBlendFraction(float percent) {
        blendFraction = percent;
        applyColor();

    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        applyColor();
    }

    /**
     * No redraw is requested; the dot appears on the next draw.
     */
    public void setHighlighted(boolean isHighlighted) {
        this.highlighted = isHighlighted;
    }

    private void applyColor() {
        setTextColor(Color.argb(
                (int) interpolate(Color.alpha(startColor), Color.alpha(endColor), blendFraction),
                (int) interpolate(Color.red(startColor), Color.red(endColor), blendFraction),
                (int) interpolate(Color.green(startColor), Color.green(endColor), blendFraction),
                (int) interpolate(Color.blue(startColor), Color.blue(endColor), blendFraction)));

        invalidate();
    }

    private int interpolate(int startValue, int endValue, float blendFraction) {
        // Example: alpha from 255 to 0 at fraction 0.5 gives 127.5, truncated to 127.
        return (int) (startValue + ((endValue - startValue) * blendFraction));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highlighted){
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorHighlight));
            paint.setTextSize(getTextSize());
            String text = getText().toString();
            float length = paint.measureText(text);
            // The dot's x is the centre plus half the text width, capped at the view width, plus
            // 3dp; its y is 9dp above the vertical centre.
            int distance = (int) (getWidth()/2+(length>getWidth()?getWidth():length)/2+DrawUtils.dip2px(3));
            canvas.drawCircle(distance,getHeight()/2-DrawUtils.dip2px(18)/2,DrawUtils.dip2px(3), paint);
            canvas.save();
        }
        // Drawn after the dot so the text paints over it.
        super.onDraw(canvas);
    }
}
