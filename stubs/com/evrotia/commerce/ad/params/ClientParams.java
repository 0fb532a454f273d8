// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.params.ClientParams (an outside SDK
// no registry serves): who the user is, as the app tells the ad SDK.
package com.evrotia.commerce.ad.params;

public class ClientParams {

    private final String buyChannel;
    private final long installTime;
    private final boolean isUpgrade;
    private String useFrom;

    public ClientParams(String buyChannel, long installTime, boolean isUpgrade) {
        this.buyChannel = buyChannel;
        this.installTime = installTime;
        this.isUpgrade = isUpgrade;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }

    @Override
    public String toString() {
        return "ClientParams{buyChannel=" + buyChannel + ", installTime=" + installTime
                + ", isUpgrade=" + isUpgrade + ", useFrom=" + useFrom + "}";
    }
}
