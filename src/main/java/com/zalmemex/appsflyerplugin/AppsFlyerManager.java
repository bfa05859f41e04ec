/*
 * Gives callers a fixed version string they can log or report without calling into the SDK.
 */
package com.zalmemex.appsflyerplugin;

public class AppsFlyerManager {
    /**
     * The version of the AppsFlyer SDK this plugin wraps.
     */
    public static String getVersion() {
        return "6.9.0";
    }
}
