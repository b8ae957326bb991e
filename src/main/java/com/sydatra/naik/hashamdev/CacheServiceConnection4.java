/*
 * Connects this screen to the audio cache service and starts a refresh of the playlist's cache
 * states. On connect it stores the service, marks the cache bound, selects this screen's cache
 * file and runs a QueueCacheRefreshTask. On disconnect it drops the bound flag and the loader
 * task.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio60955 audio;

    CacheServiceConnection4(Audio60955 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // cacheBound follows this cache binding, not the player binding.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.audioCacheService.switchCache("Audio60955_cache.dat");
        this.audio.cacheRefreshTask = new QueueCacheRefreshTask();
        // The owner must be set before execute, because the task's doInBackground reads the
        // owner's playlist and services right away.
        this.audio.cacheRefreshTask.owner = this.audio;
        this.audio.cacheRefreshTask.execute();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Readiness is dropped before the loader task is cleared.
        this.audio.cacheBound = false;
        this.audio.playlistLoadTask = null;
    }
}
