/*
 * Receives one result as a map from string keys to string values.
 */
package com.zalmemex.adjustplugin.listeners;

import java.util.HashMap;

public interface AdjustListener {
    void onListener(HashMap<String, String> result);
}
