package com.fennolor.browser;

import java.util.Map;

/**
 * The built-in browser as the game drives it.
 */
public interface IZLBrowser {
    void pushBuiltInBrowserWebview(Map<String, String> jsonMap, ZLBrowser.ZLBrowserCallback listener);

    /**
     * @param orientation "portrait", "landscape" or "auto"
     */
    void setScreenOrientation(String orientation);

    void setFullScreen(boolean isFullScreen);

    void setSize(int width, int height);

    void setButtonVisible(boolean refresh, boolean front, boolean back, boolean close);

    void setTitleBarVisible(boolean visible);

    void setDraggable(boolean draggable);

    void open(String title, String url, ZLBrowser.ZLBrowserCallback listener);
}
