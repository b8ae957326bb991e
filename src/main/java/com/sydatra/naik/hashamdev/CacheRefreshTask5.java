package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background to clear cache marks and correct per-track cache states. It
 * returns TRUE when anything changed, so the list gets redrawn.
 */
final class CacheRefreshTask5 extends AsyncTask {
    Audio60964 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();

            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (audio.audioService != null) {
                // isCurrentPlaylist is true only when the service holds this same playlist, and only then
                // can an item be the current one.
                boolean isCurrentPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the playlists differ, items are compared against AudioItem.empty().
                AudioItem currentItem = (isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty());
                final int size = audio.playlist.size();
                // The cancel check lets a long playlist stop early; onPostExecute then skips the
                // refresh.
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        boolean matches = item.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);

                            // Clear the mark unless caching is allowed and the entry is pinned
                            if (cacheItem.isCached()) {
                                if (cacheAllowed) {
                                    // While caching is allowed, pinned entries keep their mark.
                                    // Otherwise every mark is cleared.
                                    if (!Audio60964.isCached(audio, key)) {
                                        audio.audioCacheService.setCached(key, false);
                                        result = true;
                                    }
                                } else {
                                    audio.audioCacheService.setCached(key, false);
                                    result = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();
                            // A queued entry starts downloading only while queue caching is
                            // allowed, and only if it is cacheable and not a live stream.
                            if (queueAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getTrackType().isLiveStream()) {
                                        audio.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED) {
                                // Reset playing/streaming/paused state on tracks that are currently
                                // not playing
                                if (!isCurrentPlaylist || !matches) {
                                    // Entries still marked as playing, streaming or paused but not
                                    // current are reset to STOPPED.
                                    audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // This applies even when the key is not cached. If the service is neither
                        // playing nor paused, the state is left unchanged.
                        if (isCurrentPlaylist && matches) {
                            // Update the state of the current track
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming())
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                else
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                result = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only marks are handled and states are never changed.
                final int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();

                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            // Same marking rule as above: pinned entries keep their mark only
                            // while caching is allowed.
                            if (cacheItem.isCached() && cacheAllowed) {
                                if (!Audio60964.isCached(audio, key)) {
                                    audio.audioCacheService.setCached(key, false);
                                    result = true;
                                }
                            } else if (cacheItem.isCached()) {
                                audio.audioCacheService.setCached(key, false);
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        // The result is boxed because this raw AsyncTask returns Object.
        return Boolean.valueOf(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed =
                ((Boolean) result).booleanValue();
        // A cancelled task, or one with no changes, skips the adapter refresh.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


}
