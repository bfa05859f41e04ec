package com.fennolor.sdk.http;

/**
 * TimerUtil's callbacks, all on the main thread.
 */
public interface ZLTimeCallbackListener {
    void onStartTimer();

    void onPerTimeChange();

    void onStopTimer();
}
