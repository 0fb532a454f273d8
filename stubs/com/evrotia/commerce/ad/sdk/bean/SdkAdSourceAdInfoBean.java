// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean (an
// outside SDK no registry serves): the ad-network ads of one load. Only the SDK fills these and
// this stand-in serves no ad, so the bean is abstract.
package com.evrotia.commerce.ad.sdk.bean;

import java.util.List;

public abstract class SdkAdSourceAdInfoBean {

    public abstract List<SdkAdSourceAdWrapper> getAdViewList();
}
