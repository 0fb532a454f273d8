/*
 * Adjusts window flags so content draws behind the system bars, and measures the status bar and
 * navigation bar. Which flags are used depends on the API level: 21 and above, 19 to 20, or 17 to
 * 18, where a flag is read by reflection from View through a field chosen by the system shared
 * libraries present. The theme setting from AppSettings decides whether immersive mode and a
 * status bar height apply at all. Several results are kept in static fields, so they are shared by
 * all callers and computed on first use.
 */
package com.evrotia.darlingclock.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.device.NavBarChecker;

import java.lang.reflect.Field;

public class ScreenUtils {
	public final static boolean hasKitKatApi = Build.VERSION.SDK_INT >= 19;

	public static boolean transparentBarSupported = false;

	public static boolean checked = false;

	/**
	 * Computed once and then cached through the checked flag. It can only be true on API 17 and
	 * 18, since API 19 and above sets hasKitKatApi.
	 */
	public static boolean isTransparentBarSupported() {
		if (!checked) {
			transparentBarSupported = Build.VERSION.SDK_INT >= 17 && !hasKitKatApi
					&& hasTransparentFlag();
			checked = true;
		}
		return ScreenUtils.transparentBarSupported;
	}

	@TargetApi(11)
	public final static void setSystemUiTransparent(Window w, boolean isTransparent) {
		// Maps the boolean to 1 or 0, so only the case TRANSPARENT_FLAG_SUPPORT (1) acts and
		// unsupported devices fall to default.
		switch (isTransparentBarSupported() ? 1 : 0) {
			case ScreenUtils.TRANSPARENT_FLAG_SUPPORT:
				if (w != null && w.getDecorView() != null) {
					if (isTransparent) {
						final Integer flag = getTransparentFlag();
						if (flag != null) {
							w.getDecorView().setSystemUiVisibility(flag);
						}
					} else {
						w.getDecorView().setSystemUiVisibility(
								android.view.View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Vendor-specific transparent system UI flag, resolved once by reflection.
	 */
	private static Integer transparentFlag;

	private final static int TRANSPARENT_FLAG_SUPPORT = 1;

	public final static boolean hasTransparentFlag() {
		return getTransparentFlag() != null;
	}

	/**
	 * A found flag is cached in transparentFlag; when none is found the field stays null, so each
	 * call scans the libraries again.
	 */
	public final static Integer getTransparentFlag() {
		if (ScreenUtils.transparentFlag != null) {
			return ScreenUtils.transparentFlag;
		} else {
			String field = null;
			PackageManager pm = DarlingAlarmApp.getInstance().getApplicationContext()
					.getPackageManager();
			String[] libraries = pm.getSystemSharedLibraryNames();
			// Each library name is checked in turn, and a later match overwrites the field name
			// chosen by an earlier one.
			for (String lib : libraries) {
				if ("touchwiz".equals(lib))
					field = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
				else if (lib.startsWith("com.sonyericsson.navigationbar"))
					field = "SYSTEM_UI_FLAG_TRANSPARENT";
				else if (lib.startsWith(""))
					;
				;
			}
			if (field != null) {
				try {
					// Reads a public static int field of View by name; a missing field or a field
					// of another type leaves the flag null.
					final Field flag = View.class.getField(field);
					if (flag != null && flag.getType() == Integer.TYPE)
						ScreenUtils.transparentFlag = flag.getInt(null);
				} catch (Exception ignored) {
				}
			}
			return ScreenUtils.transparentFlag;
		}
	}

	@TargetApi(19)
	public static void setTranslucentStatus(Window window, boolean on) {
		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Shared across calls. When the reflection lookup fails, the value from an earlier call is
	 * checked and returned again.
	 */
	private static int statusBarHeight = -1;

	/**
	 * 占位栏高度（距离顶的高度，系统状态栏高度）
	 * @return
	 */
	public static int getStatusBarHeight() {
		boolean immersive = !AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
				.isThemeDark();
		return computeStatusBarHeight(immersive);
	}

	/**
	 * Returns 0 unless immersive is true and the API level is at least 17. Otherwise it reads the
	 * internal status_bar_height dimension by reflection and converts it to pixels.
	 */
	public static int computeStatusBarHeight(boolean immersive) {
		int statusBarHeightTemp = 0;
		if (immersive) {
			if (Build.VERSION.SDK_INT >= 17) {
				Class<?> dimenClass = null;
				Object dimens = null;
				Field field = null;
				try {
					dimenClass = Class.forName("com.android.internal.R$dimen");
					dimens = dimenClass.newInstance();
					if (field == null) {
						field = dimenClass.getField("status_bar_height");
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}

				if (field != null && dimens != null) {
					try {
						int id = Integer.parseInt(field.get(dimens).toString());
						statusBarHeight = DarlingAlarmApp.getInstance().getApplicationContext().getResources()
								.getDimensionPixelSize(id);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
				// On tablets a height above 25 dp is replaced with 0.
				if (Machine.isTablet(DarlingAlarmApp.getInstance().getApplicationContext())
						&& statusBarHeight > DrawUtils.dip2px(25)) {
					statusBarHeight = 0;
				} else if (statusBarHeight <= 0 || statusBarHeight > DrawUtils.dip2px(50)) {
					if (DrawUtils.sVirtualDensity == -1) {
						statusBarHeight = DrawUtils.dip2px(-1);
					} else {
						statusBarHeight = (int) (DrawUtils.sVirtualDensity * -1 + 0.5f);
					}
				}

				statusBarHeightTemp = statusBarHeight;
			}
		}
		return statusBarHeightTemp;
	}

	/**
	 * Applies the immersive window flags according to the theme setting.
	 */
	public static void applyImmersive(Window window) {
		boolean immersive = !AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).isThemeDark();

		applyImmersiveMode(window, immersive);

	}

	/**
	 * Does nothing when immersive is false or the API level is below 17.
	 */
	public static void applyImmersiveMode(Window window, boolean immersive) {
		if (immersive) {
			// On API 21 and above, content is laid out without limits and the system bars draw
			// their own backgrounds, with translucent navigation cleared.
			if (Build.VERSION.SDK_INT >= 21) {
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			} else if (Build.VERSION.SDK_INT >= 19) {
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				setTranslucentStatus(window, true);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

				ScreenUtils.clearFullscreenFlag(window);

			} else if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 17) {
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				setSystemUiTransparent(window, true);
				ScreenUtils.clearFullscreenFlag(window);
			}
		}
	}

	/**
	 * setAttributes must be called with the changed params for the cleared FLAG_FULLSCREEN bit to
	 * take effect.
	 */
	private static void clearFullscreenFlag(Window window) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setAttributes(params);
	}

	/**
	 * Reports a navigation bar when the real display size exceeds the usable display size in
	 * either direction.
	 */
	public static boolean hasNavigationBar(final Activity activity) {
		boolean result = false;
		if (activity != null) {
			Display d = activity.getWindowManager().getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			// Below API 17 the real metrics stay at zero, so the comparison below gives false.
			if (Build.VERSION.SDK_INT >= 17) {
				d.getRealMetrics(realDisplayMetrics);
			}
			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;


			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);
			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;

			result = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
		}
		return result;
	}

	private static int navigationBarHeight = 0;

	/**
	 * Stores the result in navigationBarHeight and also returns it.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		int navigationBarHeightTemp = 0;
		boolean hasNavigationBar = hasNavigationBar(activity);
		if (hasNavigationBar && Build.VERSION.SDK_INT >= 21) {
			Resources resources = DarlingAlarmApp.getInstance().getApplicationContext().getResources();
			// On API 21 and above, the height comes from the platform's navigation_bar_height
			// dimension.
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			navigationBarHeightTemp = resources.getDimensionPixelSize(resourceId);
		}
		// When no height was found but NavBarChecker reports a bar, 36 dp is used as the height.
		if (navigationBarHeightTemp == 0 && NavBarChecker.hasNavigationBar(DarlingAlarmApp.getInstance().getApplicationContext())) {
			navigationBarHeightTemp = DrawUtils.dip2px(36);
		}
		navigationBarHeight = navigationBarHeightTemp;
		return navigationBarHeightTemp;

	}


}
