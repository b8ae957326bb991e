/*
 * Mirrors the downloader's progress into the service's cache map and on to the rest of the app.
 * Each DOWNLOADING, DOWNLOADED, CANCELLED or ERROR broadcast is matched by its source url. Only a
 * non-empty url that the map already holds is acted on, and any other is dropped. The item's
 * status is set from the broadcast, and every outcome except CANCELLED is re-broadcast under the
 * service's own actions.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService this$0) {
        this.service = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url;
        String action = intent.getAction();
        // This check stands apart from the chain below, but the actions all differ, so at most one
        // branch runs for a given intent.
        if ("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADING".equals(action) && (url = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI")) != null && url.length() > 0 && this.service.cacheMap.hasItem(url)) {
            String toPath = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.TO_PATH");
            this.service.cacheMap.setStatus(url, CacheState.DOWNLOADING);
            this.service.broadcastDownloading(url, toPath);
        }
        if ("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String url2 = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI");
            if (url2 != null && url2.length() > 0 && this.service.cacheMap.hasItem(url2)) {
                String toPath = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.TO_PATH");
                // The cached flag set here is what download later checks to skip a repeat download
                // of this url.
                this.service.cacheMap.setCached(url2, true);
                this.service.cacheMap.setStatus(url2, CacheState.DOWNLOADED);
                // The autoplay flag is read back from this broadcast, counts as false when absent,
                // and is passed on together with both paths.
                boolean autoPlay = intent.getBooleanExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(url2, toPath, autoPlay);
            }
        } else if ("com.sydatra.naik.hashamdev.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url3 = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI");
            if (!(url3 == null || url3.length() <= 0 || !this.service.cacheMap.hasItem(url3))) {
                // A cancellation only updates the item's status; no broadcast is sent for it.
                this.service.cacheMap.setStatus(url3, CacheState.CANCELLED);
            }
        } else if ("com.sydatra.naik.hashamdev.FileDownloader.broadcast.ERROR".equals(action) && (url = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI")) != null && url.length() > 0 && this.service.cacheMap.hasItem(url)) {
            this.service.cacheMap.setStatus(url, CacheState.ERROR);
            // The downloader's error message is passed on with the url as FILE. Without one, a
            // generic error with an empty FILE is sent.
            String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                this.service.broadcastErrorMessage(url, message);
            } else {
                this.service.broadcastError();
            }
        }
    }
}
