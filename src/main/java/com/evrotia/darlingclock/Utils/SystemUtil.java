/*
 * Identifies custom ROMs from Build fields and system properties, checks the permission to draw
 * over other apps, and opens the matching settings screen. requestOverlayPermission chooses a
 * route by API level first and then by vendor. hasOverlayPermission returns true when the
 * permission is missing: it uses Settings.canDrawOverlays on API 23+, AppOps on 19–22, and vendor
 * checks otherwise. The methods that open screens cast the context to Activity and start it with
 * request code 0x10, so the result reaches that activity's onActivityResult.
 */
package com.evrotia.darlingclock.Utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrotia.darlingclock.Utils.system.SystemProperties;
import com.evrotia.goclockex.R;

import java.io.IOException;
import java.lang.reflect.Method;

public class SystemUtil {
    /**
     * Build values are read once, at class load.
     */
    private static final boolean isJellyBeanOrAbove = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    private static final boolean isMarshmallowOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private static final boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= 21;

    /**
     * Models excluded from the large-screen test. They are matched exactly, or in all-lower or
     * all-upper case.
     */
    private static final String[] modelsWithoutOverlay = new String[] { "XM50h" };
    private static final String[] padModels = new String[] { "MediaPad X1 7.0" };

    private static final String manufacturer = Build.MANUFACTURER;
    private static final String host = Build.HOST;
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private static final String brand = Build.BRAND;

    private static int cachedOverlayState = -1;

