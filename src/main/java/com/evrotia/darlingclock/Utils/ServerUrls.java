package com.evrotia.darlingclock.Utils;

/**
 * The one setting for the addresses of the outside servers the app calls: the theme store and its
 * red point, file downloads, the sports schedule, weather and city search, the upgrade check and
 * the news module. Each caller passes its address as it is written; while BASE_URL is set, the
 * scheme and host of that address are replaced by BASE_URL and its path and query are kept, so
 * runs and tests point every server at one place, e.g. "http://127.0.0.1:8080".
 */
public class ServerUrls {

	/**
	 * Scheme, host and port put in place of those of every server address; null keeps the
	 * addresses as the code writes them.
	 */
	public static volatile String BASE_URL = null;

	/**
	 * The address with its scheme and host replaced by BASE_URL, e.g.
	 * "https://themestore.example/a/b?c=1" becomes "http://127.0.0.1:8080/a/b?c=1".
	 */
	public static String of(String address) {
		// The volatile field is read once, so a change made meanwhile cannot mix two bases.
		String base = BASE_URL;
		if (base == null || address == null) {
			return address;
		}
		// Trailing slashes are dropped so the kept path does not produce "//".
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		int hostStart = address.indexOf("://");
		// Text with no "://" is not treated as an address and comes back unchanged.
		if (hostStart < 0) {
			return address;
		}
		int pathStart = address.length();
		for (int i = hostStart + 3; i < address.length(); i++) {
			char c = address.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				pathStart = i;
				break;
			}
		}
		return base + address.substring(pathStart);
	}
}
