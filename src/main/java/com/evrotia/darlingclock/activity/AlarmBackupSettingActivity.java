/*
 * Runs backups and restores from the settings through the shared backup manager. This activity
 * registers as the manager's progress listener on create and releases the manager on destroy. A
 * backup tap first asks for external storage write permission on Android 6 and later, and the
 * backup starts once that is granted. A restore tap asks for confirmation first. Progress
 * callbacks show and hide a processing overlay. Refresh redraws the last backup time and whether
 * restore can be tapped.
 */
package com.evrotia.darlingclock.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.data.backup;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The data backup page of the settings: backs the alarms and settings up (data.backup) and
 * restores them; the app process ends after a restore, as in the settings screen.
 */
public class AlarmBackupSettingActivity extends AppCompatActivity implements backup.BackupProgressListener,
        View.OnClickListener {

    /**
     * Request code checked in onRequestPermissionsResult to start the backup the permission was
     * asked for.
     */
    private static final int REQUEST_STORAGE = 112;

    private TextView lastTimeView;
    private View restoreView;
    private View processingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_backup_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.backup_setting_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lastTimeView = (TextView) findViewById(R.id.backup_setting_last_time);
        restoreView = findViewById(R.id.backup_setting_restore);
        processingLayout = findViewById(R.id.processing_layout);
        findViewById(R.id.backup_setting_backup).setOnClickListener(this);
        restoreView.setOnClickListener(this);
        // Registered before any tap can start a job, so the start and finish callbacks reach this
        // screen.
        backup.getManager().setProgressListener(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Paired with the listener registration in onCreate.
        backup.getManager().release();
        super.onDestroy();
    }

    private void refresh() {
        long time = backup.getManager().getLastBackupTime();
        // A time of zero or less counts as no backup made yet.
        if (time > 0) {
            lastTimeView.setText(getString(R.string.setting_last_backup)
                    + DateFormat.getDateTimeInstance().format(new Date(time)));
        } else {
            lastTimeView.setText(R.string.backup_setting_none);
        }
        // When the manager reports nothing to restore from, the restore row is disabled and drawn
        // at 40% opacity.
        boolean available = backup.getManager().isAvailable();
        restoreView.setEnabled(available);
        restoreView.setAlpha(available ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backup_setting_backup) {
            // Runtime permissions exist from API 23. Below that the install-time grant is enough,
            // so the backup starts at once.
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            } else {
                backup.getManager().startBackup();
            }
        } else if (v.getId() == R.id.backup_setting_restore) {
            new WarningDialog.Builder(this)
                    .setTitleRes(R.string.restore_data)
                    .setContentRes(R.string.restore_hint)
                    .setOkButton(R.string.dialog_delete_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before the restore begins, so it is already written when
                            // onRestoreFinish ends the process.
                            PrefsUtil.getInstance("data_restore").putBoolean("sp_data_restore_reboot", true);
                            backup.getManager().startRestore();
                            dialog.dismiss();
                        }
                    })
                    .setCancelButton(R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request starts nothing; a cancel gives an empty result array. The
        // user must tap backup again after granting.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backup.getManager().startBackup();
        }
    }

    @Override
    public void onBackupStart() {
        processingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackupFinish() {
        processingLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.backup_done, Toast.LENGTH_SHORT).show();
        // Refresh shows the new backup time and re-checks whether restore can be offered now.
        refresh();
    }

    @Override
    public void onRestoreStart() {
        processingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRestoreFinish() {
        // As in the settings screen: the process ends so that no settings or alarms from before
        // the restore stay in memory.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