    /**
     * 根据系统打开相对应的权限界面
     */
    public static void requestOverlayPermission(Context context){
        // API 23+ always uses the standard overlay screen, whatever the vendor. Below that, the
        // vendor checks run in this order, and a device matching none of them gets no screen
        // opened.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//android6.0，需要用这个
            requestOverlayPermissionMarshmallow(context);
        }else if (isMiui()){//小米设备
            openMiuiPermissionEditor(context);
        } else if (isHuawei()){//华为设备
            openHuaweiNotificationSettings(context);
        } else if (isMeizu()){//魅族设备
            openAppDetailsSettings(context);
        }
    }

    /**
     * 6.0处理打开权限的方式
     * @param context context
     */
    private static void requestOverlayPermissionMarshmallow(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The context must be an Activity for the cast on the next line.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            ((Activity)context).startActivityForResult(intent, 0x10);
        }
    }


    public static boolean isHuawei() {
        if (brand != null) {
            if (brand.equalsIgnoreCase("Huawei")) {
                return true;
            }
        }

        return false;
    }

    public static void openHuaweiNotificationSettings(Context context){
        try {
            Intent intent = new Intent();
            // An explicit component in the vendor's system manager package. If it is missing, a
            // toast with open_floating_window_my is shown instead.
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            intent.setComponent(cn);
            intent.putExtra("extra_pkgname", context.getPackageName());
            ((Activity)context).startActivityForResult(intent, 0x10);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(context, context.getResources().getString(R.string.open_floating_window_my), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isMiui() {
        // Requires API 16+ and a lowercased Build.HOST containing the marker text.
        return isJellyBeanOrAbove && host != null && host.toLowerCase() != null
                && host.toLowerCase().contains("miui");
    }

    public static boolean isMeizu() {
        if ((manufacturer != null && manufacturer.equalsIgnoreCase("Meizu"))
                || (brand != null && brand.equalsIgnoreCase("Meizu"))) {
            return true;
        }
        return false;
    }
    public static boolean isLargeScreenDevice(Context context) {
        // True for size class large or xlarge, unless the model is in either list.
        return !isModelIn(modelsWithoutOverlay)&&!isModelIn(padModels)&&(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static boolean isModelIn(String[] models) {
        String model = android.os.Build.MODEL;
        try {
            if (model != null) {
                for (String str : models) {
                    // "xm50h" matches through toLowerCase, but a mixed form such as "Xm50H" does
                    // not.
                    if (model.equals(str) ||
                            model.equals(str.toLowerCase()) ||
                            model.equals(str.toUpperCase())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static void openMiuiPermissionEditor(Context context) {
        try {
            // If this activity is not found, the app details screen is opened instead. Any other
            // exception shows a toast.
            Intent intent = new Intent("emui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            ComponentName comp = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.setComponent(comp);
            ((Activity)context).startActivityForResult(intent, 0x10);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            ((Activity)context).startActivityForResult(intent, 0x10);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.open_floating_window_my), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            ((Activity)context).startActivityForResult(intent, 0x10);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.open_floating_window_my), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isMiuiV6To8() {
        try {
            // A missing property or an IOException yields false. Only the exact strings "V6", "V7"
            // and "V8" match, so "V9" and "V10" return false.
            String versionName = SystemProperties.getInstance()
                    .get("ro.miui.ui.version.name", null);
            if (versionName == null) {
                return false;
            }
            return TextUtils.equals("V6", versionName) || TextUtils.equals("V7", versionName) || TextUtils.equals("V8", versionName);
        } catch (IOException ex) {
            ;
        }
        return false;
    }

    public static boolean isMiuiV5() {
        try {
            String versionName = SystemProperties.getInstance()
                    .get("ro.miui.ui.version.name", null);
            if (versionName == null) {
                return false;
            }
            return TextUtils.equals("V5", versionName);
        } catch (IOException ex) {
            ;
        }
        return false;
    }

    /**
     * 返回true表示尚未获得悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        // On API 23+ the answer is simply the negation of canDrawOverlays. On 19–22, an AppOps
        // grant returns false at once; otherwise, as on older versions, the vendor checks below
        // decide.
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            if (isMarshmallowOrAbove) {
                return !Settings.canDrawOverlays(context);
            }
            if(SystemUtil.isOverlayAllowedByOps(context)){
                return false;
            }
        }

        boolean missing = true;

        // Custom rom.
        if (!(isMiui() && isMiuiV6To8())) {
            boolean granted;
            if (isMiui() && isMiuiV5()) {
                // Granted only when all three hold. For example, V5 on API 19 fails the version
                // test, so missing stays true.
                granted = !isLargeScreenDevice(context) && (sdkInt < Build.VERSION_CODES.KITKAT)
                        && FloatWindowUtil.checkFloatWindowPermission(context);
            } else if (isHuawei()) {
                granted = FloatWindowUtil.checkFloatWindowPermission(context);
            } else {
                // Any other device counts as granted unless isMeizu matches.
                granted = !isMeizu();
            }
            if (granted) {
                missing = false;
            }
        }

        return missing;
    }

    public static boolean isOverlayAllowedByOps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the API 19+ branch is reachable from checkAppOp's useful path; op 24 is passed
            // to checkOp by reflection.
            return checkAppOp(context, 24); // OP_SYSTEM_ALERT_WINDOW
        }
        // Below API 19, tests one bit of ApplicationInfo.flags instead.
        return (context.getApplicationInfo().flags & 0x08000000) == 0x08000000;
    }


    protected static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Outside a binder call, Binder.getCallingUid returns this app's own uid. A
                // reflection failure yields -1, which never equals MODE_ALLOWED, so the check
                // returns false.
                int result = (Integer) invokeAppOpsMethod(manager, "checkOp", op, Binder.getCallingUid(), getOwnPackageName(context));
                return (result == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                LogUtils2.logError("PermissionUtil", "checkOp: " + e.toString());
            }
        } else {
            LogUtils2.log("PermissionUtil", "checkOp: Below API 19 cannot invoke!");
        }
        return false;
    }

    public static String getOwnPackageName(Context context) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException, which checkAppOp's generic catch turns into false.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.packageName;
    }

    public static Object invokeAppOpsMethod(AppOpsManager manager, String methodName, int op, int us, final String pkg) {
        Class c = manager.getClass();
        try {
            Class[] types = new Class[] { int.class, int.class, String.class };
            Object[] args = new Object[] { op, us, pkg };
            // getDeclaredMethod searches only the manager's runtime class, for an (int, int,
            // String) signature. Any failure prints the trace and falls through to return a boxed
            // -1.
            Method method = c.getDeclaredMethod(methodName, types);
            return (Object) method.invoke(manager, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
