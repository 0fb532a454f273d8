/*
 * Checks the hot news screen against a StubServer: whether HotNewsActivity asks the server or
 * shows the local store depends on the refresh time and interval in the hot news preferences.
 * setUp resets them to time 0, interval 60 and offset 0, so the first open in each test goes to
 * the server. Tests read the adapter's data list, count server requests by path, and stop and
 * restart the server on the same port to play a failed load and its recovery. waitFor pumps the
 * main looper until the asynchronous load shows, and layout measures the window so the
 * RecyclerView binds the rows that are tapped.
 */
package com.go.news.activity.hotnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.stubserver.StubServer;
import com.go.news.AppResources;
import com.go.news.HostConsent;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.adapter.NewsAdapter;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.entity.model.NewsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Hot news: from the server when the last refresh is older than the interval (kept in the local
 * store), else from the store; the server's interval setting decides; a failed load offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotNewsTest {

    /**
     * The news ids the server's hot news answer lists, in order; every successful load here must
     * show exactly these.
     */
    private static final List<String> HOT = Arrays.asList("n1001", "n1002", "n1003", "n1006", "n1009", "n1011");

    private StubServer server;
    private Application app;
    /**
     * The hot news preference store whose refresh time and interval decide between the server and
     * the store.
     */
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        HostConsent.agree();
        prefs = SharedPrefs.getInstance().getPrefs("com.go.news_sdk.hot_news_preferences");
        // Refresh time 0 is older than any interval, so each test's first open asks the server; 60
        // is the interval until the server's own setting arrives.
        prefs.putLong("SP_KEY_HOT_NEWS_REFRESH_TIME", 0L);
        prefs.putInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL", 60);
        prefs.putInt("sp_key_hot_news_offset", 0);
        prefs.commit();
    }

    @After
    public void tearDown() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void theServerFillsTheStoreWhichShowsWhileFresh() throws Exception {
        // First open with a stale store: the list comes from one hot_news?offset=0 request and the
        // loading view hides.
        ActivityController<HotNewsActivity> first = Robolectric.buildActivity(HotNewsActivity.class).setup();
        final List<NewsBean> shown = data(first.get());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty();
            }
        });
        assertEquals(HOT, ids(shown));
        assertEquals(1, requests("hot_news?offset=0"));
        assertEquals(View.GONE, first.get().findViewById(AppResources.IdRes.loading).getVisibility());

        // a tapped news opens its detail and is kept as read
        RecyclerView list = layout(first.get());
        // Position 1 holds n1002; the tap must start the detail with that news and leave it marked
        // as read in the store.
        Tap.on(list.findViewHolderForAdapterPosition(1).itemView);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1002", ((NewsBean) detail.getParcelableExtra("NEWS")).getNewsId());
        // The first screen is torn down fully so the second open is a new visit.
        first.pause().stop().destroy();

        ActivityController<HotNewsActivity> second = Robolectric.buildActivity(HotNewsActivity.class).setup();
        final List<NewsBean> stored = data(second.get());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !stored.isEmpty();
            }
        });
        assertEquals(HOT, ids(stored));
        assertTrue(stored.get(1).isRead());
        assertFalse(stored.get(0).isRead());
        // Still one request on any hot_news path: the refresh time written by the first load is
        // within the 60 minute interval, so the store served the second open.
        assertEquals("the store was fresh", 1, requests("hot_news"));
    }

    @Test
    public void theServersIntervalDecidesWhenTheStoreIsStale() throws Exception {
        // the config alarm fetches the server's interval: 30 minutes
        app.sendBroadcast(new Intent("com.go.news.basisconfig").setPackage(app.getPackageName()));
        // The broadcast's work saves the server's interval; the loop waits until the stored value
        // moves off 60.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL", 60) != 60;
            }
        });
        assertEquals(30, prefs.getInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL", 60));
        // A refresh 45 minutes ago is within the old 60 minutes but past the new 30, so the next
        // open must ask the server.
        prefs.putLong("SP_KEY_HOT_NEWS_REFRESH_TIME", System.currentTimeMillis() - 45 * 60 * 1000L);
        prefs.commit();

        final List<NewsBean> shown = data(Robolectric.buildActivity(HotNewsActivity.class).setup().get());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty();
            }
        });
        assertEquals(HOT, ids(shown));
        assertEquals(1, requests("hot_news?offset=0"));
        // A successful load stamps the refresh time with the current time, so it falls within the
        // last minute.
        assertTrue(prefs.getLong("SP_KEY_HOT_NEWS_REFRESH_TIME", 0L) > System.currentTimeMillis() - 60 * 1000L);
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhichRetries() throws Exception {
        // The base URL is kept so the server can later come back on the same port the module
        // already uses.
        String down = server.getBaseUrl();
        server.stop();
        HotNewsActivity activity = Robolectric.buildActivity(HotNewsActivity.class).setup().get();
        final View loading = activity.findViewById(AppResources.IdRes.loading);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        RecyclerView list = layout(activity);
        // With no data the adapter holds a single row, the error view, whose first child shows the
        // network error text.
        assertEquals(1, list.getAdapter().getItemCount());
        View error = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) ((android.view.ViewGroup) error).getChildAt(0)).getText().toString()
                .equals(app.getString(AppResources.StringRes.network_error_please_try_again)));

        // The port is parsed from after the last colon of the base URL, e.g. a URL ending in
        // :41234 restarts the server on 41234.
        server = StubServer.start(Integer.parseInt(down.substring(down.lastIndexOf(':') + 1)));
        Tap.on(error);
        // The tap on the error row starts a reload at once: loading shows before any answer
        // arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        final List<NewsBean> shown = data(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty();
            }
        });
        assertEquals(HOT, ids(shown));
    }

    @Test
    public void aFailedRefreshLeavesTheStoreStaleSoTheNextVisitAsksTheServer() throws Exception {
        String down = server.getBaseUrl();
        server.stop();
        ActivityController<HotNewsActivity> first = Robolectric.buildActivity(HotNewsActivity.class).setup();
        final View loading = first.get().findViewById(AppResources.IdRes.loading);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        // The failed first load must leave no fresh refresh time behind, or the second open would
        // read the empty store.
        first.pause().stop().destroy();

        server = StubServer.start(Integer.parseInt(down.substring(down.lastIndexOf(':') + 1)));
        HotNewsActivity second = Robolectric.buildActivity(HotNewsActivity.class).setup().get();
        final View reloading = second.findViewById(AppResources.IdRes.loading);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reloading.getVisibility() == View.GONE;
            }
        });
        assertEquals(HOT, ids(data(second)));
        // The restarted server saw exactly one hot news request, made by the second open because
        // the failed load left the store stale.
        assertEquals(1, requests("hot_news?offset=0"));
    }

    /**
     * The adapter's own list fills in place, so a list fetched before the load ends can be polled
     * by waitFor.
     */
    private static List<NewsBean> data(HotNewsActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(AppResources.IdRes.rv_hot_news);
        return ((NewsAdapter) list.getAdapter()).getData();
    }

    private static List<String> ids(List<NewsBean> news) {
        List<String> ids = new ArrayList<>();
        for (NewsBean item : news) {
            ids.add(item.getNewsId());
        }
        return ids;
    }

    /**
     * Counts logged requests whose text contains /api/v1/ plus part; a part of hot_news matches
     * the request at any offset.
     */
    private int requests(String part) {
        int count = 0;
        for (String request : server.getRequests()) {
            if (request.contains("/api/v1/" + part)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.poll(100);
        }
    }

    /**
     * Measures and lays out the window at 1080 by 1920 so the RecyclerView binds rows and
     * findViewHolderForAdapterPosition can return them.
     */
    private static RecyclerView layout(HotNewsActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return (RecyclerView) activity.findViewById(AppResources.IdRes.rv_hot_news);
    }
}
