/*
 * Shows two switches for the call reminder settings and writes each later toggle back to
 * AppSettings. Each switch starts at the setting's effective value, with no slide. A toggle marks
 * that setting as chosen by the user and then stores the new value. Turning the flash on also asks
 * for camera permission.
 */
package com.evrotia.darlingclock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.PermissionManager2;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.goclockex.R;

/**
 * The call reminder settings: a full-screen caller page and a blinking flash on incoming calls.
 * A choice made here is the user's own and overrides the remote default (AppSettings).
 */
public class AlarmCallSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton screenSwitch;
    private SwitchButton flashSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_call_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.call_setting_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppSettings settings = AppSettings.getInstance(this);
        screenSwitch = (SwitchButton) findViewById(R.id.call_setting_screen);
        flashSwitch = (SwitchButton) findViewById(R.id.call_setting_flash);
        // Set immediately and before the listeners are attached, so the starting values are not
        // written back as if the user had chosen them.
        screenSwitch.setCheckedImmediately(settings.isCallReminderEffective());
        flashSwitch.setCheckedImmediately(settings.isCallFlashEffective());
        screenSwitch.setOnCheckedChangeListener(this);
        flashSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings settings = AppSettings.getInstance(this);
        // Compared by identity, since both switches share this one listener.
        if (buttonView == screenSwitch) {
            settings.setCallReminderScreenUser(true);
            settings.setCallReminderScreen(isChecked);
        } else if (buttonView == flashSwitch) {
            settings.setCallFlashUser(true);
            settings.setCallFlash(isChecked);
            // The flash needs the camera.
            if (isChecked) {
                // Asked only when the flash is turned on; turning it off leaves the permission as
                // it is.
                PermissionManager2.getInstance().requestCameraPermission(this);
            }
        }
    }
}
