package com.fennolor.sdk.util;

import android.util.Log;

/**
 * The SDK's logcat output. Debug and info lines show only after setDebug(true); errors always
 * show.
 */
public class LogUtil {
    private static final String TAG = "FennoLorSDK";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void LogD(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void LogI(String msg) {
        if (sDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
