/*
 * Drives the news detail screen under Robolectric against a local StubServer. Each test loads a
 * real news item through BasisConfigApi, opens NewsDetailActivity with the extras the lists pass,
 * then taps views and checks the views, dialogs, WebView settings, the CommentDraftManager store
 * and the server's request log. setUp points ServerUrls.BASE_URL at a freshly started server
 * before HostConsent.agree starts the module, and resets the once-a-day dialog counter and the
 * font size index so each test starts from the same state; tearDown undoes the URL and stops the
 * server. Server answers arrive asynchronously, so waitFor pumps the main looper until a condition
 * holds, and drainWorker waits for the store's work thread.
 */
package com.go.news.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.stubserver.StubServer;
import com.go.news.AppResources;
import com.go.news.HostConsent;
import com.go.news.activity.InputCommentActivity;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.entity.FontSizeSetting;
import com.go.news.entity.model.NewsBean;
import com.go.news.storage.CommentDraftManager;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.HandlerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The news detail: a news opened from a list shows with its page and comments; save (kept in the
 * store, the "Saved" dialog once a day); font size in the source view only; a comment posted from
 * the input screen shows first; one not posted is kept as a draft and offered next time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsDetailTest {

    /**
     * Started in setUp and stopped in tearDown for each test; its request log is how the comment
     * tests tell whether a POST was sent.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; BASE_URL is set before HostConsent.agree so any
        // request made while the module starts already targets this server.
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        HostConsent.agree();
        // Clears the dialog limit store, count 0 and no curDay, so the first save in each test
        // shows the Saved dialog; the save test counts on this.
        SharedPrefs limit = SharedPrefs.getInstance().getPrefs("limit_show_dialog");
        limit.putInt("count", 0);
        limit.putString("curDay", null);
        limit.commit();
        // Index 1 is the starting point for the font test, which moves it to 3 and expects a text
        // zoom of 130.
        FontSizeSetting.getInstance().setFontSizeIndex(1);
    }

    @After
    public void tearDown() {
        // BASE_URL is a static shared by every test, so it is nulled to keep a stopped server's
        // address out of the next test.
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void aNewsFromAListShowsWithItsPageAndComments() throws Exception {
        // Channel 3 is the channel every test here reads; the first news the server lists for it
        // is the one opened.
        NewsBean news = newsOfChannel("3");
        final NewsDetailActivity activity = open(news);
        final View page = activity.getSupportFragmentManager().findFragmentById(AppResources.IdRes.fragment).getView();
        final LinearLayout comments = (LinearLayout) page.findViewById(AppResources.IdRes.comment_list);
        final TextView count = (TextView) activity.findViewById(AppResources.IdRes.tv_comment_num);
        // The comments and their count come from the server after the screen is built, so the test
        // waits until the list has rows and the count label is visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getChildCount() > 0 && count.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(news.getTitle(), ((TextView) page.findViewById(AppResources.IdRes.tv_title)).getText().toString());
        // The count label must match the rows shown, e.g. 4 comment rows give the text 4.
        assertEquals(String.valueOf(comments.getChildCount()), count.getText().toString());
        // The page's WebView must have loaded the news's article URL, read from the shadow's last
        // loaded URL.
        assertEquals(news.getArticleUrl(), shadowOf((WebView) page.findViewById(AppResources.IdRes.web_view)).getLastLoadedUrl());
    }

    @Test
    public void saveIsKeptInTheStoreAndTheSavedDialogShowsOncePerDay() throws Exception {
        NewsBean news = newsOfChannel("3");
        // the news is in the hot news store, as the hot news screen leaves it
        final List<NewsBean> hot = Collections.singletonList(news);
        // The store is written on the work thread, as every store call here is; clearHotNews first
        // leaves this news as the only stored one, so index 0 below is always it.
        HandlerUtils.runOnWorkThread(new Runnable() {
            public void run() {
                CommentDraftManager.getInstance().clearHotNews();
                CommentDraftManager.getInstance().saveHotNews(hot);
            }
        });
        NewsDetailActivity activity = open(news);
        View save = activity.findViewById(AppResources.IdRes.save);
        // Dialogs already shown are counted so the checks below are relative to this number.
        int dialogs = ShadowDialog.getShownDialogs().size();

        tap(save);
        assertTrue(save.isSelected());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
        // storedHotNews drains the work thread first, so the saved flag is read after the write
        // the tap posted.
        assertTrue(storedHotNews().get(0).isSaved());

        // A second tap unsaves: the view deselects and the stored flag clears.
        tap(save);
        assertFalse(save.isSelected());
        assertFalse(storedHotNews().get(0).isSaved());

        // The third tap saves again on the same day: the store flag is set but no second dialog
        // shows, so the count stays one above the start.
        tap(save);
        assertTrue(storedHotNews().get(0).isSaved());
        assertEquals("the dialog shows once a day", dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fontSizeSetsTheSourceViewZoomAndIsOffInTheH5View() throws Exception {
        NewsDetailActivity activity = open(newsOfChannel("3"));
        WebView webView = (WebView) activity.findViewById(AppResources.IdRes.web_view);

        // The font size item lives in the popup that the more button opens, so the popup's content
        // view is searched for it.
        tap(activity.findViewById(AppResources.IdRes.more));
        View fontSize = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes.fontSize);
        tap(fontSize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(AppResources.IdRes.seekBar)).setProgress(3);
        assertEquals(app.getResources().getStringArray(AppResources.ArrayRes.names_font_size)[3],
                ((TextView) dialog.findViewById(AppResources.IdRes.tv_font)).getText().toString());
        assertEquals(3, FontSizeSetting.getInstance().getFontSizeIndex());
        assertEquals(130, webView.getSettings().getTextZoom());
        dialog.dismiss();

        // the H5 page keeps its own size, and the font size item opens nothing
        tap(activity.findViewById(AppResources.IdRes.web_toggle_btn));
        // After the toggle the text zoom is back to 100, whatever the stored font index.
        assertEquals(100, webView.getSettings().getTextZoom());
        tap(activity.findViewById(AppResources.IdRes.more));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(AppResources.IdRes.fontSize));
        // Tapping the item again opens nothing: the latest dialog is still the one dismissed
        // above.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCommentPostedFromTheInputScreenShowsFirst() throws Exception {
        final NewsBean news = newsOfChannel("3");
        final NewsDetailActivity activity = open(news);
        final LinearLayout comments = (LinearLayout) activity.findViewById(AppResources.IdRes.comment_list);
        final TextView count = (TextView) activity.findViewById(AppResources.IdRes.tv_comment_num);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getChildCount() > 0 && count.getVisibility() == View.VISIBLE;
            }
        });
        // The count before posting; after the post it must read one more, e.g. 4 becomes 5.
        int before = Integer.parseInt(count.getText().toString());

        // openInput taps add-comment and returns the intent the detail started; building
        // InputCommentActivity from it plays the screen the detail asked for.
        ShadowActivity.IntentForResult input = openInput(activity);
        InputCommentActivity inputActivity = Robolectric.buildActivity(InputCommentActivity.class, input.intent).setup().get();
        ((EditText) inputActivity.findViewById(AppResources.IdRes.et_comment)).setText("What a match!");
        Tap.on(inputActivity.findViewById(AppResources.IdRes.btn_send));
        // Send finishes the input screen; its result code and intent are then passed to the detail
        // with receiveResult, as the framework would return them to the caller.
        assertTrue(inputActivity.isFinishing());
        shadowOf(activity).receiveResult(input.intent, shadowOf(inputActivity).getResultCode(),
                shadowOf(inputActivity).getResultIntent());

        // The new comment must be the first row, found by its tv_content text, which may arrive
        // only after the server answers the post.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) comments.getChildAt(0).findViewById(AppResources.IdRes.tv_content)).getText()
                        .toString().equals("What a match!");
            }
        });
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertEquals(app.getString(AppResources.StringRes.comment_posted_successfully),
                ((TextView) activity.findViewById(AppResources.IdRes.tv_comment_posted)).getText().toString());
        // The request log shows the comment was sent to the server as a POST.
        assertTrue(server.getRequests().toString().contains("POST /api/v1/comments"));
    }

    @Test
    public void aCommentNotPostedIsKeptAsADraftAndOfferedNextTime() throws Exception {
        final NewsBean news = newsOfChannel("3");
        NewsDetailActivity activity = open(news);

        ShadowActivity.IntentForResult input = openInput(activity);
        // On the first open no draft exists, so the intent carries no text extra.
        assertNull(input.intent.getStringExtra("text"));
        InputCommentActivity inputActivity = Robolectric.buildActivity(InputCommentActivity.class, input.intent).setup().get();
        ((EditText) inputActivity.findViewById(AppResources.IdRes.et_comment)).setText("Half a thought");
        // Back leaves without sending; the result is still handed to the detail, which keeps the
        // text as a draft.
        inputActivity.onBackPressed();
        shadowOf(activity).receiveResult(input.intent, shadowOf(inputActivity).getResultCode(),
                shadowOf(inputActivity).getResultIntent());
        // The draft is written on the work thread, so that thread is drained before the store is
        // read.
        drainWorker();
        assertEquals("Half a thought", CommentDraftManager.getInstance().getDraft(news.getNewsId()).getContent());
        // Nothing was posted for the unsent text.
        assertFalse(server.getRequests().toString().contains("POST /api/v1/comments"));

        ShadowActivity.IntentForResult again = openInput(activity);
        // The second open passes the draft as the text extra, and the input screen fills its field
        // from it.
        assertEquals("Half a thought", again.intent.getStringExtra("text"));
        InputCommentActivity second = Robolectric.buildActivity(InputCommentActivity.class, again.intent).setup().get();
        assertEquals("Half a thought", ((EditText) second.findViewById(AppResources.IdRes.et_comment)).getText().toString());
        // the input screen now holds it; it comes back as a draft only if not posted again
        assertNull(CommentDraftManager.getInstance().getDraft(news.getNewsId()));
    }

    /** A news of the channel as the server lists it. */
    private NewsBean newsOfChannel(String channel) throws Exception {
        final List<NewsBean> result = new ArrayList<>();
        // The callback fills result on success; a load error fails the test by throwing
        // AssertionError from the callback.
        BasisConfigApi.getInstance().loadNews(0, 1, channel, new NewsDataCallback() {
            @Override
            public void onLoadNewsDataFinished(List<NewsBean> news) {
                result.addAll(news);
            }

            @Override
            public void onLoadNewsDataFiled(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        // waitFor pumps the main looper so the response callback runs; the first news listed is
        // returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        return result.get(0);
    }

    /** Opens the detail as the lists do. */
    private NewsDetailActivity open(NewsBean news) {
        // The extras mirror what the list screens pass: the news under NEWS, FROM_TYPE 2 and an
        // empty relative list.
        Intent intent = new Intent(app, NewsDetailActivity.class);
        intent.putExtra("NEWS", news);
        intent.putExtra("FROM_TYPE", 2);
        intent.putParcelableArrayListExtra("relative", new ArrayList<NewsBean>());
        // setup runs create, start and resume, so the screen is fully shown when returned.
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private ShadowActivity.IntentForResult openInput(final Activity activity) throws Exception {
        tap(activity.findViewById(AppResources.IdRes.tv_add_comment));
        // A one-element array lets the anonymous Callable hand the started intent out of the loop.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The start may happen after the tap returns, so the looper is pumped until the
                // shadow reports a start for result.
                started[0] = shadowOf(activity).getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        // The input screen must be started for a result with request code 111 and target
        // InputCommentActivity.
        assertEquals(111, started[0].requestCode);
        assertEquals(InputCommentActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    private static List<NewsBean> storedHotNews() throws InterruptedException {
        // Draining first means writes posted by earlier taps are in the store before it is read.
        drainWorker();
        return CommentDraftManager.getInstance().getHotNewsList();
    }

    /** Waits until the store work posted so far has run. */
    private static void drainWorker() throws InterruptedException {
        // The latch is counted down by a task posted now, after any earlier store work; the wait
        // fails the test if that task does not run within 5 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        HandlerUtils.runOnWorkThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** A tap; the screen drops one that comes too soon after the one before. */
    private static void tap(View view) {
        assertNotNull(view);
        // isFastClick is asked in a loop, moving the clock 500 ms each time until it answers no.
        while (ClickUtils.isFastClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
        // A further 500 ms puts the real tap 500 ms after the last isFastClick call as well.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Tap.on(view);
        // Runs what the click posted on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 5 second wall-clock limit: each round idles the looper and checks the condition, then
        // poll(100) waits up to 100 ms for messages posted from other threads, such as server
        // answers.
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
}
