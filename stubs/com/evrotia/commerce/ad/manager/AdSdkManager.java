// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.manager.AdSdkManager (an outside SDK
// no registry serves): only its load listener is used here.
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {

    /** Callbacks of one ad load (AdSdkApi.loadAdBean). */
    public interface ILoadAdvertDataListener {
        void onAdShowed(Object ad);

        void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean);

        void onAdImageFinish(AdModuleInfoBean adModuleInfoBean);

        void onAdFail(int statusCode);

        void onAdClosed(Object ad);

        void onAdClicked(Object ad);
    }
}
