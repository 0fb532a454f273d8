/*
 * Shows the enabled alarms whose next ring falls later today, earliest first, rebuilt on every
 * resume. showTodayAlarms reads the grouped alarms from AlarmCache and skips calendar-based or
 * alarm-less groups. It keeps each alarm whose computed delay is positive and lands on the same
 * day, then sorts by that delay. Finally it inflates one row per alarm into contentLayout,
 * replacing the previous rows. A single captured "now" feeds the filter, the sort and the shown
 * times, so all three agree.
 */
package com.evrotia.darlingclock.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Today's alarms that are still to ring, in time order; opened from the to-do heads-up.
 */
public class AlarmTodoListActivity extends AppCompatActivity {

    private LinearLayout contentLayout;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_todo_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.todo_list_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.todo_list_content);
        emptyView = findViewById(R.id.todo_list_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTodayAlarms();
    }

    private void showTodayAlarms() {
        // Taken once: the filter, the comparator and each row's clock time all measure from this
        // instant, so an alarm cannot pass the filter and then be sorted or shown against a later
        // clock reading.
        final long now = System.currentTimeMillis();
        List<AlarmBean2> beans = new ArrayList<>();
        List<AlarmGroupBean> groups = AlarmCache.getInstance().getSortedAlarms(this, false, false);
        if (groups != null) {
            for (AlarmGroupBean group : groups) {
                // Groups built on a base calendar bean are not listed here, and a null alarm list
                // would throw in the loop below.
                if (group.hasBaseCalendarBean() || group.getAlarms() == null) {
                    continue;
                }
                for (Alarm alarm : group.getAlarms()) {
                    AlarmBean2 bean = alarm.alarmBean;
                    // The result is a delay in milliseconds from now, as its use in now + delay
                    // shows: with now at 08:00 and a ring at 09:30 it is 5,400,000, and 09:30 is
                    // the same day, so the alarm is kept; a delay that lands past midnight fails
                    // isSameDay and the alarm is left out.
                    long delay = bean.computeTriggerTime(now);
                    if (bean.isEnable() && delay > 0 && AlarmUtils.isSameDay(now, now + delay)) {
                        beans.add(bean);
                    }
                }
            }
        }
        // Compares explicitly instead of subtracting, since casting the long difference to int
        // could overflow and flip the order; equal delays return 0 and keep their encounter order.
        Collections.sort(beans, new Comparator<AlarmBean2>() {
            @Override
            public int compare(AlarmBean2 lhs, AlarmBean2 rhs) {
                long l = lhs.computeTriggerTime(now);
                long r = rhs.computeTriggerTime(now);
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });

        // onResume runs this again on each return, so old rows are removed first or they would
        // pile up.
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (AlarmBean2 bean : beans) {
            View row = inflater.inflate(R.layout.view_todo_list_layout, contentLayout, false);
            ImageView iconView = (ImageView) row.findViewById(R.id.title_image);
            iconView.setImageResource(bean.getAlarmType().getIcon());
            // The row icon sits on the yellow circle drawable tinted with the alarm type's
            // background color.
            iconView.setBackgroundDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.bg_circle_yellow),
                    ColorStateList.valueOf(bean.getAlarmType().getBGColor())));
            ((TextView) row.findViewById(R.id.alarm_title)).setText(bean.getLabel());
            TextView descrView = (TextView) row.findViewById(R.id.alarm_descr);
            String description = bean.getDescription();
            descrView.setText(description);
            // A null or empty description hides its line rather than leaving a blank gap.
            descrView.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
            Calendar time = Calendar.getInstance();
            // Turns the relative delay back into a wall-clock time for the label.
            time.setTimeInMillis(now + bean.computeTriggerTime(now));
            ((TextView) row.findViewById(R.id.alarm_time)).setText(AlarmUtils.formatClock(this, time)
                    + AlarmUtils.getAmPmLabel(this, time));
            row.findViewById(R.id.icon_bell).setVisibility(View.GONE);
            contentLayout.addView(row);
        }
        // The empty view shows only when no alarm passed the filter.
        emptyView.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
