package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background async cache refresher used by {@link Audio60957} to synchronize
 * playlist cache display state.
 */
final class CacheRefreshTask4 extends AsyncTask {
    /** Owning audio playback activity. */
    Audio60957 activity;

    /** Syncs the cache state of each playlist item; returns whether anything changed. */
    @Override
    protected final Object doInBackground(final Object[] params) {
        // Set whenever a cached flag or status is written; it decides whether the list is redrawn.
        boolean updated = false;
        if (activity.playlist != null && activity.cacheService != null) {
            // Network state is read once per run, so every item in this pass is judged against the
            // same snapshot.
            final boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            final boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (activity.audioService != null) {
                // When the screen's playlist is not the one the service holds, no item counts as
                // current.
                final boolean playlistLoaded =
                        activity.playlist.matches(activity.audioService.getPlaylist());
                // An empty item is compared instead of null when the lists differ, so isSameAs
                // always gets an item.
                final AudioItem currentTrack =
                        playlistLoaded ? activity.audioService.getCurrentItem()
                                : AudioItem.empty();
                final int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Stops between items once cancelled; writes already made stay, and
                    // onPostExecute does not run.
                    if (isCancelled()) break;
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String url = item.getUri();
                    final boolean isCurrent = item.isSameAs(currentTrack);
                    if (activity.cacheService.hasItem(url)) {
                        final CacheItem cacheItem = activity.cacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            // A cached entry loses its flag when caching is not kept or when its
                            // cache file is missing.
                            final boolean expired = !cacheAllowed || !activity.isCached(url);
                            if (expired) {
                                activity.cacheService.setCached(url, false);
                                updated = true;
                            }
                        }
                        final CacheState status = cacheItem.getState();
                        // Queued items start downloading only when queue caching is allowed, and
                        // only cacheable tracks that are not live streams.
                        if (queueAllowed && status == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING
                                || status == CacheState.PAUSED) {
                            // A playing, streaming or paused mark on any item other than the
                            // service's current track is reset to stopped.
                            if (!playlistLoaded || !isCurrent) {
                                activity.cacheService.setStatus(url, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }
                    // Runs even when the cache has no entry for the url; a stopped service writes
                    // nothing.
                    if (playlistLoaded && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(url, CacheState.STREAMING);
                                updated = true;
                            } else {
                                activity.cacheService.setStatus(url, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(url, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // No playback service — only expire stale cache entries
                final int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) break;
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String url = item.getUri();
                    if (activity.cacheService.hasItem(url)) {
                        final CacheItem cacheItem = activity.cacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            final boolean expired = !cacheAllowed || !activity.isCached(url);
                            if (expired) {
                                activity.cacheService.setCached(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes the result to onPostExecute as an Object.
        return Boolean.valueOf(updated);
    }

    /**
     * Nothing is undone: writes already sent to the cache service stay, and the adapter is not
     * refreshed.
     */
    @Override
    protected final void onCancelled() {
        // Do nothing
    }

    /** Refreshes the playlist adapter when cache display state changed. */
    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the main thread, and redraws only when this pass actually changed something.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            final BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();
            // With no adapter set yet, there is nothing to redraw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
