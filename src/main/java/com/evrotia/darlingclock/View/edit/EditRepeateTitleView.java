/*
 * Shows and edits how a calendar-backed alarm group repeats, as one row of an edit screen, and
 * offers static dialogs for picking a repeat rule or a reminder lead time. The base-class init
 * hooks fill in the title, icon and a summary label. Building the title also rebuilds the shared
 * option list so its weekly entry names the event's weekday. Tapping the row while enabled opens
 * the repeat dialog on a mutable copy of that list. A choice writes a recurrence model to the
 * group's base calendar bean, copies it to every alarm in the group, saves each, and refreshes the
 * summary through the statically held last view.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EditRepeateTitleView extends EditBaseView {
	/**
	 * Set by initTitleIcon. The repeat dialog's selection callback refreshes the summary through
	 * this field, so initTitleIcon must have run on some view before a selection is made.
	 */
	private static EditRepeateTitleView instance = null;

	/**
	 * Positions carry meaning: the repeat dialog maps entry 0 to no repeat, 1 to daily, 2 to
	 * weekly, 3 to monthly and 4 to yearly by comparing the chosen text to these entries. The
	 * weekly slot stays empty until initAll replaces the list. Arrays.asList gives a fixed-size
	 * list, so it is copied before anything is inserted.
	 */
	public static List<String> repeatOptions = Arrays.asList(
			DarlingAlarmApp.getInstance().getResources().getString(R.string.does_not_repeat), 
			DarlingAlarmApp.getInstance().getResources().getQuantityString(R.plurals.daily, 1, 1),
			"",
			DarlingAlarmApp.getInstance().getResources().getString(R.string.monthly),
			DarlingAlarmApp.getInstance().getResources().getString(R.string.yearly_plain)
			);
	/**
	 * Matches reminderMinutes index by index. The reminder dialog turns a chosen text back into
	 * minutes by comparing it against these entries in order.
	 */
	public static final List<String> reminderOptions = Arrays.asList(
			DarlingAlarmApp.getInstance().getString(R.string.at_the_time_of_event),
			"10 " + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_mins) + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_before),
			"25 " + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_mins) + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_before),
			"30 " + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_mins) + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_before),
			"4 " +DarlingAlarmApp.getInstance().getString(R.string.edit_lang_weeks) + DarlingAlarmApp.getInstance().getString(R.string.edit_lang_before)
			);
	/**
	 * Lead times in minutes for each reminderOptions entry. The last one is 28*24*60 = 40320
	 * minutes, which is four weeks.
	 */
	public static final List<Integer> reminderMinutes = Arrays.asList(0,10,25,30,28*24*60);
	private TextView repeatSummaryView = null;
	public EditRepeateTitleView(Context context) {
		super(context);

	}

	public EditRepeateTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public EditRepeateTitleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	void initContent() {
	}

	@Override
	void initFuncIcon() {
		FrameLayout funcView = (FrameLayout) getFuncIconView();
		if (funcView != null) {
			// Clearing the holder first means a refresh from the repeat dialog replaces the old
			// label instead of adding a second one.
			funcView.removeAllViews();
			repeatSummaryView = new TextView(getContext());
			repeatSummaryView.setTextSize(12);
			repeatSummaryView.setTextColor(getResources().getColor(R.color.colorAccent));
			repeatSummaryView.setMaxWidth(DrawUtils.dip2px(150));
			repeatSummaryView.setMaxLines(2);
			repeatSummaryView.setEllipsize(TextUtils.TruncateAt.END);
			// Without a base calendar bean, the label is still added but stays empty.
			if(alarmGroup.hasBaseCalendarBean()){
				String repeatDesc = alarmGroup.getBaseCalendarBean().getRepeatDescription();
				repeatSummaryView.setText(repeatDesc);
			}
			funcView.addView(repeatSummaryView);
		}
	}

	@Override
	void initTitleIcon() {
		ImageView iconView = (ImageView) getTitleIconView();
		if (iconView != null) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_repeat));
		}
		// Records this view as the one the static repeat dialog refreshes after a selection.
		instance = this;
		
	}

	@Override
	void initTitleText() {
		TextView mTitleView = (TextView) getTitleTextView();
		if (mTitleView != null) {
			String title = getContext().getResources().getString(
					R.string.repeate_setting_title);
			// A disabled row ignores taps, so it shows the current repeat description in place of
			// the generic title.
			if(!enabled&&alarmGroup.hasBaseCalendarBean()){
				mTitleView.setText(alarmGroup.getBaseCalendarBean().getRepeatDescription());
			}else{
				mTitleView.setText(title);
			}
			
			mTitleView.setTextSize(16);
			
			// Rebuilds repeatOptions from the event's start time before a tap can open the dialog,
			// so the weekly entry at index 2 is filled in. The 170dp right margin set next leaves
			// room for the summary label, which is capped at 150dp wide.
			initAll();
			((RelativeLayout.LayoutParams) mTitleView.getLayoutParams()).setMargins(((RelativeLayout.LayoutParams) mTitleView.getLayoutParams()).leftMargin, 0,
					DrawUtils.dip2px(170),
					0);

			getTitleEditView().setVisibility(View.GONE);
		}

		setTitleLayoutClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					// Copies into an ArrayList because showRepeatDialog may insert at index 0, and
					// the fixed-size list from Arrays.asList would throw
					// UnsupportedOperationException on that.
					ArrayList<String> tempList = new ArrayList<String>();
					for (String string : repeatOptions) {
						tempList.add(string);
					}
					showRepeatDialog(activity, alarmGroup,tempList);
				}

			}
		});
	}

	// Rebuilds the options so the weekly entry names the weekday of the event's start time
	private void initAll() {
		// Without a calendar bean, the previous list is kept, including an empty weekly slot if it
		// was never rebuilt.
		if(alarmGroup.hasBaseCalendarBean()){
			long targetTime = alarmGroup.getBaseCalendarBean().getStartTime();
			repeatOptions =  Arrays.asList(
													DarlingAlarmApp.getInstance().getResources().getString(R.string.does_not_repeat), 
													DarlingAlarmApp.getInstance().getResources().getQuantityString(R.plurals.daily, 1, 1),
													DarlingAlarmApp.getInstance().getResources().getQuantityString(R.plurals.weekly, 1, 1, AlarmUtils.getShortWeekday(targetTime)),
													DarlingAlarmApp.getInstance().getResources().getString(R.string.monthly),
													DarlingAlarmApp.getInstance().getResources().getString(R.string.yearly_plain)
													);
		}
	}
	
	/**
	 * The list passed in must accept insertion when the bean is not a single shot. Selections are
	 * matched against the static repeatOptions, not against this parameter.
	 */
	public static Dialog showRepeatDialog(final Activity activity,final AlarmGroupBean alarmGroup,List<String> repeatOptions){
		final WarningDialog.Builder b = new WarningDialog.Builder(activity);
		final EditRadioListView v = new EditRadioListView(activity);
		v.setmCheckDrawableInt(R.drawable.edit_radio_style2_drawable);
		if(alarmGroup.hasBaseCalendarBean()){
			// For a single-shot bean, reserved 0 preselects "does not repeat"; otherwise frequency
			// 0 to 3 preselects entries 1 to 4. For example, frequency 2 gives index 3, monthly.
			// Any other frequency leaves nothing preselected.
			if(AlarmUtils.isSingleShot(alarmGroup.getBaseCalendarBean())){
				if(alarmGroup.getBaseCalendarBean().recurrenceModel.reserved==0){
					v.setItems(repeatOptions,repeatOptions.get(0));
				}else{
					if(alarmGroup.getBaseCalendarBean().recurrenceModel.frequency==0){
						v.setItems(repeatOptions,repeatOptions.get(1));
					}else if(alarmGroup.getBaseCalendarBean().recurrenceModel.frequency==1){
						v.setItems(repeatOptions,repeatOptions.get(2));
					}else if(alarmGroup.getBaseCalendarBean().recurrenceModel.frequency==2){
						v.setItems(repeatOptions,repeatOptions.get(3));
					}else if(alarmGroup.getBaseCalendarBean().recurrenceModel.frequency==3){
						v.setItems(repeatOptions,repeatOptions.get(4));
					}
				}
			}else{
				// Otherwise the bean's own description is put at the top and preselected, so the
				// current rule is shown even when it matches none of the fixed choices.
				repeatOptions.add(0,alarmGroup.getBaseCalendarBean().getRepeatDescription());
				v.setItems(repeatOptions,repeatOptions.get(0));
			}
		}
		b.setCustomView(v);
		v.setPadding(v.getPaddingLeft(), DrawUtils.dip2px(8), v.getPaddingRight(), v.getPaddingBottom());
		final Dialog dialog = b.create();
		dialog.show();
		v.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
			
			@Override
			public void onSelected(String result, int index) {
				if(alarmGroup.hasBaseCalendarBean()){
					AlarmUtils.isSingleShot(alarmGroup.getBaseCalendarBean());
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(alarmGroup.getBaseCalendarBean().getStartTime());
					// Matching is by text. Picking the inserted description matches none of the
					// five branches, which leaves the model as it was, though it is still saved
					// below.
					if(result.equals(EditRepeateTitleView.repeatOptions.get(0))){
						alarmGroup.getBaseCalendarBean().recurrenceModel.reserved = 0;
					}else if(result.equals(EditRepeateTitleView.repeatOptions.get(1))){
						alarmGroup.getBaseCalendarBean().recurrenceModel.reserved = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.frequency = 0;
						alarmGroup.getBaseCalendarBean().recurrenceModel.interval = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.end = 0;
					}else if(result.equals(EditRepeateTitleView.repeatOptions.get(2))){
						alarmGroup.getBaseCalendarBean().recurrenceModel.reserved = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.frequency = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.interval = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.end = 0;
						// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
						// subtracting 1 gives an index from 0 to 6. An event starting on a
						// Wednesday gives 4-1 = 3, so only weeklyByDayOfWeek[3] ends up true and
						// every other day is cleared.
						int targetDayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK)-1;
						for (int i = 0; i < 7; i++) {
							if(targetDayOfWeek == i){
								alarmGroup.getBaseCalendarBean().recurrenceModel.weeklyByDayOfWeek[i] = true;
							}else{
								alarmGroup.getBaseCalendarBean().recurrenceModel.weeklyByDayOfWeek[i] = false;
							}
						}
					}else if(result.equals(EditRepeateTitleView.repeatOptions.get(3))){
						alarmGroup.getBaseCalendarBean().recurrenceModel.reserved = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.frequency = 2;
						// Repeats on the start date's day of the month; for example, an event on
						// the 15th gives monthlyByMonthDay 15.
						alarmGroup.getBaseCalendarBean().recurrenceModel.monthlyByMonthDay = startCalendar.get(Calendar.DAY_OF_MONTH);
						alarmGroup.getBaseCalendarBean().recurrenceModel.monthlyRepeat = 0;
						alarmGroup.getBaseCalendarBean().recurrenceModel.interval = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.end = 0;
						
					}else if(result.equals(EditRepeateTitleView.repeatOptions.get(4))){
						alarmGroup.getBaseCalendarBean().recurrenceModel.reserved = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.frequency = 3;
						alarmGroup.getBaseCalendarBean().recurrenceModel.interval = 1;
						alarmGroup.getBaseCalendarBean().recurrenceModel.end = 0;
					}
				}
				alarmGroup.getBaseCalendarBean().saveRecurrence();
				// Each alarm in the group is given the base bean's recurrence model object itself,
				// then saved, so every alarm shares that one object.
				for (Alarm alarm : alarmGroup.alarms) {
					((CalendarAlarm)alarm.alarmBean).recurrenceModel = alarmGroup.getBaseCalendarBean().recurrenceModel;
					((CalendarAlarm)alarm.alarmBean).saveRecurrence();
				}
				
				// Refreshes the label of the view held in instance, which is the last view whose
				// initTitleIcon ran.
				instance.initFuncIcon();
				dialog.dismiss();
			}
		});
		return dialog;
	}
	/**
	 * The array should hold reminderOptions' texts and accept insertion, since the alarm's current
	 * lead text is put at index 0 when it matches none of the fixed choices. Returns null without
	 * showing anything when alarmIndex is past the end of alarms.
	 */
	public static Dialog showReminderDialog(Activity activity,final AlarmGroupBean alarmGroup,final List<String> array,List<Alarm> alarms,final int alarmIndex){
		final WarningDialog.Builder b = new WarningDialog.Builder(activity);
		final EditRadioListView v = new EditRadioListView(activity);
		v.setmCheckDrawableInt(R.drawable.edit_radio_style2_drawable);
		Dialog dialog = null;
		if(alarms.size()<=alarmIndex){
			return null;
		}
		final CalendarAlarm calendarAlarm = ((CalendarAlarm)alarms.get(alarmIndex).alarmBean);
		String result = calendarAlarm.getAheadText();
		calendarAlarm.getMinuteEarly();
		// Adding the current text keeps it selectable and preselected. For example, a lead text
		// outside the five fixed ones becomes entry 0, and the fixed ones each shift down one
		// place.
		if(!reminderOptions.contains(result)){
			array.add(0,calendarAlarm.getAheadText());
		}
		v.setItems(array,array.get(array.indexOf(result)));
		b.setCustomView(v);
		v.setPadding(v.getPaddingLeft(), DrawUtils.dip2px(8), v.getPaddingRight(), v.getPaddingBottom());
		dialog = b.create();
		final Dialog temp = dialog;
		dialog.show();
		v.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
			
			@Override
			public void onSelected(String result, int index) {
				if(calendarAlarm!=null){
					// Maps the chosen text to the same minute counts as reminderMinutes. Choosing
					// the inserted current text matches no branch and leaves the lead time
					// unchanged; the dialog closes either way.
					if(result.equals(reminderOptions.get(0))){
						calendarAlarm.setMinuteEarly(0);
					}else if(result.equals(reminderOptions.get(1))){
						calendarAlarm.setMinuteEarly(10);
					}else if(result.equals(reminderOptions.get(2))){
						calendarAlarm.setMinuteEarly(25);
					}else if(result.equals(reminderOptions.get(3))){
						calendarAlarm.setMinuteEarly(30);
					}else if(result.equals(reminderOptions.get(4))){
						calendarAlarm.setMinuteEarly(28*24*60);
					}
				}
				
				temp.dismiss();
			}
		});
		return temp;
	}
}
