package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection8 implements ServiceConnection {

    final Audio60962 owner;

    CacheServiceConnection8(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheBound = true;
        // Each activity keeps a separate cache file, so switch before any entries are read.
        owner.audioCacheService.switchCache("Audio60962_cache.dat");
        Audio60962.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheBound = false;
        Audio60962.access$7800(owner);
        Audio60962.access$4800();
    }
}
