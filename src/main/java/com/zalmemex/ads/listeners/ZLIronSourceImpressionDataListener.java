/*
 * Receives each impression's data as a map of string values.
 */
package com.zalmemex.ads.listeners;

import java.util.HashMap;

public interface ZLIronSourceImpressionDataListener {
    void onImpressionDataListener(HashMap<String, String> map);
}
