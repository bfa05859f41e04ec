/*
 * Drives MainActivity under Robolectric through the asset pack download flow, with Device setting
 * up fake packs and simulated process restarts. Each test builds and starts the activity, then
 * polls its UI text, the intents it starts and the dialogs it shows. Some tests skip the real
 * download and call the activity's assetPackStateUpdateListener directly with hand-made
 * AssetPackState values, to check how single Play Store reports change the screen. Every pack here
 * is 3 << 20 bytes, which is 3MB, so two packs add up to the 6MB seen in the progress text.
 */
package com.fennolor.paddownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Device;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application context, used both to install the fake packs and to locate the
     * files directory they land in.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Assumes the view exists and is a TextView, so it throws if the layout is not inflated yet;
     * callers poll for the button first.
     */
    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsWaitingPacksThenTheButtonStartsTheGame() throws Exception {
        // Two on-demand packs of 3 << 20 = 3,145,728 bytes each, which is where the 6MB/6MB total
        // below comes from.
        Device.installPacks(app, 3 << 20, "asset_maps", "asset_sounds");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The download finishes asynchronously, so the test waits for the button to exist before
        // reading any text from it.
        assertTrue(Device.waitFor(() -> activity.findViewById(R.id.btn_action) != null));
        assertTrue(Device.waitFor(() -> text(activity, R.id.btn_action).equals("Start game")));
        assertEquals("6MB/6MB", text(activity, R.id.text_progress));
        assertEquals("Download complete", text(activity, R.id.text_state));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_download)).getProgress());
        // Only the on-demand packs of the version file were fetched: asset_main is install-time.
        File packs = new File(app.getFilesDir(), "assetpacks");
        assertTrue(Device.waitFor(() -> new File(packs, "asset_maps/1/1/assets/asset_maps/data.bin").isFile()));
        assertTrue(Device.waitFor(() -> new File(packs, "asset_sounds/1/1/assets/asset_sounds/data.bin").isFile()));
        assertFalse(new File(packs, "asset_main").exists());
        // Nothing is started before the button is pressed; the game must not open on its own once
        // the download ends.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The click is expected to start GameActivity and to finish this activity.
        activity.findViewById(R.id.btn_action).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The next start of the app finds every pack there and goes straight to the game.
        Device.newProcess();
        // On the relaunch the game intent is expected without the action button ever being
        // inflated.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> shadowOf(again).getNextStartedActivity() != null));
        assertNull(again.findViewById(R.id.btn_action));
    }

    @Test
    public void withoutTheInstallTimePackTheGameStartsAtOnce() throws Exception {
        // No packs are installed, and the game intent is read right after setup without polling,
        // so it is expected to be started synchronously.
        Device.newProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statesThatCannotBeHadOfferRetryAndExit() throws Exception {
        // A size of 0 and no pack names sets up a state the download cannot satisfy, and the test
        // expects a dialog rather than progress.
        Device.installPacks(app, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Retry is placed on the negative button and Exit on the positive one; only Exit is tapped
        // here, and it must finish the activity.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button exit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        assertTrue(Device.waitFor(activity::isFinishing));
    }

    /**
     * Common setup for the listener tests. It installs the same two 3MB packs and returns only
     * once the activity has registered its listener, so tests can call the listener directly.
     */
    private MainActivity fetching() throws Exception {
        Device.installPacks(app, 3 << 20, "asset_maps", "asset_sounds");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> activity.assetPackStateUpdateListener != null));
        return activity;
    }

    /**
     * What the Play Store reports for one pack.
     */
    private static AssetPackState state(String pack, int status, long downloaded) {
        // The downloaded count is measured against the same 3 << 20 pack size that fetching
        // installs.
        return AssetPackState.b(pack, status, 0, downloaded, 3 << 20, 0, 0);
    }

    @Test
    public void packWaitingForWifiAsksForCellularConsent() throws Exception {
        MainActivity activity = fetching();
        // A single pack waiting for Wi-Fi pauses the whole screen and turns the action button into
        // Retry.
        activity.assetPackStateUpdateListener.onStateUpdate(state("asset_maps", AssetPackStatus.WAITING_FOR_WIFI, 0));
        assertEquals("Download paused", text(activity, R.id.text_state));
        assertEquals("Retry", text(activity, R.id.btn_action));
        // Play's consent prompt was asked for (local testing has no prompt to show).
        Field asked = MainActivity.class.getDeclaredField("waitForWifiConfirmationShown");
        asked.setAccessible(true);
        assertTrue((Boolean) asked.get(activity));
    }

    @Test
    public void shownByteCountNeverGoesBackwards() throws Exception {
        MainActivity activity = fetching();
        // Both packs report 3 << 20 bytes, so the total reads 6MB/6MB.
        activity.assetPackStateUpdateListener.onStateUpdate(state("asset_maps", AssetPackStatus.DOWNLOADING, 3 << 20));
        activity.assetPackStateUpdateListener.onStateUpdate(state("asset_sounds", AssetPackStatus.DOWNLOADING, 3 << 20));
        assertEquals("6MB/6MB", text(activity, R.id.text_progress));
        // A later, lower report of 1 << 20 for asset_maps must not lower the shown total. No pack
        // has reported COMPLETED, so the button stays on Please wait.
        activity.assetPackStateUpdateListener.onStateUpdate(state("asset_maps", AssetPackStatus.DOWNLOADING, 1 << 20));
        assertEquals("6MB/6MB", text(activity, R.id.text_progress));
        assertEquals("Please wait", text(activity, R.id.btn_action));
    }
}
