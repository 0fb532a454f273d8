/*
 * Drives the news list and module screens against a StubServer after HostConsent.agree has started
 * the module. The list is opened through NewsListActivity.startNewsList and built from the intent
 * it starts; its rows are read from the NewsAdapter data as news ids or, for module rows, as
 * titles. A tapped module row starts NewsModuleActivity, which the tests build from that intent to
 * check its news, pull to refresh and paging by behot time. Helpers lay the window out at 1080 by
 * 600 so that only part of a list is bound at once, scroll and tap rows the way a user would, and
 * count /api/v1/ requests to prove that nothing more is asked once the end is reached.
 */
package com.go.news.activity.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.stubserver.StubServer;
import com.go.news.AppResources;
import com.go.news.HostConsent;
import com.go.news.activity.NewsModuleActivity;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.adapter.NewsAdapter;
import com.go.news.entity.model.Module;
import com.go.news.entity.model.NewsBean;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The news list screen, opened once the user's consent has started the module: modules from the
 * server, paging by module cursor, retry after a failed load; a tapped module opens its screen,
 * which refreshes by pulling and pages by behot time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; BASE_URL is set before HostConsent.agree so the
        // module's start already uses it.
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        HostConsent.agree();
    }

    @After
    public void tearDown() {
        // BASE_URL is a static, so it is nulled to keep a stopped server's address out of the next
        // test.
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void modulesShowAndATappedModuleOpensItsNewsAndThenADetail() throws Exception {
        final NewsListActivity list = openList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() > 0;
            }
        });
        // module 1 (Top Stories) shows its hot news and all its news, module 2 its hot news and 3
        assertEquals(Arrays.asList("Top Stories", "n1001", "n1009", "n1001", "n1005", "n1009", "n1013", "Top Stories",
                "Science & Tech", "n1002", "n1006", "n1002", "n1006", "n1010", "Science & Tech"),
                rows(((NewsAdapter) list.adapter).getData()));
        // Loading hides once the first page is in, and the toolbar shows the list title.
        assertEquals(View.GONE, list.findViewById(AppResources.IdRes.loading).getVisibility());
        assertEquals("News", ((TextView) list.findViewById(AppResources.IdRes.toolbar_title)).getText().toString());

        // Row 7 is the second Top Stories title row, the one closing module 1 in the list above;
        // tapping it must start the module screen.
        tapRow(list, 7);
        Intent moduleIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsModuleActivity.class.getName(), moduleIntent.getComponent().getClassName());
        final NewsModuleActivity module = Robolectric.buildActivity(NewsModuleActivity.class, moduleIntent).setup().get();
        assertEquals("Top Stories", ((TextView) module.findViewById(AppResources.IdRes.toolbar_title)).getText().toString());
        // The module screen shows module 1's hot news and its news, without the title rows.
        assertEquals(Arrays.asList("n1001", "n1009", "n1001", "n1005", "n1009", "n1013"),
                rows(((NewsAdapter) module.adapter).getData()));

        // Row 3 of the module is n1005; its detail gets a non-empty related list that leaves n1005
        // itself out.
        tapRow(module, 3);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1005", ((NewsBean) detail.getParcelableExtra("NEWS")).getNewsId());
        List<NewsBean> related = detail.getParcelableArrayListExtra("relative");
        assertFalse(related.isEmpty());
        for (NewsBean news : related) {
            assertFalse("n1005".equals(news.getNewsId()));
        }
    }

    @Test
    public void loadMoreAppendsTheNextModulesUntilTheEnd() throws Exception {
        final NewsListActivity list = openList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() > 0;
            }
        });
        final List<NewsBean> data = ((NewsAdapter) list.adapter).getData();
        // The size of the first page; the next modules must be appended after it.
        final int firstPage = data.size();
        scrollToEnd(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return data.size() > firstPage;
            }
        });
        List<String> rows = rows(data);
        // Counting from firstPage, Sports opens at +0 and closes at +6, Culture opens at +7 and
        // its title row ends the list.
        assertEquals(Arrays.asList("Sports", "Sports", "Culture", "Culture"),
                Arrays.asList(rows.get(firstPage), rows.get(firstPage + 6), rows.get(firstPage + 7), rows.get(rows.size() - 1)));
        // The request log doubles as the failure message, so a missing cursor=2 request shows what
        // was asked instead.
        assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("modules?cursor=2"));

        // the server answered cursor -1: the end shows, and scrolling asks for nothing more
        int requests = apiRequests();
        scrollToEnd(list);
        idle();
        assertEquals(requests, apiRequests());
        // The last row is the footer, which shows the no-more text.
        TextView footer = (TextView) lastRow(list).findViewById(AppResources.IdRes.tv_text);
        assertEquals(app.getString(AppResources.StringRes.news_sdk_no_more), footer.getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheRetryPromptAndATapLoadsAgain() throws Exception {
        // The base URL is kept so the server can come back on the same port.
        String down = server.getBaseUrl();
        server.stop();
        final NewsListActivity list = openList();
        final View prompt = list.findViewById(AppResources.IdRes.refresh_prompt);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prompt.getVisibility() == View.VISIBLE;
            }
        });
        // Nothing loaded: the adapter is empty while the retry prompt shows.
        assertEquals(0, list.adapter.getItemCount());

        server = StubServer.start(Integer.parseInt(down.substring(down.lastIndexOf(':') + 1)));
        // Tapping the base view restarts the load and hides the prompt at once, before any answer
        // arrives.
        Tap.on(list.findViewById(AppResources.IdRes.base));
        assertEquals(View.GONE, prompt.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() > 0;
            }
        });
        // The first row after the retry is module 1's title row.
        assertEquals("Top Stories", ((NewsAdapter) list.adapter).getData().get(0).getTitle());
    }

    @Test
    public void pullingTheModuleRefreshesAndLoadMoreStopsAtTheEnd() throws Exception {
        final NewsListActivity list = openList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() > 0;
            }
        });
        // Row 14 is the Science & Tech title row closing module 2, so the intent must carry module
        // id 2.
        tapRow(list, 14);
        Intent moduleIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, ((Module) moduleIntent.getParcelableExtra("MODULE")).getId());
        final NewsModuleActivity module = Robolectric.buildActivity(NewsModuleActivity.class, moduleIntent).setup().get();
        final List<NewsBean> data = ((NewsAdapter) module.adapter).getData();
        // The number of rows before the pull; the refresh must add to it.
        final int shown = data.size();

        // The drag runs 650 px, from y 50 to 700, then lets go; the layout must report refreshing
        // until the answer comes.
        pull(module.refreshLayout);
        assertTrue(module.refreshLayout.isRefreshing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return data.size() > shown;
            }
        });
        // the module's newest news come on top
        assertEquals(Arrays.asList("n1002", "n1006", "n1010", "n1014"), rows(data).subList(0, 4));
        assertFalse(module.refreshLayout.isRefreshing());
        TextView prompt = (TextView) module.findViewById(AppResources.IdRes.refresh_prompt);
        // The prompt counts the news the refresh added: four here, n1002 through n1014.
        assertEquals("4 news updated", prompt.getText().toString());

        // the module holds all its news: the next page, older than the last shown, is empty
        scrollToEnd(module);
        // Scrolling to the end asks for news older than the last row; the empty answer sets
        // noMoreData.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return module.noMoreData;
            }
        });
        // The page request names module 2 and the behot time of the last row shown.
        assertTrue(server.getRequests().toString().contains("module_news?module_id=2&behot_time="
                + data.get(data.size() - 1).getBehotTime()));
        // Requests before a further scroll, which must ask for nothing once noMoreData is set.
        int requests = apiRequests();
        scrollToEnd(module);
        idle();
        assertEquals(requests, apiRequests());
        TextView footer = (TextView) lastRow(module).findViewById(AppResources.IdRes.tv_text);
        assertEquals(app.getString(AppResources.StringRes.news_sdk_no_more), footer.getText().toString());
    }

    /** The news screen as the host opens it: the module's own starter. */
    private NewsListActivity openList() {
        // startNewsList starts the screen from the application; the intent it started is taken
        // from the shadow and built into the activity.
        NewsListActivity.startNewsList(app, 1f, 1f);
        return Robolectric.buildActivity(NewsListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Requests to the news API (pictures left out). */
    private int apiRequests() {
        // Every news API path contains /api/v1/, so other requests, such as pictures, are left out
        // of the count.
        int count = 0;
        for (String request : server.getRequests()) {
            if (request.contains("/api/v1/")) {
                count++;
            }
        }
        return count;
    }

    /** News ids, and module titles for the module rows. */
    private static List<String> rows(List<NewsBean> data) {
        List<String> rows = new ArrayList<>();
        for (NewsBean news : data) {
            // Rows with an article type of 24 or more are module rows, e.g. a Top Stories title,
            // and are listed by title; all others by news id.
            rows.add(news.getArticleType() >= 24 ? news.getTitle() : news.getNewsId());
        }
        return rows;
    }

    private static void idle() {
        // Runs what is already posted on the main looper, without waiting for server answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 seconds of wall time; between checks poll(100) waits for messages
        // posted from other threads, such as server answers.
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

    private static RecyclerView layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // At 600 px tall only part of a list is on screen, so off-screen rows must be scrolled to
        // before they bind.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 600);
        return (RecyclerView) activity.findViewById(AppResources.IdRes.recycler_view);
    }

    /** Taps the row at the adapter position, as a user would after scrolling to it. */
    private static void tapRow(Activity activity, int position) {
        RecyclerView recyclerView = layout(activity);
        // Laid out, scrolled and laid out again so the view holder for the position exists when it
        // is tapped.
        recyclerView.scrollToPosition(position);
        layout(activity);
        // the screens drop a tap that comes too soon after the one before
        while (ClickUtils.isFastClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Tap.on(recyclerView.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void scrollToEnd(Activity activity) {
        RecyclerView recyclerView = layout(activity);
        // Scrolling up 300 first means the big scroll down moves the list even when it already
        // sits at the bottom, e.g. on a second call at the end.
        recyclerView.scrollBy(0, -300);
        layout(activity);
        recyclerView.scrollBy(0, 100000);
        layout(activity);
    }

    private static View lastRow(Activity activity) {
        RecyclerView recyclerView = layout(activity);
        // The footer is the adapter's last position; it is scrolled to and laid out so its holder
        // exists.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        layout(activity);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(recyclerView.getAdapter().getItemCount() - 1);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Drags the list down by far more than the refresh distance and lets go. */
    private static void pull(RefreshLayout refreshLayout) {
        // All four events share one down time and x 100, so the drag is straight down; moves come
        // at 10 ms steps, from y 50 to 150 to 700, and the release is at 700.
        long time = SystemClock.uptimeMillis();
        float x = 100;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 50, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 150, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, 700, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, 700, 0));
    }
}
