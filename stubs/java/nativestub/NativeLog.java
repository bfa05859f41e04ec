package nativestub;

import android.util.Log;

import java.util.Arrays;

/**
 * STAND-IN helper: the native stand-ins log each call, with its arguments, under one tag.
 */
public final class NativeLog {
    public static final String TAG = "NativeStub";

    private NativeLog() {
    }

    static void call(String method, Object... args) {
        Log.i(TAG, method + Arrays.toString(args));
    }
}
