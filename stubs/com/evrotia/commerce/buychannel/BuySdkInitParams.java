// Stand-in for the buy-channel SDK's com.evrotia.commerce.buychannel.BuySdkInitParams (an outside
// SDK no registry serves): the app's settings for BuyChannelApi.init.
package com.evrotia.commerce.buychannel;

import java.util.ArrayList;
import java.util.List;

public class BuySdkInitParams {

    /** Uploads the app's basic statistics (protocol 19) when the SDK asks for it. */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    /** Builds the init settings. */
    public static class Builder {
        private final String channel;
        private final int productId;
        private final String cid;
        private final IProtocal19Handler protocal19Handler;
        private final boolean isOldUserWithoutSdk;
        private final String accessIv;
        private final String accessKey;
        private List<String> adwordsGdnCampaignIds = new ArrayList<String>();

        public Builder(String channel, int productId, String cid, IProtocal19Handler protocal19Handler,
                       boolean isOldUserWithoutSdk, String accessIv, String accessKey) {
            this.channel = channel;
            this.productId = productId;
            this.cid = cid;
            this.protocal19Handler = protocal19Handler;
            this.isOldUserWithoutSdk = isOldUserWithoutSdk;
            this.accessIv = accessIv;
            this.accessKey = accessKey;
        }

        public Builder adwordsGdnCampaignids(List<String> campaignIds) {
            this.adwordsGdnCampaignIds = campaignIds;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }

    final IProtocal19Handler protocal19Handler;
    private final String description;

    private BuySdkInitParams(Builder builder) {
        protocal19Handler = builder.protocal19Handler;
        description = "channel=" + builder.channel + " product=" + builder.productId + " cid="
                + builder.cid + " oldUser=" + builder.isOldUserWithoutSdk + " gdnCampaigns="
                + builder.adwordsGdnCampaignIds + " keyed=" + (builder.accessKey != null
                && builder.accessIv != null);
    }

    @Override
    public String toString() {
        return description;
    }
}
