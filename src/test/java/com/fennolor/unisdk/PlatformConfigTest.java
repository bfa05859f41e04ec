/*
 * Tests the third-platform switches, the assembled config data and RemoteFetcher's error path
 * under Robolectric. config() nulls the static single before it calls getInstance, so each test
 * reads the settings through the context it passes in. The tests pin several behaviours. Shipped
 * settings answer per tag, a missing file enables everything, malformed JSON disables everything,
 * and config data combines manifest meta-data, resources and FennolorConfigReader statics.
 * Connection failures reach the callback's onError.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.FileServer;
import com.fennolor.testutil.Views;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;
import com.fennolor.unisdk.utils.ZLAbroadUtils;
import com.tencent.gamelibrary.Callback;
import com.tencent.gamelibrary.RemoteFetcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest {

    private static FennolorAbroadThirdPlatformConfig config(Context context) throws Exception {
        // Resetting single first means the missing-file test sees an instance built from its
        // wrapper context, not one left over from an earlier test.
        Views.clearStatics(FennolorAbroadThirdPlatformConfig.class, "single");
        return FennolorAbroadThirdPlatformConfig.getInstance(context);
    }

    @Test
    public void shippedSettingsAnswerPerTag() throws Exception {
        FennolorAbroadThirdPlatformConfig config = config(RuntimeEnvironment.getApplication());
        assertFalse(config.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.CAFE_PLUGIN_TAG));
        assertTrue(config.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.IRONSOURCE_TAG));
        assertTrue(config.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.FIREBASE_TAG));
        assertTrue(config.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.ADJUST_TAG));
        assertFalse(config.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.APPS_FLYER_TAG));
        // With the settings file present, a tag that is not listed reads as false.
        assertFalse(config.getSupportThirdPlatform("Unlisted"));
    }

    @Test
    public void missingFileEnablesAllAndBadJsonDisablesAll() throws Exception {
        // The wrapper returns the system AssetManager, which lacks the app's assets, so the
        // settings file cannot be found.
        Context withoutFile = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        FennolorAbroadThirdPlatformConfig missing = config(withoutFile);
        // With no file, even an unlisted tag reads as true.
        assertTrue(missing.getSupportThirdPlatform("Unlisted"));

        Field data = FennolorAbroadThirdPlatformConfig.class.getDeclaredField("mConfigData");
        data.setAccessible(true);
        // The JSON lacks its closing brace, so it fails to parse, and IronSource, which the
        // shipped file enables, now reads as false.
        data.set(missing, "{\"IronSource\": true");
        assertFalse(missing.getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.IRONSOURCE_TAG));
    }

    @Test
    public void configDataHoldsVersionsManifestResourcesAndChannel() throws Exception {
        // setup() runs onCreate, which calls FennoLorSDK.init before the config data is read.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        JSONObject data = ZLAbroadUtils.getConfigData(game);

        assertEquals("1.0.0", data.getJSONObject("global").getString("sdkVersion"));
        JSONObject adjust = data.getJSONObject("manifest").getJSONObject("adjust");
        assertEquals("abc123def456", adjust.getString("token"));
        assertEquals("sandbox", adjust.getString("model"));
        // The secret comes back as the string "0", not as a number.
        assertEquals("0", adjust.getString("secret"));
        assertEquals("1000001", data.getJSONObject("resource").getJSONObject("vk").getString("appId"));
        assertEquals(0, data.getJSONObject("data").length());
        JSONObject channel = data.getJSONObject("uniSdk");
        assertEquals("com.fennolor.paddownloader", channel.getString("packageName"));
        assertEquals("1001", channel.getString("zlAppID"));
        // JSONArray.toString escapes each slash as "\/", hence the doubled backslashes in the
        // expected text.
        assertEquals("[\"http:\\/\\/localhost\\/oauth\",\"http:\\/\\/localhost\\/back\"]", channel.getJSONArray("zlUrlSet").toString());
        assertEquals("http://localhost/agreement", channel.getString("zlUserAgreementUrl"));

        // Null and empty statics show the fallbacks: a null app key becomes "", an empty back host
        // stays as an empty entry in zlHostSet, and a null agreement URL drops the key.
        FennolorConfigReader.CHANNEL_APP_KEY = null;
        FennolorConfigReader.CHANNEL_BACK_HOST = "";
        FennolorConfigReader.CHANNEL_AGREEMENT_URL = null;
        channel = ZLAbroadUtils.getConfigData(game).getJSONObject("uniSdk");
        assertEquals("", channel.getString("zlAppKey"));
        assertEquals("[\"localhost\",\"\"]", channel.getJSONArray("zlHostSet").toString());
        assertFalse(channel.has("zlUserAgreementUrl"));
    }

    @Test
    public void remoteFetcherReportsFailureThroughItsCallback() throws Exception {
        // Nothing listens on this port, so each request fails at connect, before any TLS exchange.
        int closedPort = FileServer.closedPort();
        // Capacity two: add throws IllegalStateException when the queue is full, but each poll
        // below takes one result out first.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        Callback callback = new Callback() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
            }
        };
        RemoteFetcher.startPost(new URL("https://127.0.0.1:" + closedPort + "/report"), "a=1", callback);
        // poll gives null after ten seconds, and null is not an instance of Exception, so a
        // callback that never fires fails the assertion.
        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof Exception);
        RemoteFetcher.startDownload(new URL("https://127.0.0.1:" + closedPort + "/file"),
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), callback);
        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof Exception);
    }
}
