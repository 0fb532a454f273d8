/*
 * Parses the cached theme list JSON into ThemeInfo3 entries once, when the lazily created
 * singleton is first requested, and getThemes then returns that list unchanged. Each array
 * element's contentInfo object supplies the title, type, package name, version, icon, preview,
 * download url and preview images.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.data.UpgradeCache;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeListLoader  {

	// Themes parsed from the cached theme list JSON
	private List<ThemeInfo3> themes;

	private Context context = DarlingAlarmApp.getInstance().getApplicationContext();
	/**
	 * Read once at construction, so later changes to the cache are not seen by this instance.
	 */
	private String channel = UpgradeCache.getInstance().getThemeListJson();

	public static ThemeListLoader getInstance() {
		return ThemeListHolder.instance;
	}

	private static class ThemeListHolder {
		private static final ThemeListLoader instance = new ThemeListLoader();
	}

	private ThemeListLoader() {
		themes = parseThemes(channel);
	}

	/**
	 * Returns null for an empty string, and also when any element fails to parse. The exception
	 * aborts the whole list rather than skipping that element, for example an element without
	 * contentInfo.
	 */
	private List<ThemeInfo3> parseThemes(String themeStr) {
		List<ThemeInfo3> themes = null;
		if (!TextUtils.isEmpty(themeStr)) {
			try {
				JSONArray array = new JSONArray(themeStr);
				List<ThemeInfo3> parsed = new Vector<ThemeInfo3>(array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					JSONObject contentInfo = obj.optJSONObject("contentInfo");
					ThemeInfo3 themeInfo = new ThemeInfo3();
					themeInfo.title = contentInfo.optString("name");
					themeInfo.type = contentInfo.optInt("mapid");
					themeInfo.description = contentInfo.optString("pkgname");
					themeInfo.versionCode = contentInfo.optString("versionNumber");
					themeInfo.versionName = contentInfo.optString("versionName");
					themeInfo.iconName = contentInfo.optString("icon");
					themeInfo.mainViewPath = contentInfo.optString("preview");
					themeInfo.path = contentInfo.optString("downurl");
					String images = contentInfo.optString("images");
					themeInfo.previews.clear();
					// "a.png##b.png" yields two previews, while an empty images string yields one
					// empty entry.
					for (String string : images.split("##")) {
						themeInfo.previews.add(string);
					}

					parsed.add(themeInfo);
				}
				themes = parsed;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return themes;
	}

	public List<ThemeInfo3> getThemes() {
		return themes;
	}
}
