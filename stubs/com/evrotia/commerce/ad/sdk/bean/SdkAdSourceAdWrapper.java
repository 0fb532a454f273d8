// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper (an
// outside SDK no registry serves): one ad-network ad. Only the SDK fills these and this stand-in
// serves no ad, so the bean is abstract.
package com.evrotia.commerce.ad.sdk.bean;

public abstract class SdkAdSourceAdWrapper {

    /** The network's ad object (a Facebook, AdMob or MoPub ad or view). */
    public abstract Object getAdObject();
}
