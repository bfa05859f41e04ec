/*
 * Runs the app's start-up twice under Robolectric and prints what each screen shows. The first run
 * writes the packs, launches the resolved launcher activity and waits for btn_action. It then
 * waits until another activity has started or the button reads "Start game", taps the button if it
 * is still there, and prints the activity that was started. The second run calls newProcess, which
 * resets the statics but keeps the pack files on disk, and waits for the launch to start another
 * activity.
 */
package com.fennolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.fennolor.paddownloader.R;
import com.fennolor.testutil.Device;
import com.fennolor.testutil.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as the launcher does, and prints what the
 * screen shows. Run by "mvn -Pstart test"; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: the install-time pack installed, two on-demand packs waiting in Play's
        // local-testing folder.
        Device.installPacks(app, 3 << 20, "asset_maps", "asset_sounds");

        System.out.println("== First start: packs waiting");
        Activity screen = launch(app);
        // The result of waitFor is ignored, so after a timeout the screen is printed as it stands.
        Device.waitFor(() -> screen.findViewById(R.id.btn_action) != null);
        print(screen);
        // && binds tighter than ||, so the wait ends once an activity has started, or once the
        // button exists and reads "Start game".
        Device.waitFor(() -> shadowOf(screen).getNextStartedActivity() != null
                || screen.findViewById(R.id.btn_action) != null
                && "Start game".equals(((TextView) screen.findViewById(R.id.btn_action)).getText().toString()));
        print(screen);
        // The button may be gone if the screen has already moved on.
        if (screen.findViewById(R.id.btn_action) != null) {
            System.out.println("Tapping the button");
            screen.findViewById(R.id.btn_action).performClick();
        }
        printStarted(screen);

        System.out.println("== Next start: every pack is there");
        Device.newProcess();
        Activity again = launch(app);
        // peekNextStartedActivity leaves the intent queued, so printStarted's
        // getNextStartedActivity still finds it.
        Device.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        print(again);
        printStarted(again);
    }

    /**
     * The launcher's intent, resolved as the launcher does.
     */
    private static Activity launch(Application app) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // launch does.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("Screen shows: " + Views.texts(screen.getWindow().getDecorView()));
        Dialog dialog = Views.dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shows: " + Views.texts(dialog.getWindow().getDecorView()));
        }
    }

    private static void printStarted(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call would print
        // "none".
        System.out.println("Started activity: " + (started == null ? "none" : started.getComponent().getClassName()));
    }
}
