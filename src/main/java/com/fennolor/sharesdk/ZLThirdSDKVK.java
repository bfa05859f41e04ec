/*
 * Passes on the VK SDK's own version constant rather than a fixed literal.
 */
package com.fennolor.sharesdk;

import com.vk.sdk.VKSdkVersion;

public class ZLThirdSDKVK {
    /**
     * The version of the VK SDK this plugin wraps.
     */
    public static String getVersion() {
        return VKSdkVersion.SDK_VERSION;
    }
}
