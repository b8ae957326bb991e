/*
 * Walks the activity's playlist off the UI thread and brings each track's cache entry in line with
 * the cache settings and the player's current track. The activity field must be set before
 * execute. doInBackground reads the activity's playlist, cacheService and audioService, and
 * returns Boolean true when any entry changed. onPostExecute then has the list adapter redraw,
 * unless the task was cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries of the activity's playlist with the cache settings and the player's
 * current track, off the UI thread. Returns Boolean true when any entry changed.
 */
final class Audio60953CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute().
     */
    Audio60953 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and no redraw follows.
        if (activity.playlist == null || activity.cacheService == null) {
            return Boolean.FALSE;
        }

        boolean keepCached = NetworkUtils.isCacheAllowed();
        boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();

        // The playlist counts as playing only when the player is bound and its playlist matches
        // this one; otherwise currentTrack is AudioItem.empty().
        boolean playlistPlaying = activity.audioService != null
                && activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem currentTrack = playlistPlaying ?
                activity.audioService.getCurrentItem() :
                AudioItem.empty();
        int trackCount = activity.playlist.size();
        for (int i = 0; i < trackCount && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track == null)
                continue;
            String uri = track.getUri();
            boolean trackPlaying = track.isSameAs(currentTrack);
            if (activity.cacheService.hasItem(uri)) {
                CacheItem item = activity.cacheService.getItem(uri);
                if (item.isCached()) {
                    // A cached mark is cleared when caching is not allowed or Audio60953.isCached
                    // reports the uri as not cached; for example, keepCached false clears every
                    // cached mark.
                    if (!keepCached || !Audio60953.isCached(activity, uri)) {
                        activity.cacheService.setCached(uri, false);
                        changed = true;
                    }
                }
                // Without the audio service only the cached marks are reconciled.
                if (activity.audioService == null)
                    continue;
                CacheState state = item.getState();
                // A queued track downloads only when queue caching is allowed, the track is
                // cacheable and it is not a live stream.
                if (queueAllowed && state == CacheState.QUEUED) {
                    if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                        activity.cacheService.download(uri, false, false);
                    }
                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                        || state == CacheState.PAUSED) {
                    // Only the current track of the playing playlist may stay PLAYING,
                    // STREAMING or PAUSED.
                    if (!playlistPlaying || !trackPlaying) {
                        activity.cacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            // This also runs for tracks with no cache entry, and playlistPlaying already implies
            // the player is bound. A current track that is neither playing nor paused keeps its
            // state.
            if (playlistPlaying && trackPlaying) {
                if (activity.audioService.isPlaying()) {
                    activity.cacheService.setStatus(uri,
                            activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (activity.audioService.isPaused()) {
                    activity.cacheService.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The Boolean from doInBackground decides the redraw, and a cancelled task never redraws.
        if (!isCancelled() && (Boolean) obj) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
