package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.goclockex.R;

/**
 * A window-less screen that asks the user to update the app, started by ThemeManager when a theme
 * needs a newer app version than the one installed. Update opens the app's store page; either
 * answer, or leaving the dialog, closes the screen.
 */
public class DialogActivity extends Activity {

    private WarningDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new WarningDialog.Builder(this)
                .setTitleRes(R.string.theme_need_newer_app_title)
                .setContentRes(R.string.theme_need_newer_app_content)
                .setOkButton(R.string.upgrade_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // After the store page opens, dismissing the dialog closes this screen
                        // through the dismiss listener.
                        AlarmUtils.openMarketPage(DialogActivity.this, getPackageName());
                        dialogInterface.dismiss();
                    }
                })
                .setCancelButton(R.string.upgrade_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Back cancels the dialog, which also dismisses it, so every way out finishes the screen.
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
        // A dialog still showing when its activity is destroyed leaks its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
