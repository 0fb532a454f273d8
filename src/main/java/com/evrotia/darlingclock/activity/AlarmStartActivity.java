package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.data.user.UserState;
import com.evrotia.darlingclock.event.ActionEvent;
import com.evrotia.darlingclock.gdprprivacypolicy.LearnMoreActivity;
import com.evrotia.goclockex.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher, and the one entry that notifications, widgets and the shop pages start: it opens
 * the screen named by the "intent_from" extra, passing on the other extras of the intent, or the
 * main screen when none is named, and closes itself. Until the user has given consent it first
 * shows the permission page, whose agree button posts the consent event the Application waits for.
 */
public class AlarmStartActivity extends Activity {

    private static final String TAG = "AlarmStartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A state of 0 or below means no consent yet, so the target is held back until the agree
        // button is pressed.
        if (UserState.getState() <= 0) {
            setContentView(R.layout.activity_permission);
            findViewById(R.id.permission_learn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AlarmStartActivity.this, LearnMoreActivity.class));
                }
            });
            findViewById(R.id.permission_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The consent event is posted before the target opens, so the Application can
                    // begin its work first.
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.TYPE_CONSENT_GIVEN));
                    openTarget();
                }
            });
            return;
        }
        openTarget();
    }

    private void openTarget() {
        Intent source = getIntent();
        Intent target = createTargetIntent(source);
        try {
            startActivity(target);
        } catch (Exception e) {
            LogUtils2.log(TAG, "cannot open " + target.getComponent(), e);
            startActivity(AlarmMainActivity.createDefaultIntent(this, ""));
        }
        // Both paths finish, so this screen never stays in the back stack.
        finish();
    }

    /**
     * Only an activity that this app declares is opened by name; any other name falls back to the
     * main screen.
     */
    private Intent createTargetIntent(Intent source) {
        // A null source intent is treated like one that names no screen.
        String className = source != null ? source.getStringExtra("intent_from") : null;
        if (!TextUtils.isEmpty(className)) {
            ComponentName component = new ComponentName(getPackageName(), className);
            try {
                // Throws NameNotFoundException when this package declares no activity by that
                // name; that case falls through to the main screen.
                getPackageManager().getActivityInfo(component, 0);
                Intent intent = new Intent();
                intent.setComponent(component);
                if (source.getExtras() != null) {
                    intent.putExtras(source.getExtras());
                }
                // The routing key is dropped so that the target receives only the caller's own
                // extras.
                intent.removeExtra("intent_from");
                return intent;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.log(TAG, "no such screen: " + className);
            }
        }
        return AlarmMainActivity.createDefaultIntent(this, "");
    }
}
