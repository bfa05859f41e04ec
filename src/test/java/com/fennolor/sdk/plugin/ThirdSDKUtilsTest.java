/*
 * Exercises ThirdSDKUtils login, logout, sharing and custom actions against a GameActivity under
 * Robolectric. setUp puts a share listener and a login callback into FennoLorSDK's static fields,
 * and both append to events. Each test can therefore check one ordered list of strings, along with
 * the texts of any dialog still showing. PlatformSignIn.signIn primes the account that thirdLogin
 * is expected to hand over. The package info taken in setUp lets tests change the metadata and
 * signatures the code reads.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKLineShareInfo;
import com.fennolor.sharesdk.signin.PlatformSignIn;
import com.fennolor.testutil.Device;
import com.fennolor.testutil.FileServer;
import com.fennolor.testutil.Maps;
import com.fennolor.testutil.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThirdSDKUtilsTest {
    /**
     * Every callback adds one line here, in call order; share events take the form "code platform
     * msg".
     */
    private final List<String> events = new ArrayList<>();
    private GameActivity game;
    private PackageInfo app;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The package manager's own mutable record for this app, so metadata and signatures
        // changed here are seen by code that queries the package manager afterwards.
        app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // As on a device: starting an intent that no installed app takes fails.
        shadowOf(game.getApplication()).checkActivities(true);
        // These static fields stay set across tests, so each setUp replaces them with listeners
        // bound to the current events list.
        FennoLorSDK.mShareListener = (code, platform, msg) -> events.add(code + " " + platform + " " + msg);
        FennoLorSDK.mZLThirdLoginCallBack = new FennoLorSDK.ZLThirdLoginCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                // Copying into a TreeMap sorts the keys, so the expected string does not depend on
                // HashMap iteration order.
                events.add("login " + new TreeMap<>(result));
            }

            @Override
            public void onFail(String platform, String msg) {
                events.add("login failed " + platform + " " + msg);
            }
        };
    }

    private List<String> dialogTexts() {
        Dialog dialog = Views.dialog();
        // Yields an empty list both when there is no dialog and when the latest one has been
        // dismissed, so a closed dialog counts as none.
        return dialog == null || !dialog.isShowing() ? List.of() : Views.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void standAloneLoginHandsTheAccountToTheGame() {
        // In stand-alone mode the result map carries msg and extra. The line test below, which
        // does not set this flag, expects platform and sign instead.
        app.applicationInfo.metaData.putBoolean("ZL_SDK_STAND_ALONE", true);
        PlatformSignIn.signIn(1005, "g-42", "g-token");
        ThirdSDKUtils.thirdLogin(game, "googleplay");
        // The login result is posted to the main looper, so the looper is run before events is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("login {extra=, msg=login success, thirdToken=g-token, thirdUserId=g-42}"), events);
        assertEquals(List.of(), dialogTexts());
    }

    @Test
    public void loginThroughCheckSignatureCarriesTheAppSignature() {
        // A single fake signature. The login is expected to put a lowercase hex value under sign,
        // matched only by pattern because its exact value is not fixed here.
        app.signatures = new Signature[]{new Signature("30820102")};
        PlatformSignIn.signIn(1012, "line-7", "line-token");
        ThirdSDKUtils.thirdLogin(game, "line");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).matches(
                "login \\{platform=line, sign=[0-9a-f]+, thirdToken=line-token, thirdUserId=line-7}"));
    }

    @Test
    public void failedLoginAndLogoutShowTheErrorDialog() {
        PlatformSignIn.signIn(1006, "vk-1", "vk-token");
        // Logging out first leaves vk signed out. The login then fails with "not signed in", shown
        // only in the error dialog, and onFail is never reached.
        ThirdSDKUtils.thirdLogOutWithPlatformName(game, "vk");
        ThirdSDKUtils.thirdLogin(game, "vk");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Login failed", " errorMsg: not signed in", "OK"), dialogTexts());
        assertTrue(events.isEmpty());
    }

    @Test
    public void lineShareStartsTheLineAppOrShowsTheNotInstalledHint() {
        ThirdSDKUtils.shareGameWithType(game, Maps.of("description", "join me"), "line", 3000);
        // With no LINE app installed, the share reports code -2 and shows a hint. After one second
        // of looper time the hint is gone.
        assertEquals(List.of("-2 line line not installed"), events);
        assertEquals(List.of("The app to share with is not installed."), dialogTexts());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(), dialogTexts());

        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("line.me", null);
        // Registers an activity that takes https VIEW intents for line.me. The same share then
        // resolves, reports code 0 and starts that activity.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(line);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(line, filter);
        ThirdSDKUtils.shareGameWithType(game, Maps.of("description", "join me"), "line", 3000);
        assertEquals("0 line line share success", events.get(1));
        // The description is form-encoded into the text query, so the space becomes a plus sign.
        assertEquals("https://line.me/R/share?text=join+me", shadowOf(game).getNextStartedActivity().getDataString());
        // A type that the builder does not handle gives no share to start.
        assertNull(new ZLThirdSDKLineShareInfo.Builder().setContext(game).setText("join me").setContentType(3001).create());
    }

    @Test
    public void vkShareShowsTheDialogAndReportsTheCancel() throws Exception {
        // VK's own API requests go to a closed port on this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The proxy points at a port nothing listens on, so the requests fail at once without
        // reaching the network. The finally block clears both properties so later tests see no
        // proxy.
        System.setProperty("https.proxyPort", String.valueOf(FileServer.closedPort()));
        try (FileServer server = new FileServer()) {
            // The image is served by a local FileServer, and its URL goes in as imageUrl, so the
            // share loads a real PNG.
            String image = server.put("/share.png", Files.readAllBytes(Paths.get("src/main/res/drawable/paddownloader_background.png")));
            ThirdSDKUtils.shareGameWithType(game, Maps.of("imageUrl", image, "title", "Fennolor", "description", "join me",
                    "targetUrl", "https://fennolor.invalid/join"), "vk", 3000);
            // The share dialog fills in asynchronously, so the test polls until both the
            // description and the title are visible.
            assertTrue(Device.waitFor(() -> dialogTexts().containsAll(List.of("join me", "Fennolor"))));
            // Cancelling must report code 1. The check uses contains instead of equals because the
            // failed photo request may add its own event.
            ShadowDialog.getLatestDialog().cancel();
            ShadowLooper.idleMainLooper();
            // Beside the cancel, VK's own request for the uploaded photos fails here: no VK server.
            assertTrue(events.toString(), events.contains("1 vk vk share cancel"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void shareChecksNamesAndEachPlatformsInputs() {
        // Each call trips a different input check, and every one reports code -1, in call order.
        // An unknown name and qq both report none as the platform but with different messages.
        // Facebook type 3002 needs an image URL and 3004 a video path. vk type 3000 without
        // description and targetUrl is a parameter error, and vk type 3004 is unsupported
        // outright.
        ThirdSDKUtils.shareGameWithType(game, Maps.of(), "myspace", 3000);
        ThirdSDKUtils.shareGameWithType(game, Maps.of("title", "t"), "facebook", 3002);
        ThirdSDKUtils.shareGameWithType(game, Maps.of("title", "t"), "facebook", 3004);
        ThirdSDKUtils.shareGameWithType(game, Maps.of("imageUrl", "https://x/y.png", "title", "t"), "vk", 3000);
        ThirdSDKUtils.shareGameWithType(game, Maps.of("imageUrl", "https://x/y.png", "title", "t", "description", "d",
                "targetUrl", "https://x"), "vk", 3004);
        ThirdSDKUtils.shareGameWithType(game, Maps.of(), "qq", 3000);
        assertEquals(List.of("-1 none share platform type is error",
                "-1 facebook facebook image share image url is null",
                "-1 facebook facebook video share video path is null",
                "-1 vk vk share params is error",
                "-1 vk vk share share type is unsupported",
                "-1 none share platform is unsupported share"), events);
    }

    @Test
    public void customActionGoesToThePlatform() {
        List<String> answers = new ArrayList<>();
        ZLThirdSDKCustomActionCallback callback = new ZLThirdSDKCustomActionCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        };
        // Only one answer is expected from the two calls, a failure saying invite is not
        // available, so the other call reaches neither callback method.
        ThirdSDKUtils.customAction(game, "facebook", "invite", Maps.of(), callback);
        ThirdSDKUtils.customAction(game, "myspace", "invite", Maps.of(), callback);
        assertEquals(List.of("failed invite is not available"), answers);
    }
}
