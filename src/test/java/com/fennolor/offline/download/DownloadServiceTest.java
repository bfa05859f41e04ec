/*
 * Checks DownloadService through its binder against a local FileServer. Each test sets free space
 * and network type through shadows, queues files with AddDownloadTask, then waits with
 * Device.waitFor until the expected native callbacks are recorded, because downloads run off the
 * test thread. Per file, the tests expect 0 when it lands, -1 when space is short, -2 on losing
 * Wi-Fi, -3 when Wi-Fi returns and -4 on cancel. For the whole queue, they expect 0 on success, -1
 * after a cancel and -2 after a failure.
 */
package com.fennolor.offline.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.fennolor.testutil.Device;
import com.fennolor.testutil.FileServer;
import com.fennolor.testutil.Natives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private FileServer server;
    private DownloadService.DownloadBinder binder;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        // 1L << 30 is 1,073,741,824 bytes, far more than any test file needs.
        freeSpace(1L << 30);
        network(ConnectivityManager.TYPE_WIFI);
        // The binder comes straight from onBind on a created service, so calls reach the service
        // without a connection.
        binder = (DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent());
        dir = app.getFilesDir();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void freeSpace(long bytes) {
        // ShadowStatFs counts in 4096-byte blocks, so bytes are divided by 4096: 1L << 30 gives
        // 262,144 blocks, and 100,000 gives 24 blocks, that is 98,304 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells anything listening for connectivity that the network changed;
        // setting the shadow alone sends nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable and different for each size.
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * The per-file and whole-queue results sent to native code, without the progress calls.
     */
    private static List<String> results() {
        // Progress calls depend on timing, so they are dropped to keep the expected lists exact.
        return Natives.calls().stream().filter(call -> !call.startsWith("nativeOnDownloadProgressBack"))
                .collect(Collectors.toList());
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1).extras.getString(NotificationCompat.EXTRA_TITLE);
    }

    @Test
    public void queuedFilesLandWholeAndReportInOrder() throws Exception {
        byte[] first = bytes(300_000);
        byte[] second = bytes(200_000);
        String url1 = server.put("/packs/a.pak", first);
        String url2 = server.put("/packs/b.pak", second);
        File file1 = new File(dir, "a.pak");
        File file2 = new File(dir, "b.pak");

        // Two files are queued at once, and their callbacks are expected in queue order before the
        // queue's 0.
        binder.AddDownloadTask(url1, file1.getPath(), first.length);
        binder.AddDownloadTask(url2, file2.getPath(), second.length);
        assertTrue(Device.waitFor(() -> results().size() == 3));

        assertEquals(Arrays.asList(
                "nativeOnDownloadCallBack[" + url1 + ", " + file1 + ", 0]",
                "nativeOnDownloadCallBack[" + url2 + ", " + file2 + ", 0]",
                "nativeOnAllDownloadCallBack[0]"), results());
        assertArrayEquals(first, Files.readAllBytes(file1.toPath()));
        assertArrayEquals(second, Files.readAllBytes(file2.toPath()));
        assertTrue(Natives.calls().stream().anyMatch(call -> call.startsWith("nativeOnDownloadProgressBack[" + url1)));
        assertEquals("Download Finish", notificationTitle());
        assertFalse(binder.hasDownloadTask());
    }

    @Test
    public void partialFileResumesWithRangeRequest() throws Exception {
        byte[] data = bytes(100_000);
        String url = server.put("/r.pak", data);
        File file = new File(dir, "r.pak");
        // The first 40,000 bytes already on disk should make the service ask only for the rest.
        Files.write(file.toPath(), Arrays.copyOf(data, 40_000));

        binder.AddDownloadTask(url, file.getPath(), data.length);
        assertTrue(Device.waitFor(() -> results().contains("nativeOnAllDownloadCallBack[0]")));

        // The expected entry shows a Range header asking for everything from byte 40,000 on.
        assertTrue(server.requests.toString(), server.requests.contains("/r.pak bytes=40000-"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void rangeAnswerThatFailsOrIgnoresTheRangeStillGivesTheWholeFile() throws Exception {
        byte[] data = bytes(100_000);
        String url = server.put("/i.pak", data);
        File file = new File(dir, "i.pak");
        Files.write(file.toPath(), Arrays.copyOf(data, 40_000));
        // The first range request gets 503, and the next gets 200 with the whole body, ignoring
        // the range.
        server.rangeAnswers.addAll(Arrays.asList(503, 200));

        binder.AddDownloadTask(url, file.getPath(), data.length);
        assertTrue(Device.waitFor(() -> results().contains("nativeOnAllDownloadCallBack[0]")));

        assertTrue(server.rangeAnswers.isEmpty());
        // The file must equal the 100,000 source bytes exactly, so the full-body answer has to
        // replace the 40,000-byte start instead of being appended to it.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void tooLittleFreeSpaceFailsTheFileThatNeedsIt() {
        // 24 blocks, that is 98,304 bytes, are reported free; the 10,000-byte file is expected to
        // pass and the 60,000-byte one to fail.
        freeSpace(100_000);
        String small = server.put("/small.pak", bytes(10_000));
        String large = server.put("/large.pak", bytes(60_000));
        File smallFile = new File(dir, "small.pak");
        File largeFile = new File(dir, "large.pak");
        binder.AddDownloadTask(small, smallFile.getPath(), 10_000);
        binder.AddDownloadTask(large, largeFile.getPath(), 60_000);
        assertTrue(Device.waitFor(() -> results().size() == 3));

        assertEquals(Arrays.asList("nativeOnDownloadCallBack[" + small + ", " + smallFile + ", 0]",
                "nativeOnDownloadCallBack[" + large + ", " + largeFile + ", -1]",
                "nativeOnAllDownloadCallBack[-2]"), results());
        assertEquals("Download Fail", notificationTitle());
        // No request for large.pak at all means the file failed before its download began.
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.startsWith("/large.pak")));
    }

    @Test
    public void pausesWithoutWifiAndResumesWhenItReturns() throws Exception {
        // Starting on mobile data, the file is expected to pause at once with -2 rather than
        // download.
        network(ConnectivityManager.TYPE_MOBILE);
        byte[] data = bytes(50_000);
        String url = server.put("/w.pak", data);
        File file = new File(dir, "w.pak");
        String entry = url + ", " + file;

        binder.AddDownloadTask(url, file.getPath(), data.length);
        assertTrue(Device.waitFor(() -> results().size() == 1));
        assertEquals(Arrays.asList("nativeOnDownloadCallBack[" + entry + ", -2]"), results());
        assertTrue(binder.isDownloadTaskPaused());

        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(Device.waitFor(() -> results().contains("nativeOnAllDownloadCallBack[0]")));
        // After Wi-Fi returns, the same file reports -3 and then 0, before the queue's 0.
        assertEquals(Arrays.asList("nativeOnDownloadCallBack[" + entry + ", -2]",
                "nativeOnDownloadCallBack[" + entry + ", -3]",
                "nativeOnDownloadCallBack[" + entry + ", 0]",
                "nativeOnAllDownloadCallBack[0]"), results());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeDuringAReadDownloadsTheFileOnce() throws Exception {
        byte[] data = bytes(100_000);
        String url = server.put("/m.pak", data);
        File file = new File(dir, "m.pak");
        String entry = "nativeOnDownloadCallBack[" + url + ", " + file;
        // hold keeps the response from finishing, so the task waits in a read with part of the
        // file written.
        server.hold("/m.pak");
        binder.AddDownloadTask(url, file.getPath(), data.length);
        assertTrue(Device.waitFor(() -> file.length() > 0));

        // Wi-Fi goes and comes back while the first task still waits in its read.
        network(ConnectivityManager.TYPE_MOBILE);
        // Each idleMainLooper runs the main-thread handling of the broadcast before the next
        // change.
        ShadowLooper.idleMainLooper();
        network(ConnectivityManager.TYPE_WIFI);
        ShadowLooper.idleMainLooper();
        server.release();
        // The dropped task stops paused; the new one finishes the file.
        assertTrue(Device.waitFor(() -> results().contains(entry + ", -2]") && results().contains("nativeOnAllDownloadCallBack[0]")));

        // The sleep and idle give any late or duplicate callback time to arrive before the count
        // is checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        List<String> results = results();
        // Exactly four results, -2, -3, 0 and the queue's 0, mean the file was downloaded once;
        // they come from two threads, so only membership is checked.
        assertEquals(results.toString(), 4, results.size());
        assertTrue(results.containsAll(Arrays.asList(entry + ", -3]", entry + ", 0]")));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelOfAPausedFileReportsAtOnceAndNothingRestarts() {
        network(ConnectivityManager.TYPE_MOBILE);
        String url = server.put("/p.pak", bytes(50_000));
        File file = new File(dir, "p.pak");
        String entry = "nativeOnDownloadCallBack[" + url + ", " + file;
        binder.AddDownloadTask(url, file.getPath(), 50_000);
        assertTrue(Device.waitFor(() -> results().size() == 1));

        // Cancel on a paused file is expected to report -4 and the queue's -1 before it returns,
        // with no wait.
        binder.cancelDownload();
        assertEquals(Arrays.asList(entry + ", -2]", entry + ", -4]", "nativeOnAllDownloadCallBack[-1]"), results());
        assertFalse(binder.hasDownloadTask());

        // Wi-Fi coming back after a cancel must not bring the task back.
        network(ConnectivityManager.TYPE_WIFI);
        ShadowLooper.idleMainLooper();
        assertFalse(binder.hasDownloadTask());
    }

    @Test
    public void cancelStopsTheRunningFileAndClearsTheQueue() throws Exception {
        String url1 = server.put("/c1.pak", bytes(100_000));
        String url2 = server.put("/c2.pak", bytes(1000));
        File file1 = new File(dir, "c1.pak");
        server.hold("/c1.pak");
        binder.AddDownloadTask(url1, file1.getPath(), 100_000);
        binder.AddDownloadTask(url2, new File(dir, "c2.pak").getPath(), 1000);
        assertTrue(Device.waitFor(() -> file1.length() > 0));

        binder.cancelDownload();
        server.release();
        assertTrue(Device.waitFor(() -> results().size() == 2));

        // c2 gets no callback, because cancel clears the queue as well as stopping c1.
        assertEquals(Arrays.asList("nativeOnDownloadCallBack[" + url1 + ", " + file1 + ", -4]",
                "nativeOnAllDownloadCallBack[-1]"), results());
        // After a pause for any stray work, c2 must still not have been requested.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.startsWith("/c2.pak")));
    }
}
