package com.evrotia.darlingclock.switches;

/**
 * The state of one switch of NetworkSwitch: type 1 Wi-Fi, 2 mobile data; state 0 off, 1 on,
 * 2 changing.
 */
public class DataItem {

    /**
     * The state values index IconLoader.IconEntry.icons, so they must stay 0, 1 and 2 in this
     * order.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_CHANGING = 2;

    public int type;
    public int state;

    public DataItem(int type, int state) {
        this.type = type;
        this.state = state;
    }
}
