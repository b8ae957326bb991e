package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio60954CacheConnection implements ServiceConnection {
    final Audio60954 audio;

    Audio60954CacheConnection(Audio60954 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // cacheBound follows this cache binding, not the player binding.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        // On connect, the cache service switches to the cache file named for this screen, and the
        // rows' cache states are brought in line with the player.
        this.audio.cacheService.switchCache("Audio60954_cache.dat");
        this.audio.refreshCacheStates();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheBound = false;
        this.audio.loadTask = null;
    }
}
