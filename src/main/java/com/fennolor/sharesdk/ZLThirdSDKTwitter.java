/*
 * Gives callers a fixed version string they can log or report without calling into the SDK.
 */
package com.fennolor.sharesdk;

public class ZLThirdSDKTwitter {
    /**
     * The version of the Twitter SDK this plugin wraps.
     */
    public static String getVersion() {
        return "3.3.0";
    }
}
