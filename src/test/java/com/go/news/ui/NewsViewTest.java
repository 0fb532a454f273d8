/*
 * Robolectric tests that put NewsView inside a plain Activity and check what it loads from a local
 * HTTP server, what its taps start and what it reports to the host's callbacks. show() wires both
 * callbacks into the clicked and loaded lists before it asks for data. setUp removes the style,
 * count and channel keys so the view starts from its defaults, and the list-style tests write
 * their own. waitFor pumps the main looper until the server's answers have arrived.
 */
package com.go.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.stubserver.StubServer;
import com.go.news.AppResources;
import com.go.news.HostConsent;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.callback.NewsClickCallback;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.entity.model.NewsBean;
import com.go.news.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The embeddable news view: after the A/B config fetch (no experiment) it keeps the default
 * single card of channel 1; the list style shows the configured count of news with pictures; a
 * tapped news opens its detail and is told to the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsViewTest {

    private StubServer server;
    private Application app;
    /**
     * JUnit builds a new instance for each test, so these lists start empty every time.
     */
    private final List<NewsBean> clicked = new ArrayList<>();
    private final List<NewsBean> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        HostConsent.agree();
        // Without these keys the view falls back to its default card style, which the first test
        // relies on.
        SharedPrefs.getInstance().getPrefs("sp_go_config").edit()
                .remove("PRE_NEWSSTYLE").remove("PRE_NEWSCOUNT").remove("PRE_NEWSCHANNELS").commit();
    }

    @After
    public void tearDown() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void afterTheAbConfigTheDefaultCardShowsANewsAndATapOpensIt() throws Exception {
        // the A/B alarm: the stand-in answers that no experiment is configured
        app.sendBroadcast(new Intent("com.go.news.abtest").setPackage(app.getPackageName()));
        // The broadcast goes to the receivers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the A/B request went out", ShadowLog.getLogsForTag("AbtestCenterService").isEmpty());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsView newsView = show(host);
        final TextView title = (TextView) newsView.findViewById(AppResources.IdRes.news_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        assertEquals("City council approves new riverside park", title.getText().toString());
        // Default channel 1 and the first page, offset 0.
        assertTrue(server.getRequests().toString().contains("/api/v1/news?channels=1&offset=0"));
        assertEquals(View.VISIBLE, newsView.findViewById(AppResources.IdRes.news_root).getVisibility());

        tap(newsView.findViewById(AppResources.IdRes.news_root));
        // The intent the view started, queued on the shadow application.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1001", ((NewsBean) detail.getParcelableExtra("NEWS")).getNewsId());
        // The location set in show() is passed on to the detail page.
        assertEquals(NewsView.RESULT_PAGE, detail.getIntExtra("integration_location", 0));
        assertEquals("n1001", clicked.get(0).getNewsId());
    }

    @Test
    public void theListStyleShowsTheConfiguredCountOfNews() throws Exception {
        SharedPrefs config = SharedPrefs.getInstance().getPrefs("sp_go_config");
        // Style 2 is the list, holding 3 news from channel "2".
        config.putInt("PRE_NEWSSTYLE", 2);
        config.putInt("PRE_NEWSCOUNT", 3);
        config.putString("PRE_NEWSCHANNELS", "2");
        config.commit();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsView newsView = show(host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        // Order is kept: the callback appends the news as delivered and ids() maps them in order.
        assertEquals(Arrays.asList("n1002", "n1006", "n1010"), ids(loaded));

        // RecyclerView binds view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Reaches the list through the view's child structure, so a change in NewsView's layout
        // breaks this cast.
        RecyclerView list = (RecyclerView) ((ViewGroup) newsView.getChildAt(0)).getChildAt(0);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is n1006, the second entry of the loaded list.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("n1006", ((NewsBean) detail.getParcelableExtra("NEWS")).getNewsId());
        assertEquals("n1006", clicked.get(0).getNewsId());
    }

    @Test
    public void loadingMoreInTheListStyleAppendsOnlyTheNewNews() throws Exception {
        SharedPrefs config = SharedPrefs.getInstance().getPrefs("sp_go_config");
        config.putInt("PRE_NEWSSTYLE", 2);
        config.putInt("PRE_NEWSCOUNT", 3);
        config.putString("PRE_NEWSCHANNELS", "2");
        config.commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsView newsView = show(host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });

        // load-more asks for the first page again: a changed channel brings news not shown yet;
        // the user scrolls a short view to its end
        config.putString("PRE_NEWSCHANNELS", "3");
        config.commit();
        View root = host.getWindow().getDecorView();
        // The 600 px height is short, so the list can be scrolled to its end.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 600);
        final RecyclerView list = (RecyclerView) ((ViewGroup) newsView.getChildAt(0)).getChildAt(0);
        // A scroll far past the content stops at the end and triggers load-more.
        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 3;
            }
        });
        List<String> titles = new ArrayList<>();
        // Only holders in view exist, so each position is scrolled in and laid out again before
        // its title is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            root.layout(0, 0, 1080, 600);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(AppResources.IdRes.tv_title)).getText().toString());
        }
        // The set is smaller than the list exactly when some title repeats.
        assertEquals("no news shows twice: " + titles, new HashSet<>(titles).size(), titles.size());
        // Three news from the first page plus one not shown before.
        assertEquals(4, titles.size());
    }

    /** Puts a news view on the host's screen, as a result page would. */
    private NewsView show(Activity host) {
        NewsView newsView = new NewsView(host);
        // Set before the data is requested so that taps carry RESULT_PAGE.
        newsView.setIntegrationLocation(NewsView.RESULT_PAGE);
        newsView.setNewsClickCallback(new NewsClickCallback() {
            @Override
            public void onNewsClicked(NewsBean news) {
                clicked.add(news);
            }
        });
        // Installed before getNewsData so the first result reaches the loaded list.
        newsView.setNewsDataCallback(new NewsDataCallback() {
            @Override
            public void onLoadNewsDataFinished(List<NewsBean> news) {
                loaded.addAll(news);
            }

            @Override
            public void onLoadNewsDataFiled(VolleyError error) {
            }
        });
        host.setContentView(newsView);
        // Starts the fetch only after the view is attached to the host's window.
        newsView.getNewsData();
        return newsView;
    }

    private static List<String> ids(List<NewsBean> news) {
        List<String> ids = new ArrayList<>();
        for (NewsBean item : news) {
            ids.add(item.getNewsId());
        }
        return ids;
    }

    /** A tap; the view drops one that comes too soon after the one before. */
    private static void tap(View view) {
        // The shadow clock is advanced in 500 ms steps until a click no longer counts as too fast.
        while (ClickUtils.isFastClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        // One more step puts the tap itself past the interval as well.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Tap.on(view);
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 5000 ms past the start, read from System.currentTimeMillis.
        long end = System.currentTimeMillis() + 5000;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Waits up to 100 ms for work posted from another thread before the next idle.
            looper.poll(100);
        }
    }
}
