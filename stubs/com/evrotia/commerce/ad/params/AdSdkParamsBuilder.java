// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.params.AdSdkParamsBuilder (an outside
// SDK no registry serves): the parameters of one ad load, made by its Builder.
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

public class AdSdkParamsBuilder {

    /** Builds the parameters of one load; each setter returns the builder. */
    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final String tabCategory;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private int returnAdCount = 1;
        private String buyuserchannel;
        private int userFrom;
        private boolean isNeedDownloadBanner;
        private boolean isNeedDownloadIcon;
        private boolean isNeedPreResolve;
        private boolean isPreResolveBeforeShow;
        private int cdays;
        private MoPubAdConfig moPubAdConfig;
        private boolean useThreadPool = true;

        public Builder(Context context, int virtualModuleId, String tabCategory,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.tabCategory = tabCategory;
            this.listener = listener;
        }

        public Builder returnAdCount(int returnAdCount) {
            this.returnAdCount = returnAdCount;
            return this;
        }

        public Builder buyuserchannel(String buyuserchannel) {
            this.buyuserchannel = buyuserchannel;
            return this;
        }

        public Builder userFrom(int userFrom) {
            this.userFrom = userFrom;
            return this;
        }

        public Builder isNeedDownloadBanner(boolean isNeedDownloadBanner) {
            this.isNeedDownloadBanner = isNeedDownloadBanner;
            return this;
        }

        public Builder isNeedDownloadIcon(boolean isNeedDownloadIcon) {
            this.isNeedDownloadIcon = isNeedDownloadIcon;
            return this;
        }

        public Builder isNeedPreResolve(boolean isNeedPreResolve) {
            this.isNeedPreResolve = isNeedPreResolve;
            return this;
        }

        public Builder isPreResolveBeforeShow(boolean isPreResolveBeforeShow) {
            this.isPreResolveBeforeShow = isPreResolveBeforeShow;
            return this;
        }

        public Builder cdays(int cdays) {
            this.cdays = cdays;
            return this;
        }

        public Builder moPubAdConfig(MoPubAdConfig moPubAdConfig) {
            this.moPubAdConfig = moPubAdConfig;
            return this;
        }

        public Builder useThreadPool(boolean useThreadPool) {
            this.useThreadPool = useThreadPool;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }

    public final Context mContext;
    public final int mVirtualModuleId;
    public final AdSdkManager.ILoadAdvertDataListener mLoadAdvertDataListener;
    private final String description;

    private AdSdkParamsBuilder(Builder builder) {
        mContext = builder.context;
        mVirtualModuleId = builder.virtualModuleId;
        mLoadAdvertDataListener = builder.listener;
        description = "module=" + builder.virtualModuleId + " key=" + builder.tabCategory
                + " count=" + builder.returnAdCount + " buyChannel=" + builder.buyuserchannel
                + " userFrom=" + builder.userFrom + " cdays=" + builder.cdays
                + " downloadBanner=" + builder.isNeedDownloadBanner
                + " downloadIcon=" + builder.isNeedDownloadIcon
                + " preResolve=" + builder.isNeedPreResolve + "/" + builder.isPreResolveBeforeShow
                + " mopub=" + (builder.moPubAdConfig != null)
                + " threadPool=" + builder.useThreadPool;
    }

    @Override
    public String toString() {
        return description;
    }
}
