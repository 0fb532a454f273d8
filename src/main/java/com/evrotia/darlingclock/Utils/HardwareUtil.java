/*
 * Answers two device-feature questions: whether the package manager reports a named system
 * feature, and, through reflection on a vendor feature class, whether an automatic power on/off
 * menu flag is enabled. Both return false when the query cannot be made.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * 硬件特性工具类
 */
public class HardwareUtil {

    public static boolean hasSensorHub(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm != null && pm.hasSystemFeature("com.sec.feature.sensorhub");
    }

    /**
     * 是否为三星定时开关机
     * @return boolean
     */
    public static boolean isAutoPowerOnOffMenuEnabled() {
        boolean enabled = false;

        try {
            Class<?> cls = Class.forName("com.sec.android.app.CscFeature");
            Method m = cls.getMethod("getInstance");
            // getInstance is static, so invoke ignores the receiver passed here. A missing class
            // or method, or a null or non-Boolean result, is caught below and leaves enabled
            // false.
            Object object = m.invoke(cls);
            m = cls.getMethod("getEnableStatus", String.class);
            enabled = ((Boolean) m.invoke(object, "CscFeature_Clock_EnableAutoPowerOnOffMenu")).booleanValue();
        } catch (Exception e) {
            LogUtils2.logException("PowerUpUtil", "", e);
        }
        return enabled;
    }
}
