/*
 * Renders a sports screen in a staggered grid from a map whose keys are adapter positions:
 * AlarmItem entries become match cards and AlarmGroup entries become team tiles. Data binding
 * happens in onBindViewHolder, while tile size, padding and margins are applied later in
 * onViewAttachedToWindow through each holder's bind(). A match card toggles a one-off MATCH alarm
 * in AlarmCache and finds it again by comparing the item's status with the first "##"-separated
 * field of the stored alarm description. A team tile opens the team detail screen and shows a mark
 * when the team name is in the followed-team setting.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.View.RippleFrameLayout;
import com.evrotia.darlingclock.View.RippleLinearLayout;
import com.evrotia.darlingclock.activity.AlarmSportsManagerActivity;
import com.evrotia.darlingclock.activity.AlarmTeamDetailActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.schedule.entry.ClockBase;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportsAdapter extends RecyclerView.Adapter {

    private boolean loading = false;
    /**
     * Keys are looked up directly as positions while getItemCount returns the map size, so keys
     * must run from 0 to size-1 without gaps.
     */
    private Map<Integer, ClockBase> items = new HashMap<Integer, ClockBase>();

    private Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<Integer, RecyclerView.ViewHolder>();
    /**
     * Returns the field itself, so callers fill this map in place and must then notify the
     * adapter.
     */
    public Map<Integer, ClockBase> getItems() {
        return items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SportsAdapter.SportsViewHolder holder = null;

        // View types come from getItemViewType: 0 gives a match card and 1 gives a team tile.
        // Inflating without a parent lets the RecyclerView supply layout params, which the bind()
        // methods later cast to StaggeredGridLayoutManager.LayoutParams.
        switch (viewType) {
            case 0:
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_match, null);
                holder = new MatchViewHolder(rootView);

                break;
            case 1:
                View rootView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_football_team, null);
                holder = new TeamViewHolder(rootView2);
                break;

        }


        return holder;
    }


    /**
     * Runs after onBindViewHolder has set the holder's data, so TeamViewHolder.bind() sees the
     * position stored by bindTeam when it picks its column padding.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((SportsViewHolder)holder).bind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A match card also receives the previous item so it can decide whether to show a date
        // header.
        switch(getItemViewType(position)) {
            case 0:
                ClockBase item1 = items.get(position);
                ClockBase item2 = null;
                // Position 0 has no predecessor; item2 stays null and the card always shows its
                // date.
                if(position -1  >= 0){
                    item2 = items.get(position -1);

                }
                ((MatchViewHolder)holder).bind((AlarmItem)item1,(AlarmItem)item2);
                break;
            case 1:
                ClockBase item3= items.get(position);
                ((TeamViewHolder)holder).bindTeam((AlarmGroup)item3,position);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public int getItemViewType(int position) {
        // AlarmItem maps to 0 and AlarmGroup to 1; a missing entry or any other type falls back to
        // 0.
        ClockBase item = items.get(position);
        if (item != null) {
            if(item instanceof AlarmItem){
                return 0;
            }else if(item instanceof AlarmGroup){
                return 1;
            }
        }

        return 0;
    }





    class TeamViewHolder extends SportsViewHolder{


        private ImageView teamIcon = null;
        private TextView teamName = null;

        private View teamContent = null;
        /**
         * Written by bindTeam and read by bind() to choose the padding for the tile's column.
         */
        private int position = 0;
        private ImageView subscribeIcon = null;
        public TeamViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            teamIcon = (ImageView)rootView.findViewById(R.id.team_icon);
            teamName = (TextView)rootView.findViewById(R.id.team_name);
            subscribeIcon = (ImageView) rootView.findViewById(R.id.subcribe_icon);
            teamContent = rootView.findViewById(R.id.team_content);
            ((RippleLinearLayout)teamContent).getmEffect().setColor(Color.GRAY);

        }

        @Override
        void bind() {


            // Three tiles share the screen width less 8dp on each side; for a 1080 px screen where
            // dip2px(8) is 24 px, each tile is (1080 - 48) / 3 = 344 px wide.
            int width = (ScreenUtils2.getScreenWidth(DarlingAlarmApp.getInstance())- DrawUtils.dip2px(8) *2)/ 3;
            rootView.getLayoutParams().width = width;


            rootView.getLayoutParams().height = DrawUtils.dip2px(120);



            // Position modulo 3 gives the column: 0, 3, 6 get a narrow left and wider right inset,
            // 2, 5, 8 the mirror, and the rest 3dp on both sides.
            if(position == 0 || position %3 == 0 ){
                rootView.setPadding(DrawUtils.dip2px(1),DrawUtils.dip2px(0),DrawUtils.dip2px(5),DrawUtils.dip2px(0));
            }else if((position+1) %3 == 0){
                rootView.setPadding(DrawUtils.dip2px(5),DrawUtils.dip2px(0),DrawUtils.dip2px(1),DrawUtils.dip2px(0));

            }else{
                rootView.setPadding(DrawUtils.dip2px(3),DrawUtils.dip2px(0),DrawUtils.dip2px(3),DrawUtils.dip2px(0));

            }
            ((StaggeredGridLayoutManager.LayoutParams)rootView.getLayoutParams()).setMargins(DrawUtils.dip2px(0),DrawUtils.dip2px(8),DrawUtils.dip2px(0),DrawUtils.dip2px(0));
        }

        public void bindTeam(AlarmGroup item, final int position){
            ImageLoader.getInstance().displayImage(item.getHeader(),teamIcon);
            this.position = position;
            teamName.setText(item.getGroupName());

            teamContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets the adapter position and the host activity's sport
                    // id, so the context must be an AlarmSportsManagerActivity.
                    Intent intent = AlarmTeamDetailActivity.createIntent(position,((AlarmSportsManagerActivity)teamContent.getContext()).getSportId());
                    teamContent.getContext().startActivity(intent);
                }
            });

            // The subscribe mark is shown only when the group name is in the stored followed-team
            // collection.
            if(AppSettings.getInstance(DarlingAlarmApp.getInstance()).getCareTeam().contains(item.getGroupName())){
                subscribeIcon.setVisibility(View.VISIBLE);
            }else{
                subscribeIcon.setVisibility(View.GONE);
            }
        }
    }

    class MatchViewHolder extends SportsViewHolder{

        private ImageView leftLogo = null;
        private ImageView rightLogo = null;
        private TextView leftName = null;
        private TextView rightName = null;
        private TextView time = null;
        private TextView roundText = null;
        private ImageView selectedIcon = null;
        private TextView dateText = null;
        private View checkView = null;

        private View contentView = null;

        public MatchViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            leftLogo = (ImageView)rootView.findViewById(R.id.left_match_imageview);
            rightLogo = (ImageView)rootView.findViewById(R.id.right_match_imageview);
            leftName = (TextView)rootView.findViewById(R.id.match_left_text);
            rightName = (TextView)rootView.findViewById(R.id.match_right_text);
            time = (TextView)rootView.findViewById(R.id.match_time);
            roundText = (TextView)rootView.findViewById(R.id.text_round);
            selectedIcon = (ImageView)rootView.findViewById(R.id.match_selected);
            dateText = (TextView)rootView.findViewById(R.id.match_date);
            contentView = rootView.findViewById(R.id.match_content);
            checkView = rootView.findViewById(R.id.match_check);
            ((RippleFrameLayout)contentView).getmEffect().setColor(Color.GRAY);

        }


        @Override
        void bind() {

            ((StaggeredGridLayoutManager.LayoutParams)rootView.getLayoutParams()).setMargins(DrawUtils.dip2px(0),DrawUtils.dip2px(8),DrawUtils.dip2px(0),DrawUtils.dip2px(0));
        }


        /**
         * added mirrors whether a matching alarm is stored and alarm holds that group; both are
         * reset on each bind, and findMatchingAlarm assigns alarm as a side effect.
         */
        boolean added = false;
        AlarmGroupBean alarm = null;
        public void bind(final AlarmItem item,AlarmItem item2){
            leftName.setText(item.getLabel());
            rightName.setText(item.getNote());
            time.setText(item.formatTime());

            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
            // java.sql.Date wraps the millisecond time, formatted as year-month-day in the default
            // time zone.
            dateText.setText(formatter.format(new Date(item.getTime())));
            selectedIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getRingtone(),leftLogo);
            ImageLoader.getInstance().displayImage(item.getSummary(),rightLogo);
            // The sports_round string is followed by the repeat index, so index 5 appends " 5".
            roundText.setText(String.format(DarlingAlarmApp.getInstance().getString(R.string.sports_round) +" %d",item.getRepeatIndex()));
            alarm = null;

           // The date shows only for the first card or when the day differs from the card above,
           // so three matches on one day show the date once.
           boolean isDifferentDay = item2 == null || (item.getAbsoluteDay()  != item2.getAbsoluteDay());

            if(isDifferentDay){
                dateText.setVisibility(View.VISIBLE);

            }else{
                dateText.setVisibility(View.GONE);

            }
            added = findMatchingAlarm(item);
            if(added ){
                checkView.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.VISIBLE);
            }else{
                checkView.setVisibility(View.GONE);
                selectedIcon.setVisibility(View.GONE);
            }

            bindClickListener(item);

        }
        /**
         * Debounce flag shared by this holder's click handling.
         */
        private boolean clicking = false;

        private void bindClickListener(final AlarmItem item){
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tap is handled 150 ms later on the main thread.
                    DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Taps arriving before the 500 ms reset on the task thread are
                            // dropped.
                            if(clicking){
                                return;
                            }
                            clicking = true;
                            DarlingAlarmApp.getInstance().postToTaskThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clicking = false;

                                }
                            },500);
                            LogUtils2.logEvent("Sports", "点击");

                            // Removing re-runs the lookup so alarm refers to the group currently
                            // in the cache; the card is unmarked even when no stored alarm is
                            // found.
                            if(added ){
                                //取消提醒
                                if(alarm != null && findMatchingAlarm(item)) {
                                    AlarmCache.getInstance().removeGroup(alarm, DarlingAlarmApp.getInstance());
                                    alarm = null;
                                }
                                checkView.setVisibility(View.GONE);
                                selectedIcon.setVisibility(View.GONE);
                                added = false;
                                LogUtils2.logEvent("Sports", "删除");
                            }else{
                                // Builds a new MATCH group whose first alarm takes the match's
                                // date and time.
                                AlarmGroupBean bean = AlarmBean2.createAlarmGroup(DarlingAlarmApp.getInstance(),AlarmType.MATCH);
                                bean.alarms.get(0).alarmBean.setYear(item.getCalendar().get(Calendar.YEAR));
                                // Calendar.MONTH is zero-based, so January 0 is stored as 1.
                                bean.alarms.get(0).alarmBean.setMonth(item.getCalendar().get(Calendar.MONTH) +1);
                                bean.alarms.get(0).alarmBean.setDayOfMonth(item.getCalendar().get(Calendar.DAY_OF_MONTH));
                                bean.alarms.get(0).alarmBean.setHourOfDay(item.getCalendar().get(Calendar.HOUR_OF_DAY));
                                bean.alarms.get(0).alarmBean.setMinute(item.getCalendar().get(Calendar.MINUTE));
                                bean.alarms.get(0).alarmBean.setLabel(item.getLabel() + " vs "  + item.getNote());

                                // Description layout is status##time##label##note, for example
                                // "12##<millis>##A##B"; findMatchingAlarm matches on the first
                                // field.
                                bean.alarms.get(0).alarmBean.setDescription(String.valueOf(item.getStatus()) + "##" +item.getTime() +"##" + item.getLabel() + "##" + item.getNote());

                                // Adds only when no alarm for this status exists; otherwise the
                                // lookup has already pointed alarm at the stored one.
                                if(!findMatchingAlarm(item)){
                                    AlarmCache.getInstance().addGroup(bean,DarlingAlarmApp.getInstance());
                                    alarm = bean;
                                }





                                checkView.setVisibility(View.VISIBLE);
                                selectedIcon.setVisibility(View.VISIBLE);
                                added = true;
                                LogUtils2.logEvent("Sports", "添加");

                                // Reports the add with the item's count as the event value.
                                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_footb_hot_add", "", "" + (item.getCount()));

                            }
                        }
                    },150);
                }
            });

        }

        /**
         * Scans non-repeating alarms for a MATCH group whose description's first field equals the
         * item's status, storing the hit in alarm or clearing it.
         */
        private boolean findMatchingAlarm(AlarmItem item){
            List<AlarmGroupBean> beans = AlarmCache.getInstance().getNonRepeatAlarms(DarlingAlarmApp.getInstance(),false);


            for(AlarmGroupBean a : beans){
                if(a.alarms.size() > 0 && a.alarms.get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.MATCH.getTypeValue()){
                    // The contains test only pre-filters: status 12 is contained in "112##..." but
                    // fails the exact comparison below.
                    if(a.alarms.get(0).alarmBean.getDescription().contains(String.valueOf(item.getStatus()))){//赛事信息存在

                        String[] content = a.alarms.get(0).alarmBean.getDescription().split("##");
                        // At least one "##" separator is required before the first field is
                        // trusted.
                        if(content.length > 1){

                            String type = content[0];
                            if(type.equals(String.valueOf(item.getStatus()))){
                                alarm = a;
                                return true;
                            }


                        }
                    }
                }
            }
            alarm = null;
            return false;
        }
    }

    /**
     * Base holder; subclasses set rootView, and bind() applies layout geometry on attach, separate
     * from data binding.
     */
    abstract class SportsViewHolder extends RecyclerView.ViewHolder{

        View  rootView = null;
        public SportsViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind();
    }

}
