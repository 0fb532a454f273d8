/*
 * Handles the apply-theme broadcast: when the current_package extra is non-empty and contains the
 * theme package prefix, it asks the ThemeManager singleton to set that package as the theme.
 */
package com.evrotia.darlingclock.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeReciver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.evrotia.darlingclock.requst_apply_theme".equals(intent.getAction())) {
      String currentPackage = intent.getStringExtra("current_package");
      if (currentPackage != null && !currentPackage.isEmpty()) {
        if (currentPackage.contains("com.evrotia.darlingclock.theme")) {
          ThemeManager.getInstance().setTheme(context, currentPackage);
        }
      }
    }
  }

}
