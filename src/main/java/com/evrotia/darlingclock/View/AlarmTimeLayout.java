/*
 * Shows a clock time as four digit images (hour tens, hour ones, minute tens, minute ones) over a
 * background image. After inflation, onFinishInflate looks up the five images by id. setTime
 * splits a Calendar into digits and maps each digit to a drawable through getDigitDrawable, and
 * setColorFilter tints every image that was found. setTime uses the digit views with no null
 * checks, so it must only be called after inflation and only when the layout holds all four digit
 * ids.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class AlarmTimeLayout extends RelativeLayout {
	private ImageView mHourTen;
	private ImageView mHourOne;
	private ImageView mMinuteTen;
	private ImageView mMinuteOne;
	private ImageView mBgImg;

	public AlarmTimeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHourTen = (ImageView) findViewById(R.id.num_1);
		mHourOne = (ImageView) findViewById(R.id.num_2);
		mMinuteTen = (ImageView) findViewById(R.id.num_3);
		mMinuteOne = (ImageView) findViewById(R.id.num_4);
		mBgImg = (ImageView) findViewById(R.id.bg_img);
	}

	/**
	 * Each image is null-checked, so tinting is skipped for views the inflated layout lacks and
	 * does nothing before onFinishInflate has run.
	 */
	public void setColorFilter(int color) {
		if (mHourTen != null)
			mHourTen.setColorFilter(color);
		if (mHourOne != null)
			mHourOne.setColorFilter(color);
		if (mMinuteTen != null)
			mMinuteTen.setColorFilter(color);
		if (mMinuteOne != null)
			mMinuteOne.setColorFilter(color);
		if (mBgImg != null) {
			mBgImg.setColorFilter(color);
		}
	}

	public void setTime(Calendar calendar) {

		// In 12-hour mode Calendar.HOUR reports noon and midnight as 0, so it is shown as 12. For
		// example, 14:07 becomes HOUR 2 and draws the digits 0, 2, 0, 7, while in 24-hour mode it
		// draws 1, 4, 0, 7.
		int hourOfDay = 0;
		if (AlarmUtils.is24HourFormat(getContext())) {
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		} else {
			hourOfDay = calendar.get(Calendar.HOUR);
			if (hourOfDay == 0) {
				hourOfDay = 12;
			}
		}
		int minute = calendar.get(Calendar.MINUTE);
		mHourTen.setImageResource(getDigitDrawable(hourOfDay / 10));
		mHourOne.setImageResource(getDigitDrawable(hourOfDay % 10));
		mMinuteTen.setImageResource(getDigitDrawable(minute / 10));
		mMinuteOne.setImageResource(getDigitDrawable(minute % 10));
	}

	/**
	 * Maps a single digit from 0 to 9 to its small-digit drawable. Any other value keeps the
	 * initial num_clock_0 drawable.
	 */
	private int getDigitDrawable(int number) {
		int result = R.drawable.num_clock_0;
		switch (number) {
		case 0:
			result = R.drawable.num_0_s;
			break;
		case 1:
			result = R.drawable.num_1_s;
			break;
		case 2:
			result = R.drawable.num_2_s;
			break;
		case 3:
			result = R.drawable.num_3_s;
			break;
		case 4:
			result = R.drawable.num_4_s;
			break;
		case 5:
			result = R.drawable.num_5_s;
			break;
		case 6:
			result = R.drawable.num_6_s;
			break;
		case 7:
			result = R.drawable.num_7_s;
			break;
		case 8:
			result = R.drawable.num_8_s;
			break;
		case 9:
			result = R.drawable.num_9_s;
			break;
		default:
			break;
		}

		return result;
	}
}
