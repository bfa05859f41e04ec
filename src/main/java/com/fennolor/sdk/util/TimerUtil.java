package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * One shared countdown, in seconds, whose callbacks run on the main thread: onStartTimer at once,
 * onPerTimeChange after each interval, onStopTimer when the total has passed or stopTimer is
 * called. Starting a timer replaces the one running.
 */
public class TimerUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static ZLTimeCallbackListener sListener;
    private static Runnable sTick;

    public static synchronized void startTimer(final float interval, final float total, final ZLTimeCallbackListener listener) {
        cancel();
        sListener = listener;
        final long intervalMillis = (long) (interval * 1000);
        sTick = new Runnable() {
            private long elapsed = -intervalMillis;

            @Override
            public void run() {
                synchronized (TimerUtil.class) {
                    if (sTick != this) {
                        return;
                    }
                    if (elapsed < 0) {
                        listener.onStartTimer();
                    } else {
                        listener.onPerTimeChange();
                    }
                    elapsed += intervalMillis;
                    if (elapsed >= total * 1000) {
                        stopTimer();
                    } else {
                        sHandler.postDelayed(this, intervalMillis);
                    }
                }
            }
        };
        sHandler.post(sTick);
    }

    public static synchronized void stopTimer() {
        ZLTimeCallbackListener listener = sListener;
        cancel();
        if (listener != null) {
            listener.onStopTimer();
        }
    }

    private static void cancel() {
        if (sTick != null) {
            sHandler.removeCallbacks(sTick);
        }
        sTick = null;
        sListener = null;
    }
}
