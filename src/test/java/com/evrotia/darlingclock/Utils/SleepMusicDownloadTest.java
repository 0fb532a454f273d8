/*
 * Points ServerUrls.BASE_URL at a local StubServer and fakes mounted storage and Wi-Fi through
 * Robolectric shadows. It drives MusicControl.startDownload and counts the server's GET requests
 * for the zip to tell whether a download happened. setUp binds UtilsDownloadService and passes the
 * start page's agreement before any download starts, and it deletes the sleep_ring folder so
 * MusicControl sees no sounds. tearDown clears the static BASE_URL and stops the server so neither
 * carries into other tests.
 */
package com.evrotia.darlingclock.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.download.UtilsDownloadService;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sleep music: on Wi-Fi its zip downloads and unpacks into the sleep sound folder, where the
 * sleep effects find their sounds; on mobile data nothing is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepMusicDownloadTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        // the phone has its storage mounted, with room for downloads, and no sleep sounds yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The figures are block counts for the external storage root (total, free, available), so
        // a free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        FileUtils.deleteDirectory(FileUtils.BASE_PATH + "sleep_ring");
        // Android binds the download client to the app's own download service
        Application app = RuntimeEnvironment.getApplication();
        UtilsDownloadService downloads = Robolectric.setupService(UtilsDownloadService.class);
        // Robolectric's bindService connects only to mappings registered like this. An intent
        // naming UtilsDownloadService gets the binder that the set-up service instance returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, UtilsDownloadService.class),
                new ComponentName(app, UtilsDownloadService.class), downloads.onBind(null));
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // findViewById returns null when the start page shows no agree button, and then there is
        // nothing to tap.
        if (agree != null) {
            Tap.on(agree);
        }
        // Runs the work that the activity and the tap posted, such as starting the services,
        // before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void onWifiTheSleepMusicDownloadsAndUnpacksWhereTheEffectsFindIt() throws Exception {
        // on mobile data the bedside clock does not start the download
        setWifi(false);
        // Wi-Fi is reported disconnected, so after idling the server must have seen no request and
        // the folder stays empty.
        MusicControl.startDownload(false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, musicRequests());
        assertTrue(MusicControl.isRingDirEmpty());

        setWifi(true);
        final CountDownLatch success = new CountDownLatch(1);
        MusicControl.MusicListener bedside = new MusicControl.MusicListener() {
            @Override
            public void onSuccess() {
                success.countDown();
            }

            @Override
            public void onFailure() {
            }
        };
        MusicControl.startDownload(false, new WeakReference<MusicControl.MusicListener>(bedside));
        // Idling runs the main-thread part of the start. The download and unpacking are awaited on
        // the latch for up to ten seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(success.await(10, TimeUnit.SECONDS));

        // Exactly one request for the zip shows that the mobile-data call made none and the Wi-Fi
        // call made one.
        assertEquals(1, musicRequests());
        String[] sounds = {"circle.mp3", "wave.mp3", "creep.mp3", "spread.mp3", "sheep.mp3"};
        // Effects are numbered 1 to 5, and sounds[effect - 1] is the file each should resolve to.
        // A non-zero length shows the file was unpacked, not only named.
        for (int effect = 1; effect <= 5; effect++) {
            String path = MusicControl.getRingFileByIndex(effect);
            assertNotNull(sounds[effect - 1], path);
            assertEquals(sounds[effect - 1], new File(path).getName());
            assertTrue(new File(path).length() > 0);
        }
        // with the sounds in place nothing is downloaded again
        MusicControl.startDownload(false, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one because the sleep_ring folder now holds the sounds.
        assertEquals(1, musicRequests());
    }

    private int musicRequests() {
        int count = 0;
        for (String request : server.getRequests()) {
            // Only a request line equal to this whole string counts, so another method or a query
            // string would not be counted.
            if (request.equals("GET /rings/sleep/sleepmusic.zip")) {
                count++;
            }
        }
        return count;
    }

    private static void setWifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype 0, available true and state, with both
        // states following connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Only the Wi-Fi entry is replaced; other network types stay as the shadow already had
        // them.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }
}
