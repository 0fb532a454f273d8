// Stand-in for the statistics SDK's com.gau.go.gostaticsdk.utiltool.Machine (an outside SDK no
// registry serves): facts about the device.
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM card's country code; with useLocale, the locale's country when there is no SIM
     * country. Lower case.
     */
    public static String getSimCountryIso(Context context, boolean useLocale) {
        String country = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country) && useLocale) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? null : country.toLowerCase(Locale.US);
    }

    /** The language of the current locale, e.g. "en". */
    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage's total and available bytes, {0, 0} when it is not mounted. */
    public static long[] getSDCardMemory() {
        long[] memory = new long[2];
        if (isSDCardExist()) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            memory[0] = stat.getBlockSizeLong() * stat.getBlockCountLong();
            memory[1] = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        return memory;
    }
}
