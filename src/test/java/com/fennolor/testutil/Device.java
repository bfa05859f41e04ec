/*
 * Prepares the simulated device that a run starts from. installPacks first calls newProcess, then
 * marks asset_main as an installed split and writes one APK per on-demand pack into the
 * local_testing folder of the external files directory. newProcess resets two static fields by
 * reflection, so the next activity that is built starts from a reset state. waitFor drives the
 * main looper while it polls a condition. Both setup methods must run before the activity under
 * test is built, because they change state that the activity reads when it starts.
 */
package com.fennolor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The device state a run sets: what the Play Store would have installed or would serve.
 */
public final class Device {
    private Device() {
    }

    /**
     * The install-time pack asset_main installed with the app, and each on-demand pack waiting in
     * Play Core's local-testing folder as "pack-master.apk" holding assets/pack/data.bin (stored,
     * as asset packs are).
     */
    public static void installPacks(Context context, int bytes, String... packs) throws Exception {
        newProcess();
        // Listing asset_main in splitNames makes the package report that split as installed, which
        // is how an install-time pack appears on a device.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .splitNames = new String[]{"asset_main"};
        File dir = new File(context.getExternalFilesDir(null), "local_testing");
        dir.mkdirs();
        for (String pack : packs) {
            byte[] data = new byte[bytes];
            // Seeding Random with pack.hashCode() gives each pack the same bytes on every run, so
            // the contents can be reproduced.
            new Random(pack.hashCode()).nextBytes(data);
            CRC32 crc = new CRC32();
            crc.update(data);
            ZipEntry entry = new ZipEntry("assets/" + pack + "/data.bin");
            // A STORED entry needs its size and CRC set before putNextEntry; otherwise
            // ZipOutputStream throws ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes);
            entry.setCrc(crc.getValue());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, pack + "-master.apk")))) {
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
    }

    /**
     * Each test is a new start of the app: Play Core's cached manager and the downloader's
     * first-launch flag go back to what a new process has.
     */
    public static void newProcess() throws Exception {
        // Sets the static field a of db to null; Class.forName or getDeclaredField throws if
        // either name is absent from the Play Core classes on the classpath.
        Field manager = Class.forName("com.google.android.play.core.assetpacks.db").getDeclaredField("a");
        manager.setAccessible(true);
        manager.set(null, null);
        Field first = Class.forName("com.fennolor.paddownloader.MainActivity").getDeclaredField("isFirst");
        first.setAccessible(true);
        first.set(null, true);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 rounds of a 20 ms sleep make ten seconds, plus the time the looper spends, so the
        // real limit is a little over ten seconds.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so posted work runs first; a condition that
            // already holds returns after one idle with no sleep.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and false is returned, so the caller sees the
                // same result as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
