package com.evrotia.darlingclock.Utils;

/**
 * The app's debug switch. Off in release; DarlingAlarmApp turns it on for the test channel
 * ("999") before the SDKs start, so everything that reads it later sees the final value.
 */
public class DebugConfig {

	/**
	 * A plain static, not volatile: its one write must come before the threads that read it start.
	 */
	public static boolean isDebug = false;
}
