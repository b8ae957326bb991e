/*
 * Binds Audio60961 to the cache service. On connect it stores the service, sets cacheBound,
 * switches to the owner's main cache file and refreshes cache states; on disconnect it clears
 * cacheBound and the owner's cache refresh task.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the AudioCacheService binding. cacheBound is true only between connect and disconnect.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
        final Audio60961 owner;
        
        CacheServiceConnectionAlt2(Audio60961 audio) {
        	owner = audio;
        }

        @Override
		public final void onServiceConnected(ComponentName arg0, IBinder binder) {
        	// The field must be set first, because switchCache below is called through
        	// owner.audioCacheService.
        	owner.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
            owner.cacheBound = true;
            
            // Start in the main cache
            owner.audioCacheService.switchCache("Audio60961_cache.dat");
            owner.refreshCacheStates();

	        Audio60961.traceCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
            owner.cacheBound = false;
            
			Audio60961.clearCacheRefreshTask(owner);
	        Audio60961.traceCacheEnabled();			
		}
	}
