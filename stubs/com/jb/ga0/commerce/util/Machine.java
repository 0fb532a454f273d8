// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.Machine (an outside SDK no
// registry serves): facts about the device.
package com.jb.ga0.commerce.util;

import android.content.Context;

public class Machine {

    /** Whether a network is connected. */
    public static boolean isNetworkOK(Context context) {
        return NetUtil.isNetWorkAvailable(context);
    }
}
