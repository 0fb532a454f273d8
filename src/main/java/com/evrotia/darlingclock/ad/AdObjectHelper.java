/*
 * Picks the first SDK ad wrapper out of an ad module bean, or the raw ad object inside that
 * wrapper. getAdObject first requires online ad type 3 and then goes through the Facebook-checked
 * lookup, so both conditions must hold before an object comes back. getFirstAdWrapper does the
 * same list lookup without the Facebook test. Each method returns null, rather than throwing, when
 * the SDK info bean or its wrapper list is null or empty.
 */
package com.evrotia.darlingclock.ad;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.List;

/**
 * The type Ad object helper.
 *
 */
public class AdObjectHelper {

    /**
     * get adObject if adwrapper exist
     */
    public static Object getAdObject(AdModuleInfoBean item) {
        // The item is null-checked here, but its module data bean is read without a check.
        if (item != null && item.getModuleDataItemBean().getOnlineAdvType() == 3) {
            SdkAdSourceAdWrapper adWrapper = getFacebookAdWrapper(item);
            if (adWrapper != null) {
                return adWrapper.getAdObject();
            }
        }
        return null;
    }

    /**
     * The adInfo parameter is dereferenced directly, so it must not be null; the wrapper is
     * returned only when isFaceBookAd accepts the module data.
     */
    public static SdkAdSourceAdWrapper getFacebookAdWrapper(AdModuleInfoBean adInfo) {
        SdkAdSourceAdWrapper adWrapper = null;
        if (AdModuleInfoBean.isFaceBookAd(adInfo.getModuleDataItemBean())) {
            SdkAdSourceAdInfoBean bean = adInfo.getSdkAdSourceAdInfoBean();
            if (bean != null) {
                List<SdkAdSourceAdWrapper> adWrappers = bean.getAdViewList();
                if (adWrappers != null && !adWrappers.isEmpty()) {
                    // When the list holds several wrappers, only element 0 is ever used.
                    adWrapper = adWrappers.get(0);
                }
            }
        }
        return adWrapper;
    }
    
    /**
     * This is the same lookup as getFacebookAdWrapper minus the Facebook test, so any ad source's
     * first wrapper is returned.
     */
    public static SdkAdSourceAdWrapper getFirstAdWrapper(AdModuleInfoBean adInfo) {
        SdkAdSourceAdWrapper adWrapper = null;
        SdkAdSourceAdInfoBean bean = adInfo.getSdkAdSourceAdInfoBean();
        if (bean != null) {
            List<SdkAdSourceAdWrapper> adWrappers = bean.getAdViewList();
            if (adWrappers != null && !adWrappers.isEmpty()) {
                adWrapper = adWrappers.get(0);
            }
        }
        return adWrapper;
    }
}
