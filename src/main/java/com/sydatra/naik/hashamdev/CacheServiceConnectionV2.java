package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the cache service. On connect, needsAutoplay is set and this player's cache
 * file is selected.
 */
final class CacheServiceConnectionV2 implements ServiceConnection {
    final Audio59797 player;

    CacheServiceConnectionV2(Audio59797 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.needsAutoplay = true;
        AudioCacheService cacheservice = player.cacheService;
        cacheservice.switchCache("Audio59797_cache.dat");
        Audio59797.currentPlaylistIndex();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.needsAutoplay = false;
        // needsAutoplay is cleared before onCacheDisconnected runs.
        Audio59797.onCacheDisconnected(player);
        Audio59797.currentPlaylistIndex();
    }
}
