// Stand-in for the buy-channel SDK's com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean
// (an outside SDK no registry serves): the user's buy channel. Here it is always an organic
// user whose attribution is not confirmed.
package com.evrotia.commerce.buychannel.buyChannel.bean;

public class BuyChannelBean extends a {

    /** The buy channel of a user who did not come from a bought channel. */
    private static final String CHANNEL_ORGANIC = "organic";

    /** The user-type code of an organic user. */
    private static final int USER_TYPE_ORGANIC = 0;

    private final boolean confirmed;

    public BuyChannelBean() {
        super(CHANNEL_ORGANIC, USER_TYPE_ORGANIC, false);
        confirmed = false;
    }

    public String getBuyChannel() {
        return f();
    }

    public int getUserType() {
        return c();
    }

    /** Whether the attribution server has confirmed the channel. */
    public boolean isConfirmed() {
        return confirmed;
    }
}
