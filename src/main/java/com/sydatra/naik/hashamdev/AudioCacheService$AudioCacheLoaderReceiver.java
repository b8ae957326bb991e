/*
 * Applies the results of cache loads that the service started. A LOADED, CANCELLED or ERROR
 * broadcast is acted on only when its file name equals the service's loadingFileName, so the
 * results of a load that is no longer current are dropped. After relaying the outcome it clears
 * loadingFileName, so startLoad will accept that name again. On LOADED, the map carried in the
 * intent replaces the service's map.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService this$0) {
        this.service = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileName = null;
        if ("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.LOADED".equals(action) && (fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.loadingFileName)) {
            this.service.loadedFileName = fileName;
            // The incoming map becomes the one that every delegating method of the service reads,
            // and a listener is attached to it below, as onCreate does for the first map.
            this.service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.sydatra.naik.hashamdev.extra.AUDIO_CACHE");
            // If this file was waiting as the pending file, it is now loaded, so the pending name
            // is cleared.
            if (fileName.equals(this.service.pendingFileName)) {
                this.service.pendingFileName = "";
            }
            this.service.cacheMap.setListener(new ServiceCacheListener(this.service));
            this.service.broadcastLoaded(fileName);
            this.service.loadingFileName = "";
            return;
        }
        if ("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            if ((fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.loadingFileName = "";
                return;
            }
        } else if ("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.ERROR".equals(action) && (fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.loadingFileName)) {
            this.service.broadcastError();
            this.service.loadingFileName = "";
        }
    }
}
