/*
 * Handles Audio60969's binding to the cache service: on connect it stores the service, marks it
 * bound, points it at this screen's cache file and starts a refresh task; on disconnect it clears
 * the bound flag and the playlist loader.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for Audio60969 and refreshes the rows' cache states on connect.
 */
final class CacheConnection implements ServiceConnection {
    final Audio60969 audio;

    CacheConnection(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        audio.cacheService.switchCache("Audio60969_cache.dat");
        audio.cacheRefreshTask = new Audio60969CacheRefreshTask();
        // Set before execute so the task knows its screen when it runs.
        audio.cacheRefreshTask.audio = audio;
        audio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        audio.playlistLoader = null;
    }
}
