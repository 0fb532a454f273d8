/*
 * Builds the repeat section of the alarm edit screen: a row of weekday toggle buttons, a row of
 * day, month and year options, and a switch that turns repetition on or off for the alarm at
 * editIndex. initTitleText and initContent read the edited bean's date and repeat value into saved
 * fields. buildRepeateViews then creates the option views, marks those whose repeat bit is set and
 * wires their click handlers. Every click is handled 150 ms later on the main thread: it updates
 * the shared selectedTags list, syncs the other row's highlighting and writes
 * AlarmUtils.toWeekMask(selectedTags) back into the bean's repeat bits. The switch listener stores
 * the current repeat value before zeroing it and restores that value when the switch is turned
 * back on.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class EditRepeateView extends EditBaseView {
    /**
     * Tags of the currently highlighted options, shared by both rows: weekday buttons are tagged 0
     * to options.length - 1, and the month, year and day options take the next three numbers; the
     * repeat mask is recomputed from this list after each click.
     */
    private List<Integer> selectedTags = new ArrayList<>();
    private SwitchButton repeateSwitch = null;
    /**
     * Repeat bit value to put back when the switch is turned on again; it is filled from the bean
     * in initContent and refreshed each time the switch is turned off.
     */
    private int savedRepeateValue = 0;
    /**
     * Date read from the bean in initTitleText, restored to plain AlarmBean alarms when the switch
     * is turned back on after switching off replaced it with today's date.
     */
    private int savedYear = 0;
    private int savedMonth = 0;
    private int savedDay = 0;
    private LinearLayout repeateLayout = null;
    private RelativeLayout dateRepeateLayout = null;
    /**
     * True until the first handled option click after the latest buildRepeateViews, so the
     * statistics event is sent once per build.
     */
    boolean isFirstClick = true;
    boolean isShowDateRepeate = false;
    boolean isShowBottomLine = true;
    /**
     * Pixels subtracted from the screen width to get the width of the option row built in
     * initContent.
     */
    int contentOffset = DrawUtils.dip2px(88);


    public EditRepeateView(Context context) {
        super(context);
    }

    public EditRepeateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRepeateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the title row's visibility and zeroes every content margin, so the options sit directly
     * below whatever precedes them.
     */
    public void setTitleFunctionVisibility(int visibility) {
        getTitleLayout().setVisibility(visibility);
        ((LinearLayout.LayoutParams)getContentLayout().getLayoutParams()).setMargins(0,0,0,0);
    }

    public void setSwitchButtonState(boolean isOn){
        if(repeateSwitch != null){
            repeateSwitch.setChecked(isOn);
        }
    }

    /**
     * Read by setRepeateLayoutVisibility each time it runs, so a change takes effect at the next
     * switch toggle or build.
     */
    public void setmIsShowDateRepeate(boolean bool){
        this.isShowDateRepeate = bool;
    }

    /**
     * Read only in buildRepeateViews, so it must be set before the content is built to add or drop
     * the divider.
     */
    public void setIsShowBottomLine(boolean bool){
        this.isShowBottomLine = bool;
    }

    /**
     * Read only in initContent, so it must be set before the content is built; the row width
     * becomes the screen width minus this value.
     */
    public void setmIsContentOffsetValid(int n){
        this.contentOffset = n;
    }

    /**
     * Shows the repeat icon in the title when the base layout provides an icon view.
     */
    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView)getTitleIconView();
        if(icon != null){
            icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_repeat));
        }
    }

    @Override
    void initTitleText() {
        TextView text = (TextView)getTitleTextView();
        // Title text and the saved date are set only when editIndex points inside alarms; the
        // bottom line is hidden either way.
        if (text != null && alarms != null && alarms.size()>editIndex){
            text.setText(getContext().getResources().getString(R.string.repeate_setting_title));
            text.setTextSize(16);
            getTitleTextView().setVisibility(VISIBLE);
            getTitleEditView().setVisibility(GONE);

            // Keeps the bean's year, month and day so the switch listener can restore them after
            // switching off has set them to today.
            savedYear = alarms.get(editIndex).alarmBean.getYear();
            savedMonth = alarms.get(editIndex).alarmBean.getMonth();
            savedDay = alarms.get(editIndex).alarmBean.getDayOfMonth();
        }
        getTitleBottomLine().setVisibility(GONE);
    }


    @Override
    void initContent() {
        // Turning off clipping on the content and its parent lets child views draw outside their
        // own bounds.
        FrameLayout content = (FrameLayout)getContentLayout();
        content.setClipChildren(false);
        ((ViewGroup)content.getParent()).setClipChildren(false);
        if(alarms != null && alarms.size()>editIndex){
            LinearLayout layout = new LinearLayout(getContext());
            layout.setClipChildren(false);
            if (content != null){
                content.addView(layout);
                layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Fixed row width: for example, a 1080 px screen with the default 88 dp offset at
                // density 3 gives 1080 - 264 = 816 px, and buildRepeateViews divides this width
                // among the weekday buttons.
                layout.getLayoutParams().width = com.gau.go.gostaticsdk.utiltool.DrawUtils.sWidthPixels - contentOffset;
                // Keeps the content's side margins but zeroes the top and bottom ones.
                int left = ((LinearLayout.LayoutParams)content.getLayoutParams()).leftMargin;
                int right = ((LinearLayout.LayoutParams)content.getLayoutParams()).rightMargin;
                ((LinearLayout.LayoutParams)content.getLayoutParams()).setMargins(left,0,right,0);


                // Starting value for the switch listener; buildRepeateViews later turns the switch
                // on or off from the same bean's bits.
                savedRepeateValue = alarms.get(editIndex).alarmBean.getRepeatBit().getValue();
                // Localised day names must be written into the shared arrays before they are
                // passed as options below.
                inflateRoot();

                buildRepeateViews(AlarmEditListStyleFragment.weekDayNames,alarms.get(editIndex).alarmBean,layout);

            }
        }
    }

    @Override
    void initFuncIcon() {
        FrameLayout mIcon = (FrameLayout) getFuncIconView();
        if(mIcon != null){
            // The switch is inflated from its own layout and added to the function icon area;
            // buildRepeateViews sets its state without a check, so this must run before the
            // content is built.
            FrameLayout fl = (FrameLayout)inflater.inflate(R.layout.custom_switch_button, null);
            repeateSwitch = (SwitchButton) fl.findViewById(R.id.custom_swichbutton);
            repeateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on restores the saved repeat bits and shows the rows again.
                    if (repeateSwitch.isChecked()) {
                        setRepeateLayoutVisibility(View.VISIBLE);
                        alarms.get(editIndex).alarmBean.setRepeatBit(new RepeatBits(savedRepeateValue));

                        // Only plain AlarmBean alarms have their date replaced when switched off,
                        // so only they get the saved date back.
                        if(alarms.get(editIndex).alarmBean.getAlarmType().getBeanClassName().equals(AlarmBean.class.getName())){
                            alarms.get(editIndex).alarmBean.setYear(savedYear);
                            alarms.get(editIndex).alarmBean.setMonth(savedMonth);
                            alarms.get(editIndex).alarmBean.setDayOfMonth(savedDay);
                        }
                    } else {
                        if (alarms != null && alarms.size() > editIndex) {
                            // Saves the current bits before zeroing them so a later switch-on can
                            // restore them; zero bits is the same state that makes
                            // buildRepeateViews start with the switch off.
                            savedRepeateValue = alarms.get(editIndex).alarmBean.getRepeatBit().getValue();
                            alarms.get(editIndex).alarmBean.setRepeatBit(new RepeatBits(0));
                            if(alarms.get(editIndex).alarmBean.getAlarmType().getBeanClassName().equals(AlarmBean.class.getName())){
                                // Calendar.MONTH is zero-based, hence the + 1: March reads 2 and
                                // is stored as 3, so a non-repeating AlarmBean gets today's date.
                                Calendar c = Calendar.getInstance();
                                alarms.get(editIndex).alarmBean.setYear(c.get(Calendar.YEAR));
                                alarms.get(editIndex).alarmBean.setMonth(c.get(Calendar.MONTH) + 1);
                                alarms.get(editIndex).alarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
                            }
                        }

                        setRepeateLayoutVisibility(View.GONE);
                    }
                }
            });
            mIcon.addView(fl);
            // TimeAlarm alarms hide the switch, so their repetition can only be changed through
            // the weekday buttons, which refuse to drop the last selected day.
            if(alarms.size() > editIndex && alarms.get(editIndex).alarmBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())){
                fl.setVisibility(GONE);
            }
        }
    }

    private void inflateRoot() {
        // For languages other than English, replaces the static weekday and repeat option names
        // with the platform's shortest localised day names; for English the arrays keep their
        // existing contents.
        if (!getResources().getConfiguration().locale.getLanguage().startsWith("en")) {
            for(int i=0;i<7;i++){
                // index 0 is Monday; map to the Calendar day constants (Sunday = 1 ... Saturday = 7)
                int day = (i + 2) % 7;
                if(day == 0){
                    day = 7;
                }
                AlarmEditListStyleFragment.weekDayNames[i] = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORTEST);
                AlarmEditListStyleFragment.repeatOptionNames[i] = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORTEST);

            }
            // Entries 7 and 8, after the seven days, hold the every-month and every-year labels.
            AlarmEditListStyleFragment.repeatOptionNames[7] =getContext().getString(R.string.alarm_every_month);
            AlarmEditListStyleFragment.repeatOptionNames[8] =getContext().getString(R.string.alarm_every_year);
        }
    }


    /**
     * The weekday row follows the given visibility. The date row is hidden when isShowDateRepeate
     * is off; when it is on, the row follows the visibility only for CUSTOM, OPEN_APP and
     * FUNC_SWITH alarms and is otherwise left as it is.
     */
    private void setRepeateLayoutVisibility(int visibility) {
        if (repeateLayout != null) {
            repeateLayout.setVisibility(visibility);
        }
        if(!isShowDateRepeate){
            dateRepeateLayout.setVisibility(GONE);
        }else{
            if(dateRepeateLayout != null && (alarmType.getTypeValue() == AlarmType.CUSTOM.getTypeValue()
                    || alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue()
                    || alarmType.getTypeValue()==AlarmType.FUNC_SWITH.getTypeValue()
            )){
                dateRepeateLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * Rebuilds parent from scratch and returns it. The date row is added before the weekday row,
     * so it appears above it, and a fresh pair of row layouts replaces the fields each time.
     */
    public View buildRepeateViews(String[] options,final AlarmBean2 bean, final LinearLayout parent) {

        // Reset so that the first click on this new set of views is reported.
        isFirstClick = true;
        parent.removeAllViews();
        parent.setOrientation(LinearLayout.VERTICAL);

        repeateLayout = new LinearLayout(getContext());
        dateRepeateLayout = new RelativeLayout(getContext());
        final LinkedList<TextView> viewList = new LinkedList<TextView>();
        final LinkedList<TextView> dateViews = new LinkedList<TextView>();

        parent.addView(dateRepeateLayout);
        dateRepeateLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dateRepeateLayout.getLayoutParams().height = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(44);
        dateRepeateLayout.setClipChildren(false);

        parent.addView(repeateLayout);
        repeateLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        repeateLayout.getLayoutParams().height = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(44);
        repeateLayout.setClipChildren(false);

        // i numbers the tags across both rows, and k walks the repeat bits in step with the
        // weekday buttons.
        int i = 0;
        int k =0;
        for (String opt : options) {
            final RippleTextView tvOption = new RippleTextView(getContext());
            tvOption.getEffect().setColor(getResources().getColor(R.color.colorAccent));
            viewList.add(tvOption);
            repeateLayout.addView(tvOption);

            tvOption.setTextColor(0xff979797);
            tvOption.setTextSize(12);
            Integer index = i++;
            tvOption.setTag(index);
            tvOption.setText(opt);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvOption.getLayoutParams();
            {
                tvOption.setGravity(Gravity.CENTER);
                layoutParams.weight = 1;
                // Each button's share of the parent's width. For example, 816 px across 7 options
                // gives 116 px; minus a 32 dp button at density 3 (96 px), that leaves a 10 px
                // margin on every side.
                int wDay = ((FrameLayout.LayoutParams)((FrameLayout.LayoutParams)parent.getLayoutParams())).width / options.length ;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(32);
                layoutParams.height = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(32);
                int k2 = (wDay - layoutParams.width)/2;
                layoutParams.setMargins(k2,k2,k2,k2);
            }
            tvOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The click work runs 150 ms later on the main thread and reads the tag from
                    // the clicked view at that time.
                    DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Integer index = (Integer) v.getTag();
                            if (selectedTags.contains(index)) {
                                // A TimeAlarm cannot lose its last selected day: removing the only
                                // tag shows a toast and leaves both the selection and the bits
                                // unchanged.
                                if (alarms.size() > editIndex && alarms.get(editIndex).alarmBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName()) && selectedTags.size() == 1) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.toast_atleast_one_selected), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    updateRepeateItem((TextView) v, true);
                                }
                            } else {
                                updateRepeateItem((TextView) v, false);
                            }

                            // Any weekday click clears the day, month and year options.
                            syncSelection(viewList, dateViews, 1);
                            if (bean != null) {
                                bean.getRepeatBit().setValue(AlarmUtils.toWeekMask(selectedTags, getContext()));
                                // For TimeAlarm, the same mask is copied to every alarm in the
                                // list, not only to the one being edited.
                                if (bean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())) {
                                    for (Alarm temp : alarms) {
                                        temp.alarmBean.getRepeatBit().setValue(AlarmUtils.toWeekMask(selectedTags, getContext()));
                                    }
                                }
                            }

                            // Sends the edit-repeat statistics event on the first handled click
                            // only.
                            if (isFirstClick) {
                                StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_edit_repeat", bean.getLabel(),
                                        "2", "", String.valueOf(bean.getAlarmType().getTypeValue()));
                                isFirstClick = false;
                            }
                        }
                    },150);
                }
            });

            // Bit k of the stored repeat value preselects the k-th button: value 5 (bits 0 and 2)
            // highlights buttons 0 and 2 and adds tags 0 and 2.
            if (bean != null && bean.getRepeatBit().isSet(k)) {
                updateRepeateItem(tvOption, false);
            }
            k++;
        }

        // With seven options, the tags become month 7, year 8 and day 9; month is centred, year
        // aligned right and day aligned left.
        final TextView tvMonth = createDateTextView(14, getResources().getColor(R.color.edit_setting_text_color),dateRepeateLayout);
        tvMonth.setText(getResources().getString(R.string.repeate_month));
        RelativeLayout.LayoutParams monthLp = (RelativeLayout.LayoutParams)tvMonth.getLayoutParams();
        monthLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMonth.setTag(i++);

        final TextView tvYear = createDateTextView(14, getResources().getColor(R.color.edit_setting_text_color),dateRepeateLayout);
        tvYear.setText(getResources().getString(R.string.repeate_year));
        RelativeLayout.LayoutParams yearLp = (RelativeLayout.LayoutParams)tvYear.getLayoutParams();
        yearLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvYear.setTag(i++);

        final TextView tvDay = createDateTextView(14, getResources().getColor(R.color.edit_setting_text_color),dateRepeateLayout);
        tvDay.setText(getResources().getString(R.string.repeate_day));
        RelativeLayout.LayoutParams dayLp = (RelativeLayout.LayoutParams)tvDay.getLayoutParams();
        dayLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvDay.setTag(i);


        // The list order day, month, year is the index order that syncSelection relies on: 0 is
        // day, 1 is month and 2 is year.
        dateViews.add(tvDay);
        dateViews.add(tvMonth);
        dateViews.add(tvYear);

        // Shared by the three date options; selecting one clears the list first, so at most one of
        // day, month and year stays highlighted.
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set to 1 when the click selects the option rather than deselecting it.
                        int isTextViewClicked = 0;
                        Integer tag = (Integer) v.getTag();
                        if (selectedTags.contains(tag)) {
                            updateDateItem((TextView) v, true);
                        } else {
                            updateDateItem((TextView) v, false);
                            isTextViewClicked = 1;
                        }


                        // Selecting day leaves only its tag, then syncSelection type 2 highlights
                        // all weekday buttons and clears month and year, ending with the day tag
                        // plus 0 to 6. Deselecting day clears every weekday button through
                        // updateDateItem.
                        if (v == tvDay) {
                            if (isTextViewClicked != 0) {
                                selectedTags.clear();
                                selectedTags.add((Integer) tvDay.getTag());
                                syncSelection(viewList, dateViews, 2);
                            } else {
                                for (TextView view : viewList) {
                                    updateDateItem(view, true);
                                }
                            }
                        } else if (v == tvMonth) {
                            // Selecting month, like selecting year below, leaves only its own tag
                            // and clears all weekday buttons and the other two date options.
                            if (isTextViewClicked != 0) {
                                selectedTags.clear();
                                selectedTags.add((Integer) tvMonth.getTag());
                                syncSelection(viewList, dateViews, 3);
                            } else {
                                selectedTags.remove((Integer) tvMonth.getTag());
                            }
                        } else if (v == tvYear) {
                            if (isTextViewClicked != 0) {
                                selectedTags.clear();
                                selectedTags.add((Integer) tvYear.getTag());
                                syncSelection(viewList, dateViews, 4);
                            } else {
                                selectedTags.remove((Integer) tvYear.getTag());
                            }
                        }

                        if (bean != null) {
                            bean.getRepeatBit().setValue(AlarmUtils.toWeekMask(selectedTags, getContext()));
                        }

                        if (isFirstClick) {
                            StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_edit_repeat", bean.getLabel(),
                                    "2", "", String.valueOf(bean.getAlarmType().getTypeValue()));
                            isFirstClick = false;
                        }
                    }
                },150);
            }
        };


        tvDay.setOnClickListener(l);
        tvMonth.setOnClickListener(l);
        tvYear.setOnClickListener(l);

        // AheadAlarmBean stores a date repeat as a single value: 127 (all seven low bits) selects
        // day, 128 selects month and 256 selects year. The simulated click applies 150 ms later,
        // after the switch state below has been set, and it also counts as the first click for the
        // statistics event.
        if (bean != null && bean instanceof AheadAlarmBean) {
            if (bean.getRepeatBit().getValue() == 127) {
                l.onClick(tvDay);
            } else if (bean.getRepeatBit().getValue() == 128) {
                l.onClick(tvMonth);
            } else if (bean.getRepeatBit().getValue() == 256) {
                l.onClick(tvYear);
            }
        }

        // Optional 1 dp divider with an 8 dp top gap under the rows.
        if (isShowBottomLine) {
            ImageView dv = new ImageView(getContext());
            dv.setBackgroundColor(0xffe1e1e1);
            parent.addView(dv);
            dv.getLayoutParams().height = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(1);
            dv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) dv.getLayoutParams()).setMargins(0, com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(8), 0, 0);
        }

        // A missing bean or zero bits starts with the switch off and the rows hidden; any other
        // value starts with the switch on.
        if (bean == null || bean.getRepeatBit().getValue() == 0) {
            repeateSwitch.setChecked(false);
            setRepeateLayoutVisibility(View.GONE);
        } else {
            repeateSwitch.setChecked(true);
            setRepeateLayoutVisibility(View.VISIBLE);
        }
        return parent;
    }


    /**
     * Weekday button toggle. true means the button was selected and is now cleared: no background,
     * grey text, tag removed. false highlights it with the circle background and white text and
     * adds the tag once.
     */
    private void updateRepeateItem(TextView textView, boolean isTextViewSelected) {
        if (isTextViewSelected) {
            textView.setBackgroundDrawable(null);
            selectedTags.remove((Integer) textView.getTag());
            textView.setTextColor(0xff979797);
        } else {
            textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_text_circle_background));
            Integer index = (Integer) textView.getTag();
            if (!selectedTags.contains(index)) {
                selectedTags.add(index);
            }

            textView.setTextColor(0xffffffff);
        }
    }

    /**
     * type 1 follows a weekday click, 2 follows selecting day, 3 follows selecting month and 4
     * follows selecting year; the dateViews indexes follow the day, month, year order.
     */
    private void syncSelection(LinkedList<TextView> viewList, LinkedList<TextView> dateViews, int type) {
        if (type == 1) {
            for (TextView dateView : dateViews) {
                updateDateItem(dateView, true);
            }
        } else if (type == 2) {
            for (TextView item : viewList) {
                updateRepeateItem(item, false);
                Integer index = (Integer) item.getTag();
                if (!selectedTags.contains(index)) {
                    selectedTags.add(index);
                }
            }
            updateDateItem(dateViews.get(1), true);
            updateDateItem(dateViews.get(2), true);
        } else if (type == 3) {
            for (TextView item : viewList) {
                updateDateItem(item, true);
            }
            updateDateItem(dateViews.get(0), true);
            updateDateItem(dateViews.get(2), true);
        } else if (type == 4) {
            for (TextView item : viewList) {
                updateDateItem(item, true);
            }
            updateDateItem(dateViews.get(0), true);
            updateDateItem(dateViews.get(1), true);
        }
    }

    /**
     * Date option toggle, also used to clear weekday buttons. true removes the background and the
     * tag and turns the text grey. false only adds the tag, without a duplicate check, and sets
     * the accent text colour; the date listener clears the list right after selecting.
     */
    private void updateDateItem(TextView textView, boolean isTextViewSelected) {
        if (isTextViewSelected) {
            textView.setBackgroundDrawable(null);
            selectedTags.remove((Integer) textView.getTag());
            textView.setTextColor(0xff979797);
        } else {
            selectedTags.add((Integer) textView.getTag());
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Creates a padded RippleTextView and adds it to parent, which gives it RelativeLayout layout
     * params; callers then cast these and add position rules.
     */
    private TextView createDateTextView(int size, int color,RelativeLayout parent) {
        final RippleTextView textView = new RippleTextView(getContext());
        textView.setTextColor(color);
        textView.setTextSize(size);
        textView.setPadding(com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(4), com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(4),
                com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(4), com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(4));
        textView.getEffect().setColor(getResources().getColor(R.color.colorRepeateHighlight));
        parent.addView(textView);
        return textView;
    }
}
