/*
 * Abstract base for models that register themselves with the app-wide ConfigManager as soon as
 * they are built, using the application context from DarlingAlarmApp. It keeps an enabled flag and
 * a selected key and supplies empty lifecycle callbacks that subclasses may override. Subclasses
 * must implement isValid and refresh.
 */
package com.evrotia.darlingclock.model;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel implements ConfigManager.ModelRegistry {
    protected static String defaultText = "";
    private static int defaultCount = 3;
    protected static final Object lock = new Object();
    String selectedKey = "-1";
    int state = 0;
    boolean enabled = true;

    public BaseModel() {
        // Registration runs in this constructor, before any subclass field initializers.
        // ConfigManager therefore receives the object before the subclass has set its own fields,
        // and DarlingAlarmApp.getInstance() must already be available.
        ConfigManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).register(this);
    }

    public void readFromJson(final JSONObject obj) throws JSONException {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public String getSelectedKey() {
        return this.selectedKey;
    }

    public void setSelectedKey(final String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public abstract boolean isValid();

    public abstract void refresh();
}
