/*
 * Returns the message text of every Robolectric log entry under NativeLog.TAG, in log order, so
 * tests can compare native calls as plain strings.
 */
package com.fennolor.testutil;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import nativestub.NativeLog;

/**
 * The native calls the stand-ins logged, in order.
 */
public final class Natives {
    private Natives() {
    }

    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLog.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
