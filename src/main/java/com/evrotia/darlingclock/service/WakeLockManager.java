package com.evrotia.darlingclock.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Utility class to manage a single shared partial WakeLock.

 * To ensure the device stays awake, call acquireWakeLock(), and
 * be sure to call releaseWakeLock() afterwards.
 */
public class WakeLockManager {
  /**
   * Holds at most one lock; null means none is held.
   */
  private static PowerManager.WakeLock wakeLock;

  /**
   * Returns a new partial lock tagged "DarlingAlarm" that is not yet acquired.
   */
  public static PowerManager.WakeLock createWakeLock(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DarlingAlarm");
    return wakeLock;
  }

  public static void acquireWakeLock(Context context) {

    // Calls made while a lock is held do nothing, so one release balances any number of acquires.
    if (wakeLock == null) {
      wakeLock = createWakeLock(context);

      wakeLock.acquire();
    }
  }

  public static void releaseWakeLock() {

    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
  }
}
