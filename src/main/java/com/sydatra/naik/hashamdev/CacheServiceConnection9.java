/*
 * Connects the Audio60968 screen to the cache service. On connect it stores the service, sets
 * cacheBound, switches to the file "Audio60968_cache.dat" and then refreshes cache states. On
 * disconnect it clears cacheBound and listRefresher.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Audio60968 audio;

    CacheServiceConnection9(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here, before cacheBound is set.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        // switchCache runs before refreshCacheStates, so the refresh works against the file named
        // here.
        audio.audioCacheService.switchCache("Audio60968_cache.dat");
        audio.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheBound is true only between connect and disconnect.
        audio.cacheBound = false;
        audio.listRefresher = null;
    }

}
