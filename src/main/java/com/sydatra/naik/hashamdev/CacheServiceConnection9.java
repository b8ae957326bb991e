package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for Audio60968.
 */
final class CacheServiceConnection9 implements ServiceConnection {
    final Audio60968 audio;

    CacheServiceConnection9(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.serviceNeedsRebind = true;
        // Each new connection switches the service to this screen's cache file.
        audio.audioCacheService.switchCache("Audio60968_cache.dat");

        Audio60968.currentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // serviceNeedsRebind is true only between connect and disconnect.
        audio.serviceNeedsRebind = false;
        Audio60968.onCacheDisconnected(audio);
        Audio60968.currentTrackIndex();
    }

}
