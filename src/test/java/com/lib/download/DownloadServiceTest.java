package com.lib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lib.base.util.AppConfig;
import com.lib.service.interaction.callbacks.IDownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Only success and failure are recorded; last keeps the most recent current value passed to
     * onProgress.
     */
    static class Recorder implements IDownloadCallback {
        final List<String> events = new ArrayList<>();
        long last;

        @Override public void onProgress(long current, long total, long progress) { last = current; }
        @Override public void onSuccessful() { events.add("ok"); }
        @Override public void onFailed() { events.add("failed"); }
        @Override public void onPaused() { }
        @Override public void onCanceled() { }
        @Override public void onPathChange(String newPath) { }

        /**
         * Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper each round;
         * it returns quietly on timeout and leaves the assertions to fail.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void downloadFromLocalServerCompletesWithProgressAndIsNotFetchedTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        byte[] body = new byte[100_000];
        // Bytes cycle through all 256 values so a shifted or dropped chunk changes the content.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
            // Port 0 lets the system pick a free port, which server.url then reports.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            String url = server.url("/files/a.bin").toString();
            File dest = new File(app.getCacheDir(), "dl/a.bin");
            DownloadServiceImpl service = new DownloadServiceImpl();
            service.init(app);

            Recorder first = new Recorder();
            service.downloadToPath(url, dest.getPath(), first);
            first.await();
            assertEquals(List.of("ok"), first.events);
            // The last progress report equals the body length, 100000.
            assertEquals(body.length, first.last);
            assertArrayEquals(body, Files.readAllBytes(dest.toPath()));

            // a finished record whose file still exists answers at once, without a request
            Recorder second = new Recorder();
            service.downloadToPath(url, dest.getPath(), second);
            // Checked without await: the repeat answers within downloadToPath itself.
            assertEquals(List.of("ok"), second.events);
            // Only the first download reached the server.
            assertEquals(1, server.getRequestCount());
        }
    }

    @Test
    public void failedDownloadIsReportedAndResumedWithRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        try (MockWebServer server = new MockWebServer()) {
            // The 404 serves the first attempt and the 206 with the rest of the body serves the
            // resumed one.
            server.enqueue(new MockResponse().setResponseCode(404));
            server.enqueue(new MockResponse().setResponseCode(206).setBody("world"));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            String url = server.url("/b.txt").toString();
            File dest = new File(app.getCacheDir(), "b.txt");
            DownloadServiceImpl service = new DownloadServiceImpl();
            service.init(app);

            Recorder first = new Recorder();
            service.downloadToPath(url, dest.getPath(), first);
            first.await();
            assertEquals(List.of("failed"), first.events);
            // A failed download is no longer counted as in progress.
            assertTrue(!service.isDownloading(url));

            // Six bytes already on disk make a partial file, so the resume must start at byte 6.
            Files.write(dest.toPath(), "hello ".getBytes());
            Recorder second = new Recorder();
            service.downloadToPath(url, dest.getPath(), second);
            second.await();
            assertEquals(List.of("ok"), second.events);
            // The first recorded request is the 404 attempt; taking it leaves the resumed request
            // next.
            server.takeRequest();
            // The Range header asks from byte 6 to the end, matching the file length, and the 206
            // body is appended to give hello world.
            assertEquals("bytes=6-", server.takeRequest().getHeader("Range"));
            assertEquals("hello world", new String(Files.readAllBytes(dest.toPath())));
        }
    }
}
