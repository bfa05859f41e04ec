/*
 * Reports the version name taken from the billing library's own BuildConfig.
 */
package com.zalmemex.googlepay;

import com.android.billingclient.BuildConfig;

public class GooglePayManager {
    /**
     * The version of the billing library this plugin wraps.
     */
    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
