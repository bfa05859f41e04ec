/*
 * Reports a numeric code together with a string map of accompanying values.
 */
package com.zalmemex.ads.listeners;

import java.util.Map;

public interface ZLIronSourceAdvanceSettingsListener {
    void onAdvanceSettingsListener(int code, Map<String, String> map);
}
