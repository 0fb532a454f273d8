package com.evrotia.darlingclock.switches;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.evrotia.goclockex.R;

/**
 * The icons of the NetworkSwitch switches: for each type, one drawable per DataItem state
 * (off, on, changing).
 */
public class IconLoader {

    private final Context context;
    private final SparseArray<IconEntry> entries = new SparseArray<IconEntry>();

    public IconLoader(Context context) {
        this.context = context;
    }

    /**
     * The icons of a switch type, or null for an unknown type.
     */
    public IconEntry getEntry(int type) {
        // Entries are built on first use and kept, so each type's drawables are loaded once; an
        // unknown type is never cached and gives null on every call.
        IconEntry entry = entries.get(type);
        if (entry == null) {
            switch (type) {
                case NetworkSwitch.TYPE_WIFI:
                    entry = new IconEntry(R.drawable.dl_switch_wifi_off, R.drawable.dl_switch_wifi_on,
                            R.drawable.dl_switch_wifi_changing);
                    break;
                case NetworkSwitch.TYPE_MOBILE:
                    entry = new IconEntry(R.drawable.dl_switch_gprs_off, R.drawable.dl_switch_gprs_on,
                            R.drawable.dl_switch_gprs_changing);
                    break;
                default:
                    return null;
            }
            entries.put(type, entry);
        }
        return entry;
    }

    public class IconEntry {
        /**
         * Indexed by DataItem state.
         */
        public final Drawable[] icons;

        /**
         * Ids must come in DataItem state order (off, on, changing) because icons is indexed by
         * state; a state with no id here would run past the array.
         */
        IconEntry(int... resIds) {
            icons = new Drawable[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                icons[i] = context.getResources().getDrawable(resIds[i]);
            }
        }
    }
}
