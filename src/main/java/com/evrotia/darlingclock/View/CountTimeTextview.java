/*
 * Text view that shows a whole number of seconds as an mm:ss countdown and lowers it once a second
 * while started. setText turns numeric text into the formatted time and stores the number as
 * remainingSeconds. start runs the first step at once; each run shows the value, posts itself
 * again after 1000 ms and decrements, until the count drops below zero.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.commerce.utils.StringUtils;

public class CountTimeTextview extends TextView implements Runnable {

    public interface OnCountFinishListener {
    }

    private int remainingSeconds;
    private boolean running;
    private boolean finished;
    private OnCountFinishListener finishListener;

    public CountTimeTextview(Context context) {
        super(context);
    }

    public CountTimeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountTimeTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text, BufferType type) {
        // Numeric text is read as seconds, so "125" shows as 02:05. Minutes are not wrapped into
        // hours, so 3700 shows as 61:40; other text is shown unchanged.
        if (!TextUtils.isEmpty(text) && !"null".equals(text) && StringUtils.isInt(text.toString())) {
            remainingSeconds = Integer.parseInt(String.valueOf(text));
            int minute = remainingSeconds / 60;
            int second = remainingSeconds % 60;
            String textString = String.format("%02d",minute) + ":"
                    + String.format("%02d",second);
            super.setText(textString, type);
        } else {
            super.setText(text, type);
        }
    }

    public void start() {
        // Removing any pending post first keeps a second start from running two tick chains at
        // once.
        removeCallbacks(this);
        running = true;
        finished = false;
        run();
    }

    public void stop() {
        running = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            // The value is shown before it is decremented, so starting at 2 displays 00:02, 00:01
            // and 00:00 one second apart and sets finished after the 00:00 step; the next run then
            // calls stop.
            showCountdown();
            postDelayed(this, 1000);
            boolean state = finished;
            if (!state) {
                tick();
            }
        } else {
            removeCallbacks(this);
        }
    }

    private void showCountdown() {
        if (finished) {
            stop();
        } else {
            // Plain digits go back through the overridden setText, which stores them again and
            // formats them as mm:ss.
            setText(String.valueOf(remainingSeconds));
        }
    }

    private void tick() {
        remainingSeconds--;

        if (remainingSeconds < 0) {
            finished = true;
        }
    }

    public void setOnCountFinishListener(OnCountFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
