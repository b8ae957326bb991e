/*
 * Binds Audio60962 to the cache service and points the service at this screen's own cache file
 * before cache states are refreshed.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Audio60962 owner;

    CacheServiceConnection8(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheServiceBound = true;
        // The cache must be switched before refreshCacheStates, so the states are read from this
        // screen's file.
        owner.audioCacheService.switchCache("Audio60962_cache.dat");
        owner.refreshCacheStates();
        Audio60962.traceCacheChanges();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag is reset and the cache listener is cleared; the service field
        // keeps its old reference.
        owner.cacheServiceBound = false;
        Audio60962.clearCacheListener(owner);
        Audio60962.traceCacheChanges();
    }
}
