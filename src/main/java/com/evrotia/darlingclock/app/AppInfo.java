/*
 * Holds one launchable app entry for the picker: its label, package, activity, icon and selection
 * flag. Two entries are equal when both package and activity names are non-null and match. A null
 * name on either side makes them unequal. Otherwise equality falls back to identity.
 */
package com.evrotia.darlingclock.app;

import android.graphics.drawable.Drawable;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.IconUtils;

public class AppInfo {
    public int state = 1;
    public int order = -1;
    public int extra = -1;
    public String label;
    public String packageName;
    public String activityName;
    public Drawable icon;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof AppInfo) {
            if (packageName == null || activityName == null || ((AppInfo) o).packageName == null || ((AppInfo) o).activityName == null) {
                return false;
            }
            return packageName.equals(((AppInfo) o).packageName)
                    && activityName.equals(((AppInfo) o).activityName) ? true : super.equals(o);
        }
        return false;
    }

    /**
     * A null icon leaves the stored icon unchanged. Otherwise the field holds what
     * IconUtils.createIcon builds from the argument, not the argument itself.
     */
    public void setIcon(Drawable icon) {
        if (icon != null) {
            this.icon = IconUtils.createIcon(
                    DarlingAlarmApp.getInstance().getApplicationContext(), icon);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

}
