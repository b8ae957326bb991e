/*
 * Connection to the cache service for an Audio59798. On connect it stores the service, marks it
 * bound, switches it to that activity's own cache file and only then starts a cache refresh. On
 * disconnect it clears the bound flag.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
	implements ServiceConnection
{

	final Audio59798 activity;

	CacheServiceConnection2(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheBound = true;
		activity.audioCacheService.switchCache("Audio59798_cache.dat");
		activity.startCacheRefresh();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		activity.cacheBound = false;
		// On an unexpected disconnect, playlistLoadTask is dropped as well; audioCacheService is kept.
		activity.playlistLoadTask = null;
	}
}
