/*
 * Shows recorded stopwatch laps in a RecyclerView, newest first. Each row gives the lap number,
 * the cumulative time and the gap since the previous lap. Laps are appended through addLap or
 * addLaps, and the whole list is rebound each time. Row colours come from the light or dark
 * setting when a holder is created, and applyTheme then overrides them from the current theme
 * bundle on every bind when one is loaded.
 */
package com.evrotia.darlingclock.stopwatch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.util.ArrayList;

public class LapAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Laps in recorded order, oldest at index 0; each entry is the total elapsed time at that lap,
     * which is why gaps are found by subtraction.
     */
    private ArrayList<StopwatchTime> laps;
    private Context context;

    public LapAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        laps = new ArrayList<>();
    }

    public void addLaps(ArrayList<StopwatchTime> items) {
        laps.addAll(items);
        // A full refresh is needed because the list is shown reversed, so appending changes which
        // lap sits at every position.
        notifyDataSetChanged();
    }

    public void addLap(StopwatchTime item) {
        laps.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        laps.clear();
        notifyDataSetChanged();
    }

    /**
     * Ignores the view type, since every row uses the same layout; the row is inflated without
     * attaching so the RecyclerView can add it itself.
     */
    public LapViewHolder inflateItem(ViewGroup parent, int type) {
        return new LapViewHolder(inflater.inflate(R.layout.stopwatch_lap_item, parent, false));
    }

    public void bindLap(LapViewHolder holder, int position) {
        // newest lap is shown first
        int reversePosition = laps.size() - position - 1;
        // Position 0 maps to the last lap: with 3 laps, position 0 gives reversePosition 2 and
        // shows number 3.
        holder.numberView.setText((reversePosition + 1) + "");
        holder.timeView.setText(holder.formatTime(laps.get(reversePosition)));
        // The first lap has no predecessor, so its gap equals its own time.
        if (reversePosition == 0) {
            holder.deltaView.setText(holder.formatTime(laps.get(reversePosition)));
        } else {
            // The gap is rebuilt from total milliseconds, e.g. laps at 65,230 and 5,000 ms give
            // 60,230 ms, shown as 01:00.23.
            holder.deltaView.setText(holder.formatTime(laps.get(reversePosition).subtract(laps.get(reversePosition - 1))));
        }
        // Applied after the text so that theme colours win over those set in the constructor.
        holder.applyTheme();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLap((LapViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return laps.size();
    }

    /**
     * Inner rather than static so the constructor can read the adapter's context to pick colours.
     */
    public class LapViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView timeView;
        public TextView deltaView;
        public TextView lapView;
        public TextView lapDeltaView;

        public LapViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.stopwatch_item_number);
            timeView = (TextView) itemView.findViewById(R.id.stopwatch_item_time);
            deltaView = (TextView) itemView.findViewById(R.id.stopwatch_item_delta_time);
            
            lapView = (TextView) itemView.findViewById(R.id.stopwatch_item_lap);
            lapDeltaView = (TextView) itemView.findViewById(R.id.stopwatch_item_delta);

            // Dark theme uses the lite text colours, and light theme uses the accent and
            // no-background colours; these stay in effect only until applyTheme finds a bundle.
            if (AppSettings.getInstance(context).isThemeDark()) {
                numberView.setTextColor(context.getResources().getColor(R.color.textColorPrimaryLite));
                timeView.setTextColor(context.getResources().getColor(R.color.textColorPrimaryLite));
                deltaView.setTextColor(context.getResources().getColor(R.color.textColorSecondaryLite));

                ((TextView) itemView.findViewById(R.id.stopwatch_item_lap)).setTextColor(context.getResources().getColor(R.color.textColorPrimaryLite));
                ((TextView) itemView.findViewById(R.id.stopwatch_item_delta)).setTextColor(context.getResources()
                        .getColor(R.color.textColorSecondaryLite));
            } else {
                numberView.setTextColor(context.getResources().getColor(R.color.accent_color));
                timeView.setTextColor(context.getResources().getColor(R.color.text_color_without_bg));
                deltaView.setTextColor(context.getResources().getColor(R.color.text_color_without_bg));

                ((TextView) itemView.findViewById(R.id.stopwatch_item_lap)).setTextColor(context.getResources().getColor(R.color.accent_color));
                ((TextView) itemView.findViewById(R.id.stopwatch_item_delta))
                        .setTextColor(context.getResources().getColor((R.color.text_color_without_bg)));
            }
        }

        /**
         * Adds hundredths only below one hour, e.g. 0 h 1 min 5 s 230 ms gives 01:05.23, while any
         * time with hours shows HH:MM:SS without them.
         */
        private String formatTime(StopwatchTime time) {
            return (time.hours == 0) ? time.formatTime() + "." + time.getHundredths() : time.formatTime();
        }

        /**
         * Does nothing when no theme bundle is loaded, which keeps the constructor's colours;
         * order labels and record values take separate theme colours.
         */
        public void applyTheme() {
            ThemeStyle2 res = ThemeManager.getInstance().getResourceBundle();
            if (res != null) {

                numberView.setTextColor(res.getStyle().timerView.colorLapOrder);

                timeView.setTextColor(res.getStyle().timerView.colorLapRecord);
                deltaView.setTextColor(res.getStyle().timerView.colorLapRecord);

                lapView.setTextColor(res.getStyle().timerView.colorLapOrder);
                lapDeltaView.setTextColor(res.getStyle().timerView.colorLapRecord);
            }
        }
    }
}
