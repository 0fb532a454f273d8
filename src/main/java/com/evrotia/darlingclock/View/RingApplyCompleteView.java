package com.evrotia.darlingclock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goclockex.R;

/**
 * The "ringtone applied" page that the ringtone store shows over its list after a ringtone was
 * set on alarms: a check mark and a line of text that scale in and fade out.
 */
public class RingApplyCompleteView extends FrameLayout {

    private final LinearLayout contentLayout;

    public RingApplyCompleteView(Context context) {
        this(context, null);
    }

    public RingApplyCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.ringtone_detail_background));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.ring_apply_icon_size);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.edit_confirm_icon);
        contentLayout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView text = new TextView(context);
        text.setText(R.string.ringtone_apply_done);
        text.setTextColor(getResources().getColor(R.color.white));
        // The single-argument setTextSize takes sp, so this is 18sp.
        text.setTextSize(18);
        contentLayout.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until showComplete fades it in.
        contentLayout.setAlpha(0f);
    }

    public void showComplete() {
        // Reset on each call so every show scales in from 0.6; the alpha starts from its current
        // value.
        contentLayout.setScaleX(0.6f);
        contentLayout.setScaleY(0.6f);
        contentLayout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /**
     * Fades the content out within 300 ms; the caller removes the view afterwards.
     */
    public void hideComplete() {
        // The scale is left as it is; only the alpha changes.
        contentLayout.animate().alpha(0f).setDuration(300).start();
    }
}
