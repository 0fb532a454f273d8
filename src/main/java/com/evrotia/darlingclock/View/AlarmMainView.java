/*
 * Main alarm screen that ties together an analog clock, a collapsing app bar, the alarm
 * RecyclerView and a bottom tip showing time until the next alarm. Alarm data comes in through
 * setAlarms, which loads the whole list, and onDataChanged, which patches alarmList in place with
 * fine-grained adapter notifications or falls back to replaceAlarms. Both paths pick nextAlarm,
 * and each clock tick turns it into a countdown through updateClock and refreshNextAlarmText. App
 * bar offsets drive the clock roll and the tip alpha, and pager callbacks drive the clock pitch.
 * Several paths dereference fragment, so setFragment is expected before user interaction or data
 * callbacks.
 */
package com.evrotia.darlingclock.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.animation.AlarmItemAnimator;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.FullscreenClockActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmListFragment;
import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.adapter.AlarmRecyclerViewAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmFilter;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.listener.ClockListener;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟主界面，显示闹钟列表、钟面、下个闹钟时间信息等
 */
public class AlarmMainView extends CoordinatorLayout implements DataListener<AlarmGroupBean>, ExpandedViewPagerLayout.PageListener, AlarmPageCallback, AlarmRecyclerViewAdapter.AdapterCallback {

    /**
     * Null until onFinishInflate runs, which is why the public clock and pager methods guard it.
     */
    private CustomClockView clockView = null;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    /**
     * Indices in this list are used directly as adapter positions in the notify calls below, so
     * every in-place edit must be matched by the corresponding notification.
     */
    private List<AlarmGroupBean> alarmList;
    private TextView nextAlarmTimeText;
    private TextView nextAlarmTipText;
    private ImageView bottomBellIcon;

    /**
     * First eligible enabled group, chosen by setData or selectNextAlarm; null makes the tip show
     * the no-alarm string.
     */
    private AlarmGroupBean nextAlarm = null;
    private AlarmTimeLayout bedsideTimeLayout;
    /**
     * Starts at -1, outside the 0..1 ratio range, so the first offset callback always passes the
     * change check in updateScrollState.
     */
    private float scrollOffset = -1;
    private ViewGroup bottomTipLayout;
    /**
     * Set when the app bar reaches ratio 0 (fully collapsed); reaching ratio 1 (fully expanded)
     * afterwards calls onAlarmNoticeEmpty and clears the flag.
     */
    private boolean wasAtTop = false;
    private AlarmRecyclerViewAdapter adapter;
    /**
     * Non-null only while the help dialog is up, because its dismiss listener resets it;
     * showHelpDialog checks it to avoid stacking a second dialog.
     */
    private Dialog helpDialog;
    private AlarmMainFragment fragment;

    public AlarmMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GestureDetectorCompat gestureDetector;
    /**
     * Starts true; onPageScrolled reads it to decide how a zero offset is passed to the tip bar.
     */
    private boolean pageSelected = true;

