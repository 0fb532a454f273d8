package com.evrotia.darlingclock.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrotia.darlingclock.data.user.UserState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registry of the remote configs and says whether the app may use its network services
 * (ads, weather, statistics). They are enabled once the user has given consent.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private final Context context;
    private final List<ModelRegistry> models = new ArrayList<ModelRegistry>();
    private boolean initialized;

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Called once from the Application; starts every config registered so far. Configs that
     * register later are started as they register.
     */
    public static void init(Context context) {
        ConfigManager manager = getInstance(context);
        List<ModelRegistry> started;
        // initialized and the list share one lock with register(). A config registering during
        // init is therefore either in the copy or sees initialized set, and it starts exactly
        // once.
        synchronized (manager.models) {
            // Later calls do nothing.
            if (manager.initialized) {
                return;
            }
            manager.initialized = true;
            started = new ArrayList<ModelRegistry>(manager.models);
        }
        // Started outside the lock, so a config's start() does not hold up other threads
        // registering.
        for (ModelRegistry model : started) {
            model.start();
        }
    }

    public void register(ModelRegistry model) {
        boolean start;
        synchronized (models) {
            // A config already registered, by equals(), is neither added nor started again.
            if (models.contains(model)) {
                return;
            }
            models.add(model);
            start = initialized;
        }
        if (start) {
            model.start();
        }
    }

    /**
     * True once the user has given consent.
     */
    public boolean isEnabled() {
        // Any state above 0 counts as consent; 0 and below do not.
        return UserState.getState() > 0;
    }

    /**
     * True when enabled and a network connection is up, so an upload can go out now.
     */
    public boolean canUpload() {
        if (!isEnabled()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when no network is active.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A remote config kept by the manager.
     */
    public interface ModelRegistry {
        void start();

        void stop();

        void reset();

        void release();
    }
}
