// Stand-in for the commerce SDK's com.evrotia.commerce.dyload.update.AbsClientParams (an outside
// SDK no registry serves): what the dynamic-load manager knows of the user; the app supplies the
// install and product facts, the buy channel is set on it.
package com.evrotia.commerce.dyload.update;

public abstract class AbsClientParams {

    private String buyChannel;
    private String userFrom;

    public abstract boolean getIsUpgrade();

    public abstract long getInstalledTime();

    public abstract String getCid();

    public abstract String getEntranceId();

    public void setUserFrom(String buyChannel, String userFrom) {
        this.buyChannel = buyChannel;
        this.userFrom = userFrom;
    }

    @Override
    public String toString() {
        return "ClientParams{cid=" + getCid() + ", entrance=" + getEntranceId() + ", upgrade="
                + getIsUpgrade() + ", installed=" + getInstalledTime() + ", buyChannel=" + buyChannel
                + ", userFrom=" + userFrom + "}";
    }
}
