package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks Audio60969's playlist in the background to clear cache marks and correct per-track cache
 * states. It returns TRUE when anything changed, so the list gets redrawn.
 */
final class Audio60969CacheRefreshTask extends AsyncTask {
    Audio60969 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();

            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (audio.audioService != null) {
                // current is true only when the service holds this same playlist, and only then
                // can an item be the current one.
                boolean current = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem playing = (current ? audio.audioService.getCurrentItem() : AudioItem.empty());
                final int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        boolean matches = item.isSameAs(playing);
                        if (audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);

                            // While caching is kept, entries whose file is cached keep their
                            // mark. Otherwise every mark is cleared.
                            if (cacheItem.isCached()) {
                                if (!cacheAllowed || !audio.isTrackCached(key)) {
                                    audio.cacheService.setCached(key, false);
                                    result = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();
                            // A queued entry starts downloading only while queue caching is
                            // allowed, and only if it is cacheable and not a live stream.
                            if (queueAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    audio.cacheService.download(key, false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED) {
                                // Entries still marked as playing, streaming or paused but not
                                // current are reset to STOPPED.
                                if (!current || !matches) {
                                    audio.cacheService.setStatus(key, CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // This applies even when the key is not cached. If the service is neither
                        // playing nor paused, the state is left unchanged.
                        if (current && matches) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming())
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                else
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                result = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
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
                        if (audio.cacheService.hasItem(key) && audio.cacheService.getItem(key).isCached()
                                && (!cacheAllowed || !audio.isTrackCached(key))) {
                            audio.cacheService.setCached(key, false);
                            result = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(result);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task, or one with no changes, skips the adapter refresh.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
