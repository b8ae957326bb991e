package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService. The cache file is
        // switched to this activity's own file right after binding, then the rows are refreshed.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;
        activity.audioCacheService.switchCache("Audio59799_cache.dat");
        activity.startCacheRefresh();
    }

    CacheServiceConnection3(final Audio59799 parent)
    {
        activity = parent;
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        // cacheBound mirrors the binding: true on connect, false on disconnect.
        // audioCacheService itself is not cleared.
        activity.cacheBound = false;
        Audio59799.clearPlaylistLoadTask(activity);
    }

    final Audio59799 activity;
}
