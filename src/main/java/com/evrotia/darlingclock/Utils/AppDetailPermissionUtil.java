package com.evrotia.darlingclock.Utils;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The usage-access permission ("apps with usage access" in the system settings), which the cleaner
 * needs to see other apps' details.
 */
public class AppDetailPermissionUtil {

	public static boolean hasPermission(Context context) {
		// Before API 21 there is no usage access to grant, so it counts as held.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (appOps == null) {
			return false;
		}
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName());
		// Only MODE_ALLOWED counts; MODE_DEFAULT and every other mode read as not granted.
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	/** Opens the usage-access settings page; false when the system has none. */
	public static boolean requestPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// NEW_TASK is needed because context may be an application context rather than an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
