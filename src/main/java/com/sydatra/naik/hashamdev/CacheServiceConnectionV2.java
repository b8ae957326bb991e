package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the cache service. On connect, cacheBound is set, this player's cache
 * file is selected and the cache refresh task runs.
 */
final class CacheServiceConnectionV2 implements ServiceConnection {
    final Audio59797 player;

    CacheServiceConnectionV2(Audio59797 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;
        AudioCacheService cacheservice = player.cacheService;
        cacheservice.switchCache("Audio59797_cache.dat");
        player.startCacheRefresh();
    }

    public final void onServiceDisconnected(ComponentName componentName)
    {
        player.cacheBound = false;
        player.threadFactoryLoaderTask = null;
    }
}
