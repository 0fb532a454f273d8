// Stand-in for the buy-channel SDK's listener com.evrotia.commerce.buychannel.d (an outside SDK no
// registry serves; the obfuscated name is the one the app calls): told when the user's buy
// channel changes.
package com.evrotia.commerce.buychannel;

public interface d {

    /** The buy channel changed to buyChannel. */
    void a(String buyChannel);
}
