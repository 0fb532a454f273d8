/*
 * Shows the calendar screen: a collapsible month grid that turns into a single week row, a title
 * with month and year, a today badge and a RecyclerView of alarms, all fed from the
 * CurCalendarManager singleton. onFinishInflate looks up the child views and builds the list
 * adapter. register() subscribes to the calendar manager and AlarmEventBus and then themes and
 * refreshes everything; unregister() undoes both subscriptions. User input (today badge, title
 * date picker, day taps, alarm taps) goes back into the manager or, through the host fragment, to
 * AlarmMainActivity.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Manager.CurCalendarManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.calendar.CalendarMonthView;
import com.evrotia.darlingclock.View.calendar.CalendarRowView;
import com.evrotia.darlingclock.View.edit.EditCalendarTitleSelectorView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmListFragment;
import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.adapter.AlarmRecyclerViewAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmCalendarView extends FrameLayout implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, CurCalendarManager.CalendarChangeListener, ExpandedViewPagerLayout.PageListener,
        EditCalendarTitleSelectorView.OnDateSelectedListener, AlarmRecyclerViewAdapter.AdapterCallback,
        AlarmEventBus.MessageListener {

    /**
     * Converted from dp to pixels once, when the class loads; the two values bound the title
     * offset computed in onOffsetChanged.
     */
    public final static int TITLE_HEIGHT = DrawUtils.dip2px(42);
    public final static int TITLE_PADDING = DrawUtils.dip2px(16);

    private CalendarTitleView monthTitleView;
    private CalendarMonthView monthView;
    private CalendarRowView weekView;
    private RecyclerView contentList;

    private AppBarLayout appBarLayout;

    private AlarmRecyclerViewAdapter adapter;

    private TextView titleText;

    private TextView todayText;
    private RippleRelativeLayout todayLayout;

    private CurCalendarManager calendarManager;
    /**
     * Last day tapped in the grid, held as a private clone; null until the first tap, and used to
     * detect a repeat tap on the same day.
     */
    private Calendar selectedDate;
    private int accentColor;
    private int whiteColor;
    /**
     * Default-locale symbols; updateDayView indexes getShortMonths() with the 0-based
     * Calendar.MONTH.
     */
    private DateFormatSymbols dateSymbols;

    /**
     * Stays null unless setFragment receives an AlarmMainFragment; while null, the date picker and
     * every navigation to the activity do nothing.
     */
    private AlarmMainFragment hostFragment;

    public AlarmCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateSymbols = new SimpleDateFormat().getDateFormatSymbols();

        titleText = (TextView) findViewById(R.id.alarm_calendar_title);
        titleText.setOnClickListener(AlarmCalendarView.this);
        todayText = (TextView) findViewById(R.id.alarm_calendar_today_text);
        monthTitleView = (CalendarTitleView) findViewById(R.id.alarm_calendar_month_title);
        todayLayout = (RippleRelativeLayout) findViewById(R.id.alarm_calendar_today);
        todayLayout.setOnClickListener(this);
        monthView = (CalendarMonthView) findViewById(R.id.alarm_calendar_month);
        weekView = (CalendarRowView) findViewById(R.id.alarm_calendar_week);
        contentList = (RecyclerView) findViewById(R.id.alarm_calendar_content);

        appBarLayout = (AppBarLayout) findViewById(R.id.title_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        calendarManager = CurCalendarManager.getInstance();

        // Must come after the lookups above, because setupViews uses monthTitleView and
        // contentList.
        setupViews();


    }

    public void setFragment(Fragment fragment) {
        if (fragment instanceof AlarmMainFragment) {
            hostFragment = (AlarmMainFragment) fragment;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports offsets from 0 down to -getTotalScrollRange(), so the absolute
        // value runs from 0 (expanded) to top (fully collapsed).
        int top = appBarLayout.getTotalScrollRange();
        int offset = Math.abs(verticalOffset);
        monthView.applyScrollOffset(top,offset);
        // Integer math maps the collapse offset onto 0..(TITLE_HEIGHT+TITLE_PADDING). When
        // getTotalScrollRange() is 0 (nothing to collapse) the value is 0.
        int titleTop = top == 0 ? 0 : ((TITLE_HEIGHT+TITLE_PADDING) * offset) / top;



        // Only a fully collapsed bar shows the week row. INVISIBLE rather than GONE keeps both
        // views' layout space, so nothing reflows during the swap. If top is 0, offset is also 0,
        // so the week row is shown.
        if (offset == top) {
            weekView.setVisibility(View.VISIBLE);
            monthView.setVisibility(View.INVISIBLE);
        } else {
            monthView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.INVISIBLE);
        }
    }

    public void setupViews() {

        accentColor = getResources().getColor(R.color.accent_color);
        whiteColor = getResources().getColor(R.color.white);

        monthTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
        contentList.setBackgroundDrawable(null);
        // The adapter callback set below sends list clicks to onAlarmClick and onAlarmAction.
        adapter = new AlarmRecyclerViewAdapter(getContext(),true);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentList.setAdapter(adapter);
        adapter.setAdapterCallback(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_calendar_today:
                calendarManager.checkDayChanged();
                break;
            case R.id.alarm_calendar_title:
                showDatePicker();
                break;
        }

    }

    private void showDatePicker() {
        if(hostFragment != null && hostFragment.getActivity() != null) {
            Calendar calendar = calendarManager.getCurCalendar();
            LogUtils2.log("CurCalendarManager", "showSelectDialog year: " + calendar.get(Calendar.YEAR)
                    + " month: " + (calendar.get(Calendar.MONTH) + 1)
                    + " day: " + calendar.get(Calendar.DAY_OF_MONTH));
            // The dialog takes a 1-based month. onDateSelected subtracts the 1 again, so March
            // goes out as MONTH 2 + 1 = 3 and comes back as 3 - 1 = 2.
            EditCalendarTitleSelectorView.showDateDialog(hostFragment.getActivity(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), this);
        }
    }

    private void refreshAll() {
        // Refreshes the today labels, the alarm list and title, the week row and the month grid,
        // in that order.
        updateToday();
        updateDayView();
        updateWeekView();
        updateMonthView();
    }


    @Override
    public boolean onMessage(Object sender, int messageId, int param, Object... objects) {
        switch(messageId) {
            case 5:
                refreshAll();
                break;
            case 6:
                // Message 6 re-applies the theme before the refresh, so the redrawn views pick up
                // the new colors. The method always returns false.
                applyTheme();
                refreshAll();
                break;
            case 7:
                refreshAll();
                break;
        }
        return false;
    }

    @Override
    public long getMessageHandlerId() {
        return -2L;
    }

    @Override
    public long getMessageGroupId() {
        return 1L;
    }

    @Override
    public void onLoaded() {
        updateDayView();
    }

    private void updateToday() {
        long startTime = System.currentTimeMillis();
        monthTitleView.updateWeekdayLabels();
        // Assumes the first seven children of monthTitleView are TextViews; any other view type
        // there makes the cast fail.
        for (int i = 0 ; i < 7; i++) {
            ((TextView)monthTitleView.getChildAt(i)).setTextColor(whiteColor);
        }
        monthTitleView.setHighLight(calendarManager.getToday());

        int todayDate = calendarManager.getToday().get(Calendar.DAY_OF_MONTH);
        // Only the day of the month appears on the badge, formatted with the default locale's
        // digits.
        todayText.setText(String.format(Locale.getDefault(),"%d", todayDate));


        LogUtils2.log("CurCalendarManager", "更新Today耗时=" + (System.currentTimeMillis() - startTime));
    }

    private void updateDayView() {
        long startTime = System.currentTimeMillis();

        if(adapter != null) {
            // The list always shows calendarManager.getAlarms(); the title below tracks the
            // current calendar, not today.
            adapter.setAlarms(calendarManager.getAlarms());
            adapter.notifyDataSetChanged();
        }

        Calendar currentCalendar = CurCalendarManager.getInstance().getCurCalendar();
        int month = currentCalendar.get(Calendar.MONTH);
        int year = currentCalendar.get(Calendar.YEAR);
        LogUtils2.log("CurCalendarManager", "updateDayView year: " + year + " month: " + (month + 1) + " day: " + currentCalendar.get(Calendar.DAY_OF_MONTH));
        if(dateSymbols == null) {
            dateSymbols = new SimpleDateFormat().getDateFormatSymbols();
        }
        // Month index 0 picks the first short month name, for example "Jan" in English, and the
        // year follows after a space.
        String string =  dateSymbols.getShortMonths()[month] + " " + String.format(Locale.getDefault(),"%d",year);
        LogUtils2.log("CurCalendarManager", "updateDayView string" + string);
        titleText.setText(string);

        LogUtils2.log("CurCalendarManager", "更新Day耗时=" + (System.currentTimeMillis() - startTime));
    }

    private void updateWeekView() {
        long startTime = System.currentTimeMillis();

        // Binds only the row of cells that contains the current calendar date.
        weekView.bindDays(calendarManager.getDayInfo().getCellRow(calendarManager.getCurCalendar()), false);

        LogUtils2.log("CurCalendarManager", "更新Week耗时=" + (System.currentTimeMillis() - startTime));
    }

    private void updateMonthView() {
        long startTime = System.currentTimeMillis();

        monthView.bindDateCells(calendarManager.getDayInfo().getCells(), false);
        monthView.setSelectedCalendar(calendarManager.getCurCalendar());
        if(monthView != null) {
            monthView.resetRows();
        }

        LogUtils2.log("CurCalendarManager", "更新Month耗时=" + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onBeforeChange() {
        // The manager calls this before a date change and onAfterChange after it, so the week row
        // updates first and the month grid afterwards.
        updateWeekView();
    }

    @Override
    public void onAfterChange() {
        updateMonthView();
    }

    @Override
    public void onDayChanged() {
        refreshAll();
    }

    @Override
    public void onPageReleased() {

    }

    @Override
    public void onPageScrolled(float positionOffset, int direction) {

    }

    @Override
    public void setPageSelected(boolean success) {

    }
    @Override
    public void onDateSelected(int year, int month, int day) {
        // getInstance starts from the current time; only year, month and day are replaced, so the
        // time-of-day fields stay as they are now.
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, day);
        LogUtils2.log("CurCalendarManager","updateDate: year " + date.get(Calendar.YEAR) + " month " + (date.get(Calendar.MONTH) + 1) + " day " +  date.get(Calendar.DAY_OF_MONTH));
        calendarManager.setCurCalendar(date,false);
    }

    @Override
    public void onDateChanged(Calendar calendar) {
        LogUtils2.log("CurCalendarManager","onDayClick year: " + calendar.get(Calendar.YEAR)
                + " month: " + (calendar.get(Calendar.MONTH) + 1)
                + " day: " + calendar.get(Calendar.DAY_OF_MONTH));
        // A second tap on the same day opens the add page
        if(AlarmUtils.isSameDay(selectedDate,calendar)){
            // selectedDate is not cleared here, so every later tap on the same day also opens the
            // add mode.
            if (hostFragment == null || !(hostFragment.getActivity() instanceof AlarmMainActivity)) return;
            ((AlarmMainActivity)hostFragment.getActivity()).updateCalendarMode(AlarmListFragment.MODE_FOURTH);
            StatisticsReporter.getInstance(null).uploadEvent("t000_shortcut_add","","");
        }else{
            // Cloned so that later changes to the caller's Calendar cannot alter the stored
            // selection.
            selectedDate = (Calendar) calendar.clone();
        }
    }

    @Override
    public void onAlarmClick(AlarmGroupBean alarm) {
        try {
            if (hostFragment == null) return;
            FragmentActivity host = hostFragment.getActivity();
            if (host == null || !(host instanceof AlarmMainActivity)) return;

            // Type-four items switch the activity mode. All others open the edit page on a copy of
            // the item instead of the adapter's own instance.
            if (alarm.isTypeFour()) {
                ((AlarmMainActivity) host).updateCalendarMode(AlarmListFragment.MODE_FOURTH);
            } else {
                AlarmGroupBean newAlarm = alarm.copy();
                ((AlarmMainActivity) host).showEditPage(true, newAlarm, 14, AlarmListFragment.MODE_TAG_SECOND);
            }

        } catch (CloneNotSupportedException e2) {
            // If copy() fails, only the stack trace is printed and no page opens.
            e2.printStackTrace();
        }
    }

    @Override
    public void onAlarmAction(int action, AlarmGroupBean alarm,Object param1,Object param2) {
        if (hostFragment == null) return;
        FragmentActivity host = hostFragment.getActivity();
        if (host == null || !(host instanceof AlarmMainActivity)) return;
        // Only actions 1 and 3 are handled; any other action value is ignored.
        switch (action) {
            case 1: {
                try {
                    AlarmGroupBean newAlarm = alarm.copy();

                    // The report carries the alarm id and type only when the group has a next
                    // alarm; otherwise it falls back to the calendar bean's label.
                    Alarm groupAlarm = newAlarm.getNextAlarm();
                    CalendarAlarm calendarAlarm = newAlarm.getBaseCalendarBean();
                    if(groupAlarm != null) {
                        StatisticsReporter.getInstance(host).uploadEventWithExtra("main_click_edit",
                                groupAlarm.getLabel(host), "24",
                                String.valueOf(groupAlarm.alarmBean.getId()), String.valueOf(groupAlarm.alarmBean.getAlarmType().getTypeValue()));
                    } else {
                        StatisticsReporter.getInstance(host).uploadEvent("main_click_edit",
                                calendarAlarm.getLabel(), "24");
                    }

                    ((AlarmMainActivity)host).showEditPage(true,newAlarm,14,AlarmListFragment.MODE_TAG_SECOND);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3:
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Must be paired with unregister(). It also applies the theme and refreshes, so the view is
     * current as soon as it starts listening.
     */
    public void register() {
        calendarManager.addListener(this);
        AlarmEventBus.getInstance().register(this);

        applyTheme();
        refreshAll();
    }

    public void unregister() {
        calendarManager.removeListener(this);
        AlarmEventBus.getInstance().unregister(this);
    }

    private void applyTheme() {
        ThemeStyle2 theme = ThemeManager.getInstance().getResourceBundle();
        if (adapter != null) {
            adapter.applyTheme(theme);
        }
        ThemeStyle.ThemeColors themeColors = theme.getStyle().calendarView;
        titleText.setTextColor(themeColors.colorDate);
        todayText.setTextColor(themeColors.colorToday);


        todayText.setBackgroundDrawable(ThemeDrawableLoader.getInstance().loadDrawableOrDefault(theme.getPackageName(),
                themeColors.picTodayBg, R.drawable.ic_today));
        Drawable drawable = ThemeDrawableLoader.getInstance().loadDrawableOrDefault(theme.getPackageName(), themeColors.picArrow, R.drawable.ic_arrow);
        // setCompoundDrawables draws by the drawable's bounds, so the bounds are set to its
        // intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleText.setCompoundDrawables(null, null, drawable, null);

        monthTitleView.setColors(themeColors.colorDate, themeColors.colorDayHighlight);
        monthTitleView.setHighLight(calendarManager.getToday());
    }
}
