/*
 * Three fixed version strings, one per Firebase module, so each module's version can be reported
 * separately.
 */
package com.zalmemex.firebaseplugin;

/**
 * The versions of the Firebase SDKs this plugin wraps.
 */
public class FirebaseInfo {
    public static String getAnalyticsVersion() {
        return "21.2.0";
    }

    public static String getCrashlyticsVersion() {
        return "18.3.2";
    }

    public static String getMessagingVersion() {
        return "23.1.1";
    }
}
