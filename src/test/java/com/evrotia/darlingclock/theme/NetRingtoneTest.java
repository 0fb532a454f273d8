package com.evrotia.darlingclock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.download.UtilsDownloadService;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Net ringtones: the shop's ringtone tab lists the server's ringtones; one downloads, unpacks into
 * the ringtone folder and is applied to an alarm; a preview plays from its own download, which a
 * later download of the same ringtone reuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetRingtoneTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        // a fresh install: no store answer cached yet
        PrefsUtil.getInstance("sp_user").getEditor().clear().commit();
        // the phone has its storage mounted, with room for downloads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The counts are blocks: 100000 in total, with 50000 free and 50000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Android binds the download client to the app's own download service
        Application app = RuntimeEnvironment.getApplication();
        UtilsDownloadService downloads = Robolectric.setupService(UtilsDownloadService.class);
        // Binding with this intent returns the real service's binder, so downloads run through
        // UtilsDownloadService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, UtilsDownloadService.class),
                new ComponentName(app, UtilsDownloadService.class), downloads.onBind(null));
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // The agree button may be absent, so a null skips the tap.
        if (agree != null) {
            Tap.on(agree);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the alarm cache outlives a test in the sandbox: it is loaded again as at app start
        AlarmCache.getInstance().reload(app, false);
    }

    @After
    public void tearDown() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void aListedRingtoneDownloadsAndIsAppliedToAnAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates a wake-up alarm for the apply page to offer.
        AlarmGroupBean wakeUp = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        assertTrue(AlarmCache.getInstance().addGroup(wakeUp, app));
        // Runs the work addGroup posted before the shop opens.
        shadowOf(Looper.getMainLooper()).idle();

        final AlarmShopManagerActivity shop = Robolectric.buildActivity(AlarmShopManagerActivity.class)
                .setup().get();
        // The ids are spelled "ringtong" in the layout.
        Tap.on(ringtoneRow(shop, "Morning Birds").findViewById(R.id.rl_ringtong_download));
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return findRow(shop, "Morning Birds").findViewById(R.id.rl_ringtong_apply)
                        .getVisibility() == View.VISIBLE;
            }
        });
        // The archive unpacks into a folder named by the ringtone under themeDir.
        File tone = new File(FileUtils.themeDir + "/6201/morning_birds.wav");
        assertTrue(tone.isFile());

        // the downloaded row shows its name beside the apply button
        Tap.seen(findRow(shop, "Morning Birds").findViewById(R.id.tv_ring_name));
        // apply: the page lists the alarms; the user ticks the wake-up alarm and is done
        Tap.on(findRow(shop, "Morning Birds").findViewById(R.id.rl_ringtong_apply));
        // The ringtone tab's fragment is found by its tag.
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag(ThemeBaseFragment.netRingtoneTitle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup alarms = (ViewGroup) page.getView().findViewById(R.id.ringtone_set_content_layout);
        // Two rows; the wake-up alarm is at index 1.
        assertEquals(2, alarms.getChildCount());
        // Laid out so the alarm rows have bounds before the tap.
        layOut(shop, 1920);
        Tap.on(alarms.getChildAt(1).findViewById(R.id.item_text_layout));
        Tap.on(page.getView().findViewById(R.id.rontone_setting_done));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlarmGroupBean stored = AlarmCache.getInstance().getAlarmMap().get(wakeUp.getId());
        // The ringtone is stored as a Uri of the bare file path.
        assertEquals(Uri.parse(tone.getPath()), stored.getAlarms().get(0).alarmBean.getRingtone());
        // and it is stored: the alarms read back as at the next start ring with it
        AlarmCache.getInstance().reload(app, false);
        // get(0) works because the wake-up alarm is the only group.
        stored = AlarmCache.getInstance().getSortedAlarms(app, false, false).get(0);
        assertEquals(Uri.parse(tone.getPath()), stored.getAlarms().get(0).alarmBean.getRingtone());
    }

    @Test
    public void aPreviewPlaysFromItsOwnDownloadWhichTheDownloadThenReuses() {
        Application app = RuntimeEnvironment.getApplication();
        File preview = new File(FileUtils.cacheDir + "/cache_6202/soft_piano.wav");
        // the media player can play the tone once it is there
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(preview.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<AlarmShopManagerActivity> controller =
                Robolectric.buildActivity(AlarmShopManagerActivity.class).setup();
        View row = ringtoneRow(controller.get(), "Soft Piano");

        // tapping the row previews the ringtone
        Tap.on(row);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return AlarmPlayer.getInstance(RuntimeEnvironment.getApplication()).isPlaying();
            }
        });
        assertTrue(preview.isFile());
        // The preview fetched the archive once.
        assertEquals(1, countRequests("/files/rings/6202.zip"));

        // downloading it afterwards takes the previewed copy instead of fetching it again
        Tap.on(row.findViewById(R.id.rl_ringtong_download));
        final AlarmShopManagerActivity shop = controller.get();
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // the list shows the ringtone again, now with its apply button
                return findRow(shop, "Soft Piano").findViewById(R.id.rl_ringtong_apply)
                        .getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(new File(FileUtils.themeDir + "/6202/soft_piano.wav").isFile());
        // The preview copy was moved, not copied: the cached file is gone.
        assertFalse(preview.exists());
        // Still one request, so the download fetched nothing new.
        assertEquals(1, countRequests("/files/rings/6202.zip"));
        // leaving the shop stops the preview
        controller.pause().stop().destroy();
        assertFalse(AlarmPlayer.getInstance(app).isPlaying());
    }

    /** Opens the shop's ringtone tab and returns the row of the named ringtone. */
    private static View ringtoneRow(AlarmShopManagerActivity shop, String ringtone) {
        // Laid out first so the tab strip has bounds. Child 1 is the ringtone tab.
        layOut(shop, 1920);
        Tap.on(((ViewGroup) shop.findViewById(R.id.fake_tab_button_layout)).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag(ThemeBaseFragment.netRingtoneTitle);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.thme_base_recycle_view);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // The stub lists six ringtones.
        assertEquals(6, list.getAdapter().getItemCount());
        return findRow(shop, ringtone);
    }

    /** The row of the named ringtone, after laying the page out tall enough to hold all rows. */
    private static View findRow(AlarmShopManagerActivity shop, String ringtone) {
        // At 20000 pixels tall, every row is a child to search.
        layOut(shop, 20000);
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag(ThemeBaseFragment.netRingtoneTitle);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.thme_base_recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_ring_name);
            if (ringtone.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a failure names the ringtone.
        throw new AssertionError(ringtone + " not listed");
    }

    private int countRequests(String path) {
        int count = 0;
        for (String request : server.getRequests()) {
            // The stub records each request as "METHOD path".
            if (request.equals("GET " + path)) {
                count++;
            }
        }
        return count;
    }

    private static void layOut(AlarmShopManagerActivity shop, int height) {
        View root = shop.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    private interface Condition {
        boolean done();
    }

    /** Runs the main looper until the condition holds, waiting for work of other threads. */
    private static void awaitMain(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Advancing 50 ms of looper time also runs delayed tasks, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!condition.done()) {
                ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
