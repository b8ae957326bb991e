/*
 * Runs in the background over Audio60956's playlist and brings the cache service's entries in line
 * with the player. It clears the cached flag on entries that are no longer kept, starts queued
 * downloads, and marks the player's current item as playing, streaming or paused, resetting stale
 * rows to STOPPED. Without a player service only the cached-flag step runs. doInBackground reports
 * whether anything changed, and onPostExecute then refreshes the list adapter. The audio field is
 * dereferenced without a check, so it must be set before the task runs.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    Audio60956 audio;

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed;
        changed = (Boolean) result;
        // A cancelled task or a false result leaves the list as it is, with no redraw.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return;
    }

    @Override
    protected final void onCancelled() {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Read once per pass, so every item is judged against the same cache and download
            // permissions.
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (audio.audioService != null) {
                boolean playlistPlaying;
                AudioItem currentItem;
                int count;
                // playlistPlaying is true only when the player holds this same playlist. Otherwise
                // a placeholder item from AudioItem.empty stands in for the current one.
                playlistPlaying = audio.playlist.matches(audio.audioService.getPlaylist());
                if (playlistPlaying) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                count = audio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancel stops the pass partway.
                // Null items are skipped.
                for (int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem item = audio.playlist.getItem(j);
                    if (item == null) {
                        continue;
                    }
                    String uri = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (audio.audioCacheService.hasItem(uri)) {
                        CacheItem entry = audio.audioCacheService.getItem(uri);
                        // A cached entry keeps its flag only while caching is allowed and it is kept cached.
                        // Otherwise the flag is dropped.
                        if (entry.isCached() && !(cacheAllowed && Audio60956.isKeptCached(audio, uri))) {
                            audio.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                        CacheState state = entry.getState();
                        // A queued item starts downloading only when downloads are allowed and the
                        // item is cacheable and not a live stream.
                        if (queueAllowed && state == CacheState.QUEUED) {
                            // A queued item that fails this check stays QUEUED. When downloads are
                            // not allowed, a QUEUED row falls through to the else-if, which also
                            // leaves it unchanged.
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING
                                || state == CacheState.PAUSED)
                                && (!playlistPlaying || !isCurrent)) {
                            // A row still PLAYING, STREAMING or PAUSED that is no longer the active
                            // item is reset to STOPPED.
                            audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                            // Example: a row left STREAMING from an earlier track, while another
                            // item is now current, becomes STOPPED and marks the pass as changed.
                            changed = true;
                        }
                    }
                    // This runs whether or not the item has a cache entry. Because the status is
                    // written on every pass, the result is true on each run while the current item
                    // plays or is paused.
                    if (playlistPlaying && isCurrent) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            // A current item that is neither playing nor paused keeps its status
                            // and adds no change.
                            audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no player service there is no current item, so only the cached-flag step
                // applies.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String uri = item.getUri();
                    if (audio.audioCacheService.hasItem(uri)) {
                        CacheItem entry = audio.audioCacheService.getItem(uri);
                        if (entry.isCached() && !(cacheAllowed && Audio60956.isKeptCached(audio, uri))) {
                            audio.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }
}
