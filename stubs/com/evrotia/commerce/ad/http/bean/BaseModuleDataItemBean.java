// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean (an
// outside SDK no registry serves): the server's description of an ad module. Only the SDK fills
// these and this stand-in serves no ad, so the bean is abstract.
package com.evrotia.commerce.ad.http.bean;

public abstract class BaseModuleDataItemBean {

    /** Ad networks an SDK ad module can come from (getAdvDataSource). */
    public static final int AD_DATA_SOURCE_TYPE_FACEBOOK = 2;
    public static final int AD_DATA_SOURCE_TYPE_ADMOB = 8;
    public static final int AD_DATA_SOURCE_TYPE_MOBILECORE = 20;
    public static final int AD_DATA_SOURCE_TYPE_MOPUB = 39;

    /** 1 banner, 2 full screen, 3 native. */
    public abstract int getOnlineAdvType();

    /** The ad network, one of the AD_DATA_SOURCE_TYPE values. */
    public abstract int getAdvDataSource();
}
