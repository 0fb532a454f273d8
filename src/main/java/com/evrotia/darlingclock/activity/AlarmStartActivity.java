package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotia.darlingclock.Utils.LogUtils2;

/**
 * The launcher, and the one entry that notifications, widgets and the shop pages start: it opens
 * the screen named by the "intent_from" extra, passing on the other extras of the intent, or the
 * main screen when none is named, and closes itself.
 */
public class AlarmStartActivity extends Activity {

    private static final String TAG = "AlarmStartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        Intent target = createTargetIntent(source);
        try {
            startActivity(target);
        } catch (Exception e) {
            LogUtils2.log(TAG, "cannot open " + target.getComponent(), e);
            startActivity(AlarmMainActivity.createDefaultIntent(this, ""));
        }
        finish();
    }

    /**
     * Only an activity that this app declares is opened by name; any other name falls back to the
     * main screen.
     */
    private Intent createTargetIntent(Intent source) {
        String className = source != null ? source.getStringExtra("intent_from") : null;
        if (!TextUtils.isEmpty(className)) {
            ComponentName component = new ComponentName(getPackageName(), className);
            try {
                getPackageManager().getActivityInfo(component, 0);
                Intent intent = new Intent();
                intent.setComponent(component);
                if (source.getExtras() != null) {
                    intent.putExtras(source.getExtras());
                }
                intent.removeExtra("intent_from");
                return intent;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.log(TAG, "no such screen: " + className);
            }
        }
        return AlarmMainActivity.createDefaultIntent(this, "");
    }
}
