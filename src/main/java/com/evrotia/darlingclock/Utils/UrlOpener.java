package com.evrotia.darlingclock.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.evrotia.darlingclock.Manager.AppSettings;

/**
 * Opens links and system pages, and answers questions about installed packages.
 */
public class UrlOpener {

	/** Opens url in a browser; false when it is empty or nothing can show it. */
	public static boolean openUrl(Context context, String url) {
		// Null and "" are both refused.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is always added, so any context, not only an Activity, can start the browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			LogUtils2.logError("UrlOpener", "no activity for " + url, e);
			return false;
		}
	}

	/** Opens the system sound settings. */
	public static void openSoundSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
		// NEW_TASK is only needed when starting from a context that is not an Activity.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils2.logError("UrlOpener", "no sound settings", e);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// A null context or empty name gives false without asking the PackageManager.
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Version code of an installed package, or -1 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		// Unlike isAppInstalled, there is no null check here; context must not be null.
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** The user's buy-channel type, the tag statistics group users by. */
	public static String getUserTag(Context context) {
		// The number becomes text, e.g. type 2 gives "2".
		return String.valueOf(AppSettings.getInstance(context).getBuyChannelType());
	}
}
