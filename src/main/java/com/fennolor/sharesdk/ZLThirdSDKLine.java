/*
 * Gives callers a fixed version string they can log or report without calling into the SDK.
 */
package com.fennolor.sharesdk;

public class ZLThirdSDKLine {
    /**
     * The version of the Line SDK this plugin wraps.
     */
    public static String getVersion() {
        return "5.8.1";
    }
}
