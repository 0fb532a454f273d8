/*
 * Refreshes the A/B-test configuration when this broadcast arrives by calling
 * ConfigManager.fetchAbtestConfig, but only after NewsSDK holds a context, because that fetch
 * reads it.
 */
package com.go.news.engine.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.news.NewsSDK;
import com.go.news.engine.ConfigManager;
import com.go.news.utils.Logger;

public class ABTestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(" ABTestReceiver onReceive");
        if (NewsSDK.getContext() != null) {
            ConfigManager.getInstance().fetchAbtestConfig();
        }
    }
}
