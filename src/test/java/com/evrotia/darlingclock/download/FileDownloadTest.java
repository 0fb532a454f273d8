package com.evrotia.darlingclock.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's download engine (DownloadServiceClient -> UtilsDownloadService -> DownloadThread):
 * resuming from a part file, the MD5 check of the result, and the refusal of a web page served
 * in place of the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    private StubServer server;
    /**
     * Filled by the callback proxy on the download's thread and polled by the test.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // A static, pointed at the stub server and set back to null in tearDown.
        ServerUrls.BASE_URL = server.getBaseUrl();
        // the phone has its storage mounted, with room for downloads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks in total, with 50000 free and 50000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Android binds the download client to the app's own download service
        Application app = RuntimeEnvironment.getApplication();
        UtilsDownloadService downloads = Robolectric.setupService(UtilsDownloadService.class);
        // bindService for this intent returns this service's binder, so the client reaches a real
        // in-process service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, UtilsDownloadService.class),
                new ComponentName(app, UtilsDownloadService.class), downloads.onBind(null));
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // The button may be absent, in which case there is nothing to tap.
        if (agree != null) {
            Tap.on(agree);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void resumesFromThePartFileAndChecksTheWholeFileAgainstTheServersMd5() throws Exception {
        String url = server.getBaseUrl() + "/files/themes/5103.go";
        byte[] whole = fetch(url);
        // The first half of the file, rounded down: a 1001-byte file gives 500.
        int half = whole.length / 2;

        // a download stopped half way: the part file holds the first half
        UtilsDownloadBean resumed = partDownload(url, 71001, Arrays.copyOf(whole, half));
        DownloadServiceClient.download(resumed, RuntimeEnvironment.getApplication());
        assertEquals("onDownloadComplete", awaitEnd());
        assertArrayEquals(whole, Files.readAllBytes(new File(resumed.path).toPath()));
        // one request besides the test's own fetch
        assertEquals(2, countRequests("/files/themes/5103.go"));

        // a part file that does not match the server's file fails the MD5 check; it is thrown
        // away and the whole file fetched again
        String other = server.getBaseUrl() + "/files/themes/5104.go";
        byte[] otherWhole = fetch(other);
        // This part file is all zero bytes of the right length, so only the MD5 check can reject
        // it.
        UtilsDownloadBean corrupt = partDownload(other, 71002, new byte[otherWhole.length / 2]);
        DownloadServiceClient.download(corrupt, RuntimeEnvironment.getApplication());
        assertEquals("onDownloadComplete", awaitEnd());
        assertArrayEquals(otherWhole, Files.readAllBytes(new File(corrupt.path).toPath()));
        // Three requests: the test's own fetch, the resumed request, and the full fetch after the
        // MD5 mismatch.
        assertEquals(1 + 2, countRequests("/files/themes/5104.go"));
    }

    @Test
    public void aPartFileLongerThanItsSavedProgressIsFetchedAgainFromTheStartInOneRun() throws Exception {
        String url = server.getBaseUrl() + "/files/themes/5103.go";
        byte[] whole = fetch(url);
        int quarter = whole.length / 4;

        // the app was stopped after writing more of the file than its saved progress says
        UtilsDownloadBean bean = partDownload(url, 71004, Arrays.copyOf(whole, quarter));
        // Appends the second quarter, so the part file holds half the file while the saved
        // progress says a quarter.
        FileOutputStream out = new FileOutputStream(bean.getPathBak(), true);
        out.write(whole, quarter, quarter);
        out.close();
        DownloadServiceClient.download(bean, RuntimeEnvironment.getApplication());
        // one run to the end: not failed half way, reported cancelled and started over
        List<String> seen = new ArrayList<String>();
        String event;
        do {
            // A null from 10 s without any event ends the loop and fails the next assertion.
            event = events.poll(10, TimeUnit.SECONDS);
            seen.add(event);
        } while (event != null && !event.equals("onDownloadComplete") && !event.startsWith("onError"));
        assertEquals("onDownloadComplete", event);
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "onDownloadStart"));
        assertFalse(seen.toString(), seen.contains("onDownloadCanceled"));
        assertArrayEquals(whole, Files.readAllBytes(new File(bean.path).toPath()));
    }

    @Test
    public void aWebPageServedInPlaceOfTheFileIsRefused() throws Exception {
        // e.g. a Wi-Fi login page: the news server answers this address with HTML
        String page = server.getBaseUrl() + "/api/v1/page?news_id=n1001";
        // The address answers 200, so the refusal comes from the content served, not the status.
        assertEquals(200, ((java.net.HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        UtilsDownloadBean bean = new UtilsDownloadBean(page,
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "page.zip").getPath(),
                recorder());
        // Each test uses its own task id.
        bean.taskId = 71003;
        DownloadServiceClient.download(bean, RuntimeEnvironment.getApplication());
        assertEquals("onError 5", awaitEnd());
        // No file is left at the target path.
        assertFalse(new File(bean.path).exists());
    }

    /** A download whose part file holds the given bytes, as an interrupted one leaves it. */
    private UtilsDownloadBean partDownload(String url, long id, byte[] part) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dl");
        dir.mkdirs();
        UtilsDownloadBean bean = new UtilsDownloadBean(url, new File(dir, id + ".go").getPath(), recorder());
        bean.taskId = id;
        // The bytes go to the part file at getPathBak, not to the final path.
        FileOutputStream out = new FileOutputStream(bean.getPathBak());
        out.write(part);
        out.close();
        // Records the saved progress as exactly the part file's length.
        bean.writeDownloadSize(part.length);
        // the page reading an unfinished task's progress picks up where it stopped
        bean.getProgress();
        return bean;
    }

    /** The callback's first final event: completion or an error with its code. */
    private String awaitEnd() throws InterruptedException {
        // Events before the final one are skipped. A null means 10 s passed without any event.
        while (true) {
            String event = events.poll(10, TimeUnit.SECONDS);
            if (event == null || event.equals("onDownloadComplete") || event.startsWith("onError")) {
                return event;
            }
        }
    }

    /**
     * A dynamic proxy that records every callback without implementing each one.
     */
    private IUtilsDownloadCallback recorder() {
        return (IUtilsDownloadCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IUtilsDownloadCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onError")) {
                            // Records onError with its second argument.
                            events.add("onError " + args[1]);
                        } else if (method.getName().startsWith("on")) {
                            events.add(method.getName());
                        }
                        // Methods returning long get 0L, because a proxy that returns null for a
                        // primitive return type throws NullPointerException.
                        return method.getReturnType() == long.class ? 0L : null;
                    }
                });
    }

    private int countRequests(String path) {
        int count = 0;
        for (String request : server.getRequests()) {
            // Only exact "GET path" entries count; a request with a query string would not match.
            if (request.equals("GET " + path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads to the end in 4 KB chunks; this counts as one request on the server.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
