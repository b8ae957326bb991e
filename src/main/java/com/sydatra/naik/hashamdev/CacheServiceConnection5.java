/*
 * Links Audio60957 to the cache service. On connect it stores the service, marks it ready,
 * switches it to the screen's own cache file and then refreshes the cache states.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    final Audio60957 audio;

    CacheServiceConnection5(Audio60957 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        // The cache file is switched before the refresh so that the states read next belong to
        // this file.
        audio.cacheService.switchCache("Audio60957_cache.dat");
        audio.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the ready flag drops and the cache client is cleared.
        audio.cacheBound = false;
        audio.cacheClient = null;
    }
}
