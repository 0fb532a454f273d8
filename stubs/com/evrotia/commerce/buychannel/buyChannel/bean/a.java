// Stand-in for the buy-channel SDK's bean com.evrotia.commerce.buychannel.buyChannel.bean.a (an
// outside SDK no registry serves), under the obfuscated name and members some callers use;
// BuyChannelBean is the same bean under its plain names.
package com.evrotia.commerce.buychannel.buyChannel.bean;

public class a {

    final String buyChannel;
    final int userType;
    final boolean userBuy;

    a(String buyChannel, int userType, boolean userBuy) {
        this.buyChannel = buyChannel;
        this.userType = userType;
        this.userBuy = userBuy;
    }

    /** The buy channel. */
    public String f() {
        return buyChannel;
    }

    /** Where the user came from, as a user-type code. */
    public int c() {
        return userType;
    }

    /** Whether the user came from a bought (paid) channel. */
    public boolean b() {
        return userBuy;
    }
}
