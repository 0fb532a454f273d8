package com.evrotia.darlingclock.Manager.ad;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.model.AdConfig;

/**
 * The reward video's ad module. Its id is not fixed in the app: it is the one the server last
 * sent for the reward video position, kept in that position's saved ad config.
 */
public class RewardVideoConfig {

    private static final int REWARD_VIDEO_POSITION = 23;

    private static final RewardVideoConfig instance = new RewardVideoConfig();

    private RewardVideoConfig() {
    }

    public static RewardVideoConfig getInstance() {
        return instance;
    }

    /**
     * The module id saved for the reward video position, or -1 before the server sent one.
     */
    public int getAbTestId() {
        // Read from the preferences at every call, so an id the server sends later is seen at
        // once. The file is AdConfig.adNamePrefix followed by "23".
        return PrefsUtil.getPreferences(AdConfig.adNamePrefix + REWARD_VIDEO_POSITION)
                .getInt("ad_id", -1);
    }
}
