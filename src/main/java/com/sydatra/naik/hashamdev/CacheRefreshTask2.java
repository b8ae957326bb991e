package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and player off the UI thread, and returns true if any
 * entry changed. activity must be set before execute.
 */
final class CacheRefreshTask2 extends AsyncTask
{

	Audio59797 activity;

	CacheRefreshTask2()
	{
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag;
		// Without a playlist or a cache service, nothing is checked and false is returned.
		if (activity.playlist != null && activity.cacheService != null)
		{
			boolean flag1 = NetworkUtils.isCacheAllowed();
			boolean flag2 = NetworkUtils.isQueueCacheAllowed();
			if (activity.audioService != null)
			{
				boolean flag3 = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem audioitem1;
				// When the service plays another playlist, the empty item matches nothing, so no
				// row counts as current.
				if (flag3)
					audioitem1 = activity.audioService.getCurrentItem();
				else
					audioitem1 = AudioItem.empty();
				int i = activity.playlist.size();
				flag = false;
				for (int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem audioitem = activity.playlist.getItem(j);
					if (audioitem != null)
					{
						String s = audioitem.getUri();
						boolean flag5 = audioitem.isSameAs(audioitem1);
						if (activity.cacheService.hasItem(s))
						{
							CacheItem cacheitem = activity.cacheService.getItem(s);
							if (cacheitem.isCached())
							{
								boolean flag8;
								// A cached mark stays set only while caching is allowed and that
								// item's cache file exists. Otherwise it is cleared.
								if (flag1 && activity.isCached(s))
									flag8 = true;
								else
									flag8 = false;
								if (!flag8)
								{
									activity.cacheService.setCached(s, false);
									flag = true;
								}
							}
							CacheState cachestate = cacheitem.getState();
							// Auto-download starts only queued, cacheable items that are not live streams.
							if (flag2 && cachestate == CacheState.QUEUED)
							{
								if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
									activity.cacheService.download(audioitem.getUri(), false, false);
							} else
							if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING
									|| cachestate == CacheState.PAUSED)
								if (!flag3 || !flag5)
								{
									activity.cacheService.setStatus(s, CacheState.STOPPED);
									flag = true;
								}
						}
						// The current item's state mirrors the service: streaming, playing or
						// paused. A stopped service leaves it as it is.
						if (flag3 && flag5)
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.cacheService.setStatus(s, CacheState.STREAMING);
									flag = true;
								} else
								{
									activity.cacheService.setStatus(s, CacheState.PLAYING);
									flag = true;
								}
							} else
							if (activity.audioService.isPaused())
							{
								activity.cacheService.setStatus(s, CacheState.PAUSED);
								flag = true;
							}
					}
				}

			} else
			{
				int k = activity.playlist.size();
				flag = false;
				for (int l = 0; l < k && !isCancelled(); l++)
				{
					AudioItem audioitem2 = activity.playlist.getItem(l);
					if (audioitem2 != null)
					{
						String s1 = audioitem2.getUri();
						if (activity.cacheService.hasItem(s1) && activity.cacheService.getItem(s1).isCached())
						{
							boolean flag9;
							if (flag1 && activity.isCached(s1))
								flag9 = true;
							else
								flag9 = false;
							if (!flag9)
							{
								activity.cacheService.setCached(s1, false);
								flag = true;
							}
						}
					}
				}

			}
		} else
		{
			if (activity.playlist != null)
			{
				AudioCacheService audiocacheservice = activity.cacheService;
			}
			flag = false;
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		boolean flag = ((Boolean)obj).booleanValue();
		if (!isCancelled() && flag)
		{
			BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
