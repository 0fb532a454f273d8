package com.evrotia.darlingclock.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.data.UpgradeCache;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The upgrade check: a newer version on the upgrade server is offered once on the main screen;
 * nothing is offered when the app is up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Points the app at the stub server. tearDown sets the static back to null.
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        if (agree != null) {
            Tap.on(agree);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // the kept answer outlives a test in the sandbox: later main screens get no offer
        UpgradeCache.getInstance().save("{}");
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedOnceOnTheMainScreen() throws Exception {
        // Starts from shown version 0, so what an earlier test recorded cannot hold the offer
        // back.
        UpgradeCache.getInstance().setShownVersionCode(0);
        checkUpgrade();

        Robolectric.buildActivity(AlarmMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String text = texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.upgrade_dialog_title)));
        // The stub server's newest version is named 1.2.0.
        assertTrue(text, text.contains(app.getString(R.string.upgrade_dialog_content, "1.2.0")));
        dialog.dismiss();

        // the next visit of the main screen does not offer the same version again
        ShadowDialog.reset();
        Robolectric.buildActivity(AlarmMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog next = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog, or when the dialog is not the upgrade offer.
        assertTrue(next == null || !texts(next.getWindow().getDecorView())
                .contains(app.getString(R.string.upgrade_dialog_title)));
    }

    @Test
    public void nothingIsOfferedWhenTheAppIsUpToDate() throws Exception {
        UpgradeCache.getInstance().setShownVersionCode(0);
        // the installed app is the server's newest release
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        checkUpgrade();
        assertEquals(120, UpgradeCache.getInstance().getLatestVersionCode());

        AlarmStartActivity anyScreen = Robolectric.buildActivity(AlarmStartActivity.class).setup().get();
        // false means no offer was shown.
        assertFalse(UpgradeManager.getInstance().showUpgradeDialog(anyScreen));
    }

    /** Checks as the 12-hourly schedule does, and waits for the answer to be kept. */
    private void checkUpgrade() throws InterruptedException {
        UpgradeManager.getInstance().checkUpgrade(app);
        final CountDownLatch done = new CountDownLatch(1);
        // The latch opens when the task thread runs this runnable. This waits for the check only
        // if the check's work was queued on that thread ahead of it.
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails instead of hanging when the task thread does not get there within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Collects the text of every TextView in the tree, depth first, one per line.
     */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
