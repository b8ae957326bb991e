/*
 * Background pass that brings the cache entries for each track of an Audio60962 playlist into line
 * with the settings and with playback. It clears cached flags the settings no longer allow and
 * starts downloads for queued tracks. It resets stale playing states to STOPPED and writes the
 * live state of the current track. The Boolean result tells onPostExecute whether the list needs a
 * refresh.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask {
    /**
     * This field is set from outside after construction; doInBackground uses it without a null
     * check.
     */
    Audio60962 owner;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object args[]) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to match, so the task returns
        // false and the adapter is not refreshed.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return Boolean.valueOf(false);
        }

        // Both settings are read once per run, so a change made during the loop takes effect on
        // the next run.
        boolean cacheAllowed = NetworkUtils.isCacheAllowed();
        boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();

        if (owner.audioService != null) // audio service is bound
        {
            // If this playlist is not the one the service holds, currentTrack is
            // AudioItem.empty(), and the isSameAs checks below compare against that empty item.
            boolean playlistPlaying = owner.playlist
                    .matches(owner.audioService.getPlaylist());
            AudioItem currentTrack = playlistPlaying ?
                    owner.audioService.getCurrentItem() :
                    AudioItem.empty();
            int trackCount = owner.playlist.size();
            for (int i = 0; i < trackCount; i++) {
                // Cancellation is checked before each track; once the task is cancelled, AsyncTask
                // calls the empty onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    break;
                }
                AudioItem track = owner.playlist.getItem(i);
                if (track == null)
                    continue;
                String uri = track.getUri();
                boolean trackPlaying = track.isSameAs(currentTrack);
                if (owner.audioCacheService.hasItem(uri)) {
                    // The item is fetched once, so the getState call below reads this same object
                    // even after setCached has run.
                    CacheItem item = owner.audioCacheService.getItem(uri);
                    if (item.isCached()) {
                        // Clear the cached flag unless caching is kept and isCached
                        // accepts this uri.
                        if (!cacheAllowed || !Audio60962.isCached(owner, uri)) {
                            owner.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                    CacheState state = item.getState();
                    // Queued entries start downloading only when queue caching is allowed and the
                    // track is not a live stream. Starting a download does not count as a
                    // change.
                    if (queueAllowed && state == CacheState.QUEUED) {
                        if (track.isCacheable()) {
                            if (!track.getTrackType().isLiveStream()) {
                                owner.audioCacheService.download(track.getUri(), false, false);
                            }
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                            || state == CacheState.PAUSED) {
                        // Only the current track of the playing playlist may stay PLAYING,
                        // STREAMING or PAUSED.
                        if (!playlistPlaying || !trackPlaying) {
                            // Track is marked playing but is not the current track
                            owner.audioCacheService.setStatus(uri, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // This block runs whether or not hasItem was true. For example, a current track
                // that is playing by stream gets STREAMING; if the service is neither playing nor
                // paused, the status is left as it was.
                if (playlistPlaying && trackPlaying)
                // Current track of the active playlist
                {
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setStatus(uri, CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.audioCacheService.setStatus(uri, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setStatus(uri, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without the audio service, only the cached-flag check runs; states and downloads are
            // not touched.
            int trackCount = owner.playlist.size();
            for (int i = 0; i < trackCount; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem track = owner.playlist.getItem(i);
                if (track == null)
                    continue;
                String uri = track.getUri();
                if (owner.audioCacheService.hasItem(uri)) {
                    CacheItem item = owner.audioCacheService.getItem(uri);
                    if (item.isCached()) {
                        if (!cacheAllowed || !Audio60962.isCached(owner, uri)) {
                            owner.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        final boolean changed = (Boolean) obj;
        // This runs on the UI thread, where notifyDataSetChanged has to be called; nothing is
        // refreshed when no change was recorded.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
