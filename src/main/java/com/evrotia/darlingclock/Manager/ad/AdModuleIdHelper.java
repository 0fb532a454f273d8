package com.evrotia.darlingclock.Manager.ad;

/**
 * Maps the theme shop's ad entrances to the virtual ad modules they load. The module id is also
 * the id of the module's AB config.
 */
public class AdModuleIdHelper {

    /**
     * The module of an entrance, or -1 for an entrance with no module.
     */
    public static int getModuleId(int entrance) {
        // Entrances not listed, 35 among them, give -1, which AbTestConfig and AdModuleManager
        // treat as no ad.
        switch (entrance) {
            case 30: // entering the theme shop
                return 5140;
            case 31: // leaving the theme shop
                return 5138;
            case 32: // theme download progress dialog
                return 5494;
            case 33: // leaving a theme preview
                return 5496;
            case 34: // applying a theme, full screen
                return 5798;
            case 36: // theme detail bottom banner
                return 4384;
            default:
                return -1;
        }
    }
}
