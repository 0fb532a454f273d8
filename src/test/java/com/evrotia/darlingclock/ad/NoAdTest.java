package com.evrotia.darlingclock.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.event.ad.AdLoadFailEvent;
import com.evrotia.goclockex.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * With the ad SDK stand-ins answering "no ad", the ad places take their no-ad path: a preload
 * keeps nothing and may be tried again, a shown place hears that the load failed, and the theme
 * shop closes without an exit ad.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdTest {

    /**
     * Module ids of the failed loads, in the order they were heard.
     */
    private final List<Integer> failed = new ArrayList<Integer>();
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        // the user agrees on the start page (once), which starts the app's services and ad SDK
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // Null once the user has already agreed, because the start page asks only once.
        if (agree != null) {
            Tap.on(agree);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The default bus is shared across tests, so this object is registered here and
        // unregistered in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFail(AdLoadFailEvent event) {
        failed.add(event.getModuleId());
    }

    @Test
    public void adPlacesTakeTheirNoAdPath() {
        Application app = RuntimeEnvironment.getApplication();
        // the shop preloads its exit ad: nothing is kept, and a later preload goes out again
        AdModuleManager.getInstance().preloadAd(app, 31);
        // The second preload has to bring a second failure: a kept or pending ad would have
        // stopped it from going out.
        awaitMain(1);
        AdModuleManager.getInstance().preloadAd(app, 31);
        awaitMain(2);
        // Index 1 is the failure from the repeated preload, which must be for the same place.
        assertEquals(31, (int) failed.get(1));
        assertFalse(AdModuleManager.getInstance().hasCachedAd(31));

        // the bedside clock asks for its ad and hears that there is none
        AdManager2.getInstance().showAd(2714, new AdManager2.AdCallback() {
            @Override
            public void onAdReady(AdCacheItem ad) {
                heard.add("ready");
            }

            @Override
            public void onAdClicked2(AdCacheItem ad) {
                heard.add("ad");
            }

            @Override
            public void onAdClosed2() {
                heard.add("closed");
            }

            @Override
            public void onAdFailed() {
                heard.add("failed");
            }
        });
        // The callback can come from another thread, so the main looper is polled until it arrives
        // or 10 s pass.
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            pollMain();
        }
        // Exactly one callback: the place must not report both a failure and a close.
        assertEquals(1, heard.size());
        assertTrue(heard.toString(), heard.contains("failed") || heard.contains("closed"));
        assertNull(AdManager2.getInstance().getAd(2714));

        // back in the shop with no exit ad kept just closes it
        AlarmShopManagerActivity shop = Robolectric.buildActivity(AlarmShopManagerActivity.class)
                .setup().get();
        // Cleared so that only an activity started by the back press could show up below.
        shadowOf(app).clearNextStartedActivities();
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    /** Runs the main looper until that many failed loads have been heard. */
    private void awaitMain(int failures) {
        long end = System.currentTimeMillis() + 10000;
        while (failed.size() < failures) {
            // Fails after 10 s instead of looping forever when a failure never arrives.
            assertFalse("timed out", System.currentTimeMillis() > end);
            pollMain();
        }
    }

    /**
     * idle() runs whatever is due now; poll(50) waits up to 50 ms for a message posted from
     * another thread.
     */
    private static void pollMain() {
        shadowOf(Looper.getMainLooper()).idle();
        ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
    }
}
