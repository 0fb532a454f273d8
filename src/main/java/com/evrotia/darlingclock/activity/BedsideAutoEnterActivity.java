/*
 * Shows a WarningDialog from an activity that has no window of its own. Accepting turns on bedside
 * auto-launch in AppSettings, saves it and starts FullscreenClockActivity. Both buttons only
 * dismiss the dialog, and the dismiss listener ends the activity, so every answer closes the
 * screen the same way.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.goclockex.R;

/**
 * A window-less screen that BatteryMonitor opens when the phone starts charging in the bedside
 * hours: it offers to open the bedside clock by itself from then on. Accepting turns that on and
 * opens the bedside clock; either answer closes the screen.
 */
public class BedsideAutoEnterActivity extends Activity {

    private WarningDialog dialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, BedsideAutoEnterActivity.class);
        // Needed because start can be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new WarningDialog.Builder(this)
                .setTitleRes(R.string.bedside_auto_enter_title)
                .setContentRes(R.string.bedside_auto_enter_content)
                .setOkButton(R.string.bedside_auto_enter_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AppSettings.getInstance(getApplicationContext()).setBedsideAutoLaunch(true);
                        // Flushed right after the change so the new setting is not left pending.
                        AppSettings.getInstance(getApplicationContext()).flushSettings();
                        FullscreenClockActivity.start(getApplicationContext(), "13");
                        dialogInterface.dismiss();
                    }
                })
                .setCancelButton(R.string.bedside_auto_enter_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Finishing lives only here: both buttons and a back-key cancel (which also dismisses the
        // dialog) all end in dismiss, so the activity closes on each route.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed while the dialog is still up, it is dismissed first so its
        // window is not leaked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
