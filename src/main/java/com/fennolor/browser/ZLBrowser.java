/*
 * Holds one shared set of browser display settings and opens a web page with them, either as a
 * full-screen BrowserActivity or as an in-process BrowserWindow. pushBuiltInBrowserWebview turns a
 * string map into setter calls and then calls open; the setters can also be called directly before
 * open. The settings live in the singleton, so values not overwritten carry over from earlier
 * calls. close and isShowing choose between the same two displays by reading mFullScreen at call
 * time, and the static callBack forwards load states to whichever listener open stored last.
 */
package com.fennolor.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennolor.browser.view.BrowserWindow;

import java.util.Map;

/**
 * 内置浏览器管理类
 * <p>
 * 包含了如何打开, 关闭内置浏览器, 以及获取其当前打开状态
 */
public class ZLBrowser implements IZLBrowser {

    //页面开始加载
    public static final int START_LOAD = 0;
    //页面加载成功
    public static final int LOAD_SUCCESS = 1;
    //页面加载失败
    public static final int LOAD_FAILED = 2;
    //网页被手动关闭
    public static final int WEB_CLOSE = 3;
    //App卸载
    public static final int APP_UNINSTALL = 4;



    /**
     * Defaults apply only until setSize runs; pushBuiltInBrowserWebview always calls it, so a map
     * without width or height sets 0, not these values.
     */
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 800;
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile ZLBrowser sZLBrowser;

    private BrowserWindow mBrowserWindow;
    /**
     * Assigned only by the constructor, so it keeps the context given to the first getInstance
     * call.
     */
    private static Context mContext;
    /**
     * Static so the static callBack can reach it; each open replaces it.
     */
    private static ZLBrowserCallback mCallback;
    private String mScreenOrientation = "portrait";
    private boolean mFullScreen = true;
    //浏览器窗口宽度, 高度
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    //刷新, 前进, 后退, 关闭按钮是否可见
    private boolean mRefreshButtonVisible = false;
    private boolean mFrontButtonVisible = false;
    private boolean mBackButtonVisible = false;
    private boolean mCloseButtonVisible = false;
    //浏览器窗口标题栏
    private boolean mTitleBarVisible = false;
    //浏览器窗口是否可拖拽
    private boolean mDraggable = false;


    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private ZLBrowser(Context context) {
        mContext = context;
        // The window is built once with empty title and URL; open fills these in before each show.
        mBrowserWindow = new BrowserWindow(context, "", "");
    }

    /**
     * 获取实例对象函数
     *
     * @param context 上下文
     * @return ZLBrowser单例对象
     */
    public static ZLBrowser getInstance(Context context) {
        // The context of any call after the first is ignored.
        if (sZLBrowser == null) {
            synchronized (ZLBrowser.class) {
                if (sZLBrowser == null)
                    sZLBrowser = new ZLBrowser(context);
            }
        }
        return sZLBrowser;
    }

    /**
     * 打开内置浏览器
     *
     * @param jsonMap  打开内置浏览器的参数
     * @param listener 内置浏览器的回调监听器
     */
    @Override
    public void pushBuiltInBrowserWebview(Map<String, String> jsonMap, ZLBrowserCallback listener) {
        // A null map returns without changing any setting or the stored callback.
        if (jsonMap == null)
            return;
        String type = jsonMap.get("type");

        // A missing or empty type is treated as "0", full-screen portrait.
        if (TextUtils.isEmpty(type)) {
            type = "0";
        }

        // Type "2" keeps the orientation from earlier calls, and an unknown type such as "5"
        // changes neither full screen nor orientation.
        if ("0".equals(type)) {
            //全屏竖屏
            setFullScreen(true);
            setScreenOrientation("portrait");
        } else if ("1".equals(type)) {
            //全屏横屏
            setFullScreen(true);
            setScreenOrientation("landscape");
        } else if ("2".equals(type)) {
            //非全屏
            setFullScreen(false);
        } else if ("3".equals(type)) {
            //全屏旋转
            setFullScreen(true);
            setScreenOrientation("auto");
        }

        String width = jsonMap.get("width");
        String height = jsonMap.get("height");
        // Example: width "720" gives 720, while "abc" or a missing key gives 0.
        setSize(getIntFromStr(width), getIntFromStr(height));

        String isBack = jsonMap.get("isBack");
        boolean nBack;

        if (TextUtils.isEmpty(isBack))
            isBack = "0";

        // Any value other than "0", such as "1" or "true", turns the flag on; the same rule is
        // used for every flag below.
        if ("0".equals(isBack))
            nBack = false;
        else
            nBack = true;

        String isForward = jsonMap.get("isForward");

        if (TextUtils.isEmpty(isForward))
            isForward = "0";

        boolean nForward;

        if ("0".equals(isForward))
            nForward = false;
        else
            nForward = true;

        String isReload = jsonMap.get("isReload");

        if (TextUtils.isEmpty(isReload))
            isReload = "0";

        boolean nReload;

        if ("0".equals(isReload))
            nReload = false;
        else
            nReload = true;

        // isStop feeds the fourth button flag, which setButtonVisible stores as close-button
        // visibility.
        String isStop = jsonMap.get("isStop");

        if (TextUtils.isEmpty(isStop))
            isStop = "0";

        boolean nStop;

        if ("0".equals(isStop))
            nStop = false;
        else
            nStop = true;

        String isNav = jsonMap.get("isNav");

        if (TextUtils.isEmpty(isNav))
            isNav = "0";

        boolean nNav;

        if ("0".equals(isNav))
            nNav = false;
        else
            nNav = true;


        String isDraggable = jsonMap.get("isDraggable");

        if (TextUtils.isEmpty(isDraggable))
            isDraggable = "0";

        boolean nDraggable;

        if ("0".equals(isDraggable))
            nDraggable = false;
        else
            nDraggable = true;

        setDraggable(nDraggable);
        setTitleBarVisible(nNav);
        // Argument order maps reload, forward, back and stop onto refresh, front, back and close.
        setButtonVisible(nReload, nForward, nBack, nStop);

        String title = jsonMap.get("title");
        String url = jsonMap.get("url");

        // Null title and URL become empty strings, so open receives non-null values from this
        // path.
        if (title == null) {
            title = "";
        }

        if (url == null) {
            url = "";
        }

        //打开浏览器
        open(title, url, listener);
    }

