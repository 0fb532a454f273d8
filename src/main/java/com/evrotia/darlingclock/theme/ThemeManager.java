/*
 * Keeps the map of available clock themes, keyed by package name, and applies the chosen one by
 * storing it in settings and loading its skin resources. Themes come from installed packages that
 * answer the theme intent, from theme files in two directories (added locked), and from a built-in
 * "Normal" entry. The singleton's constructor restores the saved theme, falling back to a locale
 * default or "Normal", then scans and applies it. setTheme, removeTheme and refreshTheme update
 * the map, persist the choice and, through applyThemeInfo, swap themeResources and post a change
 * event. getResourceBundle gives callers the active resources.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.Utils.UrlOpener;
import com.evrotia.darlingclock.activity.DialogActivity;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ThemeManager {

	private Context context = DarlingAlarmApp.getInstance().getApplicationContext();
	/**
	 * Skin resources of the active theme; null means callers get the default resources from
	 * getResourceBundle.
	 */
	private ThemeStyle2 themeResources;
	/**
	 * Maps package name to theme info, sorted by key; it is null until the first scan and again
	 * after clearThemes.
	 */
	private TreeMap<String, ThemeInfo3> themeMap;
	private ThemeStyle2 defaultResources;
	public String currentTheme;

	public static ThemeManager getInstance() {
		return ThemeManagerHolder.instance;
	}

	private static class ThemeManagerHolder {

		private static final ThemeManager instance = new ThemeManager();

	}

	private ThemeManager() {
		init();
	}

	/**
	 * Order matters: the stored package is checked and corrected first, so tryApply loads
	 * resources for a valid theme. Any setTheme call here also performs the first scan, because
	 * themeMap is still null.
	 */
	private void init() {
		currentTheme = getCurrentThemePackage();
		if (currentTheme.equals("unknown")) {
			setTheme(context, defaultThemeName());
		}
		if (!isThemeAvailable(context, currentTheme)) {
			setTheme(context, "Normal");
		}
		scanThemes(context);
		tryApply(currentTheme);
	}

	private String defaultThemeName() {
		// Example: a device locale with country US gets US_DEFAULT_THEME, and every other country,
		// including an empty one, gets DEFAULT_THEMES[1].
		Locale locale = Locale.getDefault();
		String coutry = locale.getCountry();
		if (coutry.equals("US")) {
			return ThemeConstants.US_DEFAULT_THEME;
		}
		return ThemeConstants.DEFAULT_THEMES[1];
	}

	private boolean tryApply(String theme) {
		boolean state = applyTheme(theme);
		return state;
	}

	/**
	 * The theme is saved only when its skin resources parse, so an unavailable or unparsable theme
	 * leaves settings and themeResources unchanged.
	 */
	private boolean applyTheme(String theme) {
		boolean state = false;
		if (isThemeAvailable(context, theme)) {
			state = loadThemeResources(theme);
			if (state) {
				saveTheme(theme);
			}
		}
		return state;
	}

	/**
	 * "Normal" is always available; any other name needs an installed app or a local-theme entry
	 * in ThemeConstants.
	 */
	public static boolean isThemeAvailable(Context context, String theme) {
		return UrlOpener.isAppInstalled(context, theme)
				|| "Normal".equals(theme) || ThemeConstants.isLocalTheme(theme);
	}

	public static boolean isThemePackage(String theme) {
		return theme != null
				&& theme.contains("com.evrotia.darlingclock.theme");
	}

	/**
	 * Starts from the host app's color named resName. The built-in "Lite" theme uses the color
	 * named resName plus the package, so "clock_bg" becomes "clock_bgLite". External themes ask
	 * ThemeDrawableLoader, passing it the base color.
	 */
	public int getColor(String resName) {
		Resources mResources = context.getResources();
		int id = mResources.getIdentifier(resName, "color", "com.evrotia.goclockex");
		int color = mResources.getColor(id);
		String themePkg = getCurrentThemePackage();
		if (isBuiltIn(themePkg)) {
			if (!themePkg.equals("Normal")) {
				color = mResources.getColor(mResources.getIdentifier(
						resName + themePkg, "color", "com.evrotia.goclockex"));
			}
		} else {
			color = ThemeDrawableLoader.getInstance().getColor(themePkg, resName,
					color);
		}
		return color;
	}

	public String getCurrentThemePackage() {
		return AppSettings.getInstance(context).getCurStyleStr();
	}

	private void saveTheme(String selectedTheme) {
		AppSettings.getInstance(context).setCurStyleStr(selectedTheme);
	}

	public boolean isBuiltIn(String theme) {
		boolean state = theme.equals("Lite") ||
				theme.equals("Normal");
		return state;
	}

	public boolean isSpecialTheme(String themePackage) {
		return "com.evrotia.darlingclock.theme.submariner".equals(themePackage)
				|| "com.evrotia.darlingclock.theme.niello".equals(themePackage);
	}

	public boolean isSupported() {
		return true;
	}

	public boolean isLite() {
		return getCurrentThemePackage().equals("Lite");
	}

	public void switchToNextTheme() {
		switchTheme(false);
	}

	/**
	 * Switch theme
	 *
	 * @param ignore
	 *            ,true : ignore the default theme
	 */
	public void switchTheme(boolean ignore) {
		// Cycles through the map's sorted keys, picking the entry after the current one and
		// wrapping to the first. An unknown current theme counts as index 0, so the second key is
		// chosen. With ignore, landing on "Normal" moves one further. Example: "Normal" sorts
		// before lowercase package names, so with keys [Normal, com.x, com.y] and current com.y,
		// the index wraps to Normal and ignore moves it on to com.x.
		String currentTheme = getCurrentThemePackage();
		scanThemes(context);
		if (themeMap != null && themeMap.size() > 1) {
			List<String> themeList = new ArrayList<String>();
			for (String pkg : themeMap.keySet()) {
				themeList.add(pkg);
			}
			int index = 0;
			for (int i = 0; i < themeList.size(); i++) {
				if (themeList.get(i).equals(currentTheme)) {
					index = i;
					break;
				}
			}
			if (index < themeList.size() - 1) {
				index++;
			} else {
				index = 0;
			}
			String pkg = themeList.get(index);
			if (ignore && "Normal".equals(pkg)) {
				if (index < themeList.size() - 1) {
					index++;
				} else {
					index = 0;
				}
				pkg = themeList.get(index);
			}
			setTheme(DarlingAlarmApp.getInstance().getApplicationContext(), pkg);
		}
	}

	/**
	 * Falls back to the default resources parsed from the host package, which are cached after the
	 * first call.
	 */
	public ThemeStyle2 getResourceBundle() {
		if (themeResources == null) {
			return loadDefaultResources();
		} else {
			return themeResources;
		}
	}

	public ThemeStyle2 loadDefaultResources() {
		if (defaultResources == null) {
			PanelParser parser = new PanelParser();
			defaultResources = parser.parsePanel(context, "com.evrotia.goclockex");
		}
		return defaultResources;
	}

	/**
	 * Returns false for null arguments, for an unknown package, or for a theme needing a newer
	 * app, in which case a store dialog is shown instead. A package missing from an existing map
	 * is parsed and added first. On success the choice is written to both ThemePreferences and
	 * AppSettings before the skin is applied.
	 */
	public boolean setTheme(Context context, String pkg) {
		if (pkg == null || context == null) {
			return false;
		}
		if (!pkg.equals("Normal") && themeMap != null
				&& !themeMap.containsKey(pkg)) {
			loadTheme(context, pkg, true);
		}
		if (themeMap == null) {
			themeMap = scanThemes(context);
		}
		ThemeInfo3 themeInfo = themeMap.get(pkg);
		if (themeInfo == null) {
			return false;
		}
		if (themeInfo.minApplyVersion - 67 > UrlOpener.getVersionCode(context, "com.evrotia.goclockex")) {
			showStoreDialog(context);
			return false;
		}
		if (currentTheme == null) {
			currentTheme = getCurrentThemePackage();
		}
		if (!currentTheme.equals(pkg)) {
			currentTheme = pkg;
		}
		ThemePreferences pref = new ThemePreferences(context);
		pref.saveCurrentTheme(currentTheme);
		saveTheme(currentTheme);
		applyThemeInfo(context, themeInfo, true);
		return true;
	}

	/**
	 * A skinned theme gets its resources parsed from its package, while switching to an unskinned
	 * theme clears themeResources. An event is posted only when themeResources was re-parsed or
	 * cleared. With reload, the info is also stored in AppSettings and the locker_wallpaper file
	 * under FileUtils.BASE_PATH is deleted.
	 */
	private void applyThemeInfo(Context context, ThemeInfo3 themeInfo, boolean reload) {
		if (themeInfo != null) {
			boolean refresh = false;
			if (themeInfo.hasSkin) {
				PanelParser parser = new PanelParser();
				themeResources = parser.parsePanel(context, themeInfo.description);
				refresh = true;
			} else {
				if (themeResources != null) {
					ThemeStyle2 resource2 = null;
					themeResources = resource2;
					refresh = true;
				}
			}
			if (reload) {
				AppSettings.getInstance(this.context).setThemeInfo(themeInfo);
				FileUtils.deleteFile(FileUtils.BASE_PATH + "locker_wallpaper");
			}
			if (refresh) {
				AlarmEventBus.getInstance().post(0, this, 6, -1);
			}
		}
	}

	/**
	 * Replaces a package's entry with a freshly parsed one. removeTheme runs first, so if pkg is
	 * the current theme the selection falls back to "Normal" before the new entry is inserted.
	 */
	public synchronized void loadTheme(Context context, String pkg, boolean force) {
		if (pkg == null) {
			return;
		}
		if (themeMap == null) {
			themeMap = scanThemes(context);
		}
		ThemeInfo3 themeInfo = parseTheme(pkg, force);
		if (themeInfo != null) {
			removeTheme(context, pkg);
			themeMap.put(pkg, themeInfo);
		}
	}

	/**
	 * With no map yet this only scans. Otherwise the package is re-parsed and, if it is the
	 * current theme, reapplied without the reload side effects.
	 */
	public void refreshTheme(String pkg) {
		if (pkg == null) {
			return;
		}
		if (themeMap == null) {
			themeMap = scanThemes(context);
		} else {
			ThemeInfo3 themeInfo = parseTheme(pkg, true);
			if (themeInfo != null) {
				themeMap.put(pkg, themeInfo);


				currentTheme = getCurrentThemePackage();
				if (currentTheme.equals(pkg)) {
					applyThemeInfo(context, themeInfo, false);
				}

			}
		}
	}

	/**
	 * The host package is never removed. Removing the current theme switches to "Normal", saves
	 * it, broadcasts the change, and applies Normal's info when the map holds it.
	 */
	public synchronized void removeTheme(Context context, String pkg) {
		if (pkg == null) {
			return;
		}
		if (themeMap != null && themeMap.size() > 0 && !pkg.equals("com.evrotia.goclockex")) {
			currentTheme = getCurrentThemePackage();
			ThemeInfo3 themeInfo = null;
			if (currentTheme != null && currentTheme.equals(pkg)) {
				currentTheme = "Normal";
				saveTheme(currentTheme);
				themeInfo = themeMap.get(currentTheme);
				broadcastThemeChange(context, currentTheme);
			}
			if (themeInfo != null) {
				applyThemeInfo(context, themeInfo, true);
			}
			if (themeMap.containsKey(pkg)) {
				themeMap.remove(pkg);
			}
		}
	}

	/**
	 * A null theme is sent as an empty string. current_skin_package is read back from settings,
	 * which already hold "Normal" when this is called from removeTheme.
	 */
	private void broadcastThemeChange(Context context, String currentTheme) {
		if (currentTheme == null) {
			currentTheme = "";
		}
		Intent intent = new Intent();
		intent.setAction("com.evrotia.darlingclock.theme.killother.action");
		intent.putExtra("current_package", currentTheme);
		intent.putExtra("current_skin_package", getCurrentThemePackage());
		context.sendBroadcast(intent);
	}

	/**
	 * getThemeInfo may return null for an unknown name, and the resources are then left as they
	 * are.
	 */
	private boolean loadThemeResources(String themeName) {
		if (themeName != null) {
			ThemeInfo3 installed = getThemeInfo(themeName);
			if (installed == null) {
				return false;
			}
			PanelParser parser = new PanelParser();
			ThemeStyle2 resources = parser.parsePanel(context, installed.description);
			if (resources != null) {
				themeResources = resources;
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefers the scanned map. "Normal" is built on demand, and any other name is parsed straight
	 * from its package without being added to the map.
	 */
	public ThemeInfo3 getThemeInfo(String themeName) {
		if (themeName != null) {
			if (themeMap != null && themeMap.get(themeName) != null) {
				return themeMap.get(themeName);
			} else if (themeName.equals("Normal")) {
				return createDefaultTheme();
			}
			ThemeInfo3 installed = parseTheme(themeName, true);
			return installed;
		}
		return null;
	}

	/**
	 * Each call builds a new instance with hasSkin set, so applying it makes applyThemeInfo parse
	 * the panel for the name "Normal".
	 */
	private ThemeInfo3 createDefaultTheme() {
		ThemeInfo3 themeInfo = new ThemeInfo3();
		themeInfo.description = "Normal";
		themeInfo.icon = context.getResources().getDrawable(R.mipmap.ic_launcher);
		themeInfo.author = "pre_theme_bright";
		themeInfo.title = context.getString(R.string.alarm_default_theme);
		themeInfo.count = 0;
		themeInfo.rank = 0;
		themeInfo.images.add("preview1");
		themeInfo.images.add("preview2");
		themeInfo.hasSkin = true;
		themeInfo.wallpaper = "sunrise";
		themeInfo.wallpaperPreview = "pre_theme_bright";
		return themeInfo;
	}

	/**
	 * A theme parsed from a package that is not installed, such as one known only from a file, is
	 * marked locked and skips the version lookup.
	 */
	private ThemeInfo3 parseTheme(String themeName, boolean watch) {
		ThemeParser parser = null;
		if (themeName.equals("Normal")) {
			return createDefaultTheme();
		} else {
			parser = new ThemeParser();
		}
		ThemeInfo3 installed = null;
		PackageManager packMag = context.getPackageManager();
		installed = parser.parseTheme(context, themeName);
		if (installed == null) {
			return null;
		}
		installed.setLocked(!UrlOpener.isAppInstalled(context, themeName));
		installed.count = 1;
		installed.description = themeName;
		loadVersionInfo(packMag, installed);
		return installed;
	}

	/**
	 * Rebuilds the map only when it is null (see getThemes) and adds a "Normal" entry when one is
	 * missing. It then marks as downloaded just the entry whose package matches currentTheme.
	 */
	public synchronized TreeMap<String, ThemeInfo3> scanThemes(Context context) {
		if (context == null) {
			return null;
		}
		themeMap = getThemes(context, null, true);
		if (themeMap.get("Normal") == null) {
			ThemeInfo3 themeInfo = createDefaultTheme();
			themeMap.put("Normal", themeInfo);
		}
		for (ThemeInfo3 themeInfo : themeMap.values()) {
			themeInfo.downloaded = themeInfo.description.equals(currentTheme);
		}
		return themeMap;
	}

	/**
	 * Collects package names from theme files in ThemeConstants.THEME_FILE_DIR and in the app's
	 * files directory, as locked placeholder entries titled "loading". With removeExist, packages
	 * already in themeMap are skipped. Returns null when neither directory yields a file.
	 */
	private ConcurrentHashMap<String, ThemeInfo3> scanThemeFiles(boolean removeExist) {
		ConcurrentHashMap<String, ThemeInfo3> files = null;
		File themeDir = new File(ThemeConstants.THEME_FILE_DIR);
		File dataDir = new File("/data/data/com.evrotia.goclockex/files/");
		FilenameFilter filter = new FilenameFilter() {

			private Pattern pattern = Pattern.compile("go");

			// Only the text after the last dot is tested, and it must equal "go" exactly. "x.go"
			// passes and "x.gox" does not, while a name without a dot is tested whole.
			@Override
			public boolean accept(File dir, String filename) {
				File f = new File(filename);
				String name = f.getName();
				String suffix = name.substring(name.lastIndexOf(".") + 1);
				return pattern.matcher(suffix).matches();
			}
		};
		String[] fileList1 = null, fileList2 = null;
		if (themeDir.exists()) {
			fileList1 = themeDir.list(filter);
		}
		if (dataDir.exists()) {
			fileList2 = dataDir.list(filter);
		}
		// count1 counts the files directory and count2 the theme directory, and the merged list
		// puts the files-directory names first. For example, 2 and 3 files give indices 0-1 from
		// the files directory and 2-4 from the theme directory.
		int count1 = (fileList2 == null ? 0 : fileList2.length);
		int count2 = (fileList1 == null ? 0 : fileList1.length);
		int totalCount = count1 + count2;
		if (totalCount > 0) {
			String[] fileList = new String[totalCount];
			for (int i = 0; i < totalCount; i++) {
				if (i < count1) {
					fileList[i] = fileList2[i];
				} else {
					fileList[i] = fileList1[i - count1];
				}
			}
			files = new ConcurrentHashMap<String, ThemeInfo3>();
			for (int i = 0; i < fileList.length; i++) {
				String pkg = fileList[i];
				String fileName = ThemeConstants.THEME_FILE_DIR + pkg;
				String pkgName = ThemeConstants.getPackageNameFromFile(fileName);
				if (i < count1) {
					fileName = "/data/data/com.evrotia.goclockex/files/" + pkg;
					pkgName = ThemeConstants.getPackageNameFromFile(fileName);
				}
				if (pkgName != null && pkgName.contains("com.evrotia.darlingclock.theme")) {
					if (!removeExist || (themeMap == null
							|| themeMap.get(pkgName) == null)) {
						ThemeInfo3 info = new ThemeInfo3();
						info.description = pkgName;
						info.title = "loading";
						info.setLocked(true);
						files.put(pkgName, info);
					}
				}
			}
		}
		return files;
	}

	public synchronized TreeMap<String, ThemeInfo3> getThemes(
			Context context, ThemeCallback listener, boolean loadIcon) {
		if (themeMap == null) {
			themeMap = queryThemes(context, false, listener, loadIcon);
		}
		return themeMap;
	}

	/**
	 * With getAll, the current map is returned untouched. Otherwise existing entries are recycled,
	 * installed packages that resolve the theme intent are parsed with their icons and versions,
	 * and file themes not already found are parsed and added locked. Exceptions are logged, and
	 * whatever map was built so far is returned.
	 */
	private TreeMap<String, ThemeInfo3> queryThemes(Context context, boolean getAll,
			ThemeCallback listener, boolean loadIcon) {
		if (context == null) {
			return null;
		}
		if (getAll) {
			return themeMap;
		}
		try {
			if (themeMap != null) {
				for (ThemeInfo3 themeInfo : themeMap.values()) {
					themeInfo.recycle();
				}
				themeMap.clear();
			}
			themeMap = new TreeMap<String, ThemeInfo3>();
			ThemeParser themeParser = new ThemeParser();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent("com.evrotia.darlingclock.theme.action");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				for (ResolveInfo resolve : list) {
					ThemeInfo3 themeInfo = themeParser.parseTheme(context,
							resolve.activityInfo.packageName);
					if (themeInfo != null) {
						if (loadIcon) {
							themeInfo.icon = resolve.loadIcon(packageManager);
						}
						themeInfo.count = 1;
						themeInfo.description = resolve.activityInfo.packageName;
						loadVersionInfo(packageManager, themeInfo);
						themeMap.put(themeInfo.description, themeInfo);
						if (listener != null) {
							listener.onThemeLoaded(themeInfo);
						}
					}
				}
			}
			ConcurrentHashMap<String, ThemeInfo3> files = scanThemeFiles(true);
			if (files != null && !files.isEmpty()) {
				Iterator<String> it = files.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (themeMap.get(key) == null) {
						// parseTheme can return null, and such a file is then skipped.
						ThemeInfo3 info = parseTheme(key, true);
						if (info != null) {
							info.setLocked(true);
							themeMap.put(key, info);
						}
					}
				}
			}
			if (listener != null) {
				listener.onThemesLoaded(themeMap);
			}
			return themeMap;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return themeMap;
	}

	/**
	 * Only unlocked themes are looked up. A missing package is logged, and the parsed version
	 * fields stay as they were.
	 */
	private void loadVersionInfo(final PackageManager packageManager,
			ThemeInfo3 themeInfo) {
		if (!themeInfo.isLocked()) {
			try {
				PackageInfo pinfo = packageManager.getPackageInfo(
						themeInfo.description, PackageManager.GET_INSTRUMENTATION);
				themeInfo.versionCode = String.valueOf(pinfo.versionCode);
				themeInfo.versionName = pinfo.versionName;
			} catch (Exception e) {
				LogUtils2.error("ThemeManager", "initTheme exception", e);
			}
		}
	}

	private void showStoreDialog(Context context) {
		String connectStoreKey = "f000_store_theme_up";
		StatisticsReporter.getInstance(context).uploadEvent(connectStoreKey, "", "");
		Intent intent = new Intent(context, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public synchronized void clearThemes() {
		themeMap.clear();
		themeMap = null;
	}

	/**
	 * Clearing first makes scanThemes query packages and files again instead of reusing the cached
	 * map.
	 */
	public synchronized List<ThemeInfo3> reloadThemes(Context context) {
		clearThemes();
		scanThemes(context);
		return getThemeList();
	}

	/**
	 * Entries come out in sorted package-name order.
	 */
	public synchronized List<ThemeInfo3> getThemeList() {
		if (themeMap.size() == 0) {
			return new ArrayList<ThemeInfo3>();
		}
		List<ThemeInfo3> retList = new ArrayList<ThemeInfo3>(themeMap.size());
		for (String key : themeMap.keySet()) {
			retList.add(themeMap.get(key));
		}
		return retList;
	}

	/**
	 * Matches by the package name stored in description, the same key ThemeInfo3.equals uses.
	 */
	public synchronized boolean containsTheme(ThemeInfo3 themeInfo) {
		for (ThemeInfo3 ti : getThemeList()) {
			if (ti.description != null && ti.description.equals(themeInfo.description)) {
				return true;
			}
		}
		return false;
	}
}
