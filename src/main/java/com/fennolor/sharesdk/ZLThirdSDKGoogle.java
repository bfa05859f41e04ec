/*
 * Gives callers a fixed version string they can log or report without calling into the SDK.
 */
package com.fennolor.sharesdk;

public class ZLThirdSDKGoogle {
    /**
     * The version of the Google SDK this plugin wraps.
     */
    public static String getVersion() {
        return "20.4.1";
    }
}