    /**
     * Binds child views, wires the scroll, tick and gesture listeners, then applies the current
     * theme; fields such as clockView stay null until this has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clockView = (CustomClockView) findViewById(R.id.main_analog_clock);
        appBarLayout = (AppBarLayout) findViewById(R.id.title_layout);
        recyclerView = (RecyclerView) findViewById(R.id.alarm_main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        AlarmItemAnimator itemAnimator = new AlarmItemAnimator();
        // 500 ms add animations are what the single-item inserts in onDataChanged display.
        itemAnimator.setAddDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
        bottomTipLayout = (ViewGroup) findViewById(R.id.bottom_alarm_tip_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int i) {
                // Offset i runs from 0 (expanded) to minus the scroll range (collapsed), so with a
                // range of 400 and i of -100 the ratio is 300 / 400 = 0.75; i = 0 gives 1 and i =
                // -400 gives 0.
                float expandedRatio = Math.abs(AlarmMainView.this.appBarLayout.getTotalScrollRange() + i) / (float) AlarmMainView.this.appBarLayout.getTotalScrollRange();
                updateScrollState(expandedRatio, i);
            }
        });
        nextAlarmTimeText = (TextView) findViewById(R.id.nextAlarm_time);
        nextAlarmTipText = (TextView) findViewById(R.id.nextAlarm_tip);
        bottomBellIcon = (ImageView) findViewById(R.id.bottom_bell_icon);
        bedsideTimeLayout = (AlarmTimeLayout) findViewById(R.id.bedside_time);
        bedsideTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FullscreenClockActivity.start(DarlingAlarmApp.getInstance().getApplicationContext(), "5");
            }
        });
        // On each tick the countdown text and the bedside time are recomputed; the hundredths
        // callback does nothing.
        clockView.addTickListener(0L, new ClockListener() {
            @Override
            public void setTime(String time) {
                updateClock();
            }

            @Override
            public void setHundredths(String s) {

            }
        });
        // Every callback returns false and does no work; the detector exists only so its
        // double-tap listener can react.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Posting with zero delay runs the theme check after the current touch event has
                // finished dispatching, not inside it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkThemeRecommend();
                    }
                },0);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Being clickable makes the clock's own touch handling accept the down event, so it keeps
        // receiving the rest of the gesture that the detector needs in order to recognise a double
        // tap.
        clockView.setClickable(true);
        clockView.setEffectEnabled(false);
        clockView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Delay 0 still posts the work, so theming runs after inflation has returned.
        applyTheme(ThemeManager.getInstance().getResourceBundle(),0);
    }

    /**
     * Each double tap is reported, then either cycles to the next theme or shows the
     * recommendation dialog. The dialog needs counter 9 above max(min(theme count, 5), 3): with 2
     * themes the threshold is 3, so the count must reach 4; with 8 themes it is 5. A dialog shown
     * today suppresses it again.
     */
    private void checkThemeRecommend(){
        StatisticsReporter.getInstance(getContext()).uploadEvent("c000_change_theme","1","");
        BehaviorManager.getInstance().markShown(8);
        BehaviorManager.getInstance().clearFlag(9);
        boolean showed = false;
        int doubelClickTimes = BehaviorManager.getInstance().getCount(9);
        final int unlockTimes = Math.min(ThemeManager.getInstance().scanThemes(getContext()).size(),5);
        long lastShowTime = BehaviorManager.getInstance().getTime(9);
        long current = System.currentTimeMillis();
        // A stored time of 0 counts as "never recorded", so only a real timestamp from the same
        // day blocks the dialog.
        if(lastShowTime!=0&& AlarmUtils.isSameDay(lastShowTime,current)){
            showed = true;
        }
        if(doubelClickTimes>Math.max(unlockTimes, 3)&&!showed){
            // Showing the dialog resets the counter and skips the theme switch for this tap.
            BehaviorManager.getInstance().setCount(9,0);
            showThemeDialog(current);
        }else{
            ThemeManager.getInstance().switchToNextTheme();
        }
    }

