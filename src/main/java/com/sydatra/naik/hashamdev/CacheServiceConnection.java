/*
 * On connect, stores the cache service, sets cacheBound, switches to this player's own cache file
 * and starts a new CacheRefreshTask. On disconnect, clears cacheBound and expandTask.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio59796 player;

    CacheServiceConnection(Audio59796 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;
        AudioCacheService cacheservice = player.cacheService;
        cacheservice.switchCache("Audio59796_cache.dat");
        player.cacheRefreshTask = new CacheRefreshTask();
        // Must precede execute, since the task's background step reads player at once.
        player.cacheRefreshTask.player = player;
        player.cacheRefreshTask.execute();
    }

    public final void onServiceDisconnected(ComponentName componentName)
    {
        player.cacheBound = false;
        player.expandTask = null;
    }
}
