/*
 * Tests AdjustManager against the real Adjust SDK. Its endpoints point at a closed local port, so
 * packages are built and logged but never delivered. The assertions read Adjust's verbose log
 * through ShadowLog. sent gathers the messages for one endpoint path, and has looks for a
 * parameter line in them. setUp clears the static instance of both AdjustManager and Adjust, so
 * each test starts the SDK again with the URLs and permissions set there.
 */
package com.zalmemex.adjustplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Device;
import com.fennolor.testutil.FileServer;
import com.fennolor.testutil.Maps;
import com.fennolor.testutil.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Adjust's servers can't be had: every package goes to a closed port on this machine.
        String here = "https://127.0.0.1:" + FileServer.closedPort();
        // The URLs are set in @Before, ahead of any getInstance call, so they are already in place
        // when a test starts Adjust.
        AdjustFactory.setBaseUrl(here);
        AdjustFactory.setGdprUrl(here);
        AdjustFactory.setSubscriptionUrl(here);
        // Installed apps hold their normal permissions.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // A new process: neither the wrapper nor Adjust has started yet.
        Views.clearStatics(AdjustManager.class, "single");
        Views.clearStatics(Adjust.class, "defaultInstance");
    }

    private static boolean adjustLogged(String text) {
        // The match is a substring test over every message under the "Adjust" tag.
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * The parameters of the package Adjust queued for that path, as its verbose log lists them.
     */
    private static String sent(String path) {
        // Matching messages are joined, each followed by a newline; with no match the result is
        // "", so has returns false and waitFor keeps polling.
        return ShadowLog.getLogsForTag("Adjust").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Path:      " + path)).reduce("", (a, b) -> a + b + "\n");
    }

    private static boolean has(String sent, String name, String value) {
        // (?s) lets .* span lines; a parameter line must be a tab, the name, one or more spaces,
        // the value and a newline, as in "\tcurrency    EUR\n". The value is used as a regex, so
        // the dot in "4.99000" matches any character.
        return sent.matches("(?s).*\t" + name + " +" + value + "\n.*");
    }

    @Test
    public void startsWithTheManifestTokenAndSendsPayEvents() {
        AdjustManager manager = AdjustManager.getInstance(app);
        manager.sendAdjustEvent(Maps.of("eventName", "ev1234", "eventType", "pay", "price", "4.99",
                "currency", "EUR", "orderId", "order-7"));

        // The session package is built on the SDK's own thread, so the check polls instead of
        // asserting at once.
        assertTrue(Device.waitFor(() -> has(sent("/session"), "app_token", "abc123def456")));
        assertTrue(has(sent("/session"), "environment", "sandbox"));
        assertTrue(Device.waitFor(() -> has(sent("/event"), "event_token", "ev1234")));
        String event = sent("/event");
        // Adjust logs revenue with five decimals, so 4.99 appears as "4.99000"; the whole event
        // text is the message shown if the assertion fails.
        assertTrue(event, has(event, "revenue", "4.99000") && has(event, "currency", "EUR")
                && has(event, "deduplication_id", "order-7"));
    }

    @Test
    public void withoutTokenAdjustDoesNotStart() {
        // adjustToken is removed from the manifest meta-data before getInstance, so the manager
        // finds no token when it starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("adjustToken");
        AdjustManager.getInstance(app).sendAdjustEvent(Maps.of("eventName", "ev1234"));
        assertTrue(Device.waitFor(() -> adjustLogged("Adjust not initialized")));
    }

    @Test
    public void eventRulesForNameAndPrice() {
        AdjustManager manager = AdjustManager.getInstance(app);
        // With no eventName, this call never yields an event package; the check at the end
        // confirms that price 9 was never sent.
        manager.sendAdjustEvent(Maps.of("eventType", "pay", "price", "9"));
        manager.sendAdjustEvent(Maps.of("eventName", "ev5678", "eventType", "pay", "price", "", "currency", ""));
        assertTrue(Device.waitFor(() -> has(sent("/event"), "event_token", "ev5678")));
        String event = sent("/event");
        // An empty price gives revenue 0.00000, and an empty currency falls back to USD.
        assertTrue(event, has(event, "revenue", "0.00000") && has(event, "currency", "USD"));
        assertFalse(event, event.contains("9.00000"));
    }

    @Test
    public void switchesTakeOnlyExactlyTrue() {
        AdjustManager manager = AdjustManager.getInstance(app);
        // The game's activity resuming starts Adjust's session through the lifecycle callbacks.
        Robolectric.buildActivity(GameActivity.class).setup();
        // The test waits until the first session package is queued, which shows Adjust has
        // started, before it toggles the switches.
        assertTrue(Device.waitFor(() -> adjustLogged("Added package 1 (session)")));
        // "True" disables Adjust, because only the exact string "true" enables it.
        manager.setAdjustEnable("True");
        assertTrue(Device.waitFor(() -> !Adjust.isEnabled()));
        manager.setAdjustEnable("true");
        assertTrue(Device.waitFor(Adjust::isEnabled));
        manager.setAdjustOffLine("true");
        assertTrue(Device.waitFor(() -> adjustLogged("Pausing handlers to put SDK offline mode")));
        // "yes" is not exactly "true", so the SDK goes back online.
        manager.setAdjustOffLine("yes");
        assertTrue(Device.waitFor(() -> adjustLogged("Resuming handlers to put SDK in online mode")));
    }
}
