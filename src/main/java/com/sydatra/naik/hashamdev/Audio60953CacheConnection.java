/*
 * Ties Audio60953 to the cache service. On connect it stores the service, marks the cache ready,
 * switches the service to this screen's cache file and refreshes the rows. On disconnect it clears
 * the ready flag and the pending load.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, points it at this activity's own cache file and starts a cache refresh.
 */
final class Audio60953CacheConnection implements ServiceConnection {

    final Audio60953 owner;

    Audio60953CacheConnection(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheReady = true;
        // The switch comes before refreshCache, so the refresh works on the entries of
        // Audio60953_cache.dat.
        owner.cacheService.switchCache("Audio60953_cache.dat");
        Audio60953.cacheLoggingEnabled();
        owner.refreshCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheReady = false;
        Audio60953.clearPendingLoad(owner);
        Audio60953.cacheLoggingEnabled();
    }
}
