/*
 * Pairs a ringtone's display title with its Uri; the title can be changed in place.
 */
package com.evrotia.darlingclock.adapter;

import android.net.Uri;

public class RingtoneItem {

    private String title;
    private Uri uri;

    public RingtoneItem(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * RingtoneListAdapter rewrites the scan entry's title to switch it between its idle and
     * scanning states.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

}
