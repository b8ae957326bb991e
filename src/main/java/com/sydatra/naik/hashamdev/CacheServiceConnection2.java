package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
	implements ServiceConnection
{

	final Audio59798 activity;

	CacheServiceConnection2(Audio59798 audio59798)
	{
		activity = audio59798;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		activity.cacheServiceBound = true;
		// The cache is loaded from a fixed file name each time the service connects.
		activity.audioCacheService.loadCache("Audio59798_cache.dat");
		int i = Audio59798.currentPlaylistIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheServiceBound = false;
		// On an unexpected disconnect, the activity's cache link is cleared as well.
		Audio59798.clearCacheConnection(activity);
		int i = Audio59798.currentPlaylistIndex();
	}
}
