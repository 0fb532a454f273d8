package com.evrotia.darlingclock.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.event.ActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * The user's consent state. 0 until the consent button on the permission screen is pressed; from
 * then on the version code of the app in which the user gave consent (at least 1). Consent given
 * in version 42 or later also goes through the GDPR decision at start.
 */
public class UserState {

    private static final String PREFS_NAME = "user_state";
    private static final String KEY_STATE = "consent_state";

    /**
     * One listener for the whole process; the static block registers it exactly once, because a
     * class is initialized only once.
     */
    private static final ConsentListener consentListener = new ConsentListener();

    static {
        // Registered when the class is first used, which the Application does at start, so the
        // consent event is recorded whenever it comes.
        EventBus.getDefault().register(consentListener);
    }

    public static int getState() {
        // 0 means no consent is stored yet. Any positive value is the version code from the first
        // consent.
        return getPrefs().getInt(KEY_STATE, 0);
    }

    /**
     * The user's country code (upper case): the SIM's country, else the device locale's.
     */
    public static String getRegion() {
        String region = null;
        Context context = DarlingAlarmApp.getInstance();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
        }
        // A null or empty SIM country also falls back to the device locale.
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language; in Turkish, "i"
        // would become a dotted capital. If neither source gives a country, the result is "".
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    private static void recordConsent() {
        // Only the first consent is stored. Later consent events keep the version code recorded
        // the first time.
        if (getState() > 0) {
            return;
        }
        int versionCode = 0;
        Context context = DarlingAlarmApp.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored value is at least 1, so it always reads as consented. Version 57 stores 57;
        // an unreadable version stores 1.
        getPrefs().edit().putInt(KEY_STATE, Math.max(versionCode, 1)).apply();
    }

    private static SharedPreferences getPrefs() {
        return PrefsUtil.getPreferences(PREFS_NAME);
    }

    /**
     * Public for EventBus, which calls it by reflection.
     */
    public static class ConsentListener {

        /**
         * Runs before the Application's own handler (priority), so the services it starts see
         * the consent.
         */
        @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
        public void onAction(ActionEvent event) {
            // Other action types pass through untouched. With POSTING this runs on the posting
            // thread before post returns.
            if (event.getType() == ActionEvent.TYPE_CONSENT_GIVEN) {
                recordConsent();
            }
        }
    }
}
