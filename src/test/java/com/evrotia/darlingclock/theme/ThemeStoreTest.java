package com.evrotia.darlingclock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme store: the shop's store tab loads the store module from the server and shows its
 * themes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void storeTabLoadsTheServersThemesAndShowsThem() {
        AlarmShopManagerActivity activity = Robolectric.buildActivity(AlarmShopManagerActivity.class)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.thme_base_recycle_view);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ThemeListFragment2.ThemeHolder) {
                shown.add(((ThemeListFragment2.ThemeHolder) holder).getTheme().title);
            }
        }
        assertEquals(8, shown.size());
        assertTrue(shown.toString(), shown.contains("Aurora") && shown.contains("Marble"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // the banner row carries the store's banner themes, which the detail page opens by index
        assertEquals(4, ThemeShopManager.getInstance().getBanners().size());
    }

    private interface Condition {
        boolean done();
    }

    /** Runs the main looper until the condition holds, waiting for work of other threads. */
    private static void awaitMain(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.done()) {
                shadowOf(Looper.getMainLooper()).poll(100);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
