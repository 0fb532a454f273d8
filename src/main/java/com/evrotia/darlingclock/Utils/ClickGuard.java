package com.evrotia.darlingclock.Utils;

import android.os.SystemClock;

/**
 * App-wide tap throttle: after one accepted click, further clicks and touches are refused for
 * a short while, so a double tap cannot open a screen twice or act during its animation.
 */
public class ClickGuard {

	private static final long MIN_INTERVAL = 500;

	private static ClickGuard instance;

	private long lastClickTime;

	public static synchronized ClickGuard getInstance() {
		if (instance == null) {
			instance = new ClickGuard();
		}
		return instance;
	}

	private ClickGuard() {
	}

	/** True, and counts as the accepted click, when the last accepted click is old enough. */
	public synchronized boolean canClick() {
		// elapsedRealtime is monotonic, so wall-clock changes cannot lock or unlock clicks.
		long now = SystemClock.elapsedRealtime();
		// 0 means no click yet, so the first click is accepted even within 500 ms of boot.
		if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
			return false;
		}
		// Refused clicks do not move the window, so steady tapping gets one click through every
		// 500 ms.
		lastClickTime = now;
		return true;
	}

	/** Whether touches may go through now; does not count as a click. */
	public synchronized boolean isTouchEnabled() {
		return lastClickTime == 0 || SystemClock.elapsedRealtime() - lastClickTime >= MIN_INTERVAL;
	}

	/** Allows the next click at once. */
	public synchronized void reset() {
		lastClickTime = 0;
	}
}
