package com.evrotia.darlingclock.Manager.ad;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.model.AdConfig;

/**
 * The theme shop's ad switches: ads as a whole are on only for users who are not ad free, and
 * each entrance's module is then gated by its AB config (AdConfig.shouldShowAd).
 */
public class AbTestConfig {

    /**
     * Created with the class, so getInstance needs no lock.
     */
    private static final AbTestConfig instance = new AbTestConfig();

    private AbTestConfig() {
    }

    public static AbTestConfig getInstance() {
        return instance;
    }

    public boolean isAdEnabled() {
        // Ad-free users get every entrance's ad switched off, whatever the AB config says.
        return !AppSettings.getInstance(DarlingAlarmApp.getInstance()).isAdFree();
    }

    /**
     * The theme detail page's bottom banner.
     */
    public boolean isAdTestEnabled() {
        return isModuleEnabled(AdModuleIdHelper.getModuleId(36));
    }

    public boolean isEnterShopAdEnabled() {
        return isModuleEnabled(getEnterShopModuleId());
    }

    public int getEnterShopModuleId() {
        return AdModuleIdHelper.getModuleId(30);
    }

    public boolean isExitShopAdEnabled() {
        return isModuleEnabled(AdModuleIdHelper.getModuleId(31));
    }

    /**
     * The native ad the theme detail page shows after its pictures, preloaded in the shop.
     */
    public boolean isExitShopFbAdEnabled() {
        return isModuleEnabled(AdModuleIdHelper.getModuleId(29));
    }

    public boolean isExitPreviewAdEnabled() {
        return isModuleEnabled(AdModuleIdHelper.getModuleId(33));
    }

    /**
     * Counts a show of the module's ad towards its daily cap and show interval.
     */
    public void recordAdShown(int moduleId) {
        // A module without an AB config counts nothing.
        AdConfig config = ABTestManager.getInstance().getConfigById(moduleId);
        if (config != null) {
            config.recordShown();
        }
    }

    private boolean isModuleEnabled(int moduleId) {
        // An entrance with no module (-1) stops at the first test, before the settings or
        // AdManager2 are asked.
        return moduleId > 0 && isAdEnabled() && AdManager2.getInstance().isAdEnabled(moduleId, true);
    }
}
