/*
 * Delivers each ad event with its ad type and a string map of details.
 */
package com.zalmemex.ads.listeners;

import java.util.Map;

public interface ZLIronSourceAdsListener {
    /**
     * @param type one of ZLIronSourceAdsManager's ad types
     * @param map  "state" and the event's own values
     */
    void onAdsListener(String type, Map<String, String> map);
}
