package com.evrotia.darlingclock.Utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Whether the app may draw over other apps (the floating-window permission).
 */
public class FloatWindowUtil {

	/** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23. */
	private static final int OP_SYSTEM_ALERT_WINDOW = 24;

	/**
	 * From API 23 the platform answers directly. On API 19 to 22 the app op is read through the
	 * hidden checkOp by reflection. Below API 19, or when that call fails, the permission counts
	 * as granted.
	 */
	public static boolean checkFloatWindowPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// ROMs with their own floating-window switch keep it in the app op
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class,
						String.class);
				// Outside a binder call, Binder.getCallingUid() returns this process's own uid, so
				// the check is about this app.
				int mode = (Integer) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
						context.getPackageName());
				return mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				LogUtils2.logError("FloatWindowUtil", "checkOp failed", e);
			}
		}
		// Reached below API 19 and after any reflection failure.
		return true;
	}
}
