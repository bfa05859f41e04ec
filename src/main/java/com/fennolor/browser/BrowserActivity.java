package com.fennolor.browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fennolor.browser.view.BrowserWindow;

/**
 * The full-screen browser that ZLBrowser.open starts, with the settings in its extras. The close
 * button and back out of the page finish it with WEB_CLOSE.
 */
public class BrowserActivity extends Activity {

    private static BrowserActivity sShown;

    private BrowserWindow.Page mPage;

    public static void closeBrowserActivity() {
        BrowserActivity shown = sShown;
        if (shown != null) {
            shown.finish();
        }
    }

    public static boolean isShowBrowserActivity() {
        return sShown != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = Bundle.EMPTY;
        }
        String orientation = extras.getString("orientation", "portrait");
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("auto".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        boolean[] buttons = extras.getBooleanArray("buttonVisible");
        mPage = new BrowserWindow.Page(this, extras.getString("title", ""),
                buttons == null ? new boolean[4] : buttons, extras.getBoolean("titleBarVisible"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeByUser();
                    }
                });
        setContentView(mPage.root);
        mPage.load(extras.getString("url", ""));
        sShown = this;
    }

    @Override
    public void onBackPressed() {
        if (mPage.webView.canGoBack()) {
            mPage.webView.goBack();
        } else {
            closeByUser();
        }
    }

    private void closeByUser() {
        finish();
        ZLBrowser.callBack(ZLBrowser.WEB_CLOSE);
    }

    @Override
    protected void onDestroy() {
        if (sShown == this) {
            sShown = null;
        }
        mPage.webView.destroy();
        super.onDestroy();
    }
}
