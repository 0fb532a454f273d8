/*
 * A full-screen menu over the page, whose owner registers one AddMenuListener through setAddMenu.
 * show makes it visible and fades it in while the close button turns 45 degrees. Any click, on an
 * item, on the close button or on the dim background, goes to onClick, which wraps the chosen
 * callback in a Runnable and passes it to hide. hide fades the view out and, when the fade ends,
 * hides it, calls showAddButton and only then runs the Runnable. The hiding flag is shared between
 * hide and its end callback, so a second close cannot start while one is under way.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

/**
 * Full-screen menu opened by the main page's add button: add an alarm, clean, timer and stopwatch.
 * It starts INVISIBLE; show() fades it in and hide() fades it out, hands the add button back to
 * the page and then runs the chosen action.
 */
public class AlarmAddFullLayout extends FrameLayout implements View.OnClickListener {

    /**
     * The four item callbacks run only after the fade-out has finished.
     */
    public interface AddMenuListener {

        void onAddClicked();

        void onCleanClicked();

        void onTimerClicked();

        void onStopwatchClicked();

        /**
         * The menu has closed; the page shows its own add button again.
         */
        void showAddButton();
    }

    /**
     * Milliseconds, used both for the fade and for the close button's turn.
     */
    private static final int ANIM_DURATION = 200;

    private AddMenuListener addMenu;
    private ImageView closeButton;
    /**
     * True from the start of hide until its fade ends, e.g. a quick double tap starts only one
     * fade-out.
     */
    private boolean hiding = false;

    public AlarmAddFullLayout(Context context) {
        super(context);
        init();
    }

    public AlarmAddFullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the menu's views become children of this frame and findViewById
        // below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.alarm_add_full_menu, this, true);
        closeButton = (ImageView) findViewById(R.id.add_menu_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.add_menu_alarm).setOnClickListener(this);
        findViewById(R.id.add_menu_clean).setOnClickListener(this);
        findViewById(R.id.add_menu_timer).setOnClickListener(this);
        findViewById(R.id.add_menu_stopwatch).setOnClickListener(this);
        // Default dim colour, which applyTheme replaces when a theme is given.
        setBackgroundColor(getResources().getColor(R.color.add_menu_background));
        // A tap outside the items closes the menu; clicks never reach the page below.
        setOnClickListener(this);
        // hide returns at once while the view is not VISIBLE, so nothing closes before show.
        setVisibility(INVISIBLE);
    }

    public void setAddMenu(AddMenuListener listener) {
        this.addMenu = listener;
    }

    /**
     * The dim layer takes the theme's background colour; the close button is the theme's add
     * icon turned into a cross.
     */
    public void applyTheme(ThemeStyle2 holder) {
        // Without a theme style the default colour and close icon stay.
        if (holder == null || holder.getStyle() == null) {
            return;
        }
        ThemeStyle style = holder.getStyle();
        // Keeps the theme colour's RGB and forces alpha 0xE6, e.g. colorMask 0xFF336699 gives
        // 0xE6336699.
        setBackgroundColor((style.colorMask & 0x00FFFFFF) | 0xE6000000);
        // Null when the theme has no such picture; the current close icon is then kept.
        Drawable addIcon = ThemeDrawableLoader.getInstance().loadDrawable(holder.getPackageName(), style.picAdd);
        if (addIcon != null) {
            closeButton.setImageDrawable(addIcon);
        }
    }

    public void show() {
        // Clears the flag so a later hide is not blocked.
        hiding = false;
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        // Reset to 0 so every show turns the icon the same 45 degrees.
        closeButton.setRotation(0f);
        closeButton.animate().rotation(45f).setDuration(ANIM_DURATION).start();
        // setListener(null) clears the end callback that hide may have left on this view's
        // animator.
        animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
    }

    /**
     * @param endAction run once the menu is gone, may be null
     */
    public void hide(final Runnable endAction) {
        // Nothing to do when the menu is already hidden or already fading out.
        if (getVisibility() != VISIBLE || hiding) {
            return;
        }
        hiding = true;
        closeButton.animate().rotation(0f).setDuration(ANIM_DURATION).start();
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first so a later animation on this view does not run this callback
                // again.
                animate().setListener(null);
                hiding = false;
                setVisibility(INVISIBLE);
                // Alpha goes back to 1 while the view is invisible; show sets it to 0 again before
                // fading in.
                setAlpha(1f);
                // The page's add button comes back before the chosen action runs.
                if (addMenu != null) {
                    addMenu.showAddButton();
                }
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the close button and the background, so those clicks only close the menu.
        Runnable action = null;
        int id = v.getId();
        if (id == R.id.add_menu_alarm) {
            // addMenu is read when the Runnable runs, after the fade, not when the item is
            // clicked.
            action = new Runnable() {
                @Override
                public void run() {
                    if (addMenu != null) {
                        addMenu.onAddClicked();
                    }
                }
            };
        } else if (id == R.id.add_menu_clean) {
            action = new Runnable() {
                @Override
                public void run() {
                    if (addMenu != null) {
                        addMenu.onCleanClicked();
                    }
                }
            };
        } else if (id == R.id.add_menu_timer) {
            action = new Runnable() {
                @Override
                public void run() {
                    if (addMenu != null) {
                        addMenu.onTimerClicked();
                    }
                }
            };
        } else if (id == R.id.add_menu_stopwatch) {
            action = new Runnable() {
                @Override
                public void run() {
                    if (addMenu != null) {
                        addMenu.onStopwatchClicked();
                    }
                }
            };
        }
        // If a fade-out is already running, hide returns and the action of this click is dropped.
        hide(action);
    }
}
