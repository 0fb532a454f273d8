/*
 * Shows a short toast and logs the same message, but only while StatsLogLevel.enabled is set.
 * showToast runs the work at once on the main thread, or posts it there from any other thread.
 */
package com.evrotia.darlingclock.test.toast;

import android.os.Looper;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;

public class SafeToast extends Toast {

  protected SafeToast() {
    super(null);
  }

  @Override
  public void show() {
    if (StatsLogLevel.enabled) {
      super.show();
    }
  }

  public static void showToast(final String message) {
    if (StatsLogLevel.enabled) {
      // Comparing the main looper with this thread's looper decides whether the toast can be built
      // here or must be posted.
      if (Looper.getMainLooper() == Looper.myLooper()) {
        SafeToast.makeText(DarlingAlarmApp.getInstance(), message, Toast.LENGTH_SHORT).show();
        LogUtils2.info(message);
      } else {
        DarlingAlarmApp.postToMainThread(new Runnable() {
          @Override
          public void run() {
            SafeToast.makeText(DarlingAlarmApp.getInstance(), message, Toast.LENGTH_SHORT).show();
            LogUtils2.info(message);
          }
        });
      }
    }
  }
}
