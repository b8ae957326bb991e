package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binder callback used by {@link Audio60958}.
 * <p>Switches to the 60958 cache file when the cache service connects.</p>
 */
final class CacheServiceConnection6 implements ServiceConnection {
    /** Audio playback activity being controlled. */
    final Audio60958 activity;

    /**
     * @param activity audio playback activity being controlled
     */
    CacheServiceConnection6(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Switches to the 60958 cache file. */
    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder service) {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException.
        activity.cacheService =
                (AudioCacheService) ((ServiceBinder) service).getService();
        // This connection sets cacheBound; serviceBound is set by the playback connection.
        activity.cacheBound = true;

        // Switch to the Audio60958 cache file
        activity.cacheService.switchCache("Audio60958_cache.dat");

        activity.refreshCacheStates();
    }

    /** Clears cache service state. */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // cacheService is kept on disconnect, while the cache refresh task is dropped.
        activity.cacheBound = false;
        Audio60958.clearCacheTask(activity);
    }
}
