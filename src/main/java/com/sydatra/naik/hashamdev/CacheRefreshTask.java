/*
 * Reconciles the cache service's entries with the player's playlist on a background thread, then
 * refreshes the list if anything changed. doInBackground walks every playlist item. It clears
 * cached flags that are no longer allowed, starts downloads for queued entries, sets stale
 * PLAYING, STREAMING or PAUSED entries to STOPPED, and writes the live state of the playback
 * service's current item. It returns whether any flag or status was set, and onPostExecute uses
 * that result to decide on notifyDataSetChanged. The player field must be assigned before execute,
 * because doInBackground reads it without a null check.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the creator right after construction.
     */
    Audio59796 player;

    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        boolean isCurrentPlaylist = false;

        // Without a playlist or a bound cache service nothing is checked and false is returned.
        if (player.playlist != null && player.cacheService != null) {
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (player.mService != null) {
                // isCurrentPlaylist becomes true only when the connected playback service holds a
                // playlist that matches this one.
                if (player.playlist.matches(player.mService.getPlaylist())) {
                    isCurrentPlaylist = true;
                }

                AudioItem currentItem;
                CacheItem entry;
                int checks;

                if (isCurrentPlaylist) {
                    currentItem = player.mService.getCurrentItem();
                } else {
                    // An empty placeholder, so that isSameAs in the loop finds no current item
                    // when the service plays some other playlist.
                    currentItem = AudioItem.empty();
                }

                checks = player.playlist.size();
                // The isCancelled check stops the scan between items; changes already written to
                // the cache service stay in place.
                for (int i = 0; i < checks && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrentItem;

                        if (item.isSameAs(currentItem)) {
                            isCurrentItem = true;
                        } else {
                            isCurrentItem = false;
                        }

                        // Items without a cache entry skip these checks but can still get a live
                        // status below.
                        if (player.cacheService.hasItem(uri)) {
                            entry = player.cacheService.getItem(uri);
                            // A saved entry loses its cached flag when caching is not allowed, or
                            // when it is allowed and the entry is not protected.
                            if (entry.isCached() && (!cacheAllowed || !player.isTrackCached(uri))) {
                                player.cacheService.setCached(uri, false);
                                changed = true;
                            }

                            CacheState state = entry.getState();
                            // When queued downloads are allowed, a queued entry is downloaded if it
                            // is downloadable and not a live stream.
                            if (queueAllowed && state == CacheState.QUEUED) {
                                // A started download does not set changed, so on its own it does
                                // not refresh the list.
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED) {
                                // A PLAYING, STREAMING or PAUSED entry that is not the service's
                                // current item is set to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    player.cacheService.setStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Writes the live state of the service's current item: STREAMING or
                        // PLAYING while it plays, PAUSED while paused. In any other state its
                        // status is left as it was.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (player.mService.isPlaying()) {
                                if (player.mService.isStreaming()) {
                                    player.cacheService.setStatus(uri, CacheState.STREAMING);
                                } else {
                                    player.cacheService.setStatus(uri, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (player.mService.isPaused()) {
                                player.cacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // With no playback service connected, only the cached-flag cleanup runs and no
                // status is touched.
                int count = player.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (player.cacheService.hasItem(uri) && player.cacheService.getItem(uri).isCached() && (!cacheAllowed || !player.isTrackCached(uri))) {
                            player.cacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (player.playlist != null) {
                AudioCacheService audiocacheservice = player.cacheService;
            }
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    /**
     * Nothing is undone on cancel; the list simply is not refreshed.
     */
    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // Skipped when the task was cancelled or nothing changed; the adapter may be null if no
        // list adapter is set yet.
        if (!isCancelled() && changed) {
            BaseAdapter baseadapter = (BaseAdapter) player.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
