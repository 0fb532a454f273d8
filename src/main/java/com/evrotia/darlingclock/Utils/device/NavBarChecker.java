package com.evrotia.darlingclock.Utils.device;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Whether the device shows an on-screen navigation bar.
 */
public class NavBarChecker {

	public static boolean hasNavigationBar(Context context) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when the framework has no such flag.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			// When the flag exists it decides alone; the keys are not checked.
			return res.getBoolean(id);
		}
		// without the system flag: a device with neither a menu nor a back key has a soft bar
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}
}
