/*
 * Sends an install page view to Google Analytics through a lazily created tracker. The sent state
 * is kept in a private preferences file and cached in memory. init builds the singleton: its
 * constructor loads the account id from a raw resource and queues a delayed install track, and
 * init then forces an immediate re-track.
 */
package com.evrotia.darlingclock.statistics.googleanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.apps.analytics.h;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.goclockex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GoogleAnalyticsTracker {
	private static String uaNumber;
	private static final String TAG = GoogleAnalyticsTracker.class
			.getSimpleName();
	private Context context;
	private h tracker;
	private Boolean installTracked;
	private SharedPreferences prefs;
	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("ga_track_sp", Context.MODE_PRIVATE);
		// The id is static, so it is read from the resource only while it is null. readUaNumber
		// returns null if reading the first line throws.
		if (uaNumber == null) {
			uaNumber = readUaNumber(this.context);
		}
		scheduleInstallTrack();
	}

	private String readUaNumber(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.ua_number);
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				throw new Exception(e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return line;
	}

	/**
	 * The tracker is created and configured only on first use, with whatever uaNumber the
	 * constructor loaded.
	 */
	private h getTracker() {
		if (tracker == null) {
			tracker = h.a();
			tracker.a(false);
			tracker.a(uaNumber, 600, context);
		}
		return tracker;
	}

	private void scheduleInstallTrack() {
		DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "delayTrackInstalled -> run");
				trackInstalled();
			}
		}, 30000);
	}

	private void trackInstalled() {
		Log.d(TAG, "trackInstalled");
		if (!isInstallTracked()) {
			getTracker().a("/DarlingAlarmInstalled");
			setInstallTracked(true);
		}
	}

	private void setInstallTracked(boolean tracked) {
		installTracked = tracked;
		prefs.edit().putBoolean("ga_track_key", tracked).apply();
	}

	/**
	 * installTracked is a Boolean rather than a boolean so that null can mean "not yet read from
	 * preferences".
	 */
	private boolean isInstallTracked() {
		if (installTracked == null) {
			installTracked = prefs.getBoolean("ga_track_key", false);
		}
		return installTracked;
	}

	/**
	 * Every call resets the flag and sends again. On the first init, the page view goes out at
	 * once, and the constructor's task 30000 ms later finds the flag true and sends nothing.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker(context);
		}
		instance.reTrackInstalled();
	}

	private void reTrackInstalled() {
		doReTrackInstalled();
	}

	private void doReTrackInstalled() {
		Log.d(TAG, "doReReTrackInstalled");
		setInstallTracked(false);
		trackInstalled();
	}
}
