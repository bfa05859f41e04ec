/*
 * Gives callers a fixed version string they can log or report without calling into the SDK.
 */
package com.fennolor.sharesdk;

public class ZLThirdSDKFacebook {
    /**
     * The version of the Facebook SDK this plugin wraps.
     */
    public static String getVersion() {
        return "15.2.0";
    }
}
