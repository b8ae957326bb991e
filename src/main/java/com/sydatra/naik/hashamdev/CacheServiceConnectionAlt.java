/*
 * Connects this screen to the audio cache service. On connect it keeps the service, sets
 * cacheBound, selects the Audio60956 cache file and starts a CacheSyncTask tied to this screen. On
 * disconnect it clears cacheBound and then asks the screen to clear its playlist load task. The
 * flag goes first, so the screen is not ready before the task is gone.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio60956 audio;

    CacheServiceConnectionAlt(Audio60956 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // cacheBound follows this cache binding, not the player binding.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.audioCacheService.switchCache("Audio60956_cache.dat");
        this.audio.cacheSyncTask = new CacheSyncTask();
        this.audio.cacheSyncTask.audio = this.audio;
        this.audio.cacheSyncTask.execute();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheBound = false;
        this.audio.clearPlaylistLoadTask();
    }
}
