// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerConversionListener (the attribution SDK is not
// served to this build): the install-attribution callbacks.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
