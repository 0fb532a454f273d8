/*
 * A row of weekday labels. updateWeekdayLabels writes short day names starting from the week start
 * stored in AppSettings, and highlightDay paints every label in the normal colour and then today's
 * label in a highlight colour. Both methods treat every child as a TextView in display order and
 * use the same week-start setting, so the label positions and highlight positions line up.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class CalendarTitleView extends LinearLayout {
	private TextView titleFirst;
	private TextView titleSecond;
	private TextView titleThird;
	private TextView titleFourth;
	private TextView titleFifth;
	private TextView titleSixth;
	private TextView titleSeventh;

	private int normalColor = 0xffffffff;
	/**
	 * Taken from resources during field initialisation, which runs after the superclass
	 * constructor, so getResources is available.
	 */
	private int highlightColor = getResources().
			getColor(R.color.accent_color);


	public CalendarTitleView(Context context, AttributeSet attrs) {
		super(context,attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleFirst = (TextView) findViewById(R.id.title_first);
		titleSecond = (TextView) findViewById(R.id.title_second);
		titleThird = (TextView) findViewById(R.id.title_third);
		titleFourth = (TextView) findViewById(R.id.title_fourth);
		titleFifth = (TextView) findViewById(R.id.title_fifth);
		titleSixth = (TextView) findViewById(R.id.title_sixth);
		titleSeventh = (TextView) findViewById(R.id.title_seventh);
	}

	public void updateWeekdayLabels() {
		final int count = getChildCount();
		final int startOfWeek = AppSettings.getInstance(getContext().getApplicationContext())
				.getCalendarWeekStart()  ;
		for (int i = 0; i < count; i++) {
			TextView child = (TextView) getChildAt(i);
			if (child != null) {
				// Converts the position to a Calendar day number from 1 to 7. With the week
				// starting on day 2, i = 0 gives (0+1)%7+1 = 2, and i = 6 gives 7%7+1 = 1, so the
				// week wraps round to day 1 at the end.
				child.setText(DateUtils.getDayOfWeekString((i+startOfWeek-1) % 7 + 1,
						DateUtils.LENGTH_SHORTEST));
			}
		}
	}

	public void setHighLight(Calendar calendar) {
		highlightDay(calendar, highlightColor);
	}

	/**
	 * Only stores the colours. They take effect on the next setHighLight or highlightDay call.
	 */
	public void setColors(int normal, int highlight) {
		normalColor = normal;
		highlightColor = highlight;
	}

	public void highlightDay(Calendar now, int highlight) {
		int day = now.get(Calendar.DAY_OF_WEEK);
		int weekStart = AppSettings.getInstance(DarlingAlarmApp.getInstance().
				getApplicationContext()).getCalendarWeekStart();
		// This is the inverse of the label formula. With weekStart 2, day 3 maps to 1, and day 1
		// gives 2 − 1 > 0, so the index is 1 − 2 + 7 = 6, the last label.
		int index = weekStart - day <= 0 ? day - weekStart : day - weekStart + 7;
		// Every label is reset first, so the label highlighted on an earlier call loses its
		// colour.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView)getChildAt(i)).setTextColor(normalColor);
		}
		((TextView)getChildAt(index)).setTextColor(highlight);
	}
}
