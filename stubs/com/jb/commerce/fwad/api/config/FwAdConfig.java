// Stand-in for the fwad ad SDK's com.jb.commerce.fwad.api.config.FwAdConfig (an outside SDK no
// registry serves): the app's settings for FwAdApi.init.
package com.jb.commerce.fwad.api.config;

public class FwAdConfig {

    private long installTime;
    private boolean upgrade;

    public FwAdConfig setInstallTime(long installTime) {
        this.installTime = installTime;
        return this;
    }

    public FwAdConfig setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
        return this;
    }

    @Override
    public String toString() {
        return "FwAdConfig{installTime=" + installTime + ", upgrade=" + upgrade + "}";
    }
}
