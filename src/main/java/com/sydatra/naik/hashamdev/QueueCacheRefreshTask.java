/*
 * Brings the cache service's per-track records in line with the owner's playlist on a background
 * thread, then redraws the list if anything changed. doInBackground visits each playlist item. It
 * clears the cached flag unless caching is allowed and the owner still reports the track as
 * cached, downloads queued tracks, resets stale playback marks to STOPPED and marks the current
 * track PLAYING, STREAMING or PAUSED. Without a player service, only the cached flags are checked.
 * onPostExecute runs on the main thread and notifies the adapter unless the task was cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class QueueCacheRefreshTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Must be set before execute; doInBackground uses it without a null check.
     */
    Audio60955 owner;

    @Override
    protected final Boolean doInBackground(Void... voids) {
        boolean changed = false;
        // With no playlist or cache service there is nothing to reconcile, so the result is false
        // and the list is not redrawn.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return Boolean.valueOf(changed);
        } else {
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (owner.audioService != null) {
                // When another playlist is playing, track is AudioItem.empty(), and the
                // current-track block below is skipped because isCurrentPlaylist is false.
                boolean isCurrentPlaylist = owner.playlist.matches(owner.audioService.getPlaylist());
                AudioItem track;
                if (isCurrentPlaylist) {
                    track = owner.audioService.getCurrentItem();
                } else {
                    track = AudioItem.empty();
                }
                int size = owner.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // tracks; changes already written stay in place.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = owner.playlist.getItem(i);
                    if (audioItem != null) {
                        String trackId = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(track);
                        if (owner.audioCacheService.hasItem(trackId)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(trackId);
                            if (cacheItem.isCached()) {
                                // For example, with caching allowed and the owner reporting the
                                // track cached, the flag stays; if either check is false, the flag
                                // is cleared and changed becomes true.
                                boolean isProtected = cacheAllowed && owner.isCached(trackId);
                                if (!isProtected) {
                                    owner.audioCacheService.setCached(trackId, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            if (queueAllowed && state == CacheState.QUEUED) {
                                // Live streams and items that are not cacheable are never
                                // downloaded, even when queued and queue caching is allowed.
                                boolean shouldDownload = audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream();
                                if (shouldDownload) {
                                    owner.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED) {
                                // A PLAYING, STREAMING or PAUSED mark is stale unless this playlist
                                // is playing and this is the current track. Stale marks become
                                // STOPPED.
                                boolean shouldStop = !isCurrentPlaylist || !isCurrent;
                                if (shouldStop) {
                                    owner.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs for the current track even without a cache record. Example:
                        // while playing from a stream it becomes STREAMING, and when paused it
                        // becomes PAUSED. If the player is neither playing nor paused, any mark
                        // kept above stays as it is.
                        if (isCurrentPlaylist && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    owner.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, no track can count as current, so downloads and playback
                // marks are left alone and only cached flags are checked.
                int size = owner.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = owner.playlist.getItem(i);
                    if (audioItem != null) {
                        String trackId = audioItem.getUri();
                        boolean hasCache = owner.audioCacheService.hasItem(trackId);
                        if (hasCache) {
                            boolean isCached = owner.audioCacheService.getItem(trackId).isCached();
                            if (isCached) {
                                boolean isProtected = cacheAllowed && owner.isCached(trackId);
                                if (!isProtected) {
                                    owner.audioCacheService.setCached(trackId, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean updated) {
        // A cancelled task never redraws, even if it changed records before it stopped.
        boolean cancelled = isCancelled();
        if (cancelled) {
            return;
        }
        // The adapter is notified only when at least one record changed, so the list redraws from
        // the new cache states.
        if (updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
