/*
 * Reconciles each playlist item's cache-service entry with the network rules, the cache files on
 * disk and the player's current state, then redraws the list if anything changed. doInBackground
 * walks the items in order. It clears stale cached marks, starts downloads for queued items,
 * resets stale playback states and marks the current item as playing, streaming or paused. Without
 * an audio service, only the cached marks are checked. onPostExecute reads the Boolean result on
 * the UI thread.
 */
package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{

	/**
	 * Must be assigned before execute(), because doInBackground reads it with no null check.
	 */
	Audio59797 activity;

	CacheRefreshTask2()
	{
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the adapter is left alone.
		if (activity.playlist != null && activity.cacheService != null)
		{
			boolean cacheAllowed = NetworkUtils.isCacheAllowed();
			boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();
			if (activity.audioService != null)
			{
				// When the service is playing another playlist, playlistPlaying is false, so every
				// PLAYING, STREAMING or PAUSED entry here is reset, whatever isCurrent says.
				boolean playlistPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if (playlistPlaying)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = activity.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the scan between
				// items; changes already made stay in the cache service.
				for (int j = 0; j < count && !isCancelled(); j++)
				{
					AudioItem item = activity.playlist.getItem(j);
					if (item != null)
					{
						String uri = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (activity.cacheService.hasItem(uri))
						{
							CacheItem entry = activity.cacheService.getItem(uri);
							if (entry.isCached())
							{
								// A cached mark stays set only while caching is allowed and that
								// item's cache file exists. Otherwise it is cleared.
								if (!(cacheAllowed && activity.isCached(uri)))
								{
									activity.cacheService.setCached(uri, false);
									changed = true;
								}
							}
							CacheState state = entry.getState();
							// Auto-download starts only queued, cacheable items that are not live streams.
							if (queueAllowed && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getTrackType().isLiveStream())
									activity.cacheService.download(item.getUri(), false, false);
							} else
							if (state == CacheState.PLAYING || state == CacheState.STREAMING
									|| state == CacheState.PAUSED)
								if (!playlistPlaying || !isCurrent)
								{
									// An active state on any item other than this playlist's
									// current one is reset. For example, after the player advances
									// from item 2 to item 3, item 2's PLAYING becomes STOPPED.
									activity.cacheService.setStatus(uri, CacheState.STOPPED);
									changed = true;
								}
						}
						// This runs whether or not the cache service had an entry for the uri.
						// When the player is neither playing nor paused, the current item's status
						// is not touched.
						if (playlistPlaying && isCurrent)
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.cacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								} else
								{
									activity.cacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (activity.audioService.isPaused())
							{
								activity.cacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else
			{
				// With no audio service bound, playback states are left as they are and only stale
				// cached marks are cleared, by the same rule as above.
				int count = activity.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);
					if (item != null)
					{
						String uri = item.getUri();
						if (activity.cacheService.hasItem(uri) && activity.cacheService.getItem(uri).isCached())
						{
							if (!(cacheAllowed && activity.isCached(uri)))
							{
								activity.cacheService.setCached(uri, false);
								changed = true;
							}
						}
					}
				}

			}
		} else
		{
			changed = false;
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		boolean changed = ((Boolean)result).booleanValue();
		// A cancelled task skips the refresh, and an unchanged scan does not redraw the list.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
