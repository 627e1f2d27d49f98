/*
 * Tests DownloadManager, a shared instance configured through chained setters, against StandIn's
 * file route. That route serves 120000 seeded random bytes slowly enough for a download to be
 * stopped partway. Recorder collects the DownLoadCallback events and progress values. Each test
 * starts a download, polls the recorder with waitFor, then checks the file on disk and the Range
 * header of the last request the server saw. Because the manager is shared, each test sets the
 * folder, breakpoint mode and file name before downloading, and a later call reuses the earlier
 * settings.
 */
package com.ff.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.ff.cloudphone.AppTestSupport.waitFor;

import android.os.Environment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FileApi;
import standin.StandIn;

/** DownloadManager fetches a file from the file server stand-in with progress, and resumes a cut download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String URL = "http://files.example/pkg/app.apk";
    private StandIn standIn;
    private byte[] bytes = new byte[120000];
    private File dir;

    /**
     * progress keeps every reported value, and total keeps the last duration argument, which the
     * first test expects to equal the file length.
     */
    static class Recorder implements DownLoadCallback {
        final List<Float> progress = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        long total;
        String path;

        public void onStart() { events.add("start"); }
        public void onProgress(float current, long duration) { progress.add(current); total = duration; }
        public void onComplete(String path) { this.path = path; events.add("complete"); }
        public void onPause() { events.add("pause"); }
        public void onFailed(String error) { events.add("failed"); }

        /**
         * last returns 0 before any progress, so the waitFor conditions can compare it from the
         * start.
         */
        float last() { return progress.isEmpty() ? 0 : progress.get(progress.size() - 1); }
    }

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        standIn.reset();
        // Seed 7 makes the served content the same on every run.
        new Random(7).nextBytes(bytes);
        FileApi.serve(standIn, "/pkg/app.apk", bytes, 1000); // about 1.2 s for the whole file
        // The nanoTime suffix gives each test a new, empty folder, so files from earlier runs
        // cannot push a download to a numbered name.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl" + System.nanoTime());
    }

    @Test
    public void aCutDownloadResumesFromWhereItStopped() throws Exception {
        final DownloadManager manager = DownloadManager.getInstance().setDownloadDir(dir.getPath())
                .setBreakpointEnabled(true).setCustomFileName(null);
        final Recorder first = new Recorder();
        manager.download(URL, first);
        // Waiting past 20000 of the 120000 bytes makes cancel cut the file partway.
        waitFor(() -> first.last() > 20000);
        assertTrue(manager.isDownloading(URL));
        assertEquals(bytes.length, first.total);
        manager.cancel(URL);
        // A cancel is reported as pause, not as failed.
        waitFor(() -> first.events.contains("pause"));
        assertFalse(manager.isDownloading(URL));
        File file = new File(dir, "app.apk");
        long cut = file.length();
        assertTrue("cut at " + cut, cut > 0 && cut < bytes.length);

        final Recorder second = new Recorder();
        manager.download(URL, second);
        waitFor(() -> second.events.contains("complete"));
        assertEquals(bytes.length, (long) second.last());
        List<StandIn.Req> gets = standIn.requests("/pkg/app.apk");
        // The resumed request asks for the range from the cut to the file length; for example, a
        // cut at 30000 gives "bytes=30000-120000".
        assertEquals("bytes=" + cut + "-" + bytes.length, gets.get(gets.size() - 1).header("Range"));
        assertEquals(file.getAbsolutePath(), second.path);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // The resumed run reports start and then complete, with no pause in between.
        assertEquals("[start, complete]", second.events.toString());

        // a finished file is kept: the next download of the url goes to a numbered copy
        final Recorder third = new Recorder();
        manager.download(URL, third);
        waitFor(() -> third.events.contains("complete"));
        assertEquals(new File(dir, "app(1).apk").getAbsolutePath(), third.path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "app(1).apk").toPath()));
    }

    @Test
    public void resetStopsTheDownloadAndWithoutResumingItStartsOver() throws Exception {
        final DownloadManager manager = DownloadManager.getInstance().setDownloadDir(dir.getPath())
                .setBreakpointEnabled(false).setCustomFileName("reset.apk");
        final Recorder first = new Recorder();
        manager.download(URL, first);
        waitFor(() -> first.last() > 10000);
        // Resetting also reports pause, and with breakpoints off the partial file is not resumed.
        manager.resetDownloadByUrl(URL);
        waitFor(() -> first.events.contains("pause"));
        assertFalse(manager.isDownloading(URL));
        assertTrue(new File(dir, "reset.apk").length() < bytes.length);

        final Recorder second = new Recorder();
        manager.download(URL, second);
        waitFor(() -> second.events.contains("complete"));
        List<StandIn.Req> gets = standIn.requests("/pkg/app.apk");
        // The restart asks again from byte 0, and the finished file replaces the partial one under
        // the same custom name.
        assertEquals("bytes=0-" + bytes.length, gets.get(gets.size() - 1).header("Range"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "reset.apk").toPath()));
    }

    @Test
    public void withoutAFolderTheFileGoesToDownloads() throws Exception {
        final Recorder recorder = new Recorder();
        // A null folder sends the file to the public Downloads directory.
        DownloadManager.getInstance().setDownloadDir(null).setBreakpointEnabled(false)
                .setCustomFileName("nodir.apk").download(URL, recorder);
        waitFor(() -> recorder.events.contains("complete"));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "nodir.apk");
        assertEquals(file.getAbsolutePath(), recorder.path);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aRefusedConnectionOrAnErrorAnswerReportsFailed() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. Once this socket closes, a connection there is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort(); // closed again: nobody listens there
        }
        final Recorder recorder = new Recorder();
        // the download runs within download(), so the failure is queued before the main thread runs
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            DownloadManager.getInstance().setDownloadDir(dir.getPath()).setBreakpointEnabled(false)
                    .setCustomFileName(null).download("http://127.0.0.1:" + port + "/refused.apk", recorder);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        waitFor(() -> recorder.events.contains("failed"));
        // A refused connection reports only start and then failed.
        assertEquals("[start, failed]", recorder.events.toString());
        assertFalse(DownloadManager.getInstance().isDownloading("http://127.0.0.1:" + port + "/refused.apk"));

        final Recorder missing = new Recorder();
        // This call reuses the folder, breakpoint and name settings from the call above. The
        // server has no route for missing.apk, so it answers with an error.
        DownloadManager.getInstance().download("http://files.example/pkg/missing.apk", missing);
        waitFor(() -> missing.events.contains("failed"));
        assertEquals("[start, failed]", missing.events.toString());
        // A failed answer leaves no file behind in the folder.
        assertFalse(new File(dir, "missing.apk").exists());
    }
}
