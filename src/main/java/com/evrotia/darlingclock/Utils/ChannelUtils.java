package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;

/**
 * The distribution channel this build was made for, and facts about buy channels (the source an
 * install is attributed to). The build channel is the manifest meta-data "channel"; "999" marks a
 * test build. A channel may carry a sub channel after '_' (e.g. "200_fb").
 */
public class ChannelUtils {

	private static String channel;

	public static synchronized String getChannel() {
		Context context = DarlingAlarmApp.getInstance();
		// "" records a read that found no value, so the lookup runs once. While context is null
		// nothing is cached and each call tries again.
		if (channel == null && context != null) {
			channel = "";
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = info.metaData;
				// get rather than getString: a numeric value such as 999 is stored as an Integer,
				// and String.valueOf turns it into "999".
				if (meta != null && meta.get("channel") != null) {
					channel = String.valueOf(meta.get("channel"));
				}
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils2.logError("ChannelUtils", "no package info", e);
			}
		}
		return channel == null ? "" : channel;
	}

	/** The part after the first '_', or null when the channel has no sub channel. */
	public static String getSubChannel(String channel) {
		if (TextUtils.isEmpty(channel)) {
			return null;
		}
		int index = channel.indexOf('_');
		// "200_fb" gives "fb"; "200" and "200_" give null.
		if (index < 0 || index == channel.length() - 1) {
			return null;
		}
		return channel.substring(index + 1);
	}

	/**
	 * Whether a buy channel names a paid ad network: attribution names integrated networks
	 * "<network>_int" and Facebook campaigns "Facebook Ads".
	 */
	public static boolean isAdChannel(String channel) {
		if (TextUtils.isEmpty(channel)) {
			return false;
		}
		return channel.toLowerCase().endsWith("_int") || channel.equalsIgnoreCase("Facebook Ads");
	}
}
