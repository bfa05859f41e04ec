/*
 * Checks ZLBrowser's two display modes, each driven by a string map. Type 1 is a page shown in
 * BrowserActivity, started by an intent from the game activity. Type 2 is a window added through
 * the game's WindowManager. Each test passes events::add as the listener and plays page loads on
 * the WebViewClient by hand, so that the event order can be asserted exactly.
 */
package com.fennolor.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Maps;
import com.fennolor.testutil.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLBrowserTest {
    private final List<Integer> events = new ArrayList<>();
    private Activity game;
    private ZLBrowser browser;

    @Before
    public void setUp() throws Exception {
        // A new process: the browser is made again with this test's activity.
        Views.clearStatics(ZLBrowser.class, "sZLBrowser");
        // setup() takes the game activity through create, start and resume before the browser is
        // bound to it.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        browser = ZLBrowser.getInstance(game);
    }

    @Test
    public void fullScreenPageShowsTitleButtonsAndReportsLoadsAndClose() {
        browser.pushBuiltInBrowserWebview(Maps.of("type", "1", "title", "News", "url", "http://127.0.0.1/news",
                "isNav", "1", "isReload", "1", "isStop", "1"), events::add);
        // Robolectric doesn't launch started activities, so the page is caught as an intent and
        // built from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity page = controller.get();
        assertTrue(browser.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());

        // The page's root holds the title bar at index 0 and the WebView at index 1, and the tests
        // rely on this order.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup titleBar = (ViewGroup) root.getChildAt(0);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        // With isNav, isReload and isStop set, the expected texts are the title followed by
        // Refresh and Close.
        assertEquals(List.of("News", "Refresh", "Close"), Views.texts(titleBar));
        WebView webView = (WebView) root.getChildAt(1);
        assertEquals("http://127.0.0.1/news", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1/news", null);
        client.onPageFinished(webView, "http://127.0.0.1/news");
        // Index 2 of the title bar is the Close button, and clicking it should report WEB_CLOSE
        // and finish the page.
        titleBar.getChildAt(2).performClick();
        assertEquals(List.of(ZLBrowser.START_LOAD, ZLBrowser.LOAD_SUCCESS, ZLBrowser.WEB_CLOSE), events);
        assertTrue(page.isFinishing());
        // The page goes through pause, stop and destroy before isShowing is expected to turn
        // false.
        controller.pause().stop().destroy();
        assertFalse(browser.isShowing());
    }

    @Test
    public void windowShowsAtTheAskedSizeOverTheActivityAndCloses() {
        // Type 2 shows a window over the game at the asked size of 400 by 300, instead of starting
        // a page.
        browser.pushBuiltInBrowserWebview(Maps.of("type", "2", "width", "400", "height", "300", "isDraggable", "1",
                "url", "http://127.0.0.1/w"), events::add);
        assertTrue(browser.isShowing());
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        ViewGroup.LayoutParams params = views.get(views.size() - 1).getLayoutParams();
        assertEquals(400, params.width);
        assertEquals(300, params.height);

        browser.close();
        assertFalse(browser.isShowing());
    }

    @Test
    public void flagsAndSizesParseByTheirRulesAndFailedLoadReportsFailure() {
        // No type is given, and the expected intent shows that as a portrait page.
        browser.pushBuiltInBrowserWebview(Maps.of("isBack", "false", "isForward", "0", "width", "12.5",
                "height", "3000000000", "url", "http://127.0.0.1/x"), events::add);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("portrait", intent.getStringExtra("orientation"));
        // The expected flags count both "false" and "0" as off, and leave the third button on.
        assertArrayEquals(new boolean[]{false, false, true, false}, intent.getBooleanArrayExtra("buttonVisible"));
        // 12.5 isn't an integer, and 3,000,000,000 exceeds int's 2,147,483,647, so each size is
        // expected to come through as 0.
        assertArrayEquals(new int[]{0, 0}, intent.getIntArrayExtra("size"));
        assertFalse(intent.getBooleanExtra("titleBarVisible", true));

        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // With titleBarVisible false, the title bar is expected to be GONE.
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        WebView webView = (WebView) root.getChildAt(1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1/x", null);
        // An error between start and finish must turn the load into LOAD_FAILED, and the later
        // onPageFinished must add no LOAD_SUCCESS.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "http://127.0.0.1/x");
        client.onPageFinished(webView, "http://127.0.0.1/x");
        assertEquals(List.of(ZLBrowser.START_LOAD, ZLBrowser.LOAD_FAILED), events);
    }
}
