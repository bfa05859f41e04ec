/*
 * Checks ZLLog's daily log files and LogUpload's queued reports to native code, read back through
 * Natives.calls(). ZLLog comes from getInstance, so each file test sets its path back to null
 * before it ends. The LogUpload tests make a new instance every time.
 */
package com.fennolor.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.upload.LogUpload;
import com.fennolor.log.utils.TimeUtil;
import com.fennolor.testutil.Natives;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTodaysFileAndClearsExpiredAndForeignOnes() throws Exception {
        File dir = folder.newFolder("logs");
        // The directory is seeded with a log far past the seven-day limit, a file not named as a
        // dated log, and yesterday's log, which is inside the limit.
        new File(dir, "2001-01-01.log").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        // 86,400,000 ms is 24 × 60 × 60 × 1000, so this is one day back, formatted like the log
        // file names.
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(System.currentTimeMillis() - 86_400_000L));
        new File(dir, yesterday + ".log").createNewFile();

        ZLLog log = ZLLog.getInstance();
        log.setSaveEnabled(true);
        log.setClearDay(7);
        log.setPath(dir.getPath());
        log.i("10000001", "hello");
        log.d("plain");

        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{yesterday + ".log", TimeUtil.getDate() + ".log"}, left);
        List<String> lines = Files.readAllLines(new File(dir, TimeUtil.getDate() + ".log").toPath());
        assertEquals(2, lines.size());
        // Each line ends in level, tag and message separated by |, and the one-argument d leaves
        // the tag field empty.
        assertTrue(lines.get(0), lines.get(0).endsWith("|INFO|10000001|hello"));
        assertTrue(lines.get(1), lines.get(1).endsWith("|DEBUG||plain"));

        // A limit of 0 days is expected to remove every log, today's included.
        log.setClearDay(0);
        assertEquals(0, dir.list().length);
        log.setPath(null);
    }

    @Test
    public void printFileInParentTurnsPrintingBackOn() throws Exception {
        File parent = folder.newFolder("game");
        // A print switch file in the parent of the log directory should make output appear even
        // with printing turned off.
        new File(parent, "sdklogprint.txt").createNewFile();
        ZLLog log = ZLLog.getInstance();
        log.setPath(new File(parent, "logs").getPath());
        log.setPrintEnabled(false);
        log.d("tag", "shown");
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("zulongsdklog").stream()
                .anyMatch(item -> item.msg.equals("tag|shown")));
        log.setPath(null);
    }

    @Test
    public void uploadQueuesUntilParametersAreAcceptedAndFiltersByLevel() {
        LogUpload upload = new LogUpload();
        upload.setUploadEnabled(true);
        // With the level at WARN, ERROR and WARN reports pass and INFO is dropped.
        upload.setLogLevel(LogLevel.WARN);
        upload.upload("s1", "role", "user", "queued", LogLevel.ERROR);
        upload.upload("s2", "role", "user", "too low", LogLevel.INFO);
        assertEquals(Collections.emptyList(), Natives.calls());

        // An empty last parameter is not accepted, so nothing is sent and the queue keeps waiting.
        upload.setDaizongParameter("1001", "com.fennolor.paddownloader", "1.0", "");
        assertEquals(Collections.emptyList(), Natives.calls());
        upload.setDaizongParameter("1001", "com.fennolor.paddownloader", "1.0", "r42");
        upload.upload("s3", "role", "user", "sent", LogLevel.WARN);

        // Once the parameters are accepted, they go first, then the queued report, then new
        // reports straight away; the dropped INFO report never appears.
        assertEquals(Arrays.asList(
                "dzZLSetSdkParams[1001, com.fennolor.paddownloader, 1.0, r42]",
                "dzLogZLSDKStepLogReport[s1, role, user, queued]",
                "dzLogZLSDKStepLogReport[s3, role, user, sent]"), Natives.calls());
    }

    @Test
    public void uploadBacklogBeforeTheParametersKeepsTheNewestThousand() {
        LogUpload upload = new LogUpload();
        upload.setUploadEnabled(true);
        for (int i = 0; i <= 1000; i++) {
            upload.upload("s" + i, "", "", "x", LogLevel.ERROR);
        }
        upload.setDaizongParameter("1001", "pkg", "1.0", "r42");
        upload.upload("last", "", "", "x", LogLevel.ERROR);

        // Index 0 of the record is the parameter call, so it is skipped.
        List<String> reports = Natives.calls().subList(1, Natives.calls().size());
        assertEquals(1000, reports.size());
        // The loop queues s0 to s1000, which is 1001 reports, and the first one flushed is s2. So
        // s2 to s1000, 999 of them, are sent, and together with last they make 1000.
        assertEquals("dzLogZLSDKStepLogReport[s2, , , x]", reports.get(0));
        assertEquals("dzLogZLSDKStepLogReport[last, , , x]", reports.get(999));
    }

    @Test
    public void uploadDisabledSendsNothing() {
        LogUpload upload = new LogUpload();
        // Uploading was never enabled, so not even the parameter call is expected to reach native
        // code.
        upload.setDaizongParameter("1001", "pkg", "1.0", "r42");
        upload.upload("s1", "", "", "x", LogLevel.ERROR);
        assertFalse(Natives.calls().iterator().hasNext());
    }
}
