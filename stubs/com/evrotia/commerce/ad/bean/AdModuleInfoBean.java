// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.bean.AdModuleInfoBean (an outside SDK
// no registry serves): the result of one ad load. Only the SDK fills these and this stand-in
// serves no ad, so the bean is abstract; the network checks work.
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public abstract class AdModuleInfoBean {

    public abstract BaseModuleDataItemBean getModuleDataItemBean();

    public abstract SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean();

    /** 1 for offline ads (getAdInfoList), 2 for ad-network ads (getSdkAdSourceAdInfoBean). */
    public abstract int getAdType();

    /** The offline ads. */
    public abstract List<AdInfoBean> getAdInfoList();

    public static boolean isFaceBookAd(BaseModuleDataItemBean bean) {
        return isSource(bean, BaseModuleDataItemBean.AD_DATA_SOURCE_TYPE_FACEBOOK);
    }

    public static boolean isAdMobAd(BaseModuleDataItemBean bean) {
        return isSource(bean, BaseModuleDataItemBean.AD_DATA_SOURCE_TYPE_ADMOB);
    }

    public static boolean isMoPubAd(BaseModuleDataItemBean bean) {
        return isSource(bean, BaseModuleDataItemBean.AD_DATA_SOURCE_TYPE_MOPUB);
    }

    public static boolean isMobileCoreAd(BaseModuleDataItemBean bean) {
        return isSource(bean, BaseModuleDataItemBean.AD_DATA_SOURCE_TYPE_MOBILECORE);
    }

    private static boolean isSource(BaseModuleDataItemBean bean, int source) {
        return bean != null && bean.getAdvDataSource() == source;
    }
}
