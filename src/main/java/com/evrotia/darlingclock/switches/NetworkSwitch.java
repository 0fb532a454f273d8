/*
 * Keeps two shared DataItem objects in step with the device's Wi-Fi and mobile-data settings. Both
 * states are read once in the constructor, then refreshed by a Wi-Fi state broadcast and by an
 * observer on the mobile_data setting; each refresh is followed by notifyChanged. getItem rereads
 * the state before returning the same object, so a caller's reference keeps changing as later
 * updates arrive. The singleton registers its receiver and observer once, in the constructor.
 */
package com.evrotia.darlingclock.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.evrotia.darlingclock.Utils.BaseCache;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.connectivity.SwitchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi (type 1) and mobile data (type 2) switches of the bedside clock. Listeners get
 * onDataChanged(items, 1) whenever either state changes.
 */
public class NetworkSwitch extends BaseCache<DataItem> {

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static final String MOBILE_DATA = "mobile_data";

    private static NetworkSwitch instance;

    private final Context context;
    private final DataItem wifiItem = new DataItem(TYPE_WIFI, DataItem.STATE_OFF);
    private final DataItem mobileItem = new DataItem(TYPE_MOBILE, DataItem.STATE_OFF);

    public static synchronized NetworkSwitch getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton, its receiver and its
            // observer hold no Activity.
            instance = new NetworkSwitch(context.getApplicationContext());
        }
        return instance;
    }

    private NetworkSwitch(Context context) {
        this.context = context;
        wifiItem.state = readWifiState();
        mobileItem.state = readMobileState();
        // A receiver registered without a handler runs on the main thread, like the observer
        // below, so both update the items on that thread.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                wifiItem.state = readWifiState();
                notifyChanged();
            }
        }, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // false means only the mobile_data URI itself is watched, not URIs below it.
        context.getContentResolver().registerContentObserver(getMobileDataUri(), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        mobileItem.state = readMobileState();
                        notifyChanged();
                    }
                });
    }

    /**
     * The current state of the switch of the given type, or null for an unknown type.
     */
    public DataItem getItem(int type) {
        switch (type) {
            case TYPE_WIFI:
                wifiItem.state = readWifiState();
                return wifiItem;
            case TYPE_MOBILE:
                mobileItem.state = readMobileState();
                return mobileItem;
            default:
                return null;
        }
    }

    /**
     * Wi-Fi is switched here; mobile data cannot be switched by an app, so its system settings
     * screen is opened.
     */
    public void toggle(int type) {
        if (type == TYPE_WIFI) {
            // The toggle is chosen from a fresh read: an enabling or disabling radio reads as
            // changing, not off, so enable is false and Wi-Fi is switched off.
            boolean enable = readWifiState() == DataItem.STATE_OFF;
            SwitchUtil.setWifiEnabled(context, enable);
            // Shown as changing at once; the WIFI_STATE_CHANGED broadcast later overwrites it with
            // the real state.
            wifiItem.state = DataItem.STATE_CHANGING;
            notifyChanged();
        } else if (type == TYPE_MOBILE) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            // The context is the application context, not an Activity, so starting an activity
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.log("NetworkSwitch", "no mobile network settings", e);
            }
        }
    }

    private void notifyChanged() {
        // A new list each time, Wi-Fi first, holding the shared item objects.
        List<DataItem> items = new ArrayList<DataItem>();
        items.add(wifiItem);
        items.add(mobileItem);
        notifyDataChanged(items, 1, null);
    }

    private int readWifiState() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the switch reads as off.
        if (wm == null) {
            return DataItem.STATE_OFF;
        }
        switch (wm.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                return DataItem.STATE_ON;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                return DataItem.STATE_CHANGING;
            // Disabled and unknown states both count as off.
            default:
                return DataItem.STATE_OFF;
        }
    }

    private int readMobileState() {
        int value;
        // From API 17 mobile_data is in Settings.Global, before that in Settings.Secure; a missing
        // value defaults to 0, and only 1 counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(context.getContentResolver(), MOBILE_DATA, 0);
        } else {
            value = Settings.Secure.getInt(context.getContentResolver(), MOBILE_DATA, 0);
        }
        return value == 1 ? DataItem.STATE_ON : DataItem.STATE_OFF;
    }

    /**
     * Uses the same table as readMobileState, so the observer watches the value that is read.
     */
    private Uri getMobileDataUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getUriFor(MOBILE_DATA);
        }
        return Settings.Secure.getUriFor(MOBILE_DATA);
    }
}
