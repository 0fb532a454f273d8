package com.evrotia.darlingclock.ad;

import com.evrotia.goclockex.R;

/**
 * The type Mopub sms style.
 *
 */
public class MopubSmsStyle extends MopubLockStyle {

    /**
     * Instantiates a new Mopub sms style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubSmsStyle(int adSlotId) {
        super(adSlotId);
    }


    @Override
    public int getPriority() {
        // Keeps all lock style behaviour and changes only the layout.
        return R.layout.mopub_sms;
    }

}
