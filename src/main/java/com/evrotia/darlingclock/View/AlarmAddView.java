/*
 * Builds a grid of buttons, two per row, for creating a new alarm of each type in a fixed list,
 * and opens the edit page for the type tapped. refreshItems rebuilds the grid from scratch under a
 * lock shared by every instance. It hides types for which a non-repeating time alarm group already
 * exists, and it hides the calendar type while calendar sync is off. The AlarmCache listener
 * registered in onStart and removed in onStop reruns the rebuild on data change types 1 and 2.
 * onFinishInflate must find the container before any rebuild, and setFragment must supply a
 * fragment attached to AlarmMainActivity before taps can launch anything.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Manager.CurCalendarManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmSportsManagerActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.schedule.entry.ClockBase;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmAddView extends RelativeLayout implements DataListener {

    /**
     * Display order of the type buttons; types filtered out in refreshItems leave no hole, since
     * the grid counts only the buttons it actually adds.
     */
    private static AlarmType[] alarmTypes = new AlarmType[]{AlarmType.CUSTOM, AlarmType.WAKEUP,
        AlarmType.SLEEP, AlarmType.BIRTHDAY, AlarmType.DRINK, AlarmType.CALENDAR, AlarmType.RUN,
        AlarmType.MEDICIEN, AlarmType.EAT, AlarmType.GREETINGS, AlarmType.FUNC_SWITH,
        AlarmType.OPEN_APP,AlarmType.ANNIVERSARY,AlarmType.EYE,AlarmType.SEDENTARY,AlarmType.CREDITCARD};
    /**
     * Passed unchanged to showEditPage on every launch from this view.
     */
    public String sourceId = "2";
    /**
     * Static, so rebuilds from all instances of this view are serialized against each other, not
     * just within one view.
     */
    private static final Object LOCK = new Object();
    private ScrollView scrollView = null;
    private LinearLayout itemContainer = null;
    private AlarmMainFragment fragment;
    private int randomPosition = 0;
    private boolean enabled = true;
    private boolean pendingFlag = false;
    private LinkedHashMap<ClockBase, Boolean> pendingItems = new LinkedHashMap<>();

    public AlarmAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Caches the scroll view and the item container; refreshItems uses itemContainer without a
        // null check, so it must not run before inflation finishes.
        scrollView = (ScrollView) findViewById(R.id.edit_add_step_layout);
        scrollView.setClipChildren(true);
        scrollView.setClipToPadding(true);
        itemContainer = (LinearLayout) findViewById(R.id.edit_pre_first_content);
    }

    public void setFragment(AlarmMainFragment fragment) {
        this.fragment = fragment;
    }

    public void refreshItems() {
        synchronized (LOCK) {
            LogUtils2.log("AddView", "刷新View");
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            itemContainer.removeAllViews();
            // Non-repeating alarm groups, read only to decide which types to hide.
            List<AlarmGroupBean> alarmTimeBeanList = AlarmCache.getInstance().getNonRepeatAlarms(getContext(), false);

            int count = 0;
            LinearLayout linearLayout = null;
            randomPosition = getRandomPosition();
            AlarmType.CUSTOM.getBGMaskBytheme();
            ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
            // Ripple colour stays -1 when no theme bundle is loaded.
            int mEffectColor = -1;
            if (resourceBundle != null) {
                mEffectColor = resourceBundle.getStyle().colorRipple;
            }
            for (int i = 0; i < alarmTypes.length; i++) {
                boolean isHoliday = false;
                boolean isRowStart = false;
                // A type is hidden when any group's first bean is a TimeAlarm of that same type;
                // groups with null or empty bean lists are skipped, and the MEDICIEN type never
                // matches this test.
                for (AlarmGroupBean alarmGroupBean : alarmTimeBeanList) {
                    List<AlarmBean2> list = alarmGroupBean.getAlarmBeans();
                    if (list != null && list.size() != 0) {
                        if (list.get(0).getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())
                                && list.get(0).getAlarmType().getTypeValue() == alarmTypes[i].getTypeValue()
                                && alarmTypes[i].getTypeValue() != AlarmType.MEDICIEN.getTypeValue()) {
                            isHoliday =  true;
                            break;
                        }
                    }
                }
                // The calendar button is shown only while calendar sync is on in the app settings.
                if(!AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSyncGoogleCalendar() && alarmTypes[i].getTypeValue() == AlarmType.CALENDAR.getTypeValue()) {
                    isHoliday = true;
                }
                if (isHoliday)
                    continue;
                // True only for the final entry of alarmTypes; used below to widen that button
                // when it sits alone in a row.
                boolean isLast = i == alarmTypes.length - 1;
                View addPreference = inflater.inflate(R.layout.view_pre_setting_item, null);
                TextView tv = (TextView) addPreference.findViewById(R.id.pre_setting_item_text);
                final ImageView view = (ImageView) addPreference.findViewById(R.id.pre_setting_item_icon);
                final ImageView checkedView = (ImageView) addPreference.findViewById(R.id.pre_icon_checked);
                // Only FUNC_SWITH and OPEN_APP can show the badge, driven by BehaviorManager flags
                // 11 and 12; every other type hides it.
                if (alarmTypes[i].getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()) {
                    if (BehaviorManager.getInstance().isShown(11)) {
                        checkedView.setVisibility(VISIBLE);
                    } else {
                        checkedView.setVisibility(GONE);
                    }
                } else if (alarmTypes[i].getTypeValue() == AlarmType.OPEN_APP.getTypeValue()){
                    if (BehaviorManager.getInstance().isShown(12)) {
                        checkedView.setVisibility(VISIBLE);
                    } else {
                        checkedView.setVisibility(GONE);
                    }
                } else {
                    checkedView.setVisibility(GONE);
                }

                // Two items per row: start a new row on every even item
                if (count % 2 == 0) {
                    linearLayout = new LinearLayout(getContext());
                    itemContainer.addView(linearLayout);
                    isRowStart = true;
                }
                // count advances only for buttons that passed the filter, so if only the 1st, 3rd
                // and 4th types show, the first two share row one and the last starts row two.
                count++;

                if (isEntryReady(i)) {//体育类
                    Map.Entry<ClockBase, Boolean> entry = findPendingEntry(i);

                    if (entry != null) {
                        final ClockBase c = entry.getKey();
                        entry.setValue(true);
                        tv.setText(AlarmLoader.getSportsTitle(c.getCount(), c.getSubtitle()));
                        tv.setPadding(0, DrawUtils.dip2px(8), 0, 0);
                        applyTextColor(tv);
                        ImageLoader.getInstance().loadImage(c.getTitle(), new ImageSize(DrawUtils.dip2px(60), DrawUtils.dip2px(60)), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View loadingView) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View loadingView, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View loadedView, Bitmap bitmap) {
                                view.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View loadingView) {
                            }
                        });
                        addPreference.setBackgroundDrawable(AlarmLoader.getSportsBackground(c.getCount()));
                        linearLayout.addView(addPreference);
                        addPreference.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = AlarmSportsManagerActivity.createIntent(c.getCount(), c.getSubtitle());
                                getContext().startActivity(intent);
                                StatisticsReporter.getInstance(getContext()).uploadEvent("c000_footb_icon_click", "", c.getCount() + "");
                            }
                        });

                    } else {
                        count--;
                    }
                    i--;
                } else {
                    // Ordinary type: title, icon and background all come from the AlarmType and
                    // the current theme.
                    tv.setText(getResources().getString(alarmTypes[i].getEditTile()));
                    applyTextColor(tv);
                    view.setImageDrawable(alarmTypes[i].getIconByTheme());
                    Drawable bg = alarmTypes[i].getBGByTheme();
                    // Copied to a final local so the click callback reads the index of this
                    // iteration rather than the loop variable.
                    final int index = i;
                    addPreference.setBackgroundDrawable(bg);
                    addPreference.setTag(alarmTypes[i]);
                    addPreference.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The work runs 150 ms after the tap; clearing the badge and recording
                            // its flag happen there, just before launchAlarmType, which applies
                            // its own click guard.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(alarmTypes[index].getTypeValue() == AlarmType.OPEN_APP.getTypeValue()) {
                                        checkedView.setVisibility(GONE);
                                        BehaviorManager.getInstance().markShown(12);
                                    } else if (alarmTypes[index].getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()){
                                        checkedView.setVisibility(GONE);
                                        BehaviorManager.getInstance().markShown(11);
                                    }
                                    launchAlarmType(alarmTypes[index].getTypeValue(), false);
                                }
                            }, 150);
                        }
                    });
                    // When the inflated root is a RippleRelativeLayout, the ripple is masked to
                    // the same background and tinted with the theme colour, or -1 without a theme.
                    if (addPreference instanceof RippleRelativeLayout) {
                        ((RippleRelativeLayout) addPreference).setMask(bg);
                        ((RippleRelativeLayout) addPreference).getmEffect().setColor(mEffectColor);
                    }

                    // Adding the button to the row gives it LinearLayout layout params, which the
                    // sizing step below reads back.
                    linearLayout.addView(addPreference);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addPreference.getLayoutParams();
                if (lp != null) {
                    // Sizing takes the shorter screen side as the width, so portrait and landscape
                    // give the same grid.
                    int width = DrawUtils.sWidthPixels > DrawUtils.sHeightPixels ? DrawUtils.sHeightPixels : DrawUtils.sWidthPixels;
                    int height = DrawUtils.sWidthPixels > DrawUtils.sHeightPixels ? DrawUtils.sWidthPixels : DrawUtils.sHeightPixels;
                    // gap splits the width left after two 154 dp buttons into three equal spaces:
                    // left of the first, between them, and right of the second. If dip2px(154)
                    // gives 462 on a 1080-pixel side, gap is (1080 - 924) / 3 = 52.
                    int gap = (width - DrawUtils.dip2px(154) * 2) / 3;
                    int itemWidth = DrawUtils.dip2px(154);
                    int itemHeight = DrawUtils.dip2px(154);
                    int margin = 0;
                    // A last item alone in its row spans the full width
                    if (isLast && isRowStart) {
                        // It keeps gap on both sides and spans the screen width minus both gaps;
                        // its height is left as the params already had it.
                        margin = gap;
                        lp.width = DrawUtils.sWidthPixels - 2 * gap;
                    } else {
                        lp.width = itemWidth;
                        lp.height = itemHeight;
                    }
                    lp.gravity = Gravity.CENTER;
                    // The first button in a row gets a right margin of margin (0, or gap when
                    // alone and last), and the second gets gap on both sides, so exactly one gap
                    // separates the pair.
                    if (isRowStart) {
                        lp.setMargins(gap, gap / 2, margin, gap / 2);
                    } else {
                        lp.setMargins(gap, gap / 2, gap, gap / 2);
                    }
                }
            }
        }
    }

    /**
     * Leaves the text colour unchanged when no theme bundle is loaded.
     */
    private void applyTextColor(TextView view) {
        ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        if (resourceBundle != null) {
            int fontColor = resourceBundle.getStyle().colorClockView.alarmAddSingelTitleColor;
            view.setTextColor(fontColor);
        }
    }

    /**
     * Opens the edit page for a new alarm of the given type. It does nothing unless ClickGuard
     * allows a click or isSimulate is true, and the fragment is attached to an AlarmMainActivity;
     * it also stops silently when no bean can be created for the type's class.
     */
    public void launchAlarmType(final int typeValue, boolean isSimulate) {
        if ((ClickGuard.getInstance().canClick() || isSimulate) && fragment != null && fragment.getActivity() != null
                && fragment.getActivity() instanceof AlarmMainActivity) {
            final AlarmMainActivity activity = (AlarmMainActivity) fragment.getActivity();

            List<Alarm> alarms = new ArrayList<>();
            AlarmBean2 alarmBean = AlarmUtils.createBeanByClassName(AlarmType.getBelongClassNameByTypeValue(typeValue));
            if (alarmBean != null) {

                // Calendar alarms are built here by hand: default settings, a 30 minute reminder,
                // a start one hour from now and an end one hour after that, so a tap at 09:00
                // gives 10:00 to 11:00.
                if (typeValue == AlarmType.CALENDAR.getTypeValue()) {
                    alarmBean.setAlarmType(typeValue);
                    AlarmBean2.applyDefaults(activity, alarmBean);
                    alarms.add(new Alarm(alarmBean));

                    ((CalendarAlarm) alarmBean).setMinuteEarly(30);

                    if (isSimulate && CurCalendarManager.getInstance().getCurCalendar() == null) {
                        Calendar.getInstance();
                    }
                    Calendar instance = Calendar.getInstance();
                    ((CalendarAlarm) alarmBean).setStartTime(instance.getTimeInMillis() + 60 * 60 * 1000);
                    ((CalendarAlarm) alarmBean).setEndTime(((CalendarAlarm) alarmBean).getStartTime() + 60 * 60 * 1000);

                    // The group's alarm list is replaced with the single Alarm wrapping this bean.
                    final AlarmGroupBean calendarGroup = new AlarmGroupBean((CalendarAlarm)alarmBean);
                    calendarGroup.alarms = alarms;

                    // Shown at once; other types wait 350 ms below and recheck isFinishing at that
                    // moment, since the activity may close in between.
                    if (!activity.isFinishing()) {
                        activity.showEditPage(true, calendarGroup, 12, sourceId);
                    }
                } else {
                    // Groups for other types are built by createAlarmGroup from the AlarmType
                    // produced for the type value.
                    final AlarmGroupBean group = AlarmBean2.createAlarmGroup(activity, AlarmType.produceAlarmType(typeValue));
                    DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                activity.showEditPage(true, group, 12, sourceId);
                            }
                        }
                    }, 350);
                }
            }
        }
    }

    private int getRandomPosition() {
        // Math.random() / 0.25 lies in [0, 4), so the cast gives 0 to 3 and the result 2 to 5; for
        // example 0.6 gives 2, then 2 + 3 - 1 = 4.
        return (int) (Math.random() / 0.25) + 3 - 1;
    }

    private boolean isEntryReady(int index) {
        return false;
    }


    Map.Entry<ClockBase, Boolean> findPendingEntry(int index) {
        if (index >= 8 && (pendingItems.size() > index - 8)) {
            int count = 0;
            for (Map.Entry<ClockBase, Boolean> item : pendingItems.entrySet()) {
                if (index - 8 >= 0 && !item.getValue()) {
                    return item;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Public alias for refreshItems.
     */
    public void reload() {
        refreshItems();
    }

    /**
     * Stops listening to AlarmCache, then rebuilds once more from the current data.
     */
    public void onStop() {
        AlarmCache.getInstance().removeListener(this);
        refreshItems();
    }

    public void onStart() {
        // Registers for cache changes; onStop removes this registration.
        AlarmCache.getInstance().addListener(this);
    }

    @Override
    public void onDataChanged(List list, int type, Object... objects) {
        // Only change types 1 and 2 trigger a rebuild; all other types are ignored.
        switch (type) {
            case 1:
            case 2:
                refreshItems();
                break;
        }
    }
}
