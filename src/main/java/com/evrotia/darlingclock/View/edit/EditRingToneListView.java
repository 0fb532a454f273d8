package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list of ringtones on the ringtone page. Picks are reported through OnRingtoneSelectListener,
 * which RingtoneListAdapter also uses for its rows.
 */
public class EditRingToneListView extends LinearLayout {

    /**
     * RingtoneListAdapter uses this too, so a change to the signature reaches both. Listeners must
     * handle a null uri before using it as a ringtone.
     */
    public interface OnRingtoneSelectListener {
        /**
         * @param uri the picked ringtone; null for the "scan music" entry
         */
        void onRingtoneSelected(Context context, String title, Uri uri);
    }

    public EditRingToneListView(Context context) {
        super(context);
    }

    public EditRingToneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
