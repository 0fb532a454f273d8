/*
 * Binds a shared list of AlarmGroupBean rows to a RecyclerView, choosing one of five holder kinds
 * from each row's bean type. The page hands over the list with setAlarms, sets a callback and
 * optionally a theme, then notifies the adapter. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read that same list by position, so it must not change between a notify and
 * the binds that follow. Alarm rows switch their alarms on or off themselves through AlarmCache,
 * rebind their own row and then report to the callback.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.CircleBgImageView;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.util.Date;
import java.util.List;

/**
 * Alarm list of the main page and of the calendar page's selected day. Besides alarm groups the
 * list holds the rows the filters add, told apart by AlarmGroupBean.getBeanType(): 3 the tool bar
 * notification tip, 4 the calendar's empty day, 5 an ad, 6 a named section header, 7 the space
 * left under the last row.
 */
public class AlarmRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row clicks and edits, reported to the page that shows the list.
     */
    public interface AdapterCallback {

        void onAlarmClick(AlarmGroupBean alarm);

        /**
         * @param action 1 open the alarm in the editor, 2 the same after the detail overlay has
         *               closed, 3 redraw the list, 4 the enabled state changed so the next alarm
         *               must be chosen again
         */
        void onAlarmAction(int action, AlarmGroupBean alarm, Object param1, Object param2);
    }

    /**
     * View type values equal the bean type values they stand for, so getItemViewType can return a
     * special bean type unchanged, while 1 covers every other bean type.
     */
    private static final int TYPE_ALARM = 1;
    private static final int TYPE_TIP = 3;
    private static final int TYPE_EMPTY_DAY = 4;
    private static final int TYPE_AD = 5;
    private static final int TYPE_HEADER = 6;
    private static final int TYPE_FOOTER = 7;

    /**
     * Used for the date and time formats and when a switch click enables or disables a group's
     * alarms.
     */
    private Context context;
    private boolean calendarMode;
    private List<AlarmGroupBean> alarms;
    private AdapterCallback callback;
    /**
     * Colour of all row text, starting from the resource colour; applyTheme replaces it but
     * rebinds nothing, so the page has to notify before rows show the new colour.
     */
    private int textColor;

    public AlarmRecyclerViewAdapter(Context context) {
        this(context, false);
    }

    /**
     * @param calendarMode true for the calendar page: rows show the event date and no on/off
     *                     switch
     */
    public AlarmRecyclerViewAdapter(Context context, boolean calendarMode) {
        this.context = context;
        this.calendarMode = calendarMode;
        this.textColor = context.getResources().getColor(R.color.textColorPrimary);
    }

    public void setAdapterCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is shared, not copied: the page changes it and then notifies the adapter.
     */
    public void setAlarms(List<AlarmGroupBean> alarms) {
        this.alarms = alarms;
    }

    /**
     * Counts the filler rows as well, so a list that holds only a header or footer still reports
     * items.
     */
    public boolean hasItems() {
        return alarms != null && !alarms.isEmpty();
    }

    public void applyTheme(ThemeStyle2 theme) {
        if (theme != null && theme.getStyle() != null) {
            textColor = theme.getStyle().colorItemInnerText;
        }
    }

    @Override
    public int getItemCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: bean type 6 gives view type 6, while bean type 0 or 2 falls to the default and
        // is drawn as an alarm row.
        int type = alarms.get(position).getBeanType();
        switch (type) {
            case TYPE_TIP:
            case TYPE_EMPTY_DAY:
            case TYPE_AD:
            case TYPE_HEADER:
            case TYPE_FOOTER:
                return type;
            default:
                return TYPE_ALARM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tip, empty-day and header rows share one text layout and differ only in what
        // onBindViewHolder puts in it.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_AD:
                return new AdViewHolder(inflater.inflate(R.layout.item_alarm_list_ad, parent, false));
            case TYPE_TIP:
            case TYPE_EMPTY_DAY:
            case TYPE_HEADER:
                return new TextViewHolder(inflater.inflate(R.layout.item_alarm_list_text, parent, false));
            case TYPE_FOOTER: {
                // The footer is a bare 72dp spacer built in code; ViewHolder is abstract, hence
                // the empty anonymous subclass, and onBindViewHolder has no branch for it.
                View space = new View(parent.getContext());
                space.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(72)));
                return new RecyclerView.ViewHolder(space) {
                };
            }
            default:
                return new AlarmViewHolder(inflater.inflate(R.layout.item_alarm_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlarmGroupBean group = alarms.get(position);
        if (holder instanceof AlarmViewHolder) {
            bindAlarm((AlarmViewHolder) holder, group);
        } else if (holder instanceof AdViewHolder) {
            bindAd((AdViewHolder) holder, group.getAdInfo());
        } else if (holder instanceof TextViewHolder) {
            TextView textView = ((TextViewHolder) holder).textView;
            // Set on every bind so that a theme change also reaches recycled holders.
            textView.setTextColor(textColor);
            switch (group.getBeanType()) {
                case TYPE_HEADER:
                    textView.setText(group.name);
                    // Holders are recycled between the text row kinds, so a header must drop the
                    // listener a tip or empty-day row may have left on the same view.
                    textView.setOnClickListener(null);
                    textView.setClickable(false);
                    break;
                case TYPE_TIP:
                    // The tool bar notification tip; the page removes it and asks whether to keep
                    // the notification.
                    textView.setText(R.string.alarm_list_notification_tip);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onAlarmAction(1, group, null, null);
                            }
                        }
                    });
                    break;
                case TYPE_EMPTY_DAY:
                    textView.setText(R.string.alarm_list_empty_day);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onAlarmClick(group);
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void bindAlarm(final AlarmViewHolder holder, final AlarmGroupBean group) {
        AlarmType type = group.getAlarmType();
        holder.iconView.setImageResource(type.getIcon());
        holder.iconView.setCircleColor(type.getBGColor());
        holder.labelView.setText(group.getAlarmName());
        holder.labelView.setTextColor(textColor);
        holder.timeView.setTextColor(textColor);
        holder.ampmView.setTextColor(textColor);
        holder.detailView.setTextColor(textColor);
        // Cleared first because only the next-alarm branch fills it; otherwise a recycled holder
        // would keep the previous row's text.
        holder.ampmView.setText("");

        final Alarm next = group.getNextAlarm();
        if (group.hasBaseCalendarBean()) {
            CalendarAlarm event = group.getBaseCalendarBean();
            Date start = new Date(event.getStartTime());
            // Only the value 1 counts as all-day; any other value shows the start time in the
            // device's time format, and the detail line shows the start date either way.
            if (event.getAllDay() == 1) {
                holder.timeView.setText(R.string.edit_all_day);
            } else {
                holder.timeView.setText(DateFormat.getTimeFormat(context).format(start));
            }
            holder.detailView.setText(DateFormat.getDateFormat(context).format(start));
        } else if (next != null) {
            holder.timeView.setText(next.alarmBean.formatShortTime(context));
            holder.ampmView.setText(next.alarmBean.formatLongTime(context));
            // In calendar mode the detail shows the group's date instead of the repeat days of its
            // next alarm.
            holder.detailView.setText(calendarMode
                    ? group.getAlarmDate()
                    : next.alarmBean.getRepeatBit().toDisplayText(context));
        } else {
            // A group with neither a calendar event nor a next alarm shows blank time and detail.
            holder.timeView.setText("");
            holder.detailView.setText("");
        }

        // Calendar events have no switch of their own, and the calendar page shows none at all.
        if (calendarMode || next == null || group.hasBaseCalendarBean()) {
            holder.switchView.setVisibility(View.GONE);
            // The listener is cleared as well, since a recycled holder can still carry the switch
            // listener of an earlier alarm row.
            holder.switchView.setOnClickListener(null);
        } else {
            // Captured at bind time: a click writes its opposite, and the rebind through
            // notifyItemChanged reads the new state, so the next click flips it back.
            final boolean enabled = next.alarmBean.isEnable();
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setImageResource(enabled ? R.drawable.ic_alarm_btn_on : R.drawable.ic_alarm_btn_off);
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.setAlarmsEnabled(context, !enabled);
                    // The group is changed in memory before the row is rebound, so the rebind
                    // already shows the new switch icon.
                    AlarmCache.getInstance().updateGroupAsync(group, context, true);
                    // Read at click time because the position given to onBindViewHolder can be out
                    // of date after inserts or removals; NO_POSITION means the row has left the
                    // adapter, and then only the rebind is skipped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position);
                    }
                    if (callback != null) {
                        callback.onAlarmAction(calendarMode ? 3 : 4, group, null, null);
                    }
                }
            });
        }

        // A click anywhere else on the row reports action 1 for this group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAlarmAction(1, group, null, null);
                }
            }
        });
    }

    private void bindAd(AdViewHolder holder, AdCacheItem ad) {
        // A row without an ad still takes its position; it is hidden rather than removed, and
        // VISIBLE is set again below for a holder that was hidden before.
        if (ad == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.titleView.setText(ad.getBannerTitle());
        holder.titleView.setTextColor(textColor);
        holder.detailView.setText(ad.getDescription());
        holder.detailView.setTextColor(textColor);
        holder.bannerView.setImageBitmap(ad.getBannerBitmap());
        // The ad SDK handles the click once the row is registered with it.
        ad.registerView(holder.itemView);
        // Runs on every bind, so scrolling the row out of view and back calls recordShow again.
        ad.recordShow(ad.getAdPosition(), context);
    }

    /**
     * Child views are looked up once when the holder is created rather than on every bind.
     */
    static class AlarmViewHolder extends RecyclerView.ViewHolder {
        CircleBgImageView iconView;
        TextView timeView;
        TextView ampmView;
        TextView labelView;
        TextView detailView;
        ImageView switchView;

        AlarmViewHolder(View itemView) {
            super(itemView);
            iconView = (CircleBgImageView) itemView.findViewById(R.id.alarm_item_icon);
            timeView = (TextView) itemView.findViewById(R.id.alarm_item_time);
            ampmView = (TextView) itemView.findViewById(R.id.alarm_item_ampm);
            labelView = (TextView) itemView.findViewById(R.id.alarm_item_label);
            detailView = (TextView) itemView.findViewById(R.id.alarm_item_detail);
            switchView = (ImageView) itemView.findViewById(R.id.alarm_item_switch);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerView;
        TextView titleView;
        TextView detailView;

        AdViewHolder(View itemView) {
            super(itemView);
            bannerView = (ImageView) itemView.findViewById(R.id.alarm_ad_banner);
            titleView = (TextView) itemView.findViewById(R.id.alarm_ad_title);
            detailView = (TextView) itemView.findViewById(R.id.alarm_ad_detail);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.alarm_item_text);
        }
    }
}