    /**
     * Uses fragment.getActivity() as the dialog context, so setFragment must have been called
     * first. Either button stores the tap time under key 9 only when the checkbox is ticked, which
     * makes checkThemeRecommend skip the dialog for the rest of that day.
     */
    private void showThemeDialog(final long current){
        StatisticsReporter.getInstance(getContext()).uploadEvent("f000_theme_window","","");
        Dialog dialog = new WarningDialog.Builder(fragment.getActivity())
                .setBannerRes(R.drawable.banner_more_theme)
                .setContentRes(R.string.theme_recomm_message)
                .setTitleRes(R.string.theme_recomm_title)
                .setCancelButton(R.string.bedside_notification_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog instanceof WarningDialog&&((WarningDialog)dialog).isCheckboxChecked()) {
                            BehaviorManager.getInstance().setTime(9,current);
                        }
                        dialog.dismiss();
                    }
                })
                .setOkButton(R.string.dialog_delete_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance(getContext()).uploadEvent("c000_theme_window_con","","");
                        if(null != fragment && null != fragment.getActivity()){
                            AlarmShopManagerActivity.launch(fragment.getActivity(),"39");
                        }
                        if(dialog instanceof WarningDialog&&((WarningDialog)dialog).isCheckboxChecked()) {
                            BehaviorManager.getInstance().setTime(9,current);
                        }
                        dialog.dismiss();
                    }
                })
                .setCheckBoxTextRes(R.string.switch_theme_tip)
                .create();
        dialog.show();
    }

    /**
     * 切换到下一主题(或初始化主题)
     */
    public void applyTheme(final ThemeStyle2 style, long delay) {
        if(style == null){
            return;
        }
        // Posted so views are updated on the UI thread after the delay. The adapter is re-themed
        // and fully rebound only if setAlarms has already created it; otherwise only this layout's
        // views change.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ThemeStyle themeStyle = style.getStyle();
                String iconPath = style.getPackageName();
                bottomBellIcon.setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(iconPath,themeStyle.picBell));
                nextAlarmTipText.setTextColor(themeStyle.colorAlarmTipText);
                nextAlarmTimeText.setTextColor(themeStyle.colorAlarmTipText);
                bedsideTimeLayout.setColorFilter(themeStyle.colorAlarmTipText);
                if(adapter!=null){
                    adapter.applyTheme(style);
                    adapter.notifyDataSetChanged();
                }
            }
        },delay);
    }

    /**
     * v is the expanded ratio (1 expanded, 0 collapsed) and i the raw offset; nothing happens
     * unless the ratio changed.
     */
    private void updateScrollState(float v, int i) {
        if(scrollOffset!=v){
            scrollOffset = v;
            if(fragment!=null){
                fragment.tipBar.setOffestY(scrollOffset);
            }
            // op is the collapsed fraction. With min 0 and max 1, clamp just bounds op, so
            // progress equals v bounded to 0..1; for v = 0.75, op = 0.25 and the tip alpha becomes
            // 0.75.
            float op = 1-v;
            float progress = -1*clamp(op,0,1)+1;
            clockView.setRoll(op,-i);
            bottomTipLayout.setAlpha(progress);
            if(scrollOffset==0){
                wasAtTop = true;
            }else if(scrollOffset == 1) {
                if (wasAtTop) {
                    if (fragment != null) {
                        // The cast assumes the hosting activity is an AlarmMainActivity.
                        AlarmMainActivity alarmMainActivity = (AlarmMainActivity) fragment.getActivity();
                        alarmMainActivity.onAlarmNoticeEmpty();
                    }
                }
                wasAtTop = false;
            }
        }
    }

    /**
     * Returns immediately once flag 4 is marked, which only the OK button sets, so "OK" stops the
     * dialog for good while "cancel" lets it appear on a later call. It also needs flag 7 marked
     * and no dialog already open. The text is the title followed by six numbered help lines.
     */
    private void showHelpDialog(){

        if(BehaviorManager.getInstance().isShown(4)){
            return;
        }
        if(BehaviorManager.getInstance().isShown(7)&&helpDialog==null){
            StatisticsReporter.getInstance(getContext()).uploadEvent("f000_at_show","","");
            StringBuilder stringBuilder = new StringBuilder();
            Resources resources = getContext().getResources();
            stringBuilder.append(resources.getString(R.string.help_warm_title)).append("\n\n");
            stringBuilder.append("1.").append(resources.getString(R.string.about_help_two)).append("\n");
            stringBuilder.append("2.").append(resources.getString(R.string.about_help_three)).append("\n");
            stringBuilder.append("3.").append(resources.getString(R.string.about_help_four)).append("\n");
            stringBuilder.append("4.").append(resources.getString(R.string.about_help_five)).append("\n");
            stringBuilder.append("5.").append(resources.getString(R.string.about_help_six)).append("\n");
            stringBuilder.append("6.").append(resources.getString(R.string.about_help_seven)).append("\n");
            WarningDialog.Builder builder = new WarningDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.help_warm_dialog_title));
            builder.setContent(stringBuilder.toString());
            builder.setOkButton(getResources().getString(R.string.help_warm_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    StatisticsReporter.getInstance(getContext()).uploadEvent("c000_at_no_show", "", "");
                    BehaviorManager.getInstance().markShown(4);
                }
            });
            builder.setCancelButton(R.string.help_warm_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    StatisticsReporter.getInstance(getContext()).uploadEvent("c000_at_latter_show", "", "");
                }
            });
            helpDialog = builder.create();
            helpDialog.setCanceledOnTouchOutside(false);
            helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    helpDialog = null;
                }
            });
            helpDialog.show();
        }
    }

    @Override
    public void setFragment(AlarmMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Refreshes the countdown first, then the bedside clock, on every tick.
     */
    private void updateClock() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        refreshNextAlarmText();


        if (null != bedsideTimeLayout)
            bedsideTimeLayout.setTime(now);

    }


    /**
     * Trigger time is handled as a span in milliseconds. At or above two days it shows whole days,
     * so 200,000,000 ms gives "2" with unit_day. From one to two days the count is always 1 with
     * unit_day_by_one. Below one day it splits into h/m/s, so 3,725,000 ms gives 1 h, 2 min, 5 s.
     */
    private void refreshNextAlarmText() {
        String nextAlarmTime = getResources().getString(R.string.no_alarm);
        if (null != nextAlarm) {
            Alarm alarm = nextAlarm.getNextAlarm();
            // Returning here leaves whatever text was shown before on screen.
            if (alarm == null) return;
            long time = alarm.alarmBean.getTriggerTime();
            if (time >= 2 * 24 * 60 * 60 * 1000) {
                nextAlarmTime = String.format(Locale.getDefault(), "%d", time / (24 * 60 * 60 * 1000));
                nextAlarmTime += getResources().getString(R.string.unit_day);
            } else if (time >= 24 * 60 * 60 * 1000) {
                nextAlarmTime = String.format(Locale.getDefault(), "%d", time / (24 * 60 * 60 * 1000));
                nextAlarmTime += getResources().getString(R.string.unit_day_by_one);
            } else {
                int hours = (int) (time / (60 * 60 * 1000));
                int minutes = (int) ((time % (60 * 60 * 1000)) / (60 * 1000));
                int seconds = (int) (((time % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
                nextAlarmTime = AlarmUtils.formatDuration(hours, minutes, seconds);
            }

        }
        // The same string goes to this view's tip and to the fragment's own next-alarm view when
        // present.
        if (null != nextAlarmTimeText)
            nextAlarmTimeText.setText(nextAlarmTime);
        if (fragment != null && fragment.nextAlarmTimeView!=null) {
            fragment.nextAlarmTimeView.setText(nextAlarmTime);
        }
    }

    @Override
    public void animateEntrance(){
        // One fade instance, 500 ms after a 200 ms offset, is shared by the tip bar, bottom tip
        // and app bar so they fade in together; the clock runs its own scale animation.
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(500);
        animation.setStartOffset(200);
        if(fragment!=null&&fragment.tipBar!=null){
            fragment.tipBar.startAnimation(animation);
        }
        if(bottomTipLayout!=null){
            bottomTipLayout.startAnimation(animation);
        }
        if(clockView!=null) {
            clockView.startScaleAnimation();
        }
        if(appBarLayout!=null) {
            appBarLayout.startAnimation(animation);
        }
    }

    /**
     * Normalises v into 0..1 relative to min..max, so clamp(5, 0, 10) gives 0.5; with min 0 and
     * max 1 it reduces to bounding v.
     */
    private float clamp(float v,float min,float max){
        float progress = (v - min) / (max - min);
        if(progress<0){
            progress = 0;
        }
        if(progress>1){
            progress = 1;
        }
        return progress;
    }

    /**
     * Creates the adapter on the first call. If it already held items, the old count is removed
     * and the new list inserted so the item animator plays; a first fill uses a plain full
     * refresh. oldCount must be read before adapter.setAlarms replaces the data.
     */
    @Override
    public void setAlarms(List<AlarmGroupBean> list) {
        if(adapter==null){
            adapter = new AlarmRecyclerViewAdapter(getContext());
            recyclerView.setAdapter(adapter);
            adapter.setAdapterCallback(this);
            recyclerView.setVerticalScrollBarEnabled(true);
        }
        boolean update = adapter.hasItems();
        int oldCount = adapter.getItemCount();
        adapter.setAlarms(list);
        // setData picks nextAlarm but does not update text, hence the explicit refresh after it.
        setData(list);
        refreshNextAlarmText();
        if(update){
            adapter.notifyItemRangeRemoved(0,oldCount);
            adapter.notifyItemRangeInserted(0,adapter.getItemCount());
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlarmClick(AlarmGroupBean alarmType) {
        AlarmMainActivity alarmMainActivity = (AlarmMainActivity) fragment.getActivity();
        alarmMainActivity.showEditPage(true, alarmType, 13, AlarmListFragment.MODE_TAG_SECOND);
    }

    /**
     * Action 1 removes a type-three group locally and shows the delete dialog, or, for other
     * groups still in the list, reports the click and opens the editor. Action 2 opens the editor
     * without reporting. Action 4 recomputes the next alarm. Other codes do nothing.
     */
    @Override
    public void onAlarmAction(int action, AlarmGroupBean alarmType, Object next, Object path) {
        switch (action){
            case 1:
                if(alarmType!=null) {
                    if (alarmType.isTypeThree()) {
                        int index = AlarmCache.indexOfGroup(alarmType, alarmList);
                        if (index != -1) {
                            alarmList.remove(index);
                            adapter.notifyItemRemoved(index);
                            fragment.showDeleteDialog();
                        }
                    } else if (alarmList != null && alarmList.indexOf(alarmType) != -1) {
                        try {
                            Alarm alarm = alarmType.getNextAlarm();
                            CalendarAlarm calendarAlarm = alarmType.getBaseCalendarBean();
                            if (null != alarm) {
                                StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("main_click_edit", alarm.getLabel(getContext()), "5", String.valueOf(alarm.alarmBean.getId()), String.valueOf(alarm.alarmBean.getAlarmType().getTypeValue()));
                            } else {
                                // Groups with no next Alarm are labelled from their base calendar
                                // bean instead.
                                StatisticsReporter.getInstance(getContext()).uploadEvent("main_click_edit", calendarAlarm.getLabel(), "5");
                            }
                            // The editor receives a copy, so the instance in alarmList is not the
                            // one passed on; a CloneNotSupportedException is printed and no editor
                            // opens.
                            AlarmGroupBean copy = alarmType.copy();
                            AlarmMainActivity alarmMainActivity = (AlarmMainActivity) fragment.getActivity();
                            alarmMainActivity.showEditPage(true, copy, 13, AlarmListFragment.MODE_TAG_SECOND);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2:
                if (alarmType != null && alarmList != null && alarmList.indexOf(alarmType) != -1) {
                    try {
                        AlarmGroupBean copy = alarmType.copy();
                        if(fragment.getActivity()!=null) {
                            ((AlarmMainActivity) fragment.getActivity()).showEditPage(true, copy, 13, AlarmListFragment.MODE_TAG_SECOND);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                this.selectNextAlarm();
                break;
        }
    }

    /**
     * Picks the first group in list order that has an enabled next alarm and is not type five or
     * three, then redraws the countdown text.
     */
    private void selectNextAlarm(){
        nextAlarm = null;
        if(alarmList!=null&&!alarmList.isEmpty()){
            for(AlarmGroupBean type:alarmList){
                if(type.getNextAlarm()!=null&&!type.isTypeFiveOrThree()&&type.getNextAlarm().alarmBean.isEnable()){
                    nextAlarm = type;
                    break;
                }
            }
        }
        refreshNextAlarmText();
    }

    /**
     * Returns the index of the last group with bean type 5, because the loop never breaks, or -1
     * for a null, empty or type-5-free list.
     */
    private int findNextAlarmIndex(List<AlarmGroupBean> groups){
        int index = -1;
        if(groups==null||groups.isEmpty()){
            return index;
        }
        if(groups==null){
            return index;
        }
        for(int i = 0;i<groups.size();i++){
            AlarmGroupBean type = groups.get(i);
            if(type!=null&&type.getBeanType()==5){
                index = i;
            }
        }
        return index;
    }

    /**
     * Only stores the list and chooses nextAlarm; callers must refresh the text themselves.
     */
    private void setData(List<AlarmGroupBean> data){
        this.alarmList = data;
        nextAlarm = null;
        if(this.alarmList!=null&&!this.alarmList.isEmpty()){
            for(AlarmGroupBean type:alarmList){
                // Unlike selectNextAlarm, this loop also skips type six groups.
                if(type.getNextAlarm()!=null&&!type.isTypeFiveOrThree()&&!type.isTypeSix()&&type.getNextAlarm().alarmBean.isEnable()) {
                    nextAlarm = type;
                    break;
                }
            }
        }
    }

    /**
     * p[0] is the affected group and data the unfiltered set, which is filtered before comparison.
     * Code 1 inserts, 2 removes and 3 updates, each trying an animated in-place change first and
     * falling back to replaceAlarms when the lists cannot be matched.
     */
    @Override
    public void onDataChanged(List<AlarmGroupBean> data, int methodType, Object... p) {
        switch (methodType){
            case 1:
                AlarmGroupBean next = (AlarmGroupBean) p[0];
                if(adapter!=null){
                    List<AlarmGroupBean> groups = AlarmFilter.filterAlarms(data,getContext());
                    int additional = 0;
                    int oldIndex = -1;
                    if(alarmList !=null){
                        for(int i=0;i<alarmList.size();i++){
                            AlarmGroupBean type = alarmList.get(i);
                            // additional counts type-five or type-three groups, and oldIndex
                            // tracks the last type-5 position in the current list.
                            if(type!=null&&type.isTypeFiveOrThree()){
                                additional++;
                            }
                            if(type!=null&&type.getBeanType()==5){
                                oldIndex = i;
                            }
                        }
                    }
                    // Incremental insert needs the filtered size to equal the current size plus
                    // additional; e.g. four listed groups with one type-five/three require five
                    // filtered groups.
                    if((alarmList !=null||groups.size()==1)&&(alarmList.size()+additional )==groups.size()){
                        int index = AlarmCache.indexOfGroup(next,groups);
                        int oindex = AlarmCache.indexOfGroup(next,alarmList);
                        int newIndex = findNextAlarmIndex(groups);
                        // When the group is already listed, nothing in the list changes on this
                        // path.
                        if(oindex==-1){
                            // Insertion requires a valid target position and that a type-5 entry
                            // exists either in both lists or in neither.
                            if(index!=-1&&index<=alarmList.size()&&(newIndex!=-1||oldIndex==-1)&&(newIndex==-1||oldIndex!=-1)){
                                alarmList.add(index,next);
                                recyclerView.smoothScrollToPosition(index);
                                int sIndex = findNextAlarmIndex(alarmList);
                                adapter.notifyItemInserted(index);
                                // Inserting at 0 rebinds the previous first item, now at position
                                // 1.
                                if(index==0){
                                    adapter.notifyItemChanged(1);
                                }
                                // If the type-5 entry landed elsewhere than in the filtered list,
                                // it is moved back. Moving from 3 to 1 rebinds 4, and moving from
                                // 1 to 3 also rebinds 4.
                                if(newIndex!=sIndex){
                                    AlarmGroupBean nextItems = alarmList.remove(sIndex);
                                    alarmList.add(newIndex,nextItems);
                                    adapter.notifyItemMoved(sIndex,newIndex);
                                    int updateIndex = sIndex > newIndex ? sIndex + 1 :newIndex+1;
                                    adapter.notifyItemChanged(updateIndex);
                                }
                                selectNextAlarm();

                            }else{
                                replaceAlarms(groups);
                            }
                        }
                    }else{
                        replaceAlarms(groups);
                    }

                }
                // Whatever happened above, after 500 ms the fragment returns to page 0, the help
                // dialog may appear, and layout is requested again.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(fragment!=null){
                            fragment.setCurrentPage(0);
                            showHelpDialog();
                        }
                        requestLayout();
                    }
                },500);
                break;
            case 2:
                AlarmGroupBean nexts = (AlarmGroupBean) p[0];
                if(adapter!=null){
                    int deleteIndex = AlarmCache.indexOfGroup(nexts,alarmList);
                    if(deleteIndex!=-1){
                        alarmList.remove(deleteIndex);
                        adapter.notifyItemRemoved(deleteIndex);
                        // Removing position 0 rebinds the new first item.
                        if(deleteIndex==0){
                            adapter.notifyItemChanged(0);
                        }
                        selectNextAlarm();
                    }else{
                        List<AlarmGroupBean> updateData = AlarmFilter.filterAlarms(data,getContext());
                        replaceAlarms(updateData);
                    }

                }
                break;
            case 3:
                AlarmGroupBean newest = (AlarmGroupBean) p[0];
                if(adapter!=null){
                    List<AlarmGroupBean> groups = AlarmFilter.filterAlarms(data,getContext());
                    int index = AlarmCache.indexOfGroup(newest,alarmList);
                    int newIndex = AlarmCache.indexOfGroup(newest,groups);
                    int nIndex = findNextAlarmIndex(groups);
                    int oIndex = findNextAlarmIndex(alarmList);
                    // In-place update only when the group is found in both lists and the type-5
                    // position is unchanged.
                    if(index!=-1&&newIndex!=-1&& nIndex == oIndex){
                        // The removed instance receives copyFrom(newest), but the incoming newest
                        // object is what goes back into the list.
                        AlarmGroupBean remove = alarmList.remove(index);
                        remove.copyFrom(newest);
                        alarmList.add(newIndex,newest);
                        if(index!=newIndex){
                            adapter.notifyItemMoved(index,newIndex);
                        }
                        // Both the old and new positions and the rows after them are rebound,
                        // since neighbouring rows may depend on their predecessors.
                        adapter.notifyItemChanged(newIndex);
                        adapter.notifyItemChanged(newIndex+1);
                        adapter.notifyItemChanged(index);
                        adapter.notifyItemChanged(index+1);
                        recyclerView.scrollToPosition(newIndex);
                        int nextIndex = findNextAlarmIndex(alarmList);
                        // Moving the updated row can shift the type-5 entry. E.g. [A, B, T5, C]
                        // with C moved to 0 becomes [C, A, B, T5]; with nIndex 2, T5 is moved from
                        // 3 back to 2, giving [C, A, T5, B].
                        if(nIndex!=nextIndex&&nIndex!=-1&&nextIndex!=-1){
                            AlarmGroupBean nextItems = alarmList.remove(nextIndex);
                            alarmList.add(nIndex,nextItems);
                            adapter.notifyItemMoved(nextIndex,nIndex);
                            adapter.notifyItemChanged(nIndex+1);
                            adapter.notifyItemChanged(nextIndex+1);
                        }
                        selectNextAlarm();
                    }else{
                        replaceAlarms(groups);
                    }
                }
                break;
        }

    }

    /**
     * Replaces the whole list, rebinds every row and recomputes the next alarm.
     */
    private void replaceAlarms(List<AlarmGroupBean> data){
        alarmList = data;
        adapter.setAlarms(alarmList);
        adapter.notifyDataSetChanged();
        selectNextAlarm();
    }

    @Override
    public void startClock() {
        if(clockView!=null) {
            clockView.start();
        }
    }

    @Override
    public void stopClock() {
        if(clockView!=null){
            clockView.stop();
        }
    }

    /**
     * The clock gets the raw offset. While this page is not selected, a zero offset is passed to
     * the tip bar as 1.
     */
    @Override
    public void onPageScrolled(float slop, int pixelOffern) {
        if(clockView!=null){
            clockView.setPitch(slop,pixelOffern);
        }
        if(slop==0&&!pageSelected){
            slop = 1;
        }
        if(fragment!=null){
            fragment.tipBar.setOffestX(slop);
        }
    }

    @Override
    public void setPageSelected(boolean selected) {
        this.pageSelected = selected;
        if(selected){
            // Layout is requested again 100 ms after the page becomes selected.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            },100);
        }
    }

    @Override
    public void onPageReleased() {
        if(clockView!=null){
            clockView.setPitch(0,0);
        }
    }

    /**
     * Vertical centre of the clock in this layout's coordinates, e.g. top 100 and bottom 500 give
     * 300; 0 before inflation.
     */
    public int getClockCenterY(){
        if(clockView== null){
            return 0;
        }
        return clockView.getTop()+(clockView.getBottom()-clockView.getTop())/2;
    }


}
