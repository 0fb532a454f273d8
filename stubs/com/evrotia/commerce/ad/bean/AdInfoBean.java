// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.bean.AdInfoBean (an outside SDK no
// registry serves): one offline ad. Only the SDK fills these and this stand-in serves no ad, so
// the bean is abstract.
package com.evrotia.commerce.ad.bean;

public abstract class AdInfoBean {

    public abstract String getBanner();

    public abstract String getIcon();

    /** The link the ad opens. */
    public abstract String getDetail();

    public abstract String getBannerTitle();

    public abstract String getBannerDescribe();

    public abstract String getRemdMsg();
}