    //获取整型
    private int getIntFromStr(String intStr) {
        // Null, empty, non-numeric or out-of-int-range text all yield 0.
        if (intStr == null)
            return 0;
        else if (intStr.equals(""))
            return 0;
        else {
            try {
                return Integer.parseInt(intStr);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * 设置屏幕方向
     *
     * @param orientation 屏幕方向
     */
    @Override
    public void setScreenOrientation(String orientation) {
        // Other strings are ignored and keep the previous orientation; a null argument throws
        // NullPointerException at the first equals.
        if (orientation.equals("landscape") || orientation.equals("portrait") || orientation.equals("auto")) {
            mScreenOrientation = orientation;
        }
    }

    /**
     * 设置全屏/窗口
     *
     * @param isFullScreen 是否全屏?
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
    }

    /**
     * 设置宽高
     *
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 设置各个按钮可见性
     *
     * @param refresh 刷新按钮可见性
     * @param front   前进按钮可见性
     * @param back    后退按钮可见性
     * @param close   关闭按钮可见性
     */
    @Override
    public void setButtonVisible(boolean refresh, boolean front, boolean back, boolean close) {
        mRefreshButtonVisible = refresh;
        mFrontButtonVisible = front;
        mBackButtonVisible = back;
        mCloseButtonVisible = close;
    }

    /**
     * 标题栏是否可视化
     *
     * @param visible 标题栏可见性
     */
    @Override
    public void setTitleBarVisible(boolean visible) {
        mTitleBarVisible = visible;
    }

    /**
     * 是否可拖动
     *
     * @param draggable 可否拖动
     */
    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    /**
     * 打开内置浏览器
     *
     * @param title    窗口标题
     * @param url      内置浏览器打开的URL
     * @param listener 内置浏览器的回调监听器
     */
    @Override
    public void open(String title, String url, ZLBrowserCallback listener) {

        // The listener is stored before the mode check, so both displays report through it.
        mCallback = listener;

        // The full-screen path passes settings as Intent extras; mDraggable is not included and
        // only affects the window.
        if (mFullScreen) {
            Intent intent = new Intent(mContext, BrowserActivity.class);
            //title
            //url
            //orientation
            //size
            //buttonVisible
            //titleBarVisible
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("orientation", mScreenOrientation);
            // Size is packed as {width, height}, and the button array below is ordered refresh,
            // front, back, close.
            bundle.putIntArray("size", new int[]{mWidth, mHeight});
            bundle.putBooleanArray("buttonVisible", new boolean[]{mRefreshButtonVisible, mFrontButtonVisible, mBackButtonVisible, mCloseButtonVisible});
            bundle.putBoolean("titleBarVisible", mTitleBarVisible);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            // The windowed path pushes every current setting onto the single window before showing
            // it.
            mBrowserWindow.setTitle(title);
            mBrowserWindow.setUrl(url);
            mBrowserWindow.setDraggable(mDraggable);
            mBrowserWindow.setButtonEnable(mRefreshButtonVisible, mFrontButtonVisible, mBackButtonVisible, mCloseButtonVisible);
            mBrowserWindow.setTitleBarVisible(mTitleBarVisible);
            mBrowserWindow.setSize(mWidth, mHeight);
            mBrowserWindow.show();
        }

    }


    /**
     * 关闭内置浏览器
     */
    public void close() {
        // Uses the current mFullScreen, so changing it between open and close makes close act on
        // the other display.
        if (mFullScreen) {
            BrowserActivity.closeBrowserActivity();
        } else {
            mBrowserWindow.close();
        }
    }

    /**
     * 内置浏览器显示状态
     *
     * @return 浏览器是否已显示?
     */
    public boolean isShowing() {
        // Like close, this reports on whichever display the current mFullScreen selects.
        if (mFullScreen) {
            return BrowserActivity.isShowBrowserActivity();
        } else {
            return mBrowserWindow.isShowing();
        }
    }

    /**
     * The int constants at the top of the class name the load states passed here.
     */
    public interface ZLBrowserCallback {
        void onListener(int loadState);
    }

    public static void callBack(int loadState) {
        // Reading the field once into a local means the null check and the call use the same
        // listener even if open replaces it meanwhile.
        ZLBrowserCallback callback = mCallback;
        if (callback != null)
            callback.onListener(loadState);
    }

}
