package com.evrotia.darlingclock.module.channel;

import com.evrotia.darlingclock.Utils.ChannelUtils;

/**
 * Channel ids and keys this build reports to the statistics, buy-channel and ad SDKs.
 */
public class ChannelKeys {

    /**
     * Read once, when ChannelConfig is first loaded. CHANNEL keeps what ChannelUtils.getChannel()
     * returned at that moment.
     */
    public static class ChannelConfig {

        /**
         * The channel this build is distributed through (the test channel is "999").
         */
        public static final String CHANNEL = ChannelUtils.getChannel();

        /**
         * The product id of this app at the statistics server; the same id the raw statistics
         * lines and the buy-channel SDK carry.
         */
        public static final int STATISTICS_ID = 786;

        /**
         * The key the ad SDK is set up with; a placeholder, the ad SDK here is a stand-in.
         */
        public static final String CHANNEL_KEY = "YOUR_AD_SDK_CHANNEL_KEY";
    }
}
