/*
 * Checks a server for a newer app version and offers it in a dialog. checkUpgrade runs request on
 * the app task thread and stores the answer in UpgradeCache. showUpgradeDialog later reads the
 * cached latest version, name, detail and download address from that same cache, so it can only
 * offer what an earlier check saved. The single instance's checking flag keeps at most one check
 * in flight, and the cache's shown version code keeps each version from being offered twice.
 */
package com.evrotia.darlingclock.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.data.UpgradeCache;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.goclockex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Asks the upgrade server for the newest version (every 12 hours, from AlarmScheduler) and offers
 * it to the user once per version on the main screen.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    /**
     * Created eagerly, so every caller shares the same checking flag.
     */
    private static final UpgradeManager instance = new UpgradeManager();

    /**
     * Guarded by this instance's monitor; true from the start of a check until its task finishes,
     * whether the task succeeded or threw.
     */
    private boolean checking;

    public static UpgradeManager getInstance() {
        return instance;
    }

    private UpgradeManager() {
    }

    /**
     * Fetches the server's answer in the background and caches it.
     */
    public void checkUpgrade(Context context) {
        // Test and set happen under one lock, so two quick calls cannot both start a check; the
        // second returns at once.
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }
        // The application context outlives any activity, so the background task does not keep the
        // caller's activity alive.
        final Context appContext = context.getApplicationContext();
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = request(appContext);
                    UpgradeCache.getInstance().save(response);
                    LogUtils2.i(TAG, "latest version " + UpgradeCache.getInstance().getLatestVersionCode());
                } catch (Exception e) {
                    LogUtils2.e(TAG, "upgrade check failed", e);
                } finally {
                    synchronized (UpgradeManager.this) {
                        checking = false;
                    }
                }
            }
        });
    }

    /**
     * Shows the upgrade dialog when a newer version is known and the user has not been told about
     * it yet.
     *
     * @return true when the dialog was shown
     */
    public boolean showUpgradeDialog(final Activity activity) {
        final UpgradeCache cache = UpgradeCache.getInstance();
        final int latest = cache.getLatestVersionCode();
        // Any one of these tests stops the dialog. Example: installed 30, cached latest 32, shown
        // 31 gives a dialog and records 32; the next call finds 32 <= 32 and returns false. A
        // failed version lookup gives 0, so any cached latest above 0 counts as newer.
        if (latest <= getVersionCode(activity) || latest <= cache.getShownVersionCode()
                || activity.isFinishing()) {
            return false;
        }
        // Recorded before the dialog opens, so the version counts as shown whichever button is
        // pressed, or if the dialog closes some other way.
        cache.setShownVersionCode(latest);
        String detail = cache.getDetail();
        String content = activity.getString(R.string.upgrade_dialog_content, cache.getLatestVersionName());
        if (!TextUtils.isEmpty(detail)) {
            content = content + "\n\n" + detail;
        }
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        builder.setTitleRes(R.string.upgrade_dialog_title);
        builder.setContent(content);
        builder.setOkButton(R.string.upgrade_dialog_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openUpdatePage(activity, cache.getDownloadUrl());
            }
        });
        builder.setCancelButton(R.string.upgrade_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return true;
    }

    /**
     * The store's page of this app, or the server's download address when no store is installed.
     */
    private void openUpdatePage(Activity activity, String downloadUrl) {
        // The store link is tried first. The server's download address is opened only when no app
        // handles that link, and an empty address means nothing opens.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(downloadUrl)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                } catch (ActivityNotFoundException ignored) {
                    LogUtils2.w(TAG, "no app can open " + downloadUrl);
                }
            }
        }
    }

    private String request(Context context) throws Exception {
        // The query carries the package, the installed version code, the channel and the device
        // language, each value URL-encoded as UTF-8.
        String url = ServerUrls.of(context.getString(R.string.upgrade_server_url))
                + "?pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                + "&versionCode=" + getVersionCode(context)
                + "&channel=" + URLEncoder.encode(ChannelKeys.ChannelConfig.CHANNEL, "UTF-8")
                + "&lang=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any answer but 200 throws, and checkUpgrade logs it without saving anything to the
            // cache.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("upgrade server answered " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
