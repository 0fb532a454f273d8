/*
 * Draws an overlay that dims the screen around an optional background drawable and holds edit,
 * delete and enable buttons for one alarm group. Clicks pass ClickGuard and then either change the
 * local enabled flag, open a confirmation dialog, or hide the overlay. Hiding runs a 300 ms
 * animation; when it ends, the overlay becomes GONE, a toggled enabled state is written through
 * AlarmCache, and the completion action is posted. Edit and delete work only after the hide: edit
 * goes to the AdapterCallback listener, and a confirmed delete removes the group from AlarmCache.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.animation.InterpolatorFactory;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.adapter.AlarmRecyclerViewAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

public class AlarmDetailLayout extends FrameLayout implements View.OnClickListener {

    private ViewGroup buttonLayout;

    private ImageView editButton;
    private ImageView deleteButton;
    private ImageView enableButton;

    /**
     * Half-transparent black, combined with SRC_OUT in dispatchDraw to dim everything outside the
     * background.
     */
    private Paint paint;

    /**
     * Translation applied to the background drawable only; the dimming rectangle itself is never
     * shifted.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private Drawable background;

    private AlarmGroupBean alarmItem;
    private AlarmRecyclerViewAdapter.AdapterCallback listener;
    private PorterDuffXfermode clearMode;
    /**
     * The switch state as the user has toggled it. It is saved only when the hide animation ends,
     * and only if it differs from the next alarm's stored state.
     */
    private boolean enabled;
    /**
     * When set, it must be a ViewGroup with at least two children, because the animation code uses
     * child index 1.
     */
    private View contentView;
    private View shadowView;
    /**
     * Passed as a statistics parameter with every event this view reports; setEntrance replaces
     * the default.
     */
    private String entrance = "5";

    public AlarmDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x80000000);
        if (clearMode == null) {
            // Created once and kept for the life of the view; dispatchDraw switches it onto the
            // paint only while drawing the dim rectangle.
            clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonLayout = (ViewGroup) findViewById(R.id.alarm_btn_layout);
        editButton = (ImageView) findViewById(R.id.alarm_edit_btn);
        deleteButton = (ImageView) findViewById(R.id.alarm_del_btn);
        enableButton = (ImageView) findViewById(R.id.alarm_enable_btn);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        this.setOnClickListener(this);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    private void animateOut(final Runnable completeAction) {
        // Two pairs run together: this view and buttonLayout fade and shrink to 0.8, while child 1
        // of contentView and shadowView fade in and grow back to full size.
        AlphaAnimation alphaFadeIn = new AlphaAnimation(0, 1);
        alphaFadeIn.setDuration(300);
        alphaFadeIn.setInterpolator(InterpolatorFactory.getInterpolator(7, 1));
        ScaleAnimation scaleFadeIn = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleFadeIn.setDuration(300);
        scaleFadeIn.setInterpolator(InterpolatorFactory.getInterpolator(7, 1));
        AlphaAnimation alphaFadeOut = new AlphaAnimation(1, 0);
        alphaFadeOut.setDuration(300);
        alphaFadeOut.setInterpolator(InterpolatorFactory.getInterpolator(7, 0));
        ScaleAnimation scaleFadeOut = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleFadeOut.setDuration(300);
        scaleFadeOut.setInterpolator(InterpolatorFactory.getInterpolator(7, 0));
        this.startAnimation(alphaFadeOut);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(alphaFadeIn);
        animation.addAnimation(scaleFadeIn);
        animation.setDuration(300);
        animation.setInterpolator(InterpolatorFactory.getInterpolator(7, 1));

        if(contentView != null) {
            ((ViewGroup) contentView).getChildAt(1).startAnimation(animation);
        }
        if(shadowView != null) {
            shadowView.startAnimation(alphaFadeIn);
        }

        // The end listener sits on alphaFadeOut, the animation already running on this view.
        // Without buttonLayout nothing is attached, so the overlay stays visible and
        // completeAction never runs.
        if (buttonLayout != null) {
            alphaFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(contentView != null) {
                        ((ViewGroup) contentView).getChildAt(1).setVisibility(View.VISIBLE);
                    }
                    if(shadowView != null) {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                    // The revealed views are made visible before the overlay goes GONE, so they
                    // stay on screen once their animations end.
                    AlarmDetailLayout.this.setVisibility(GONE);


                    ClickGuard.getInstance().reset();
                    // Posted instead of run at once, so the action executes after this animation
                    // callback has returned.
                    if (completeAction != null)
                        AlarmDetailLayout.this.post(completeAction);
                    if (alarmItem == null) return;
                    // Persist the switch state only if it was toggled while shown
                    Alarm alarm = alarmItem.getNextAlarm();
                    if (alarm != null && enabled != alarm.alarmBean.isEnable()) {
                        alarmItem.setAlarmsEnabled(AlarmDetailLayout.this.getContext(), enabled);
                        AlarmCache.getInstance().updateGroup(alarmItem, AlarmDetailLayout.this.getContext(), true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            buttonLayout.startAnimation(scaleFadeOut);
        }

    }

    public void setAlarmListener(AlarmRecyclerViewAdapter.AdapterCallback listener) {
        this.listener = listener;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    @Override
    public void onClick(View v) {
        // Further clicks are ignored while ClickGuard refuses; animateOut resets it only once the
        // hide animation ends.
        if(!ClickGuard.getInstance().canClick()){
            return;
        }
        if (alarmItem == null) {
            hide(null);
            return;
        }
        Alarm alarm = alarmItem.getNextAlarm();
        CalendarAlarm calendarAlarm = alarmItem.getBaseCalendarBean();
        // An item with neither a next alarm nor a calendar bean has nothing to act on, so any
        // click just hides the overlay.
        if(alarm == null && calendarAlarm == null) {
            hide(null);
            return;
        }
        switch (v.getId()) {
            case R.id.alarm_enable_btn:
                // Only the local flag and the button icon change here; the value is saved when the
                // overlay hides.
                enabled = !enabled;
                // The tip shows on the first switch-off only; the setting is cleared right after.
                if (!enabled && AppSettings.getInstance(getContext()).isFirstCloseAlarm()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.first_close_alarm_tip),
                            Toast.LENGTH_LONG).show();
                    AppSettings.getInstance(getContext()).setFirstCloseAlarm(false);
                }
                StatisticsReporter.getInstance(getContext()).uploadEvent("main_click_switch", enabled ? "on" : "off", entrance);
                ((ImageView)v).setImageResource(enabled ? R.drawable.ic_alarm_btn_on : R.drawable.ic_alarm_btn_off);
                break;
            case R.id.alarm_edit_btn:
                // Copied into final locals so the anonymous Runnable can capture them.
                final Alarm editAlarm = alarm;
                final CalendarAlarm editCalendarAlarm = calendarAlarm;
                // The report and the listener call wait until the overlay has finished hiding;
                // listener gets action 2 with the same alarmItem.
                hide(new Runnable() {
                    @Override
                    public void run() {
                        if(editAlarm != null) {
                            StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("main_click_edit",
                                    editAlarm.getLabel(getContext()), entrance, String.valueOf(editAlarm.alarmBean.getId()), String.valueOf(editAlarm.alarmBean.getAlarmType().getTypeValue()));
                        } else {
                            StatisticsReporter.getInstance(getContext()).uploadEvent("main_click_edit", editCalendarAlarm.getLabel(), entrance);
                        }
                        if (listener != null) {
                            listener.onAlarmAction(2, alarmItem, null, null);
                        }
                    }
                });
                break;
            case R.id.alarm_del_btn:
                if(alarm != null) {
                    StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("main_click_delete",
                            alarm.getLabel(getContext()), entrance,String.valueOf(alarm.alarmBean.getId()), String.valueOf(alarm.alarmBean.getAlarmType().getTypeValue()));
                } else {
                    StatisticsReporter.getInstance(getContext()).uploadEvent("main_click_delete", calendarAlarm.getLabel(), entrance);
                }
                // The overlay stays up while the dialog is open; it hides only if deletion is
                // confirmed.
                showDeleteDialog(getContext());
                break;
            // Covers clicks on the overlay itself, which registers itself as a click listener in
            // onFinishInflate.
            default:
                hide(null);
                break;
        }

    }

    /**
     * Reads alarmItem without a null check; onClick calls it only after checking that alarmItem
     * and one of its alarms exist.
     */
    public void showDeleteDialog(final Context context) {

        WarningDialog.Builder builder = new WarningDialog.Builder(context);

        Alarm alarm = alarmItem.getNextAlarm();
        // Stays empty when the group has no next alarm, so the dialog events then report an empty
        // id.
        String id = "";
        if(alarm != null) {
            id = String.valueOf(alarm.alarmBean.getId());
        }
        CalendarAlarm calendarAlarm = alarmItem.getBaseCalendarBean();
        String content;
        if(calendarAlarm != null) {

            // Calendar beans get one of two messages, chosen by recurrenceModel.reserved being 1;
            // all other groups get the plain message.
            content = calendarAlarm.recurrenceModel.reserved == 1 ?
                    context.getResources().getString(R.string.dialog_delete_message_for_calendar):
                    context.getResources().getString(R.string.dialog_delete_message_for_simple_calendar);
        } else {
            content = context.getResources().getString(R.string.dialog_delete_message);
        }
        builder.setContent(content);
        builder.setTitle(context.getString(R.string.dialog_delete_title));
        final String uploadId = id;
        builder.setOkButton(context.getString(R.string.dialog_delete_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_SURE", "", entrance,
                        uploadId, "");

                // The group is removed from AlarmCache only after the hide animation finishes.
                hide(new Runnable() {
                    @Override
                    public void run() {
                        if(alarmItem != null) {
                            AlarmCache.getInstance().removeGroup(alarmItem, getContext());
                        }
                    }
                });
                dialog.dismiss();
            }
        });

        builder.setCancelButton(context.getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_CANCEL", "", entrance,
                        uploadId, "");
                dialog.dismiss();
            }
        });

        builder.create().show();

        // Reported right after the dialog is shown, before the user chooses.
        StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_CONFIRM", "", entrance,
                id, "");
    }

    public void hide(Runnable action) {
        animateOut(action);
    }

    protected void dispatchDraw(Canvas canvas) {


        // An offscreen layer is needed so SRC_OUT combines only with the background drawn here,
        // not with what lies behind the view. Without a background the whole view is dimmed.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        // Only the background drawable is drawn at the offset; translating back lets the dim
        // rectangle cover the whole view.
        canvas.translate(offsetX, offsetY);
        if (background != null) {
            background.draw(canvas);
        }

        canvas.translate(-offsetX, -offsetY);
        // SRC_OUT dims only the area not covered by the background drawable
        paint.setXfermode(clearMode);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // Children are drawn after the layer is restored, so the buttons sit above the dimming and
        // are not darkened.
        super.dispatchDraw(canvas);
    }

}
