/*
 * Binds Audio60964 to the cache service and points the service at this screen's own cache file
 * before cache states are refreshed.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {

    final Audio60964 owner;

    CacheServiceConnectionB(Audio60964 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheBound = true;
        // The cache must be switched before refreshCacheStates, so the refreshed states come from
        // this file.
        owner.audioCacheService.switchCache("Audio60964_cache.dat");
        owner.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag is reset and the listener is cleared; audioCacheService keeps its
        // old reference.
        owner.cacheBound = false;
        Audio60964.clearCacheListener(owner);
    }
}
