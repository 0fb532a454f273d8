/*
 * Wraps runtime permission checks and requests for calendar, system-settings and camera access
 * behind one lazily built singleton. Requests use code 0 for calendar, 1 for settings and 5 for
 * camera, so the calling activity's result callbacks must tell them apart by those codes.
 * checkPermissions asks for calendar access at most once per process, and only while calendar sync
 * is enabled in AppSettings.
 */
package com.evrotia.darlingclock.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionManager2 {

    public static final String[] CALENDAR_PERMISSIONS = new String[] {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

    public static final String[] SETTINGS_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_SETTINGS
    };

    public static final String[] CAMERA_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA
    };

    private volatile static PermissionManager2 instance = null;

    /**
     * Set on the first checkPermissions call and never reset, so it lasts as long as the
     * singleton's process.
     */
    private boolean permissionsChecked;

    public static PermissionManager2 getInstance() {
        if (instance == null) {
            synchronized (PermissionManager2.class) {
                if (instance == null) {
                    instance = new PermissionManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Called when the main screen shows: asks once per start for the permissions the enabled
     * features need (the calendar ones while calendar sync is on).
     */
    public void checkPermissions(Activity activity) {
        if (permissionsChecked) {
            return;
        }
        // Set before the sync setting is read, so a first call made while sync is off also blocks
        // later automatic requests.
        permissionsChecked = true;
        if (AppSettings.getInstance(activity.getApplicationContext()).isSyncGoogleCalendar()) {
            requestCalendarPermissions(activity);
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Passes straight to ActivityCompat; the answer arrives in the activity's
        // onRequestPermissionsResult with the given code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void requestCalendarPermissions(Activity activity) {
        // Both calendar permissions are requested together whenever either one is missing; nothing
        // happens when both are granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(activity, CALENDAR_PERMISSIONS, 0);
        }
    }

    public boolean hasCalendarPermissions(Activity activity) {
        // True only when both read and write calendar access are granted.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 23 and later opens the system write-settings screen for this app with request code 1
     * if it cannot write settings yet; earlier, requests through the runtime dialog with request
     * code 1 if WRITE_SETTINGS is not reported as granted.
     */
    public void requestSettingsPermission(Activity activity){
        // From API 23 on, WRITE_SETTINGS is granted on a system settings screen rather than
        // through the runtime dialog, and the outcome returns to the activity's onActivityResult
        // with code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 1);
            }
        } else if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(activity, SETTINGS_PERMISSIONS, 1);
        }
    }

    public void onCalendarPermissionDenied(Activity activity) {
    }

    public void onPermissionGranted(Activity activity, int requestCode) {
    }

    /**
     * @return always false
     */
    public boolean shouldShowCameraRationale(Activity activity) {
        return false;
    }

    /**
     * call this method to request camera permission
     * @param activity
     */
    public void requestCameraPermission(Activity activity) {

        // Skips the request when camera access is already granted; otherwise the answer reaches
        // the activity with request code 5.
        if (!hasCameraPermission(activity)) {
            requestPermissions(activity, CAMERA_PERMISSIONS, 5);
        }
    }

    public boolean hasCameraPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void onCameraPermissionDenied(Activity activity){

    }
}
