/*
 * Drives ZLPermissionUtils through a storage permission request. The sequence is a tip dialog, the
 * system request, and an answer passed in through the activity's onRequestPermissionsResult. That
 * ends in success, a rationale dialog, or a settings dialog. ZLPermissionUtils keeps its instance,
 * activity, permissions and callback in static fields, so setUp clears them before each test. The
 * shared callback records every outcome in results, and the tests check their order.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLPermissionUtilsTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<String> results = new ArrayList<>();
    private GameActivity game;

    private final ZLPermissionUtils.ZLGetPermissionCallBack callback = new ZLPermissionUtils.ZLGetPermissionCallBack() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail(String msg) {
            results.add("fail " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Without this, a request left open by an earlier test would make the first request here
        // fail as a second request.
        Views.clearStatics(ZLPermissionUtils.class, "instance", "mActivity", "curRequestPermissions", "curGetPermissionCallBack");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Asks for storage and taps through the tip dialog; the system then asks the person.
     */
    private void request() {
        ZLPermissionUtils.getInstance().requestPermissions(game, new ArrayList<>(Arrays.asList(STORAGE)), callback);
        // Tapping OK on the tip dialog is what triggers the system request checked on the next
        // line.
        Views.tap(Views.dialog(), "OK");
        assertArrayEquals(STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    private void answer(int result) {
        // Hands the answer over the way the system would, under request code 500021. The looper
        // then runs so that posted callbacks and dialogs happen before the test asserts.
        game.onRequestPermissionsResult(500021, STORAGE, new int[]{result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deniedThenGrantedBehindTheRationaleEndsInSuccess() {
        request();
        // With the rationale flag on, a denial leads to the rationale dialog, whose Allow asks
        // again. The next test leaves the flag off and gets the settings dialog instead.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog rationale = Views.dialog();
        assertEquals("Permission needed", Views.texts(rationale.getWindow().getDecorView()).get(0));
        Views.tap(rationale, "Allow");
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("success"), results);
    }

    @Test
    public void refusedBehindTheSettingsDialogEndsInFail() {
        request();
        answer(PackageManager.PERMISSION_DENIED);
        Dialog settings = Views.dialog();
        assertEquals(Arrays.asList("Permission needed", "The permission was refused. Allow it in the app's settings.",
                "Refuse", "Settings"), Views.texts(settings.getWindow().getDecorView()));
        Views.tap(settings, "Refuse");
        // The failure message is the denied permission array as printed by Arrays.toString.
        assertEquals(Arrays.asList("fail " + Arrays.toString(STORAGE)), results);
    }

    @Test
    public void secondRequestWhileOneRunsFailsAndTheFirstStillEnds() {
        request();
        // A second request while the first is still open fails at once. After five more seconds
        // the first is still open, so the third request fails too. The first then ends in success,
        // giving fail, fail, success.
        ZLPermissionUtils.getInstance().requestPermissions(game, new ArrayList<>(Arrays.asList(STORAGE)), callback);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ZLPermissionUtils.getInstance().requestPermissions(game, new ArrayList<>(Arrays.asList(STORAGE)), callback);
        answer(PackageManager.PERMISSION_GRANTED);
        String fail = "fail " + Arrays.toString(STORAGE);
        assertEquals(Arrays.asList(fail, fail, "success"), results);
    }

    @Test
    public void answerAfterTheAskingActivityIsGoneFailsAndFreesTheNextRequest() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        request();
        // The asking activity is destroyed while its request is open. An answer that arrives at a
        // new activity still ends the request in failure and frees the state, so the next request
        // shows its tip dialog again.
        controller.pause().stop().destroy();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("fail " + Arrays.toString(STORAGE)), results);

        ZLPermissionUtils.getInstance().requestPermissions(game, new ArrayList<>(Arrays.asList(STORAGE)), callback);
        assertTrue(Views.dialog().isShowing());
    }
}
