package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks Audio60968's playlist in the background to clear stale cache marks and correct per-track
 * cache states. It returns TRUE when anything changed, so the list gets redrawn.
 */
final class Audio60968CacheRefreshTask extends AsyncTask {
    Audio60968 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            // current is true only when the service holds this same playlist, and only then can an
            // item be the current one.
            boolean current = audio.audioService != null && audio.playlist.matches(audio.audioService.getPlaylist());
            AudioItem playing = (current ? audio.audioService.getCurrentItem() : AudioItem.empty());
            final int size = audio.playlist.size();
            for (int i = 0; i < size && !isCancelled(); ++i) {
                final AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    final String key = item.getUri();
                    boolean matches = item.isSameAs(playing);
                    if (audio.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);

                        // A mark stays only while caching is kept and the file is still there.
                        if (cacheItem.isCached() && (!cacheAllowed || !audio.isCached(key))) {
                            audio.audioCacheService.setCached(key, false);
                            result = true;
                        }

                        // Without the playback service only marks are handled.
                        if (audio.audioService != null) {
                            final CacheState state = cacheItem.getState();
                            // A queued entry starts downloading only when queue caching is
                            // allowed, and only if it is cacheable and not a live stream.
                            if (queueAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.download(key, false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED) && !(current && matches)) {
                                // Entries still marked as playing, streaming or paused but not
                                // current are reset to STOPPED.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                result = true;
                            }
                        }
                    }

                    // This applies even when the key is not cached. If the service is neither
                    // playing nor paused, the state is left unchanged.
                    if (current && matches) {
                        if (audio.audioService.isPlaying()) {
                            audio.audioCacheService.setStatus(key,
                                    audio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                            result = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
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
