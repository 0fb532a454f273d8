// Stand-in for the buy-channel SDK's com.evrotia.commerce.buychannel.buyChannel.util.StringUtil (an
// outside SDK no registry serves): string checks.
package com.evrotia.commerce.buychannel.buyChannel.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
