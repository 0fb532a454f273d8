package com.evrotia.darlingclock.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.ThemeStoreManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.View.DownloadProgressFloatingButton;
import com.evrotia.darlingclock.View.SmoothHorizontalProgressBar;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.activity.AlarmThemeDetailActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmFragment;
import com.evrotia.darlingclock.activity.fragment.LiveWallpaperFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2;
import com.evrotia.darlingclock.download.UtilsDownloadService;
import com.evrotia.darlingclock.service.LiveWallpaperDefaultService;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The theme store: the shop's store tab lists the server's themes, a theme downloads from its
 * detail page and is applied, or stops with a message when the card has no room; the store's answer is kept for half an hour; a server error shows
 * the no-network state; the store's update time lights the red point; the Mine tab lists the
 * app's live wallpapers, and the applied default theme hands its own to the system.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * The store's module request. countRequests matches it as a path prefix, so a query string
     * after it still counts.
     */
    private static final String STORE_MODULE = "/launcherzthemestore/rest/store/module/333";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // BASE_URL is a static shared by every test in the sandbox, and tearDown sets it back to
        // null.
        ServerUrls.BASE_URL = server.getBaseUrl();
        // a fresh install: no store answer cached and no red point state yet
        PrefsUtil.getInstance("sp_user").getEditor().clear().commit();
        PrefsUtil.getPreferences("show_enter_theme_store_icon").edit().clear().commit();
        // taps of an earlier test do not hold back this one's
        ClickGuard.getInstance().reset();
        // the phone has its storage mounted, with room for downloads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks, so 50000 free blocks are 204,800,000 bytes, well
        // above the 20 MB the download service keeps free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Android binds the download client to the app's own download service
        Application app = RuntimeEnvironment.getApplication();
        UtilsDownloadService downloads = Robolectric.setupService(UtilsDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, UtilsDownloadService.class),
                new ComponentName(app, UtilsDownloadService.class), downloads.onBind(null));
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // The button may be absent, and then the tap is skipped.
        if (agree != null) {
            Tap.on(agree);
        }
        // Runs what the tap posted before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // the app's settings outlive a test in the sandbox: later tests start from the default theme
        ThemeManager.getInstance().setTheme(RuntimeEnvironment.getApplication(), "Normal");
        ThemeConstants.deleteThemeFiles("com.evrotia.darlingclock.theme.aurora");
        PrefsUtil.getInstance("settings").putBoolean("sp_circle_download_style", false);
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void storeListsTheServersThemesAndOneDownloadsFromItsDetailPageAndIsApplied() {
        AlarmShopManagerActivity shop = openStore();
        List<ThemeListFragment2.ThemeHolder> shown = shownThemes(shop);
        // The stub server's module lists eight themes. All eight are seen only because layOut
        // makes the page 20000 px tall.
        assertEquals(8, shown.size());
        AlarmThemeDetailActivity detail = openDetail(shop, "Aurora");

        final SmoothHorizontalProgressBar button =
                (SmoothHorizontalProgressBar) detail.findViewById(R.id.spb_download);
        // a moment after the page opens the user taps download, and when it is done, apply
        idle(Duration.ofSeconds(1));
        Tap.on(button);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // awaitMain also waits for posts from the download's own thread. The bar must
                // reach this status before the second tap.
                return button.getStatus() == 3;
            }
        });
        // The taps are kept a second apart so the ClickGuard does not hold back the second one.
        idle(Duration.ofSeconds(1));
        Tap.on(button);
        idle(Duration.ofSeconds(3));
        assertEquals("com.evrotia.darlingclock.theme.aurora",
                ThemeManager.getInstance().getCurrentThemePackage());
        // its back button, in the bar's band below the status bar, leaves the page
        View back = detail.findViewById(R.id.theme_manager_back);
        // The button's bottom edge meets its parent's bottom.
        assertEquals(((View) back.getParent()).getHeight(), back.getBottom());
        Tap.on(back);
        idle(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aThemeDownloadWithoutRoomOnTheCardTellsTheUserAndStops() {
        // 19 MB free: less than the 20 MB the download service keeps free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 4864, 4864);
        // this time the stored setting asks for the round download button
        PrefsUtil.getInstance("settings").putBoolean("sp_circle_download_style", true);
        AlarmThemeDetailActivity detail = openDetail(openStore(), "Sakura");
        // With the round style the bar button is hidden and the floating one takes its place.
        assertEquals(View.GONE, detail.findViewById(R.id.spb_download).getVisibility());
        final DownloadProgressFloatingButton button =
                (DownloadProgressFloatingButton) detail.findViewById(R.id.btn_circle_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        idle(Duration.ofSeconds(1));
        Tap.on(button);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // Any toast ends the wait, and the next check makes sure it is the no-space
                // message.
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(detail.getString(R.string.theme_shop_no_enough_space), ShadowToast.getTextOfLatestToast());
        // the button is back to "download" and no theme file was kept
        assertEquals(1, button.getStatus());
        assertFalse(new File(ThemeConstants.DOWNLOAD_DIR + "5103.go").exists());
    }

    @Test
    public void aSecondVisitWithinHalfAnHourIsServedFromTheCache() {
        openStore().finish();
        // The first visit asks the server exactly once.
        int requests = countRequests(STORE_MODULE);
        assertEquals(1, requests);
        assertEquals(8, shownThemes(openStore()).size());
        // The second visit adds no request, yet still shows all eight themes.
        assertEquals(requests, countRequests(STORE_MODULE));
    }

    @Test
    public void storeShowsTheNoNetworkStateWhenTheServerAnswersAnError() {
        // the store server answers this address with "not found"
        ServerUrls.BASE_URL = server.getBaseUrl() + "/gone";
        AlarmShopManagerActivity shop = Robolectric.buildActivity(AlarmShopManagerActivity.class)
                .setup().get();
        final TextView message = (TextView) shop.findViewById(R.id.theme_no_more_resources);
        final String noNetwork = shop.getString(R.string.theme_no_netowork);
        // Waits for both the visibility and the text, so the asserts below cannot catch the view
        // in an earlier state.
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return message.getVisibility() == View.VISIBLE && noNetwork.equals(message.getText().toString());
            }
        });
        assertEquals(shop.getString(R.string.theme_no_netowork), message.getText().toString());
        // The list is hidden while the message shows.
        assertEquals(View.GONE, shop.findViewById(R.id.thme_base_recycle_view).getVisibility());
    }

    @Test
    public void theStoresUpdateTimeLightsTheRedPointOncePerDay() {
        ThemeStoreManager.getInstance().requestThemeUpdate();
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return ThemeStoreManager.isRedIconVisible();
            }
        });
        // Lighting the point took exactly one request.
        assertEquals(1, countRequests("/microtss/red/business/updateTime"));
        // the user opens the store, which clears the point; later the same day nothing is asked
        ThemeStoreManager.setRedIconVisible(false);
        // A second check the same day must not reach the server, and the point stays off.
        ThemeStoreManager.getInstance().requestThemeUpdate();
        idle(Duration.ofSeconds(1));
        assertEquals(1, countRequests("/microtss/red/business/updateTime"));
        assertFalse(ThemeStoreManager.isRedIconVisible());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = NoLiveWallpaperSet.class)
    public void mineTabListsTheAppsLiveWallpapersAndTheAppliedDefaultThemeSetsItsOwn() {
        Application app = RuntimeEnvironment.getApplication();
        // the Mine tab's ringtone page measures the app's own ringtones
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every ringtone reports a length of 30000 ms and prepares without delay.
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        // the theme store, from the main screen's drawer
        AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        // Clears earlier starts so the next started activity is the one the drawer tap opens.
        shadowOf(app).clearNextStartedActivities();
        Tap.on(main.findViewById(R.id.btn_setting));
        // the drawer slides in as the window draws its frames
        idle(Duration.ofMillis(500));
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        idle(Duration.ofMillis(500));
        Tap.on(main.findViewById(R.id.drawer_theme_store));
        // The drawer opens the start page, which starts the shop. Each hop is built from the
        // intent the previous activity started.
        AlarmStartActivity start = Robolectric.buildActivity(AlarmStartActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AlarmShopManagerActivity shop = Robolectric.buildActivity(AlarmShopManagerActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // the Mine tab, swiped to its live wallpaper page: the app's three, each with its picture
        Tap.on(((ViewGroup) shop.findViewById(R.id.fake_tab_button_layout)).getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = (ViewPager) shop.findViewById(R.id.base_viewpager);
        // The third page of the pager. The second of idling lets its fragment come up.
        pages.setCurrentItem(2);
        idle(Duration.ofSeconds(1));
        final RecyclerView list = (RecyclerView) pageOf(shop, LiveWallpaperFragment.class)
                .findViewById(R.id.thme_base_recycle_view);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // The wallpapers arrive from another thread, and awaitMain waits for them to be
                // posted.
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Lays out the list so its rows exist as children before they are read.
        layOut(shop);
        List<Integer> previews = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView preview = (ImageView) list.getChildAt(i).findViewById(R.id.iv_live_wallpaper_preview);
            // The top-left pixel of each preview stands for its colour.
            previews.add(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
        }
        // sunrise, submariner (rolax) and niello (luxury)
        assertEquals(new HashSet<Integer>(Arrays.asList(0xFFFFB74D, 0xFF78909C, 0xFF8D6E63)),
                new HashSet<Integer>(previews));

        // the default theme, applied from its page, offers its live wallpaper to the system
        pages.setCurrentItem(0);
        idle(Duration.ofSeconds(1));
        // Makes the next started activity the one opened by the tap on the default theme.
        shadowOf(shop).clearNextStartedActivities();
        for (ThemeListFragment2.ThemeHolder holder : shownThemes(shop, pageOf(shop, AlarmFragment.class))) {
            // Matched on description, not on title as in openDetail. Every matching holder is
            // tapped.
            if ("Normal".equals(holder.getTheme().description)) {
                Tap.on(holder.getContentView());
            }
        }
        start = Robolectric.buildActivity(AlarmStartActivity.class, shadowOf(shop).getNextStartedActivity())
                .setup().get();
        AlarmThemeDetailActivity detail = Robolectric.buildActivity(AlarmThemeDetailActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        idle(Duration.ofSeconds(1));
        Tap.on(detail.findViewById(R.id.spb_download));
        // Three seconds for applying to finish before the wallpaper button is tapped.
        idle(Duration.ofSeconds(3));
        Tap.on(detail.findViewById(R.id.set_wallpaper_button));
        // The wallpaper chooser is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult wallpaper = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.intent.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperDefaultService.class),
                wallpaper.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(16, wallpaper.requestCode);
    }

    /**
     * The phone has no live wallpaper set. (Robolectric 4.18.1's own WallpaperManager shadow needs
     * a class that SDK 35 lacks, so any call to WallpaperManager fails without this one.)
     */
    @Implements(WallpaperManager.class)
    public static class NoLiveWallpaperSet {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    private AlarmShopManagerActivity openStore() {
        AlarmShopManagerActivity shop = Robolectric.buildActivity(AlarmShopManagerActivity.class)
                .setup().get();
        final RecyclerView list = (RecyclerView) shop.findViewById(R.id.thme_base_recycle_view);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // The adapter is null until the store's answer arrives, so both are checked.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // A visible list rules out the no-network state.
        assertEquals(View.VISIBLE, list.getVisibility());
        return shop;
    }

    /** Taps the theme in the store, which opens its detail page through the start page. */
    private static AlarmThemeDetailActivity openDetail(AlarmShopManagerActivity shop, String theme) {
        // Clears earlier starts so the intent read below comes from this tap.
        shadowOf(shop.getApplication()).clearNextStartedActivities();
        for (ThemeListFragment2.ThemeHolder holder : shownThemes(shop)) {
            if (theme.equals(holder.getTheme().title)) {
                Tap.on(holder.getContentView());
            }
        }
        // The store opens the start page first, and the start page forwards to the detail page.
        Intent viaStart = shadowOf(shop).getNextStartedActivity();
        AlarmStartActivity start = Robolectric.buildActivity(AlarmStartActivity.class, viaStart).setup().get();
        AlarmThemeDetailActivity detail = Robolectric.buildActivity(AlarmThemeDetailActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // Confirms the detail page belongs to the tapped theme.
        assertEquals(theme, ((TextView) detail.findViewById(R.id.theme_name)).getText().toString());
        return detail;
    }

    /** The theme cells on screen, after laying the page out tall enough to hold them all. */
    private static List<ThemeListFragment2.ThemeHolder> shownThemes(Activity shop) {
        return shownThemes(shop, shop.getWindow().getDecorView());
    }

    private static List<ThemeListFragment2.ThemeHolder> shownThemes(Activity shop, View page) {
        layOut(shop);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.thme_base_recycle_view);
        List<ThemeListFragment2.ThemeHolder> shown = new ArrayList<ThemeListFragment2.ThemeHolder>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Rows of other kinds in the list are left out.
            if (holder instanceof ThemeListFragment2.ThemeHolder) {
                shown.add((ThemeListFragment2.ThemeHolder) holder);
            }
        }
        return shown;
    }

    private static void layOut(Activity shop) {
        View root = shop.getWindow().getDecorView();
        // Exactly 1080 by 20000 px. RecyclerView only creates rows for the height it has, so the
        // whole list needs this much.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
    }

    /** The view of the shop's page (a tab or a page of the Mine tab) of the given kind. */
    private static View pageOf(AlarmShopManagerActivity shop, Class<?> kind) {
        // The first fragment of that kind wins. With none, the test fails naming the page.
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    private int countRequests(String path) {
        int count = 0;
        for (String request : server.getRequests()) {
            // A request counts whether it was a GET or a POST.
            if (request.startsWith("GET " + path) || request.startsWith("POST " + path)) {
                count++;
            }
        }
        return count;
    }

    private static void idle(Duration duration) {
        // Moves the main looper's clock on by the duration and runs every message due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private interface Condition {
        boolean done();
    }

    /** Runs the main looper until the condition holds, waiting for work of other threads. */
    private static void awaitMain(Condition condition) {
        // Gives up after 10 seconds of wall time, failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // idle() runs only the messages due now and does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            // poll waits up to 100 ms for another thread to post to the main looper.
            if (!condition.done()) {
                ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            }
        }
        // Runs whatever the last step posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
