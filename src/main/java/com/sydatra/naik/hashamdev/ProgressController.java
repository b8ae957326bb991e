package com.sydatra.naik.hashamdev;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback now and then every 500 ms on the main thread until stopped; the screens use it
 * to blink the elapsed time while paused.
 */
final class ProgressController implements Runnable {
    private static final long INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;

    ProgressController(Runnable callback) {
        this.callback = callback;
    }

    void start() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.run();
        handler.postDelayed(this, INTERVAL_MS);
    }
}
