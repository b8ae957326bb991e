/*
 * Checks the cache-service entry of every playlist item against its cache file and the player's
 * state on a background thread, then redraws the list if anything changed. doInBackground walks
 * the playlist in order. Along the way it clears stale cached flags, starts queued downloads,
 * stops stale playing states and marks the current item. It returns a Boolean telling whether it
 * wrote anything. onPostExecute reads that result on the UI thread and notifies the adapter. A
 * cancel stops the walk between items, and writes already made are kept.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshWorker extends AsyncTask
{
    @Override
	protected void onCancelled()
    {
    }

    @Override
    protected Object doInBackground(final Object[] noparams)
    {
        // Becomes true on any cached-flag or status write. It is the only input to the redraw
        // decision.
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) // leaving aside missing playlists and no caching service
        {
            // The two network settings are sampled once, before the loop, so they stay fixed for
            // the whole walk.
            final boolean cacheAllowed = NetworkUtils.isCacheAllowed();
            final boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
            if (activity.audioService != null)
            {
                // Without a match the current item is an empty item, so onCurrentItem is false for
                // every row and all playing, streaming or paused entries get stopped.
                final boolean isPlayingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                final AudioItem currentItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int n = activity.playlist.size();
                for (int i = 0; i < n; i++)
                {
                    // Tested once per item, so cancelling leaves the result covering only the
                    // items already visited.
                    if (isCancelled()) break;
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        // The uri keys every cache-service lookup and write for this item.
                        final String key = item.getUri();
                        final boolean onCurrentItem = item.isSameAs(currentItem);
                        //cache checks
                        if (activity.audioCacheService.hasItem(key))
                        {
                            final CacheItem entry = activity.audioCacheService.getItem(key);
                            // The cached flag is cleared for every cached entry, except when
                            // caching is allowed and the key's cache file exists.
                            if (entry.isCached() && (cacheAllowed && Audio59799.isCached(activity, key)) == false)
                            {
                                activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            final CacheState state = entry.getState();
                            // With queue-all on, a queued item is downloaded only if it is
                            // cacheable and not a live stream. Queued items never reach
                            // the stop check below.
                            if (queueAllowed && state == CacheState.QUEUED)
                            {
                                // A triggered download does not mark changed, so it alone never
                                // redraws the list.
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) activity.audioCacheService.download(item.getUri(), false, false);
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING
                                    || state == CacheState.PAUSED)
                            {
                                // An item marked playing, streaming or paused that is not the one
                                // the player is on is set to stopped. The current item skips this
                                // step and is re-marked below.
                                if (isPlayingPlaylist == false || onCurrentItem == false)
                                {
                                    activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true; // stop caching
                                }
                            }
                        }
                        // Applies even when the item has no cache entry. If the player is neither
                        // playing nor paused, nothing is written. Since each write sets changed,
                        // the list redraws on every run while the current item plays or is paused.
                        if (isPlayingPlaylist && onCurrentItem)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            /* audio service not yet bound, only do delete check */
            {
                // When the player is not bound, only the cached flag is checked. Queued downloads
                // and playback states are left untouched.
                final int n = activity.playlist.size();
                for (int i = 0; i < n; i++)
                {
                    if (isCancelled()) break;
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        final String key = item.getUri();
                        if (activity.audioCacheService.hasItem(key))
                        {
                            final CacheItem entry = activity.audioCacheService.getItem(key);
                            // Same rule as the bound branch. With caching disallowed, even entries
                            // whose file exists lose the flag.
                            if (entry.isCached() && (cacheAllowed && Audio59799.isCached(activity, key)) == false)
                            {
                                activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Returned boxed for the raw AsyncTask and unboxed in onPostExecute.
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(final Object result)
    {
        final boolean changed = ((Boolean)result).booleanValue();
        // After a cancel no redraw happens, even if entries were already changed.
        if (isCancelled() == false && changed)
        {
            // The adapter must be a BaseAdapter for this cast. If it is null, the redraw is
            // skipped.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used from both doInBackground on the worker thread and onPostExecute on the UI thread.
     */
    Audio59799 activity;
}
