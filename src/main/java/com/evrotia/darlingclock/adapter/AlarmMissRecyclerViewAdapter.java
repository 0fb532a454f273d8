/*
 * Adapts a list of missed-alarm records into RecyclerView rows that show each alarm's type icon,
 * name, date with weekday, and clock time. The caller supplies the list through setAlarms;
 * onBindViewHolder reads the record for a position through getAlarm, which returns null for
 * out-of-range positions. Every row uses the same layout, whatever the view type.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.MissedAlarmManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.CircleBgImageView;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmMissRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
    /**
     * Held by reference and may be null, in which case the list counts as empty; setAlarms does
     * not notify the RecyclerView, so the caller must trigger a refresh after changing it.
     */
    private List<MissedAlarmManager.MissedAlarmRecord> alarms;

    public AlarmMissRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setAlarms(List<MissedAlarmManager.MissedAlarmRecord> alarms) {
        this.alarms = alarms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	AlarmMissViewHolder viewHolder;
        // The switch has only a default branch, so every view type, including the constant 1 from
        // getItemViewType, inflates the same layout.
        switch (viewType) {
            default: {
                // Inflating with a null root drops the layout's own root params, so the next line
                // sets full width and wrap-content height explicitly.
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.miss_alarm_item_layout, null);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                viewHolder = new AlarmMissViewHolder(layout);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MissedAlarmManager.MissedAlarmRecord missedrecord = getAlarm(position);
        AlarmMissViewHolder viewHolder = (AlarmMissViewHolder)holder;
        Calendar c = Calendar.getInstance();
        // getAlarm returns null for an invalid position; such a row is left with whatever the
        // recycled holder last showed.
        if (viewHolder != null && missedrecord != null) {
        	int alarmType = missedrecord.alarmType;
            // The stored int is mapped to an AlarmType, which supplies both the icon and the
            // circle background color.
            AlarmType type = AlarmType.produceAlarmType(alarmType);
            viewHolder.iconView.setImageResource(type.getIcon());
            viewHolder.iconView.setCircleColor(type.getBGColor());

            viewHolder.titleView.setText(missedrecord.alarmName);
            c.setTimeInMillis(missedrecord.triggerTime);
            // The date line is the ISO-formatted date, two spaces, then the weekday name that
            // SimpleDateFormat("E") produces in the default locale.
            viewHolder.dateView.setText(AlarmUtils.formatIsoDate(c) + "  " + new SimpleDateFormat("E").format(c.getTime()));
            // The am/pm label is appended directly after the clock text with no separator.
            viewHolder.timeView.setText(AlarmUtils.formatClock(context, c) + AlarmUtils.getAmPmLabel(context, c));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return alarms != null ? alarms.size() : 0;
    }

	private MissedAlarmManager.MissedAlarmRecord getAlarm(int position) {
        // Rejects a null list and any index outside 0..size-1; for example, position 3 in a
        // three-item list returns null.
        if (alarms == null || position >= alarms.size() || position < 0) {
            return null;
        }
        MissedAlarmManager.MissedAlarmRecord alarm = alarms.get(position);
        return alarm;
    }

    /**
     * Pairs each constant with an int; NORMAL is 0 and HEALTHY is 1.
     */
    enum ViewType {
        NORMAL(0),
        HEALTHY(1);

        private int value;

        ViewType(int value) {
            this.value = value;
        }

        public int valueOf() {
            return value;
        }

        /**
         * Linear search over all constants; an int with no match, such as 7, falls back to NORMAL.
         */
        public static ViewType obtainViewType(int viewType) {
            ViewType type = NORMAL;
            ViewType[] allTypes = ViewType.values();
            for (ViewType t : allTypes) {
                if (t.valueOf() == viewType) {
                    type = t;
                    break;
                }
            }
            return type;
        }
    }

    public class AlarmMissViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView detailView;
        public TextView timeView;
        public TextView dateView;
        public CircleBgImageView iconView;
        public ViewGroup container;

        /**
         * The item view itself must be a ViewGroup that contains all five ids.
         */
        public AlarmMissViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup)itemView;
            titleView = (TextView)container.findViewById(R.id.title);
            timeView = (TextView)container.findViewById(R.id.time);
            dateView = (TextView)container.findViewById(R.id.date);
            detailView = (TextView)container.findViewById(R.id.detail);
            iconView = (CircleBgImageView)container.findViewById(R.id.icon);
        }
    }

}
