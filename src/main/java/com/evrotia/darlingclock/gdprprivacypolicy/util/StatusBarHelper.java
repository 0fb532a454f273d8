/*
 * Static helpers that make the status bar see-through and measure its height.
 * setTranslucentStatusBar picks window flags by API level: one set for 21 and up, another for 19
 * and 20, and for 17 and 18 a device-specific View flag found by reflection. getStatusBarHeight
 * reads an internal dimension by reflection and replaces readings outside a plausible range.
 * Results are kept in static fields: translucency support and small-screen size are computed once
 * per process, the device flag is cached once found, and the last height is stored for later
 * calls.
 */
package com.evrotia.darlingclock.gdprprivacypolicy.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class StatusBarHelper {
    public static boolean sChecked = false;
    public static boolean sTranslucent = false;
    private static Integer sCachedFlag = null;

    private static boolean sSizeChecked = false;
    private static boolean sSmallScreen = false;

    /**
     * 当前android版本是否大于等于android4.4(Api19)
     */
    public static final boolean sAtLeastKitKat = Build.VERSION.SDK_INT >= 19;

    private static int sStatusBarHeight = -1;
    private static int sExtraOffset = 0;

    /**
     * True only on API 17 and 18 when a device flag is found; the answer is fixed on the first
     * call, so later calls ignore their context.
     */
    public static boolean isTranslucentSupported(Context context) {
        if (!sChecked) {
            sTranslucent = Build.VERSION.SDK_INT >= 17
                && !sAtLeastKitKat
                && hasTransparentFlag(context);
            sChecked = true;
        }
        return sTranslucent;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final void setSystemUiFlags(Context context, final Window window, final boolean enable) {
        // A supported device goes to the default branch; an unsupported one takes case 1 and
        // nothing changes.
        switch (isTranslucentSupported(context)?0:1) {
            case 1:
                break;
            default:
                if (window == null || window.getDecorView() == null) {
                    return;
                }

                // Enabling sets the device flag as the whole system UI visibility, replacing any
                // other visibility bits; disabling resets them all to 0.
                if (enable) {
                    final Integer flag = getTransparentFlag(context);
                    if (flag != null) {
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } else {
                    window.getDecorView().setSystemUiVisibility(0);
                }

                break;
        }
    }

    public static final boolean hasTransparentFlag(Context context) {
        final Integer transparent = getTransparentFlag(context);
        return transparent != null;
    }

    public static final Integer getTransparentFlag(Context context) {
        if (sCachedFlag != null) {
            return sCachedFlag;
        }

        // 根据系统共享库判断厂商，再通过反射读取对应的透明标志位
        String fieldName = null;
        final PackageManager pm = context.getPackageManager();
        final String[] systemFeatures = pm.getSystemSharedLibraryNames();
        // The loop does not stop at a match, so the last matching library name decides which field
        // is read.
        for (String feature : systemFeatures) {
            if ("touchwiz".equals(feature)) {
                fieldName = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            }
            else if (feature.startsWith("com.sonyericsson.navigationbar")) {
                fieldName = "SYSTEM_UI_FLAG_TRANSPARENT";
            }
            else if (feature.startsWith("com.htc.")) {

            }
        }
        if (fieldName != null) {
            try {
                // getField throws when the device has no such public field; null is then returned
                // and the cache stays empty, so the next call scans again. When no library name
                // matches, null is also returned without caching.
                final Field flag = View.class.getField(fieldName);
                if (flag != null && flag.getType() == Integer.TYPE) {
                    sCachedFlag = flag.getInt(null);
                }
            } catch (Exception e) {
                return null;
            }
        }

        return sCachedFlag;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentFlag(Window window, boolean enable) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the KitKat target on this method.
        if(enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Below API 17 the height is always 0, which also leaves the toolbar unpadded on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Class<?> dimenClass = null;
            Object dimens = null;
            Field field = null;
            int resId;
            try {
                // Any reflection failure is printed and leaves field or dimens null, so the parse
                // below is skipped and sStatusBarHeight keeps its earlier value, -1 on first use.
                dimenClass = Class.forName("com.android.internal.R$dimen");
                dimens = dimenClass.newInstance();
                field = dimenClass.getField("status_bar_height");
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            if (field != null && dimens != null) {
                try {
                    // The field holds a resource id, which is parsed from its string form and then
                    // resolved to pixels.
                    resId = Integer.parseInt(field.get(dimens).toString());
                    sStatusBarHeight = context.getResources().getDimensionPixelSize(resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // On a small screen, a height above 25dp becomes 0; at density 1.0 that means any
            // reading over 25px, for example 38px, gives 0.
            if (isSmallScreen(context) && sStatusBarHeight > dpToPx(context, 25)) {
                sStatusBarHeight = 0;
            } else if (sStatusBarHeight <= 0 || sStatusBarHeight > dpToPx(context, 50)) {
                float density = context.getResources().getDisplayMetrics().density;
                if (density == -1.0f) {
                    sStatusBarHeight = dpToPx(context, -1);
                } else {
                    // 四舍五入
                    sStatusBarHeight = (int) (density * -1.0f + 0.5f);
                }
            }

            // The height is stored in sStatusBarHeight but reread on every call.
            return sStatusBarHeight;
        } else {
            return 0;
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void setTranslucentStatusBar(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // NO_LIMITS lets the layout extend under the system bars, and
            // DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar area.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setTranslucentFlag(window, true);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays the content out behind the status bar
            // while keeping the bar visible.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Clearing FLAG_FULLSCREEN afterwards keeps the status bar shown even if the theme had
            // hidden it.
            clearTranslucentFlag(window);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setSystemUiFlags(context, window, true);
            clearTranslucentFlag(window);
        }
    }

    private static void clearTranslucentFlag(Window window) {
        final WindowManager.LayoutParams attrs = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Only FLAG_FULLSCREEN is removed, and other window flags are kept; setAttributes then
        // applies the change.
        attrs.flags &= ~bits;
        window.setAttributes(attrs);
    }

    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: density 1.5
        // and 25dp give 37.5 + 0.5 = 38.
        return (int) (density * dp + 0.5f);
    }

    public static boolean isSmallScreen(Context context) {
        // Computed once per process from the first context passed; later calls return the stored
        // answer.
        if (sSizeChecked) {
            return sSmallScreen;
        }
        sSizeChecked = true;
        sSmallScreen = computeSmallScreen(context);
        return sSmallScreen;
    }

    // 低密度（小于1.5）且分辨率大于 480x800 时返回 true
    private static boolean computeSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Any density of 1.5 or more, or a non-positive one, is not treated as small.
        if (!(density < 1.5 && density > 0)) {
            return false;
        }

        // The short side is compared with 480 and the long side with 800 in either orientation:
        // 540x960 gives true, while exactly 480x800 gives false because both tests are strict.
        return  width < height? (width > 480 && height > 800) : (width > 800 && height > 480);
    }
}
