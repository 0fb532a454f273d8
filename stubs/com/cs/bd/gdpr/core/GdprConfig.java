// Stand-in for the GDPR consent SDK's com.cs.bd.gdpr.core.GdprConfig (an outside SDK no registry
// serves): the app's settings for GdprApi.init.
package com.cs.bd.gdpr.core;

public class GdprConfig {

    private int functionId;
    private boolean testMode;
    private String region;
    private boolean autoShow;

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    @Override
    public String toString() {
        return "GdprConfig{functionId=" + functionId + ", testMode=" + testMode + ", region=" + region
                + ", autoShow=" + autoShow + "}";
    }
}
